package com.taltavik.newgameproject;

import c.b.a.s.s.e_2;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * A blinking "Warning!" over the running level for SHOW_FRAMES; the level goes on beneath and
 * the player may still pan the camera. Then the screen closes.
 */
public class ScreenWarning extends Screen {
    public static final int SHOW_FRAMES = 120;
    /** Frames the text stays on, then off. */
    public static final int BLINK_FRAMES = 15;
    public static final String TEXT = "Warning!";

    private int frame;

    public ScreenWarning(int id, GameView view) {
        super(id, view, "Warning");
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
        if (font != null && (frame / BLINK_FRAMES) % 2 == 0) {
            font.drawColorScaled(TEXT, batch, GameManager.screenWidth / 2f - font.measureWidth(TEXT), GameManager.screenHeight / 3f,
                    255, 200, 0, 255, 2f);
        }
    }
}
