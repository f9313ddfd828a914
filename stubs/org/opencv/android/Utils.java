/*
 * Replacement for OpenCV's Android Bitmap bridge (part of the OpenCV Android SDK, not served by a
 * registry), over org.openpnp:opencv. Mats hold RGBA, as on Android.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as an RGBA CV_8UC4 mat of the bitmap's size.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[4 * i] = (byte) (argb[i] >> 16);
            rgba[4 * i + 1] = (byte) (argb[i] >> 8);
            rgba[4 * i + 2] = (byte) argb[i];
            rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
        }
        mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes an 8-bit mat of 1 (gray), 3 (RGB) or 4 (RGBA) channels into a bitmap of its size,
     * mutable or not, as the native call does. The pixels go through a bitmap made from colours,
     * as the byte order of a bitmap's buffer differs between platforms.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Mat rgba = mat;
        if (mat.channels() == 1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        }
        byte[] pixels = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, pixels);
        int[] argb = new int[pixels.length / 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (pixels[4 * i + 3] & 0xFF) << 24 | (pixels[4 * i] & 0xFF) << 16
                    | (pixels[4 * i + 1] & 0xFF) << 8 | (pixels[4 * i + 2] & 0xFF);
        }
        Bitmap colours = Bitmap.createBitmap(argb, rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.allocate(colours.getByteCount());
        colours.copyPixelsToBuffer(buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
