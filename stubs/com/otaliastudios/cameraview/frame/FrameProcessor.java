/*
 * Part of the camera stand-in (com.otaliastudios:cameraview drives a device camera); see CameraView.
 */
package com.otaliastudios.cameraview.frame;

public interface FrameProcessor {
    void process(Frame frame);
}
