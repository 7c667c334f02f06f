/*
 * Makes a GameObject of type 448 from a map record and keeps one static moving-platform slot,
 * which getMovingPlatform reads and resetStatics empties.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A plain map object. One that moves (a moving platform) carries what stands on it: its velocity
 * is subtracted from enemies and sprite effects each update. No level builds one, so there is no
 * moving platform.
 */
public class SimpleObject extends GameObject {

    public static final int TYPE = 448;
    public static SimpleObject movingPlatform;

    public Point platformVelocity = new Point();

    public SimpleObject(EntityMapInfo info) {
        super(TYPE, info);
    }

    public static SimpleObject getMovingPlatform() {
        return movingPlatform;
    }

    public static void resetStatics() {
        // Emptying the slot keeps a platform from an earlier run from being returned after a
        // restart.
        movingPlatform = null;
    }
}
