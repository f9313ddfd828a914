/*
 * Shows a portrait camera preview, outlines the document corners found in sampled preview frames
 * on a HUD overlay, and on the shoot button captures a preview snapshot and opens the crop screen.
 * Sampled frames go to a DocumentProcessor detector, which answers through onContoursDetected or
 * onNoCountoursDetected; these post drawing to the UI thread and keep the latest corners in
 * CaptureImage, which also receives the captured picture before CropActivity starts. The camera
 * opens on resume, closes on pause and is destroyed with the activity.
 */
package de.lanlanix.steinbook.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.helpers.CaptureImage;
import de.lanlanix.steinbook.helpers.DocumentProcessor;
import de.lanlanix.steinbook.interfaces.ImageProcessorListener;
import de.lanlanix.steinbook.views.HUDCanvasView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class CameraActivity extends AppCompatActivity implements ImageProcessorListener {

    private static final String TAG = "CameraActivity";

    private HUDCanvasView hud;
    private CameraView camera;
    private ProgressDialog progressDialog;

    /**
     * Counts preview frames since the last detection run and is reset to zero each time one
     * starts.
     */
    private int frameCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Clears corners kept from an earlier visit so none remain until detection finds new ones.
        CaptureImage.setLastPoints(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        hud =findViewById(R.id.hudView);
        camera = findViewById(R.id.cameraView);

        initCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

            //<editor-fold desc="immersive Mode">
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Before Jelly Bean only the navigation bar can be hidden; later releases also hide
            // the status bar and lay out under both, and KitKat adds sticky mode, where a swipe
            // shows the bars briefly. Set in onResume so the flags are applied again each time the
            // activity returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            //</editor-fold>

        camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }

    private void initCamera(){
        // Picks the one stream size equal to the widest Camera preview size with width and height
        // swapped; for example a widest size of 1920x1080 selects a 1080x1920 stream. Returns an
        // empty list if none matches.
        camera.setPreviewStreamSize(new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                Camera.Size maxSize = getMaxPreviewResolution();
                List<Size> ret = new ArrayList<>();
                for(Size size : source){
                    if(size.getWidth() == maxSize.height && size.getHeight() == maxSize.width){
                        ret.add(size);
                        break;
                    }
                }
                return ret;
            }
        });

        camera.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame frame) {

                frameCount++;

                // Detection runs on the eleventh frame and the count restarts, so about one frame
                // in eleven is analysed.
                if(frameCount>10){
                    frameCount=0;

                    // A detector is built from this frame's bytes and size; its results arrive
                    // through the listener methods below.
                    DocumentProcessor.Detector mDetector=DocumentProcessor.Detector.getInstance(frame.getData(), frame.getSize().getWidth(), frame.getSize().getHeight());
                    mDetector.setSourceType(DocumentProcessor.SourceType.PREVIEW);
                    mDetector.setImageProcessorListener(CameraActivity.this);
                    mDetector.startDetectingDocument();
                }

            }
        });
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);
            }


            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);

                // Dismisses the wait dialog opened by the shoot button before the picture is
                // handed on.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                CaptureImage.setCapturedImageFromPictureResult(result);
                startCropActivity();
            }


            @Override
            public void onCameraPreviewSizeSet() {
                // The code treats the preview size as landscape, so its height becomes the
                // on-screen width and its width the height. The view height is scaled to keep that
                // aspect ratio at full screen width: a 1920x1080 preview on a 720-pixel-wide
                // screen gives 1920*720/1080 = 1280. Integer division drops any fraction.
                Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
                int sw = APP.getScreenSize().x;
                int screenHeight= APP.getScreenSize().y;
                int cw = size.height;
                int ch = size.width;

                Log.i(TAG, "Screen size = " + sw + "x" + screenHeight);
                Log.i(TAG, "Camera.Size = " + cw + "x" + ch);

                int newHeight = (ch*sw)/cw;

                ViewGroup.LayoutParams lp = camera.getLayoutParams();
                lp.height = newHeight;

                Log.i(TAG, "New camera height is: " + camera.getLayoutParams().height);
                camera.invalidate();
                hud.invalidate();
            }
        });

        //Show autofocus mark
        camera.setAutoFocusMarker(new DefaultAutoFocusMarker());
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS); // Tap to focus!

    }

    private void startCropActivity(){
        Intent intent=new Intent(CameraActivity.this, CropActivity.class);
        startActivity(intent);
    }

    private void drawContours(Point[] mPoints, org.opencv.core.Size mSize) {
        Path path = new Path();

        float w = (float) mSize.height; //Transpose the width and the height
        float h = (float) mSize.width; //Transpose the width and the height

        // Rotates each landscape frame point a quarter turn into portrait coordinates: x becomes w
        // minus y and y becomes x. With a 1920x1080 frame, w is 1080 and (100, 200) maps to (880,
        // 100). Exactly four points are read, in the order given.
        path.moveTo(w - (float) mPoints[0].y, (float) mPoints[0].x);
        path.lineTo(w - (float) mPoints[1].y, (float) mPoints[1].x);
        path.lineTo(w - (float) mPoints[2].y, (float) mPoints[2].x);
        path.lineTo(w - (float) mPoints[3].y, (float) mPoints[3].x);
        path.close();

        // The shape's standard size is the rotated frame size, so the path is scaled from frame
        // pixels to whatever size the shape is drawn at.
        PathShape shape=new PathShape(path, w, h);

        Paint fill=new Paint();
        // Fill is green at alpha 100 of 255 so the document shows through; the outline is opaque
        // green, 5 pixels wide.
        fill.setColor(Color.argb(100,0,255,0));

        Paint stroke=new Paint();
        stroke.setColor(Color.rgb(0,255,0));
        stroke.setStrokeWidth(5);

        // Clearing first keeps only the latest outline on the overlay.
        hud.clear();
        hud.addShape(shape, fill, stroke);
        hud.invalidate();
    }

    //<editor-fold desc="Camera methods">
    @SuppressWarnings("deprecation")
    public Camera.Size getMaxPreviewResolution(){
        // Keeps the supported preview size with the largest width; on equal widths the first
        // listed wins, and an empty list returns null.
        int maxWidth=0;
        Camera.Size curRes=null;

        Camera c = camera.getCamera();
        Camera.Parameters p = c.getParameters();
        List<Camera.Size> resList = p.getSupportedPreviewSizes(); // For camera preview on user interface
        for(Camera.Size res : resList){
            if(res.width > maxWidth ){
                maxWidth=res.width;
                curRes=res;
            }
        }

        return curRes;
    }
    //</editor-fold>

    @Override
    public void onBackPressed() {
        // Reports result code 10 to the caller; the cancel button takes this same path.
        setResult(10);
        finish();
    }

    //<editor-fold desc="Click events">
    public void onClickButton(View view) {
        int viewId = view.getId();

        if (viewId==R.id.btnCancel){
            onBackPressed();
        }else if (viewId==R.id.btnShoot){
            // The indeterminate wait dialog stays up until onPictureTaken dismisses it.
            progressDialog = ProgressDialog.show(
                    CameraActivity.this,
                    getString(R.string.loading),
                    getString(R.string.please_wait),
                    true
            );

            camera.takePictureSnapshot();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Listener from Background tasks">
    @Override
    public void onContoursDetected(Point[] mPoints, org.opencv.core.Size mSize) {
        // Detection results may arrive off the UI thread, so drawing is posted to the UI thread
        // while the corners are stored at once for the crop step.
        runOnUiThread(new DrawCountours(mPoints, mSize));
        CaptureImage.setLastPoints(mPoints);
    }

    @Override
    public void onNoCountoursDetected() {
        // Only the overlay is cleared; the last corners stored in CaptureImage stay as they were.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.clear();
                hud.invalidate();
            }
        });
    }
    //</editor-fold>

    private class DrawCountours implements Runnable {
        private Point[] mPoints;
        private org.opencv.core.Size mSize;

        DrawCountours(Point[] points, org.opencv.core.Size size) {
            mPoints = points;
            mSize = size;
        }

        @Override
        public void run() {
            if (mPoints != null && mSize != null) {
                drawContours(mPoints, mSize);
            }
        }
    }
}
