/*
 * Sits between GameGDX's raw input callbacks and the game. Back and Escape only call the current
 * view's onBackPressed; other keys are tracked in a held list and forwarded to GameManager and
 * InputToGameMapper, and update reports every held key to the view. Gamepad buttons, axes and the
 * pov go to the view's onControllerInput under separate code ranges, and buttons also go to the
 * action mapper. The current view is read anew on each call, so input that arrives while no view
 * is shown never reaches a view.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

/**
 * Takes the user's raw input (keys, gamepad buttons, axes, pov) from GameGDX and passes it on:
 * back keys to the view's onBackPressed, every key to the view and to InputToGameMapper's actions,
 * gamepad input to the view's onControllerInput and buttons to InputToGameMapper's actions. Held keys are reported each update. On builds
 * with the debug console, Debug.debugKeyCode switches developer mode.
 */
public class UserToInputMapper {

    /** Android back and the desktop Escape (libGDX key codes). */
    public static final int KEY_BACK = 4, KEY_ESCAPE = 111;

    /** onControllerInput codes: buttons keep their number; axes and the pov are offset. */
    public static final int AXIS_CODE_BASE = 1000, POV_CODE_BASE = 2000;

    private final GameManager gameManager;
    private final ArrayList<Integer> heldKeys = new ArrayList<Integer>();

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    public void keyPressed(int keyCode) {
        if (keyCode == KEY_BACK || keyCode == KEY_ESCAPE) {
            GameView view = GameManager.currentView;
            if (view != null)
                view.onBackPressed();
            // Back keys stop here and never reach the game or the held list, and their release is
            // ignored to match.
            return;
        }
        // After switching developer mode, the debug key still goes on to the game like any other
        // key.
        if (keyCode == Debug.debugKeyCode && Debug.consoleEnabled) {
            Debug.debugMode = !Debug.debugMode;
            Debug.print("Developer mode " + (Debug.debugMode ? "on" : "off"));
        }
        // A repeated press is listed once, so update reports the key once per step.
        if (!heldKeys.contains(keyCode))
            heldKeys.add(keyCode);
        gameManager.keyPressed(keyCode, 0);
        InputToGameMapper.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        if (keyCode == KEY_BACK || keyCode == KEY_ESCAPE)
            return;
        // Boxing the key makes remove take the object overload, so the key is removed by value,
        // not by index.
        heldKeys.remove(Integer.valueOf(keyCode));
        gameManager.keyReleased(keyCode, 0);
        InputToGameMapper.keyReleased(keyCode);
    }

    /** Once per 16 ms step: each key still down is reported as held. */
    public void update() {
        GameView view = GameManager.currentView;
        if (view == null)
            return;
        for (int i = 0; i < heldKeys.size(); i++)
            view.keyHeld(heldKeys.get(i), 0);
    }

    public void buttonPressed(Controller controller, int button) {
        GameView view = GameManager.currentView;
        if (view != null)
            view.onControllerInput(button, 1);
        InputToGameMapper.buttonPressed(button);
    }

    public void buttonReleased(Controller controller, int button) {
        GameView view = GameManager.currentView;
        if (view != null)
            view.onControllerInput(button, 0);
        InputToGameMapper.buttonReleased(button);
    }

    /** The axis value (-1..1) is passed as a percentage. */
    public void axisMoved(Controller controller, int axis, float value) {
        GameView view = GameManager.currentView;
        if (view != null)
            view.onControllerInput(AXIS_CODE_BASE + axis, Math.round(value * 100));
    }

    /** The pov direction is passed as its ordinal. */
    public void povMoved(Controller controller, int pov, PovDirection direction) {
        GameView view = GameManager.currentView;
        if (view != null)
            view.onControllerInput(POV_CODE_BASE + pov, direction == null ? 0 : direction.ordinal());
    }
}
