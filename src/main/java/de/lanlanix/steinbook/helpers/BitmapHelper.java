package de.lanlanix.steinbook.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * Decodes JPEG bytes into an ARGB_8888 bitmap, the config that Utils.bitmapToMat reads.
     * Returns null when the bytes cannot be decoded.
     */
    public static Bitmap createBitmapFromJpeg(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
