/*
 * A warning screen that shows TEXT under the name "BossFight", with all its timing and behaviour
 * left to ScreenWarning.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.ScreenWarning;

/**
 * "Boss Fight!" across the screen for SHOW_FRAMES while the level goes on beneath, then the
 * screen closes.
 */
public class ScreenBossFight extends ScreenWarning {
    public static final String TEXT = "Boss Fight!";

    public ScreenBossFight(int id, GameView view) {
        // The two numbers and the flag go to ScreenWarning unchanged.
        super(id, view, "BossFight", TEXT, 60, 60, false);
    }

    /** The screen keeps no statics. */
    public static void resetStatics() {
    }
}
