/*
 * Shows the captured JPEG in a magnifier view and lets the user place four corner points over it,
 * then hands them to FilterActivity. onResume hides the system bars and closes the screen when no
 * image has been captured. Otherwise initUI loads the bitmap, sizes the preview to 84% of screen
 * height at the image's aspect ratio, and seeds the points from the last detected corners or from
 * the full frame. Points are kept in preview pixels while shown, and startFilterActivity scales
 * them back to captured-image pixels. showingDefaultPointLocations records which of the two seeds
 * is on screen, so the auto-crop button can switch between them.
 */
package de.lanlanix.steinbook.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.helpers.BitmapHelper;
import de.lanlanix.steinbook.helpers.CaptureImage;
import de.lanlanix.steinbook.helpers.PointEx;
import de.lanlanix.steinbook.interfaces.ImageProcessorListener;
import de.lanlanix.steinbook.views.Magnifier;
import de.lanlanix.steinbook.views.PolygonView;

import org.opencv.core.Point;
import org.opencv.core.Size;

public class CropActivity extends AppCompatActivity implements ImageProcessorListener {
    private static final String TAG = "CropActivity";
    private PolygonView polygonView;
    private Magnifier previewImage;
    /**
     * Set in initUI; used as the scale between preview points and captured-image points in both
     * directions.
     */
    private int previewImageWidth, previewImageHeight;
    /**
     * True while the corners sit at the full-frame defaults, false once detected or stored corners
     * are applied.
     */
    private boolean showingDefaultPointLocations = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Below SDK 16 only this flag is applied; the other flags used below need SDK 16, and the
        // sticky immersive flag needs SDK 19.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);

        // Without a captured image there is nothing to crop, so the screen closes before its
        // buttons can reach the unassigned previewImage and polygonView.
        if(CaptureImage.getCapturedImage() == null) {
            finish();
            return;
        }

