package de.lanlanix.steinbook;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;

import de.lanlanix.steinbook.helpers.CaptureImage;
import de.lanlanix.steinbook.helpers.Shared;
import de.lanlanix.steinbook.helpers.Storage;
import de.lanlanix.steinbook.interfaces.SteinbookBroadcaster;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh start (singletons outlive a test in Robolectric's sandbox) with
 * the storage permission granted and the folders made, and JPEG files to browse.
 */
public class TestSupport {

    public static void freshStart() throws Exception {
        clearStatic(FirebaseAuth.class, "instance");
        clearStatic(SteinbookBroadcaster.class, "steinbookBroadcaster");
        Shared.WORKING_DIRECTORY = "";
        Shared.NEW_DOCUMENT_TYPE = -1;
        CaptureImage.setLastPoints(null);
        clearStatic(CaptureImage.class, "capturedImage");
        // FileProvider keeps its roots, while Robolectric gives every test its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Storage.initialize();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Writes a small grey JPEG, making its folders. */
    public static File jpeg(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
