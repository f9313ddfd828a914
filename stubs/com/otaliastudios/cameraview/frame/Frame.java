/*
 * Part of the camera stand-in (com.otaliastudios:cameraview drives a device camera); see CameraView.
 */
package com.otaliastudios.cameraview.frame;

import com.otaliastudios.cameraview.size.Size;

/**
 * A preview frame: NV21 bytes of the given size, in the sensor's landscape orientation.
 */
public class Frame {
    private final byte[] data;
    private final Size size;

    public Frame(byte[] data, Size size) {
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
