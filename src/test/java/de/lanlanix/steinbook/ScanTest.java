/*
 * Robolectric tests of the scanning flow, run against a made-up picture: a light sheet with
 * corners SHEET and a dark dot on a dark ground, saved as a JPEG whose path goes into
 * CameraView.SCENE_PROPERTY. Each test opens the camera from the gallery and waits until
 * CaptureImage reports detected corners. It then shoots, checks the corners the crop screen
 * places, straightens and filters the result, and saves it. Native graphics mode makes drawn and
 * decoded bitmaps hold real pixels, which the tests read for colours. SHEET is used both to draw
 * the scene and to judge every detected corner.
 */
package de.lanlanix.steinbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.otaliastudios.cameraview.CameraView;

import de.lanlanix.steinbook.activities.CameraActivity;
import de.lanlanix.steinbook.activities.CropActivity;
import de.lanlanix.steinbook.activities.FilterActivity;
import de.lanlanix.steinbook.activities.MainActivity;
import de.lanlanix.steinbook.helpers.CaptureImage;
import de.lanlanix.steinbook.helpers.PointEx;
import de.lanlanix.steinbook.helpers.Shared;
import de.lanlanix.steinbook.helpers.Storage;
import de.lanlanix.steinbook.views.PolygonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /** The sheet's corners in the 480x640 scene: top-left, top-right, bottom-right, bottom-left. */
    static final Point[] SHEET = {new Point(80, 100), new Point(400, 90), new Point(420, 560), new Point(60, 540)};

    /**
     * Kept in a field so that tearDown can shut the camera down whichever test opened it.
     */
    private ActivityController<CameraActivity> camera;

    /** A light sheet of paper on a dark ground, with a dark dot near its top-left, as a JPEG file. */
    static File scene() throws Exception {
        // 640 rows by 480 columns, a portrait picture 480 wide and 640 tall, filled with dark
        // grey.
        Mat picture = new Mat(640, 480, CvType.CV_8UC3, new Scalar(40, 40, 40));
        Imgproc.fillConvexPoly(picture, new MatOfPoint(SHEET), new Scalar(235, 235, 235));
        // A filled circle with radius 25, since thickness -1 fills it, about 50 pixels inside the
        // sheet's top-left corner. The filter test looks for it to confirm the picture was
        // straightened.
        Imgproc.circle(picture, new Point(130, 150), 25, new Scalar(40, 40, 40), -1);
        File file = File.createTempFile("scene", ".jpg");
        // imwrite picks its encoder from the .jpg extension of the temporary file.
        Imgcodecs.imwrite(file.getPath(), picture);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // The scene path is set before any activity starts, so the camera opened later uses this
        // picture.
        System.setProperty(CameraView.SCENE_PROPERTY, scene().getPath());
    }

    @After
    public void tearDown() {
        // Only tests that opened a camera set this field, and the rest skip the shutdown.
        if (camera != null) camera.pause().stop().destroy();
    }

    /** Opens the camera as the gallery's button does, inside Documents/Trip or on the cards' page. */
    private CameraActivity openCamera(int page) throws Exception {
        // Trip is made before the gallery starts, so it is the first cell on page 0.
        new File(Storage.getDocumentsDirectory() + "/Trip").mkdirs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpGallery)).setCurrentItem(page);
        // On page 0 the camera is opened from inside Trip; on page 1 it opens from the
        // business-cards root.
        if (page == 0) {
            GalleryTest.cell(main, 0, 0).performClick();
        }
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Waits up to 10 seconds for the first detected corners, checking every 20 ms. After the
        // deadline it carries on, and the assertions that read the corners then fail.
        long end = System.currentTimeMillis() + 10000;
        while (CaptureImage.getLastPoints() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Idles so that the main-thread updates to the overlay have run before the test reads it.
        TestSupport.idle();
        return camera.get();
    }

    /** Takes the picture and opens the crop screen. */
    private CropActivity shoot(CameraActivity activity) {
        activity.findViewById(R.id.btnShoot).performClick();
        TestSupport.idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is built from the intent that the camera started.
        return Robolectric.buildActivity(CropActivity.class, crop).setup().get();
    }

    private FilterActivity filter(CropActivity crop) {
        crop.findViewById(R.id.btnNext).performClick();
        Intent filter = shadowOf(crop).getNextStartedActivity();
        // Idling after setup lets the filter screen's posted work finish before its previews are
        // read.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Presses Save and confirms the dialog with the name typed, if any. */
    private static void save(FilterActivity filter, String name) {
        filter.findViewById(R.id.btnFinish).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a null name the dialog's text stays as the screen filled it, which keeps the
        // default name.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.etField)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static Bitmap draw(View view) {
        // Renders the view into a bitmap of its own size, which shows what it draws, overlays
        // included.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    private static Bitmap shown(View view) {
        // The cast requires the ImageView to be showing a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    /** Asserts that each point lies within 8 pixels of one of the sheet's corners. */
    private static void assertOnSheetCorners(Point[] points) {
        // Every point must lie within 8 pixels of some corner. This does not make the four points
        // fall on four different corners.
        for (Point point : points) {
            double nearest = Double.MAX_VALUE;
            for (Point corner : SHEET) {
                nearest = Math.min(nearest, Math.hypot(point.x - corner.x, point.y - corner.y));
            }
            assertTrue(point + " is off the corners", nearest < 8);
        }
    }

    @Test
    public void captureFindsTheSheetDrawsItsOutlineAndShoots() throws Exception {
        CameraActivity activity = openCamera(0);
        // Opening the camera inside Trip sets the working directory to /Trip and the new scan's
        // type to document.
        assertEquals("/Trip", Shared.WORKING_DIRECTORY);
        assertEquals(Shared.TYPE_DOCUMENT, Shared.NEW_DOCUMENT_TYPE);

        // The frame's corners, turned from landscape (x, y) to portrait (w - y, x).
        Point[] frame = CaptureImage.getLastPoints();
        Point[] turned = new Point[4];
        for (int i = 0; i < 4; i++) {
            // Example: a frame corner at (100, 400) turns into (480 - 400, 100) = (80, 100), which
            // is SHEET's top-left.
            turned[i] = new Point(480 - frame[i].y, frame[i].x);
        }
        assertOnSheetCorners(turned);

        View preview = activity.findViewById(R.id.cameraView);
        // The preview keeps the scene's 480 by 640 ratio at screen width; a 480-pixel-wide screen
        // gives a height of 640.
        assertEquals(640 * APP.getScreenSize().x / 480, preview.getLayoutParams().height);
        View hud = activity.findViewById(R.id.hudView);
        assertEquals(preview.getHeight(), hud.getHeight());
        Bitmap drawn = draw(hud);
        // Outside the sheet the overlay is transparent, while the middle of the sheet shows the
        // pure green fill.
        assertEquals(0, Color.alpha(drawn.getPixel(5, 5)));
        int inside = drawn.getPixel(hud.getWidth() / 2, hud.getHeight() / 2);
        assertEquals(255, Color.green(inside));
        assertEquals(0, Color.red(inside));

        shoot(activity);
        // The captured image has the scene's size, 480 by 640.
        assertEquals(480, CaptureImage.getCapturedImageWidth());
        assertEquals(640, CaptureImage.getCapturedImageHeight());

        activity.findViewById(R.id.btnCancel).performClick();
        // Cancel finishes the camera screen with result code 10.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropPutsTheCornersOnTheSheetTogglesTheWholePictureAndHandsPicturePixels() throws Exception {
        CropActivity crop = shoot(openCamera(0));
        TestSupport.idle();
        PolygonView polygon = crop.findViewById(R.id.polygonView);
        View picture = crop.findViewById(R.id.previewImage);
        int width = picture.getLayoutParams().width;
        // The picture area takes 84 percent of the screen height, the same height this test uses
        // for the crop screen's scaling.
        int height = Math.round(APP.getScreenSize().y * 0.84f);
        int circle = crop.getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);

        // Keys: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            PointF handle = polygon.getPoints().get(i);
            // CropActivity puts a corner at (point - circle / 2) * preview / picture.
            corners[i] = new Point(handle.x * 480 / width + circle / 2.0, handle.y * 640 / height + circle / 2.0);
            // Handle keys go by row (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right),
            // while SHEET goes around the outline, hence the 0, 1, 3, 2 lookup.
            Point expected = SHEET[new int[] {0, 1, 3, 2}[i]];
            assertTrue(corners[i] + " is not " + expected, Math.hypot(corners[i].x - expected.x, corners[i].y - expected.y) < 8);
        }

        crop.findViewById(R.id.btnAutoCrop).performClick();
        // The button switches to the whole picture, which puts the bottom-right handle at (width -
        // circle, height - circle) with its circle flush against the corner.
        assertEquals(new PointF(width - circle, height - circle), polygon.getPoints().get(3));

        // Dragging a corner moves it and shows the magnifier over the picture.
        Bitmap still = draw(picture);
        View bottomRight = polygon.getChildAt(3);
        // Handle-relative touches: down at (15, 15) and a move to (5, 15) drag the handle 10
        // pixels left, to width - circle - 10.
        bottomRight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 15, 0));
        bottomRight.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 15, 0));
        assertEquals(width - circle - 10, bottomRight.getX(), 0.01);
        // While a handle is held the picture draws differently, a magnifier, and after ACTION_UP
        // it draws exactly as before.
        assertFalse(draw(picture).sameAs(still));
        bottomRight.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 15, 0));
        assertTrue(draw(picture).sameAs(still));

        // Pressing the button a second time brings the corners back to the detected sheet.
        crop.findViewById(R.id.btnAutoCrop).performClick();
        assertEquals(corners[3].x, polygon.getPoints().get(3).x * 480 / width + circle / 2.0, 0.01);

        crop.findViewById(R.id.btnNext).performClick();
        // The "points" extra is a PointEx array in picture pixels, scaled from the handle
        // positions by 480 / width and 640 / height.
        PointEx[] points = (PointEx[]) shadowOf(crop).getNextStartedActivity().getSerializableExtra("points");
        assertEquals(polygon.getPoints().get(3).x * 480 / width, points[3].x, 0.01);
        assertEquals(polygon.getPoints().get(3).y * 640 / height, points[3].y, 0.01);
    }

    @Test
    public void cropScreenWithoutAPictureCloses() {
        // Started without any extras, the crop screen finishes at once.
        assertTrue(Robolectric.buildActivity(CropActivity.class).setup().get().isFinishing());
    }

    @Test
    public void filterShowsThreeVariantsAndSavesTheChosenOneInTheOpenFolder() throws Exception {
        FilterActivity filter = filter(shoot(openCamera(0)));
        Bitmap original = shown(filter.findViewById(R.id.ivPreview));
        // The straightened document is 640 by 960, portrait with the scene's two-to-three ratio.
        assertEquals(640, original.getWidth());
        assertEquals(960, original.getHeight());
        // Straightened: the dot near the sheet's top-left is there, the rest is paper.
        assertTrue(Color.red(original.getPixel(100, 107)) < 100);
        assertTrue(Color.red(original.getPixel(540, 850)) > 200);

        RecyclerView variants = filter.findViewById(R.id.rvFilters);
        assertEquals(3, variants.getAdapter().getItemCount());
        // The third variant is black and white, so every red channel is either 0 or 255.
        variants.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap blackAndWhite = shown(filter.findViewById(R.id.ivPreview));
        int pixel = blackAndWhite.getPixel(320, 480);
        assertTrue(Color.red(pixel) == 0 || Color.red(pixel) == 255);

        View slider = filter.findViewById(R.id.sbFilterSetting);
        // The settings icon toggles the slider; at progress 95 the middle of the page turns black.
        filter.findViewById(R.id.ivFilterSettings).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        ((SeekBar) slider).setProgress(95);
        assertEquals(0, Color.red(shown(filter.findViewById(R.id.ivPreview)).getPixel(320, 480)));
        filter.findViewById(R.id.ivFilterSettings).performClick();
        assertEquals(View.INVISIBLE, slider.getVisibility());

        // Saving inside Trip writes Receipt.jpg there, shows the saved toast and goes back to
        // MainActivity.
        save(filter, "Receipt");

        assertTrue(new File(Storage.getDocumentsDirectory() + "/Trip/Receipt.jpg").isFile());
        assertEquals(filter.getString(R.string.message_file_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void businessCardIsWarpedLandscapeAndSavedUnderItsDefaultName() throws Exception {
        FilterActivity filter = filter(shoot(openCamera(1)));
        Bitmap original = shown(filter.findViewById(R.id.ivPreview));
        // A business card comes out landscape, 960 by 640, the document size turned on its side.
        assertEquals(960, original.getWidth());
        assertEquals(640, original.getHeight());

        save(filter, null);

        String[] cards = new File(Storage.getBusinessCardsDirectory()).list();
        assertEquals(1, cards.length);
        // The card is the only file in its directory, named with the default Scan-<8 digits>-<6
        // digits>.jpg pattern.
        assertTrue(cards[0], cards[0].matches("Scan-\\d{8}-\\d{6}\\.jpg"));
    }
}
