/*
 * Gives a game object an inactive and active state: update runs the subclass's per-frame onUpdate
 * only while active, and canCollideWith decides every collision. activate goes through setState,
 * which calls onStateChange only on a real change. Activating a booster that is already active
 * therefore runs onActivate again without a second onStateChange.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Base of the player's timed boosters (the laser booster). A booster runs its onUpdate while
 * active, hands every collision to canCollideWith, and reports each change of state.
 */
public abstract class BoosterParent extends GameObject {

    public static final int TYPE = 445;
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public int state = STATE_INACTIVE;

    public BoosterParent() {
        super(TYPE);
    }

    /**
     * The booster's work for one frame while it is active.
     */
    public abstract void onUpdate();

    /**
     * Called for every object the booster touches; false ignores the contact.
     */
    public abstract boolean canCollideWith(GameObject e);

    /**
     * Called after the state changed.
     */
    public void onStateChange(int state) {
    }

    /**
     * Switches the booster on: the state becomes active and onActivate runs.
     */
    public void activate() {
        setState(STATE_ACTIVE);
        onActivate();
    }

    public void setState(int newState) {
        if (newState != state) {
            state = newState;
            onStateChange(newState);
        }
    }

    @Override
    public void update() {
        if (state == STATE_ACTIVE) {
            onUpdate();
        }
        // Runs in both states, so the bounds follow the position even while the booster is idle.
        updateBounds();
    }

    @Override
    public boolean onCollision(GameObject other) {
        return canCollideWith(other);
    }
}
