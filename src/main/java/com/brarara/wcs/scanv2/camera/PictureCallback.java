package com.brarara.wcs.scanv2.camera;

/**
 * Receives the picture taken by {@link CameraManager#takePictureNow(PictureCallback)}: the JPEG bytes as the camera
 * gave them (not turned for the portrait screen) and the picture size they were taken at.
 */
public interface PictureCallback {

    void onPictureTaken(byte[] data, int width, int height);
}
