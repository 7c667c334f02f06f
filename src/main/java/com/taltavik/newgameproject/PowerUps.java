/*
 * A pickup that takes its motion options from the map attributes. Each frame it either slides
 * sideways at flySpeed or falls under the shared physics, is optionally held within the camera's
 * horizontal span, and removes itself when its eight-second timer ends. Touching the player sets
 * the static multiplier, which resetStatics restores.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;

/**
 * A power-up dropped by an enemy. It falls into the screen, or flies across it at flySpeed when
 * isFlying is set; with removeOnTimer it vanishes after a while. The player picks it up by touch,
 * which doubles the score multiplier until the level resets it.
 */
public class PowerUps extends GameObject {

    public static final int TYPE = 450;
    public static int activeMultiplier = 1;

    public boolean removeOnTimer;
    public boolean moveInScreen;
    public boolean isFlying;
    public float flySpeed;
    public Timer removeTimer = new Timer(8);

    public PowerUps(EntityMapInfo info) {
        super(TYPE, info);
        // parseBoolean treats anything but "true" (in any case) as false, while a flySpeed that is
        // not a number throws here.
        removeOnTimer = Boolean.parseBoolean(info.attributes.getOrDefault("removeOnTimer", "false"));
        moveInScreen = Boolean.parseBoolean(info.attributes.getOrDefault("moveInScreen", "false"));
        isFlying = Boolean.parseBoolean(info.attributes.getOrDefault("isFlying", "false"));
        flySpeed = Float.parseFloat(info.attributes.getOrDefault("flySpeed", "0"));
        gravity = 0.3f;
        maxVelocityY = 3;
        if (removeOnTimer) {
            // The timer is started only here, so it runs from creation; without removeOnTimer it
            // is never started and never checked.
            removeTimer.start();
        }
        updateBounds();
    }

    @Override
    public void update() {
        if (isFlying) {
            position.x += flySpeed * deltaTime;
        } else {
            GameObjectUtils.updatePhysics(this);
        }
        // Kept inside the screen horizontally when it should stay in view.
        Rect view = PolygonMap.cameraBounds;
        if (moveInScreen && view != null) {
            // Only the centre is clamped, so up to 30 units of the bounds can still stick out past
            // the edge.
            if (position.x < view.left) position.x = view.left;
            if (position.x > view.right) position.x = view.right;
        }
        updateBounds();
        if (removeOnTimer && removeTimer.hasElapsed()) {
            setRemove(true);
        }
    }

    @Override
    public void updateBounds() {
        left = position.x - 30;
        right = position.x + 30;
        top = position.y - 30;
        bottom = position.y + 30;
    }

    @Override
    public boolean onCollision(GameObject other) {
        // The isRemoved check stops a second pickup in the same frame. A later pickup leaves the
        // multiplier at 2 rather than doubling it again.
        if (other.type == Constants.TYPE_PLAYER && !isRemoved()) {
            activeMultiplier = 2;
            setRemove(true);
            return true;
        }
        return false;
    }

    public static void resetStatics() {
        activeMultiplier = 1;
    }
}
