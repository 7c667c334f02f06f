/*
 * Counts consecutive updates in which the main player moved less than STILL_DISTANCE on both axes
 * since the previous update; isStopped reports when that run reaches STOP_FRAMES.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Tells when the main player has stood still for STOP_FRAMES frames in a row.
 */
public class PlayerStoppingDetector {
    public static final int STOP_FRAMES = 60;
    /** Movement below this (game units per frame) counts as standing still. */
    public static final float STILL_DISTANCE = 0.5f;

    private float lastX = Float.NaN;
    private float lastY = Float.NaN;
    private int stillFrames;

    public void update() {
        Player player = ViewGameplay.playerQuery == null ? null : ViewGameplay.playerQuery.getPlayer();
        if (player == null) {
            stillFrames = 0;
            return;
        }
        float dx = player.position.x - lastX;
        float dy = player.position.y - lastY;
        // NaN marks that there is no earlier position, so the first update never counts. With a
        // fresh detector, the player must hold still through updates 2 to 61 before isStopped
        // turns true.
        if (!Float.isNaN(lastX) && Math.abs(dx) < STILL_DISTANCE && Math.abs(dy) < STILL_DISTANCE) {
            stillFrames++;
        } else {
            stillFrames = 0;
        }
        lastX = player.position.x;
        lastY = player.position.y;
    }

    public boolean isStopped() {
        return stillFrames >= STOP_FRAMES;
    }
}
