/*
 * Finds a document's outline in a camera frame or photo, straightens it, and then brightens or
 * thresholds the result with OpenCV. Detector shrinks the image to 500 rows, runs blur, grayscale
 * and edge detection, and reports the first four-cornered contour among the largest ones to an
 * ImageProcessorListener. Perspective crops the full-size JPEG kept in CaptureImage to four
 * corners and warps them to a fixed page size. Filter then works on that Mat.
 */
package de.lanlanix.steinbook.helpers;

import android.graphics.Bitmap;
import android.util.Log;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.interfaces.ImageProcessorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/*
 * Groups the document processing steps: detecting contours, warping the image
 * and applying filters.
 *
 */


public class DocumentProcessor {

    private static final String TAG = "DocumentProcessor";

    public static class Detector {
        private byte[] jpeg;
        private int width;
        private int height;

        private boolean rectangleDetected;
        private ImageProcessorListener listener;
        private SourceType sourceType;

        /**
         * Only stores the inputs; setSourceType() and setImageProcessorListener() must both be
         * called before startDetectingDocument(), which reads them directly.
         */
        public static Detector getInstance(byte[] jpeg, int width, int height) {
            Detector detector = new Detector();
            detector.jpeg = jpeg;
            detector.width = width;
            detector.height = height;
            detector.setRectangleDetected(false);

            return detector;
        }

        private ImageProcessorListener getImageProcessorListener() {
            return this.listener;
        }

        public void setImageProcessorListener(ImageProcessorListener listener) {
            this.listener = listener;
        }

        private SourceType getSourceType() {
            return this.sourceType;
        }

        public void setSourceType(SourceType type) {
            this.sourceType = type;
        }

        private boolean isRectangleDetected() {
            return this.rectangleDetected;
        }

        private void setRectangleDetected(boolean rectangleDetected) {
            this.rectangleDetected = rectangleDetected;
        }


        /**
         * Runs on the calling thread; on a fresh Detector it ends with exactly one listener call,
         * either onContoursDetected or onNoCountoursDetected.
         */
        public void startDetectingDocument() {
            long startTime = System.nanoTime();
            // A PREVIEW buffer is NV21: a full Y plane followed by interleaved chroma bytes half
            // its size, so the byte Mat needs height × 1.5 rows. For 640×480 that is 640 columns
            // by 720 rows.
            Size size = new Size(this.width, this.height * 1.5);
            Mat mat;
            if (getSourceType().equals(SourceType.PREVIEW)) {
                Mat tmp = new Mat(size, CvType.CV_8UC1);
                tmp.put(0, 0, this.jpeg);
                mat = new Mat(size, CvType.CV_8UC4);
                Imgproc.cvtColor(tmp, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            } else {
                mat = new Mat();
                Utils.bitmapToMat(BitmapHelper.createBitmapFromJpeg(this.jpeg), mat);
            }

            // The ratio comes from size, whose height carries the ×1.5 for both source types. For
            // 640×480 it is 640/720 ≈ 0.889, so the image is resized to about 444×500.
            double ratio = size.width / size.height;
            Imgproc.resize(mat, mat, new Size(500 * ratio, 500));
            size = new Size(500 * ratio, 500);
            Imgproc.GaussianBlur(mat, mat, new Size(5, 5), 0, 0);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY, 4);
            Imgproc.Canny(mat, mat, 75, 200);
            List<MatOfPoint> contours = new ArrayList<>();

            Imgproc.findContours(mat, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

            if (contours.size() == 0) {
                getImageProcessorListener().onNoCountoursDetected();
                return;
            }

            // Sorted by area in ascending order and then reversed, so index 0 is the largest
            // contour.
            Collections.sort(contours, new Comparator<MatOfPoint>() {
                @Override
                public int compare(MatOfPoint matOfPoint, MatOfPoint t1) {
                    double o1 = Imgproc.contourArea(matOfPoint);
                    double o2 = Imgproc.contourArea(t1);
                    return Double.compare(o1, o2);
                }
            });

            Collections.reverse(contours);

            // only inspect the five largest contours
            int num = 5;

            if (contours.size() <= 5) {
                num = contours.size();
            }

            for (int i = 0; i < num; i++) {
                Point[] points;
                MatOfPoint2f approxCurve = new MatOfPoint2f();

                //Convert contours(i) from MatOfPoint to MatOfPoint2f
                MatOfPoint2f contour2f = new MatOfPoint2f(contours.get(i).toArray());

                //Approximate the contour by a polygon
                double approxDistance = Imgproc.arcLength(contour2f, true) * 0.02;
                Imgproc.approxPolyDP(contour2f, approxCurve, approxDistance, true);

                // Only a polygon with exactly four vertices counts as a page; the first one in
                // size order wins, and the loop stops.
                if (approxCurve.toArray().length == 4) {
                    points = new Point[4];
                    for (int j = 0; j < 4; j++) {
                        // Scales each corner from the resized image back to the width and height
                        // given to getInstance; with the numbers above, x grows by 640/444.4 and y
                        // by 480/500.
                        double x = approxCurve.toArray()[j].x * this.width / size.width;
                        double y = approxCurve.toArray()[j].y * this.height / size.height;
                        points[j] = new Point(x, y);
                    }

                    getImageProcessorListener().onContoursDetected(points, new Size(this.width, this.height));
                    setRectangleDetected(true);
                    break;
                }
            }

            Log.i(TAG, "Function execution took " + (System.nanoTime() - startTime) / 1000000 + " ms");
            if (!isRectangleDetected()) {
                getImageProcessorListener().onNoCountoursDetected();
            }

        }

    }

