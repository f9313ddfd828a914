package de.lanlanix.steinbook.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * Decodes JPEG bytes into a mutable ARGB_8888 bitmap, the config that Utils.bitmapToMat
     * reads. Returns null when the bytes cannot be decoded.
     */
    public static Bitmap createBitmapFromJpeg(byte[] jpeg) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inMutable = true;

        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
    }
}
