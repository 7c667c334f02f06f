/*
 * Attaches an optional close button to a map object of type 9101. Closing hides both, and
 * destroying closes the panel first, then drops the button before the base cleanup.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * A tutorial panel with a close button: ViewGameplay closes it when the player taps the button.
 * No level builds one; the tower-defence tutorial is TutorialManager's pointer.
 */
public class TutorialPanel extends GameObject {
    /** Type id of tutorial panel records in a map. */
    public static final int TYPE = 9101;

    public GameObject closeButton;

    public TutorialPanel(EntityMapInfo info) {
        super(TYPE, info);
    }

    /** Hides the panel and its button. */
    public void close() {
        hidden = true;
        if (closeButton != null) {
            // The button is only hidden here; destroy then drops the reference to it.
            closeButton.hidden = true;
        }
    }

    @Override
    public void destroy() {
        close();
        closeButton = null;
        super.destroy();
    }

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
