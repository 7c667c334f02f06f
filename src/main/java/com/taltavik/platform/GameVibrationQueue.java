/*
 * Queues vibration lengths and counts the running one down in fixed steps, one call to update per
 * step; paint draws the bar whenever a vibration is running.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Vibrations asked for by the game, run one after another. This build has no vibrator, so a
 * running vibration is shown as a bar along the top of the screen while it lasts.
 */
public class GameVibrationQueue {

    /** Length of one update step in ms (GameGDX runs fixed 16 ms steps). */
    private static final int STEP_MS = 16;

    private final java.util.ArrayDeque<Integer> pending = new java.util.ArrayDeque<Integer>();
    private int remainingMs;

    /** Queues a vibration of ms milliseconds. */
    public synchronized void add(int ms) {
        // Zero or negative lengths are dropped, so they never take up a step.
        if (ms > 0)
            pending.add(ms);
    }

    /** True while a vibration runs. */
    public synchronized boolean isVibrating() {
        return remainingMs > 0;
    }

    /** Once per step: the running vibration counts down and the next one starts when it ends. */
    public synchronized void update() {
        if (remainingMs > 0)
            remainingMs = Math.max(0, remainingMs - STEP_MS);
        // Runs after the countdown, so the next vibration starts in the same step the last one
        // ends; add(40) stays on for three steps, at 40, 24 and 8, then reaches 0.
        if (remainingMs == 0 && !pending.isEmpty())
            remainingMs = pending.poll();
    }

    public void paint(PolygonSpriteBatch batch) {
        if (isVibrating())
            Bitmap.fillRect(batch, 0, 0, com.taltavik.gamemanager.GameManager.screenWidth, 4, 255, 255, 255, 160);
    }
}
