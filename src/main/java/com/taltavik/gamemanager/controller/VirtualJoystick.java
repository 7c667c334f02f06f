/*
 * Tracks a single touch pointer: the first finger down taps the inherited tap-to-hold converter,
 * and further fingers are ignored until that one lifts. When a keyboard is present, button presses
 * pass straight to the listener without any held state of their own.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Touch input: a touch on the screen is a tap of the tap-to-hold converter (SHOOT), and buttons
 * pressed on a keyboard next to it start the action with their index, as on KeyboardController.
 */
public class VirtualJoystick extends Controller {

    /** The type ControllerManager compares: anything but the keyboard (1). */
    public static final int TYPE = 2;

    public final boolean hasKeyboard;
    private int activePointer = -1;

    public VirtualJoystick(boolean hasKeyboard) {
        this.hasKeyboard = hasKeyboard;
        controllerType = TYPE;
    }

    @Override
    public void onTouchDown(int x, int y, int pointerID) {
        // A second finger while one is down does not tap, so multi-touch cannot toggle the action
        // twice.
        if (activePointer == -1) {
            activePointer = pointerID;
            tapToHoldConverter.tap();
        }
    }

    @Override
    public void onTouchUp(int x, int y, int pointerID) {
        if (pointerID == activePointer) {
            activePointer = -1;
        }
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {
    }

    @Override
    public void pressButton(int buttonId) {
        // Unlike KeyboardController, each repeated press sends a start. A release sends an end
        // whether or not a start was sent.
        if (hasKeyboard && listener != null && buttonId >= 0 && buttonId < AG2Action.values().length && !listener.isActionBlocked()) {
            listener.onActionStart(AG2Action.values()[buttonId]);
        }
    }

    @Override
    public void releaseButton(int buttonId) {
        if (hasKeyboard && listener != null && buttonId >= 0 && buttonId < AG2Action.values().length) {
            listener.onActionEnd(AG2Action.values()[buttonId]);
        }
    }

    /** Touches arrive as events; nothing to poll. */
    @Override
    public void update() {
    }

    /** The joystick has no art of its own in this game. */
    @Override
    public void handleEvent(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void stop() {
        // Only forgets the pointer; an action held by the converter stays held.
        activePointer = -1;
    }

    @Override
    public void deallocate() {
        stop();
        listener = null;
    }
}
