/*
 * Part of the camera stand-in (com.otaliastudios:cameraview drives a device camera); see CameraView.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {
}
