/*
 * Callback that CameraController calls after setup and after every camera move.
 */
package com.taltavik.gamemanager.camera;

/**
 * Told by CameraController when the camera has moved or changed size.
 */
public interface CameraEventListerner {

    void onCameraUpdate();
}
