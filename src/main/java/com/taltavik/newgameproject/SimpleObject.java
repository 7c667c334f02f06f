package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A plain map object. One that moves (a moving platform) carries what stands on it: its velocity
 * is subtracted from enemies and sprite effects each update. At most one platform moves at a time.
 */
public class SimpleObject extends GameObject {

    public static final int TYPE = 448;
    public static SimpleObject movingPlatform;

    public Point platformVelocity = new Point();

    public SimpleObject(EntityMapInfo info) {
        super(TYPE, info);
        if (info != null && info.attributes != null) {
            platformVelocity.x = Float.parseFloat(info.attributes.getOrDefault("platformVelocityX", "0"));
            platformVelocity.y = Float.parseFloat(info.attributes.getOrDefault("platformVelocityY", "0"));
            if (platformVelocity.x != 0 || platformVelocity.y != 0) {
                movingPlatform = this;
            }
        }
    }

    public static SimpleObject getMovingPlatform() {
        return movingPlatform;
    }

    @Override
    public void update() {
        position.x += platformVelocity.x * deltaTime;
        position.y += platformVelocity.y * deltaTime;
        updateBounds();
    }

    public static void resetStatics() {
        movingPlatform = null;
    }
}
