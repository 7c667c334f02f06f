/*
 * A map object that hangs behind its rider and moves down by speed per frame step while it carries
 * it. After release it moves up until its one-second timer ends, then removes itself. The
 * constructor registers it with the map only when a map exists.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;

/**
 * Carries an entity down from the sky (type 111). The rider (attachedEntity) hangs under it while
 * it sinks at its speed; once released it drifts up and leaves the map a second later.
 */
public class Parachute extends GameObject {

    public static final int TYPE = 111;
    public static final float DEFAULT_SPEED = 2;

    public boolean released;
    public Timer leaveTimer = new Timer(1);

    public Parachute(GameObject rider) {
        super(TYPE);
        attachedEntity = rider;
        speed = DEFAULT_SPEED;
        // It is placed on the rider, one step back in z and one step earlier in draw order, so it
        // is drawn behind the rider.
        position.set(rider.position.x, rider.position.y, rider.position.z - 1);
        drawOrder = rider.drawOrder - 1;
        updateBounds();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().addEntity(this);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void update() {
        if (!released) {
            // y grows downward, since the bounds hang 60 units above this point, so adding to it
            // makes the parachute sink.
            position.y += speed * deltaTime;
        } else {
            position.y -= speed * deltaTime;
            if (leaveTimer.hasElapsed()) {
                setRemove(true);
            }
        }
        updateBounds();
    }

    /**
     * The rider lets go: the parachute no longer carries anything and floats away.
     */
    @Override
    public void release() {
        // A second release would restart leaveTimer and put off removal, so it is ignored.
        if (released) return;
        released = true;
        attachedEntity = null;
        leaveTimer.start();
    }

    @Override
    public void updateBounds() {
        left = position.x - 40;
        right = position.x + 40;
        top = position.y - 60;
        bottom = position.y;
    }

    /**
     * Called by StaticInitializer when a level starts. Parachute keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
