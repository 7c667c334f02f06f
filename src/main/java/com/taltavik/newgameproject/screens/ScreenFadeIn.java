/*
 * Covers the screen with black that fades out over FADE_FRAMES frames. Then update() hands over to
 * ViewGameplay.showLoadingScreen(). show() restarts the count, so the fade plays again each time
 * the screen is shown.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * Opens a level: the screen comes out of black, then the loading screen takes over.
 */
public class ScreenFadeIn extends Screen {
    /** Frames the fade takes. */
    public static final int FADE_FRAMES = 30;

    private int frame;
    private final ColorRGBA black = new ColorRGBA(0, 0, 0, 255);

    public ScreenFadeIn(int id, GameView view) {
        super(id, view, "FadeIn");
    }

    @Override
    public void show() {
        // Resetting here lets a reused screen fade again from fully black.
        frame = 0;
    }

    @Override
    public void update() {
        frame++;
        // This check stays true on every frame after the 30th, for as long as the screen keeps
        // updating.
        if (frame >= FADE_FRAMES) {
            ViewGameplay.showLoadingScreen();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Integer arithmetic: at frame 15, 255 * 15 / 30 gives 127; from frame 30 on, alpha is 0.
        black.a = 255 * Math.max(0, FADE_FRAMES - frame) / FADE_FRAMES;
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, black, Point.ZERO);
    }
}
