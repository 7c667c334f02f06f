/*
 * Story screen for the current level: the title numbers the level from one, and releasing a
 * pointer anywhere plays the menu sound and moves to the gameplay view.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

/**
 * The story told before the current level (view 506). A tap goes on to the level.
 */
public class ViewStory extends GUIGameView {
    public static final int GAMEPLAY_VIEW_ID = 500;

    private ViewStory() {
        // Index 0 gives the title Level 1.
        super("ViewStory", 506, "Level " + (LevelInfo.getCurrentLevel().getIndex() + 1));
    }

    /** The story of the current level; Game.loadView calls it only when there is one. */
    public static ViewStory createView() {
        return new ViewStory();
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        Game.playMenuSound();
        Game.pushView(GAMEPLAY_VIEW_ID);
    }
}
