/*
 * Part of the camera stand-in (com.otaliastudios:cameraview drives a device camera); see CameraView.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraPreviewSizeSet() {
    }

    public void onPictureTaken(PictureResult result) {
    }
}
