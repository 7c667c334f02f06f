/*
 * Maps key codes and gamepad buttons to game actions through two lookup tables filled by
 * initialize, and tracks which actions are held so that a press starts an action once and a
 * release ends it once. Starting an action notifies every controller listener that does not block
 * actions; ending one notifies every listener. Disabling input or entering menu mode ends all held
 * actions, so no listener is left with an action whose release it would miss. initialize must run
 * before any press, since the tables start empty.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.util.EnumSet;

/**
 * Turns keys into game actions (AG2Action) and sends them to the listeners of the controllers in
 * ControllerManager. Actions reach the game only while input is enabled and the game is not in
 * menu mode (a screen over the game takes the keys).
 */
public class InputToGameMapper {

    /** libGDX key codes: SPACE and the gamepad-like Z start SHOOT. */
    private static final int KEY_SPACE = 62, KEY_Z = 54;

    /** Gamepad button 0 (A on most pads) starts SHOOT. */
    private static final int BUTTON_A = 0;

    private static final DictionaryKeyValue<Integer, AG2Action> keyActions = new DictionaryKeyValue<Integer, AG2Action>();
    private static final DictionaryKeyValue<Integer, AG2Action> buttonActions = new DictionaryKeyValue<Integer, AG2Action>();
    /**
     * Shared by keys and buttons: SPACE and Z held together start SHOOT only once, and the first
     * release ends it.
     */
    private static final EnumSet<AG2Action> heldActions = EnumSet.noneOf(AG2Action.class);

    public static boolean inputEnabled;
    public static boolean menuMode;

    /** Binds the default keys; enabled says whether actions reach the game at once. */
    public static void initialize(boolean enabled) {
        // Clearing first lets initialize run again without leftover bindings or held actions.
        keyActions.clear();
        keyActions.put(KEY_SPACE, AG2Action.SHOOT);
        keyActions.put(KEY_Z, AG2Action.SHOOT);
        buttonActions.clear();
        buttonActions.put(BUTTON_A, AG2Action.SHOOT);
        heldActions.clear();
        inputEnabled = enabled;
        menuMode = false;
    }

    public static void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (!enabled)
            setActive(false);
    }

    /** In menu mode keys go to the screen shown, not to the game's actions. */
    public static void setMenuMode(boolean enabled) {
        menuMode = enabled;
        if (enabled)
            setActive(false);
    }

    /** false ends every held action, so nothing stays pressed across a screen change. */
    public static void setActive(boolean active) {
        if (!active) {
            // Copies the held set first, because endAction removes from it during the loop.
            AG2Action[] held = heldActions.toArray(new AG2Action[0]);
            for (AG2Action action : held)
                endAction(action);
        }
    }

    /** The key's action starts; false when the key has none or actions are off. */
    public static boolean keyPressed(int keyCode) {
        return startAction(keyActions.get(keyCode));
    }

    public static boolean keyReleased(int keyCode) {
        return stopAction(keyActions.get(keyCode));
    }

    /** A gamepad button starts its action the way a key does. */
    public static boolean buttonPressed(int button) {
        return startAction(buttonActions.get(button));
    }

    public static boolean buttonReleased(int button) {
        return stopAction(buttonActions.get(button));
    }

    private static boolean startAction(AG2Action action) {
        // A second press while the action is held returns false and notifies nobody.
        if (action == null || !inputEnabled || menuMode || heldActions.contains(action))
            return false;
        heldActions.add(action);
        Iterator<Integer> it = controllerIds();
        while (it != null && it.hasNext()) {
            ControllerListener listener = listenerOf(it.next());
            // A listener that blocks actions misses the start but still gets the end.
            if (listener != null && !listener.isActionBlocked())
                listener.onActionStart(action);
        }
        return true;
    }

    private static boolean stopAction(AG2Action action) {
        // Releases are not gated by inputEnabled or menuMode, so a held action can always be
        // ended.
        if (action == null || !heldActions.contains(action))
            return false;
        endAction(action);
        return true;
    }

    private static void endAction(AG2Action action) {
        heldActions.remove(action);
        Iterator<Integer> it = controllerIds();
        while (it != null && it.hasNext()) {
            ControllerListener listener = listenerOf(it.next());
            if (listener != null)
                listener.onActionEnd(action);
        }
    }

    private static Iterator<Integer> controllerIds() {
        // With no controllers map yet there is no one to notify.
        return ControllerManager.controllers == null ? null : ControllerManager.controllers.keys();
    }

    private static ControllerListener listenerOf(Integer playerId) {
        // An id whose controller is gone yields null and is skipped.
        Controller controller = ControllerManager.controllers.get(playerId);
        return controller == null ? null : controller.listener;
    }
}
