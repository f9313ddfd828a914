/*
 * Part of the camera stand-in (com.otaliastudios:cameraview drives a device camera); see CameraView.
 */
package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.size.Size;

/**
 * A snapshot: JPEG bytes of the given size.
 */
public class PictureResult {
    private final byte[] data;
    private final Size size;

    PictureResult(byte[] data, Size size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public Size getSize() {
        return size;
    }
}
