/*
 * Stand-in for the camera view of com.otaliastudios:cameraview, which drives a device camera.
 * What this camera sees is the JPEG named by the system property steinbook.camera.scene (black
 * without it). open() opens android.hardware.Camera, lets the SizeSelector pick a preview size
 * from the camera's, given as portrait sizes, and then hands the frame processors the scene at
 * that size on a background thread until close(): turned 90 degrees into landscape as NV21 bytes,
 * as a sensor gives it. takePictureSnapshot() hands the listeners the scene as a portrait JPEG.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends ImageView {
    public static final String SCENE_PROPERTY = "steinbook.camera.scene";
    private static final long FRAME_INTERVAL_MS = 33;

    private final List<FrameProcessor> frameProcessors = new ArrayList<>();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private SizeSelector previewStreamSize;
    private Camera camera;
    private Mat portrait;
    private Thread frameThread;
    private volatile boolean running;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setPreviewStreamSize(SizeSelector selector) {
        previewStreamSize = selector;
    }

    public void addFrameProcessor(FrameProcessor processor) {
        frameProcessors.add(processor);
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    /** The pictured scene is always sharp: focus markers and gestures do nothing here. */
    public void setAutoFocusMarker(DefaultAutoFocusMarker marker) {
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
    }

    public Camera getCamera() {
        return camera;
    }

    public void open() {
        OpenCVLoader.initDebug();
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        List<Size> sizes = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            sizes.add(new Size(size.height, size.width));
        }
        List<Size> selected = previewStreamSize == null ? sizes : previewStreamSize.select(sizes);
        Size size = selected.isEmpty() ? sizes.get(0) : selected.get(0);
        parameters.setPreviewSize(size.getHeight(), size.getWidth());
        camera.setParameters(parameters);

        portrait = loadScene(size);
        Bitmap preview = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Mat rgba = new Mat();
        Imgproc.cvtColor(portrait, rgba, Imgproc.COLOR_BGR2RGBA);
        Utils.matToBitmap(rgba, preview);
        setImageBitmap(preview);

        for (CameraListener listener : cameraListeners) {
            listener.onCameraOpened(new CameraOptions());
            listener.onCameraPreviewSizeSet();
        }
        startFrames(new Frame(toLandscapeNv21(portrait), new Size(size.getHeight(), size.getWidth())));
    }

    public void close() {
        running = false;
        if (frameThread != null) {
            try {
                frameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        close();
        frameProcessors.clear();
        cameraListeners.clear();
    }

    /** The listeners get the picture on the main thread. */
    public void takePictureSnapshot() {
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", portrait, jpeg);
        final PictureResult result = new PictureResult(jpeg.toArray(), new Size(portrait.cols(), portrait.rows()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : cameraListeners) {
                    listener.onPictureTaken(result);
                }
            }
        });
    }

    private void startFrames(final Frame frame) {
        running = true;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    for (FrameProcessor processor : frameProcessors) {
                        processor.process(frame);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraView frames");
        frameThread.start();
    }

    /** The scene in BGR, scaled to the portrait size. */
    private static Mat loadScene(Size size) {
        String path = System.getProperty(SCENE_PROPERTY);
        Mat scene = path == null ? new Mat() : Imgcodecs.imread(path);
        Mat portrait = new Mat(size.getHeight(), size.getWidth(), CvType.CV_8UC3);
        portrait.setTo(new org.opencv.core.Scalar(0, 0, 0));
        if (!scene.empty()) {
            Imgproc.resize(scene, portrait, portrait.size());
        }
        return portrait;
    }

    /**
     * The sensor's frame: landscape pixel (x, y) is portrait pixel (w - 1 - y, x). NV21 is the
     * luma plane followed by interleaved V and U at half resolution.
     */
    private static byte[] toLandscapeNv21(Mat portrait) {
        Mat landscape = new Mat();
        Core.rotate(portrait, landscape, Core.ROTATE_90_COUNTERCLOCKWISE);
        Mat i420 = new Mat();
        Imgproc.cvtColor(landscape, i420, Imgproc.COLOR_BGR2YUV_I420);
        byte[] planar = new byte[(int) i420.total()];
        i420.get(0, 0, planar);

        int luma = landscape.cols() * landscape.rows();
        int quarter = luma / 4;
        byte[] nv21 = new byte[planar.length];
        System.arraycopy(planar, 0, nv21, 0, luma);
        for (int i = 0; i < quarter; i++) {
            nv21[luma + 2 * i] = planar[luma + quarter + i];
            nv21[luma + 2 * i + 1] = planar[luma + i];
        }
        return nv21;
    }
}
