/*
 * Toggles one action through the controller's current listener, keeping its own holding flag so
 * that starts and ends always alternate.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Turns taps into a held action: the first tap starts the action, the next one ends it.
 */
public class TapToHoldConverter {

    private final Controller controller;
    private final AG2Action action;
    private boolean holding;

    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action = action;
    }

    /** A tap: starts the held action, or ends it when it is held. */
    public void tap() {
        // The listener is read on each call, so a listener swapped on the controller is used at
        // once. With none, the tap does nothing and the state is kept.
        ControllerListener listener = controller.listener;
        if (listener == null) {
            return;
        }
        // Ending does not check isActionBlocked, so a held action can always be released.
        if (holding) {
            holding = false;
            listener.onActionEnd(action);
        } else if (!listener.isActionBlocked()) {
            holding = true;
            listener.onActionStart(action);
        }
    }

    /** Ends a held action, so nothing stays held across a reset. */
    public void reset() {
        if (holding) {
            holding = false;
            if (controller.listener != null) {
                controller.listener.onActionEnd(action);
            }
        }
    }
}
