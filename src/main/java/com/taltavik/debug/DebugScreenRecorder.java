/*
 * Tracks a single debug recording. start zeroes the frame count and raises a static flag, stop
 * lowers the flag, and paint counts a frame and draws a marker each time it is called.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Records the screen for debugging. There is no frame grabber on this build, so a recording
 * counts its frames and paints a red mark in the corner while it runs.
 */
public class DebugScreenRecorder {

    private static DebugScreenRecorder instance;
    /**
     * Static, while framesRecorded belongs to the instance from getInstance.
     */
    private static boolean recording;

    public int framesRecorded;

    public static DebugScreenRecorder getInstance() {
        if (instance == null)
            instance = new DebugScreenRecorder();
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public void start() {
        framesRecorded = 0;
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    /** Called once per rendered frame while recording. */
    public void paint(PolygonSpriteBatch batch) {
        // paint does not check the flag itself; callers gate it on isRecording.
        framesRecorded++;
        Bitmap.fillRect(batch, 8, 8, 12, 12, 255, 0, 0, 255);
    }
}
