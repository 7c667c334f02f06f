/*
 * A short-lived pickup. The constructor launches it upward at -6 (y grows downward), with gravity
 * 0.5 capped at 10, starts a Timer(5) and sets its bounds. Each update applies physics, refreshes
 * the bounds and removes the coin once the timer has elapsed. A player's touch adds one to the
 * static collected count and removes the coin.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;

/**
 * A coin dropped by an enemy (animation event 404). It pops up, falls to the ground and is picked
 * up by the player's touch; uncollected coins vanish after a few seconds.
 */
public class Coin extends GameObject {

    public static final int TYPE = 449;
    public static int collected;

    public Timer lifeTimer = new Timer(5);

    public Coin(Point at) {
        super(TYPE);
        position.set(at.x, at.y);
        velocity.set(0, -6);
        gravity = 0.5f;
        maxVelocityY = 10;
        lifeTimer.start();
        updateBounds();
    }

    public static Coin spawnAt(Point at) {
        Coin coin = new Coin(at);
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().addEntity(coin);
        }
        return coin;
    }

    @Override
    public void update() {
        GameObjectUtils.updatePhysics(this);
        updateBounds();
        if (lifeTimer.hasElapsed()) {
            setRemove(true);
        }
    }

    @Override
    public void updateBounds() {
        // A fixed 30 by 30 box centred on the position; with y growing downward, top is y-15.
        left = position.x - 15;
        right = position.x + 15;
        top = position.y - 15;
        bottom = position.y + 15;
    }

    @Override
    public boolean onCollision(GameObject other) {
        // The isRemoved check keeps a second contact before removal from counting the coin twice.
        if (other.type == Constants.TYPE_PLAYER && !isRemoved()) {
            collected++;
            setRemove(true);
            return true;
        }
        return false;
    }
}
