/*
 * Base menu view: the constructor records the view id and title and makes itself activeView, paint
 * centres the title with Game.primaryFont, and back plays the menu sound and pushes the previous
 * view.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

/**
 * A menu view: its title drawn at the centre of the screen, and back returns to the view it came
 * from (StackOfViewsEntered, filled by Game.pushView), or to the splash when there is none.
 */
public class GUIGameView extends GameView {
    /** The menu view being shown, or null. */
    public static GUIGameView activeView;

    public static final int SPLASH_VIEW_ID = 516;

    protected String title;

    public GUIGameView(String name, int viewId, String title) {
        super(name);
        this.viewId = viewId;
        this.title = title;
        // The most recently constructed view becomes the active one.
        activeView = this;
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
        GameFont font = Game.primaryFont;
        if (font == null || title == null) {
            return;
        }
        // Centres the text by offsetting mid-screen by half the measured width and half the line
        // height.
        font.draw(title, batch, GameManager.screenWidth / 2f - font.measureWidth(title) / 2f,
                GameManager.screenHeight / 2f - font.getLineHeight() / 2f);
    }

    @Override
    public void onBackPressed() {
        Game.playMenuSound();
        // Only reads the history; -1 means there is none, which sends back to view 516.
        int previous = StackOfViewsEntered.getPrevious();
        Game.pushView(previous != -1 ? previous : SPLASH_VIEW_ID);
    }

    @Override
    public void deallocate() {
        // Cleared only if no newer view has taken the slot since.
        if (activeView == this) {
            activeView = null;
        }
        disposeAssets();
    }

    public static void resetStatics() {
        activeView = null;
    }
}
