/*
 * Replacement for OpenCV's Android loader (the OpenCV Android SDK is not served by a registry):
 * loads the native library that org.openpnp:opencv ships for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {

    /**
     * True once the native library is loaded.
     */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
