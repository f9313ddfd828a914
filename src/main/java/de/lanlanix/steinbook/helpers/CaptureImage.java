/*
 * Process-wide static slots that carry the last captured JPEG, its size and the last chosen corner
 * points from one screen to the next. Each setter overwrites the previous value, and nothing here
 * clears it.
 */
package de.lanlanix.steinbook.helpers;

import com.otaliastudios.cameraview.PictureResult;

import org.opencv.core.Point;

/*
 * This class holds captured data (full-size image and warp-points) in memory
 *
 */

public class CaptureImage {

    private static byte[] capturedImage;
    private static int capturedImageWidth;
    private static int capturedImageHeight;
    private static Point[] lastPoints;

    /**
     * Width and height come from the picture's reported size, not from decoding the bytes.
     */
    public static void setCapturedImageFromPictureResult(PictureResult result) {
        capturedImage = result.getData();
        capturedImageWidth = result.getSize().getWidth();
        capturedImageHeight = result.getSize().getHeight();
    }

    public static byte[] getCapturedImage() {
        return capturedImage;
    }

    public static int getCapturedImageHeight() {
        return capturedImageHeight;
    }

    public static int getCapturedImageWidth() {
        return capturedImageWidth;
    }

    /**
     * Null until setLastPoints() has run; the same array is returned, not a copy.
     */
    public static Point[] getLastPoints() {
        return lastPoints;
    }

    public static void setLastPoints(Point[] points) {
        lastPoints = points;
    }


}
