/*
 * Maps button ids straight to actions by index and keeps one held flag per action, so the listener
 * gets exactly one start and one end per press. stop ends every held action, and deallocate calls
 * it before dropping the listener so those ends are still delivered.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Input from keys or gamepad buttons: a button id is the index of the action it starts, held
 * while the button is down. Touches do not belong to this controller.
 */
public class KeyboardController extends Controller {

    private final boolean[] held = new boolean[AG2Action.values().length];

    public KeyboardController() {
        controllerType = PlayerProfile.KEYBOARD;
    }

    @Override
    public void pressButton(int buttonId) {
        // A repeated press of a held button is ignored. A press refused because the action is
        // blocked is not marked held, so its release sends no end.
        if (buttonId < 0 || buttonId >= held.length || held[buttonId] || listener == null || listener.isActionBlocked()) {
            return;
        }
        held[buttonId] = true;
        listener.onActionStart(AG2Action.values()[buttonId]);
    }

    @Override
    public void releaseButton(int buttonId) {
        if (buttonId < 0 || buttonId >= held.length || !held[buttonId]) {
            return;
        }
        // The flag clears even without a listener, so a later press can start the action again.
        held[buttonId] = false;
        if (listener != null) {
            listener.onActionEnd(AG2Action.values()[buttonId]);
        }
    }

    @Override
    public void onTouchDown(int x, int y, int pointerID) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointerID) {
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {
    }

    /** Keys report themselves through press and release; nothing to poll. */
    @Override
    public void update() {
    }

    /** Keys have nothing on screen. */
    @Override
    public void handleEvent(PolygonSpriteBatch spriteBatch) {
    }

    /** Every held action ends. */
    @Override
    public void stop() {
        // releaseButton skips buttons that are not held, so only started actions get an end.
        for (int i = 0; i < held.length; i++) {
            releaseButton(i);
        }
    }

    @Override
    public void deallocate() {
        stop();
        listener = null;
    }
}
