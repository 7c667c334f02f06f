package com.taltavik.newgameproject.screens;

import c.b.a.s.s.e_2;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * "Boss Fight!" across the screen for SHOW_FRAMES while the level goes on beneath, then the
 * screen closes.
 */
public class ScreenBossFight extends Screen {
    public static final int SHOW_FRAMES = 120;
    public static final String TEXT = "Boss Fight!";

    private int frame;

    public ScreenBossFight(int id, GameView view) {
        super(id, view, "BossFight");
    }

    @Override
    public void show() {
        frame = 0;
    }

    @Override
    public void update() {
        ViewGameplay.getInstance().updatePlayingFrame();
        frame++;
        if (frame >= SHOW_FRAMES) {
            close();
        }
    }

    @Override
    public void paintBackground(e_2 batch) {
        ViewGameplay.getInstance().drawWorld(batch);
    }

    @Override
    public void paint(e_2 batch) {
        GameFont font = Game.primaryFont;
        if (font != null) {
            font.drawColorScaled(TEXT, batch, GameManager.screenWidth / 2f - font.measureWidth(TEXT), GameManager.screenHeight / 3f,
                    255, 60, 60, 255, 2f);
        }
    }

    /** The screen keeps no statics. */
    public static void resetStatics() {
    }
}
