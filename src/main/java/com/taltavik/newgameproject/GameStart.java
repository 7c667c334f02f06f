/*
 * Supplies the first view and records its view id in GameManager before returning it, so the
 * recorded id matches the view that is shown.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewSplash;

/**
 * The game's first view.
 */
public class GameStart {
    public static final int SPLASH_VIEW_ID = 516;

    /** The splash; Game.initializeApp makes it the current view, so its id is recorded too. */
    public static GameView createStartView() {
        GameManager.currentViewId = SPLASH_VIEW_ID;
        return new ViewSplash();
    }
}
