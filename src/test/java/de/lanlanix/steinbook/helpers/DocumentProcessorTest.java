/*
 * Tests DocumentProcessor on synthetic input. The Detector gets 640x480 NV21 preview frames, and
 * each Filter method gets a tiny three-channel Mat. detect relies on startDetectingDocument
 * calling exactly one listener method before it returns, and its assertion checks that.
 */
package de.lanlanix.steinbook.helpers;

import de.lanlanix.steinbook.interfaces.ImageProcessorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DocumentProcessorTest {

    /** What the detector reports: the corners, or null for none. */
    private static Point[] detect(byte[] nv21, int width, int height) {
        // One-element arrays let the anonymous listener write results back, because it can only
        // capture effectively final locals.
        final Point[][] found = {null};
        final boolean[] none = {false};
        DocumentProcessor.Detector detector = DocumentProcessor.Detector.getInstance(nv21, width, height);
        detector.setSourceType(DocumentProcessor.SourceType.PREVIEW);
        detector.setImageProcessorListener(new ImageProcessorListener() {
            @Override
            public void onContoursDetected(Point[] contours, Size size) {
                found[0] = contours;
            }

            @Override
            public void onNoCountoursDetected() {
                none[0] = true;
            }
        });
        detector.startDetectingDocument();
        // The XOR fails if neither callback ran or if both did.
        assertTrue(found[0] != null ^ none[0]);
        return found[0];
    }

    /** A 640x480 NV21 frame, grey, with a light quadrilateral when corners are given. */
    private static byte[] frame(Point... corners) {
        // Rows come first: 480 rows by 640 columns, filled with a dark luma of 40.
        Mat luma = new Mat(480, 640, CvType.CV_8UC1, new Scalar(40));
        if (corners.length > 0) {
            Imgproc.fillConvexPoly(luma, new MatOfPoint(corners), new Scalar(235));
        }
        // NV21 takes 640*480 = 307200 luma bytes plus half as many chroma bytes, 460800 in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Copies the single-channel luma Mat row by row into the first 307200 bytes.
        luma.get(0, 0, nv21);
        // A chroma value of 128 carries no colour, so the frame stays grey apart from its luma.
        for (int i = 640 * 480; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }

    @Test
    public void detectorFindsTheSheetsCornersInFramePixels() {
        // The corners are given in order around the shape, as fillConvexPoly expects.
        Point[] sheet = {new Point(100, 60), new Point(560, 80), new Point(540, 420), new Point(90, 400)};
        Point[] found = detect(frame(sheet), 640, 480);

        assertNotNull(found);
        // The detector may report corners in any order, so each true corner only needs some found
        // point within 6 pixels.
        for (Point corner : sheet) {
            double nearest = Double.MAX_VALUE;
            for (Point point : found) {
                nearest = Math.min(nearest, Math.hypot(point.x - corner.x, point.y - corner.y));
            }
            assertTrue(nearest < 6);
        }
    }

    @Test
    public void detectorReportsNoneWithoutASheet() {
        assertNull(detect(frame(), 640, 480));
    }

    @Test
    public void documentFilterBrightensByLevelAndBlackAndWhiteThresholds() {
        // Two rows of one pixel. put fills row-major, so row 0 holds 100,100,100 and row 1 holds
        // 128,128,128.
        Mat grey = new Mat(2, 1, CvType.CV_8UC3);
        grey.put(0, 0, 100, 100, 100, 128, 128, 128);
        DocumentProcessor.Filter filter = DocumentProcessor.Filter.getInstance(grey);

        // The level changes the brightening: at 50 a value of 100 becomes 130, at 100 it becomes
        // 230.
        assertEquals(130, filter.documentFilter(50).get(0, 0)[0], 0);
        assertEquals(230, filter.documentFilter(100).get(0, 0)[0], 0);
        // At level 50 the threshold falls between 100 and 128, and the result is a single-channel
        // Mat.
        Mat blackAndWhite = filter.blackAndWhiteFilter(50);
        assertEquals(1, blackAndWhite.channels());
        assertEquals(0, blackAndWhite.get(0, 0)[0], 0);
        assertEquals(255, blackAndWhite.get(1, 0)[0], 0);
    }
}