    public static class Perspective {
        private Point[] points;

        public static Perspective getInstance(Point[] points) {
            Perspective perspective = new Perspective();
            perspective.setPoints(points);

            return perspective;
        }

        void setPoints(Point[] points) {
            this.points = points;
        }

        /**
         * Expects exactly four points, ordered top-left, top-right, bottom-left, bottom-right to
         * match bpt below, and a captured image already stored in CaptureImage. It rewrites the
         * entries of the array passed to getInstance, so that array no longer holds the original
         * corners afterwards.
         */
        public Mat warp() {


            // correct for padding
            int circleWidth = APP.getInstance().getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);
            for (int i = 0; i < this.points.length; i++) {
                Point p = this.points[i];
                // Adds half the circle diameter on both axes; with a 40-pixel circle, every corner
                // moves 20 pixels right and down.
                p = new Point((float) p.x + ((float) circleWidth / 2), (float) p.y + ((float) circleWidth / 2));
                this.points[i] = p;
            }

            Bitmap b =BitmapHelper.createBitmapFromJpeg(CaptureImage.getCapturedImage());

            double maxX = Math.max(Math.max(this.points[0].x, this.points[1].x), Math.max(this.points[2].x, this.points[3].x));
            double maxY = Math.max(Math.max(this.points[0].y, this.points[1].y), Math.max(this.points[2].y, this.points[3].y));
            double minX = Math.min(Math.min(this.points[0].x, this.points[1].x), Math.min(this.points[2].x, this.points[3].x));
            double minY = Math.min(Math.min(this.points[0].y, this.points[1].y), Math.min(this.points[2].y, this.points[3].y));

            int maxWidth;
            int maxHeight;

            if (Shared.NEW_DOCUMENT_TYPE == Shared.TYPE_BUSINESS_CARD) {
                // landscape
                maxWidth = 960;
                maxHeight = 640;
            } else {
                // portrait or others
                maxWidth = 640;
                maxHeight = 960;
            }

            Bitmap cropped = null;
            try {
                // Bitmap.createBitmap throws when the rectangle leaves the bitmap or has zero
                // width or height; in that case an empty Mat is returned instead.
                cropped = Bitmap.createBitmap(b, (int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
            } catch (Exception e) {
                return new Mat();
            }
            Mat matBitmap = new Mat((int) (maxX - minX), (int) (maxY - minY), CvType.CV_8UC1);
            Utils.bitmapToMat(cropped, matBitmap);

            // Moves the corners into the cropped bitmap's coordinates: a corner at (300, 200) with
            // minX 100 and minY 50 becomes (200, 150).
            for (int i = 0; i < 4; i++) {
                this.points[i].x -= minX;
                this.points[i].y -= minY;
            }

            Point[] apt = {this.points[0], this.points[1], this.points[2], this.points[3]};
            Point[] bpt = {new Point(0.0D, 0.0D), new Point(maxWidth - 1.0D, 0.0D), new Point(0.0D, maxHeight - 1.0D), new Point(maxWidth - 1.0D, maxHeight - 1.0D)};


            MatOfPoint2f pa = new MatOfPoint2f(apt);
            MatOfPoint2f pb = new MatOfPoint2f(bpt);


            // Maps the four corners onto the output rectangle; warpPerspective then samples the
            // crop into warped at maxWidth × maxHeight.
            Mat perspectiveTransform = Imgproc.getPerspectiveTransform(pa, pb);
            Mat warped = new Mat(maxHeight, maxWidth, CvType.CV_8UC1);
            Imgproc.warpPerspective(matBitmap, warped, perspectiveTransform, warped.size());


            return warped;
        }

    }

    public static class Filter {
        private Mat mat;

        public static Filter getInstance(Mat mat) {
            Filter filter = new Filter();
            filter.mat = mat;

            return filter;
        }

        public Mat documentFilter(int pct) {
            Mat enhanced = Mat.zeros(mat.size(), mat.type());
            // Each value becomes value × (2 × pct / 100) + 30, clipped to the type's range. For
            // 8-bit pixels, pct 50 gives gain 1, so 100 becomes 130; pct 100 gives gain 2, so 100
            // becomes 230 and 200 clips to 255.
            mat.convertTo(enhanced, -1, 2 * (double) pct / 100, 30);
            return enhanced;
        }

        public Mat blackAndWhiteFilter(int pct) {
            Mat enhanced = new Mat(mat.size(), mat.type());
            Imgproc.cvtColor(mat, enhanced, Imgproc.COLOR_RGB2GRAY);
            // Integer arithmetic: pct 50 gives 12750 / 100 = 127, so gray values above 127 become
            // 255 and the rest 0; pct 100 turns every pixel 0.
            int threshold = 255 * pct / 100;
            Imgproc.threshold(enhanced, enhanced, threshold, 255, Imgproc.THRESH_BINARY);

            return enhanced;
        }
    }

    /**
     * PREVIEW marks raw NV21 camera frames and SNAPSHOT marks JPEG bytes; Detector chooses its
     * decoding path by this value.
     */
    public enum SourceType {
        PREVIEW(0), SNAPSHOT(1);

        int type;

        SourceType(int type) {
            this.type = type;
        }
    }
}
