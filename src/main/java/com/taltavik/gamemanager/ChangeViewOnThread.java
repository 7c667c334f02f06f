/*
 * Defers view changes to the libGDX application thread through postRunnable, and falls back to a
 * direct call when no application exists.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;

/**
 * Changes the view on the application thread: ad callbacks arrive on other threads, while views
 * may only be built where frames run.
 */
public class ChangeViewOnThread {

    /**
     * Loads the view with the given id on the next frame. Without a running application (tests)
     * it loads at once.
     */
    public static void changeView(final int viewId) {
        if (Gdx.app == null) {
            Game.loadView(viewId);
            return;
        }
        // The id is final so the runnable can capture it; the load then runs on the application
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.loadView(viewId);
            }
        });
    }
}
