/*
 * Loads OpenCV once at class load, then at application start stores itself, the physical screen
 * size and a private preferences store in static fields read through static getters. These are set
 * only in onCreate; before that the getters return null and a 0x0 point.
 */
package de.lanlanix.steinbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.WindowManager;

import de.lanlanix.steinbook.helpers.Shared;

import org.opencv.android.OpenCVLoader;

public class APP extends MultiDexApplication {

    static {
        // A failed load is only logged; startup continues either way.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "OpenCV initialization failed.");
        } else {
            Log.d("OpenCV", "OpenCV initialization succeded.");
        }
    }

    private static APP mInstance;
    private static Resources resources;
    private static SharedPreferences sharedPreferences;
    private static Point screenSize = new Point();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance=this;

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealSize counts the area under the system bars; older releases only offer
            // getSize, which excludes the navigation bar, so the stored size depends on the
            // release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(screenSize);
            } else {
                wm.getDefaultDisplay().getSize(screenSize);
            }
        }

        sharedPreferences = APP.this.getSharedPreferences(Shared.SHARED_PREF_NAME, MODE_PRIVATE);
    }

    public static APP getInstance(){
        return mInstance;
    }

    public static Point getScreenSize() {
        return screenSize;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