        initUI();
    }

    private void initUI() {
        previewImage = findViewById(R.id.previewImage);
        polygonView = findViewById(R.id.polygonView);
        polygonView.setTouchPasser(new PolygonView.TouchPasser() {
            @Override
            public void onTouchPassed(View polygonView, MotionEvent event) {
                int[] pos = new int[2];
                polygonView.getLocationOnScreen(pos);

                int adjustedRawX = pos[0];
                int adjustedRawY = pos[1] + 16;

                MotionEvent adjustedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), adjustedRawX, adjustedRawY, event.getMetaState());
                previewImage.onTouchEventFromOutside(adjustedEvent);
                // obtain takes the event from a shared pool, so it is recycled once the magnifier
                // has handled it.
                adjustedEvent.recycle();
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }

        Bitmap bitmap = BitmapHelper.createBitmapFromJpeg(CaptureImage.getCapturedImage());
        previewImage.setImageBitmap(bitmap);

        // Example: a 1920 px tall screen gives round(1612.8) = 1613 px, and a 4000 x 3000 capture
        // then gets a width of round(4000 / 3000 x 1613) = 2151 px, keeping the capture's aspect
        // ratio.
        previewImageHeight = Math.round(APP.getScreenSize().y * 0.84f);
        previewImageWidth = Math.round(((float)CaptureImage.getCapturedImageWidth() / (float)CaptureImage.getCapturedImageHeight()) * previewImageHeight);
        previewImage.getLayoutParams().width = previewImageWidth;
        previewImage.invalidate();

        onNoCountoursDetected();
    }

    /**
     * @param previewPoints the points the polygon view should have
     */
    private void setPolygonViewPoints(SparseArray<PointF> previewPoints) {
        polygonView.setPoints(previewPoints);
        polygonView.invalidate();
    }

    /**
     * Converts detector corners from captured-image pixels into preview keys 0 to 3. Null input
     * leaves the current points untouched. Indices 0 to 3 are read, so the array must hold at
     * least four points.
     */
    private void setActualPoints(Point[] points) {
        if(points == null)
            return;

        SparseArray<PointF> previewPoints = new SparseArray<>();
        int pointCircleSize = getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);
        double imageWidth = CaptureImage.getCapturedImageWidth();

        // The detector gives the corners in contour order, from any corner. Each key takes the
        // corner that lies furthest its way in the turned picture (x = width - y, y = x), so the
        // keys match setPointsFullscreen: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        int[] pointOrder = new int[4];
        for(int key = 0; key < 4; key++) {
            int sx = key % 2 == 0 ? 1 : -1, sy = key < 2 ? -1 : 1;
            for(int j = 1; j < 4; j++) {
                // The strict comparison keeps the lowest index on ties. Example for key 0 (sx 1,
                // sy -1, score y - x): points (10,50), (90,40), (80,300) and (5,310) score 40,
                // -50, 220 and 305, so index 3 becomes top-left.
                if(sx * points[j].y + sy * points[j].x > sx * points[pointOrder[key]].y + sy * points[pointOrder[key]].x)
                    pointOrder[key] = j;
            }
        }
        int i = 0;
        for(int pointIndex : pointOrder) {
            Point point = points[pointIndex];
            // Example with a 1000 px wide capture, circle size 40 and corner (x 200, y 300): x =
            // 1000 - 300 - 20 = 680 and yPt = 200 - 20 = 180. Each is then scaled by preview size
            // over capture size.
            double x = imageWidth - point.y;
            x -= ((double)pointCircleSize) / 2;

            float yPt = ((float)point.x - (float)pointCircleSize / 2f);
            float xPt = (float)x * previewImageWidth / CaptureImage.getCapturedImageWidth();
            yPt = yPt * previewImageHeight / CaptureImage.getCapturedImageHeight();
            previewPoints.put(i, new PointF(xPt, yPt));
            i++;
        }

        // Cleared before drawing so the next auto-crop press goes to the full-frame layout.
        showingDefaultPointLocations = false;
        setPolygonViewPoints(previewPoints);
    }

    /**
     * Puts the four keys at the preview's corners and pulls the right and bottom ones in by one
     * circle size. With previewImageWidth 2151 and circle 40, key 3 lands at (2111,
     * previewImageHeight - 40).
     */
    private void setPointsFullscreen() {
        int pointCircleSize = getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);

        SparseArray<PointF> previewPoints = new SparseArray<>();
        previewPoints.put(0, new PointF(0f, 0f));
        previewPoints.put(1, new PointF((float)previewImageWidth - (float)pointCircleSize, 0f));
        previewPoints.put(2, new PointF(0f, (float)previewImageHeight - (float)pointCircleSize));
        previewPoints.put(3, new PointF((float)previewImageWidth - (float)pointCircleSize, (float)previewImageHeight - (float)pointCircleSize));

        showingDefaultPointLocations = true;
        setPolygonViewPoints(previewPoints);
    }

    public void onButtonClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnNext:
                startFilterActivity();
                break;

            // From the full-frame layout it restores stored corners if there are any; from any
            // other layout it switches to the full frame.
            case R.id.btnAutoCrop:
                if(showingDefaultPointLocations)
                    onNoCountoursDetected();
                else
                    setPointsFullscreen();
                break;
        }
    }

    private void startFilterActivity() {
        Intent intent = new Intent(this, FilterActivity.class);

        PointEx[] points = new PointEx[4];
        // SparseArray.keyAt walks keys in ascending order, so with keys 0 to 3 slot i gets key i's
        // corner and the top-left, top-right, bottom-left, bottom-right order is kept.
        for(int i = 0; i < polygonView.getPoints().size(); i++) {
            int j = polygonView.getPoints().keyAt(i);

            // Reverses the preview scaling only. With a 2151 px preview of a 4000 px capture, x
            // 340 becomes 340 x 4000 / 2151, about 632.
            points[i] = new PointEx(polygonView.getPoints().get(j).x * CaptureImage.getCapturedImageWidth() / previewImageWidth,
                    polygonView.getPoints().get(j).y * CaptureImage.getCapturedImageHeight() / previewImageHeight);
        }

        intent.putExtra("points", points);
        startActivity(intent);
    }

    @Override
    public void onContoursDetected(Point[] points, Size previewSize) {
        setActualPoints(points);
    }

    @Override
    public void onNoCountoursDetected() {
        Point[] lastPoints = CaptureImage.getLastPoints();

        if(lastPoints == null) {
            // Posted to the view's message queue, so the full-frame points are set after the
            // current call returns rather than at once.
            polygonView.post(new Runnable() {
                @Override
                public void run() {
                    setPointsFullscreen();
                }
            });
        } else {
            setActualPoints(lastPoints);
        }
    }
}
