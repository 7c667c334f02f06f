/*
 * Draws the world beneath black that thickens over FADE_FRAMES frames. Then exitGameplay(false) is
 * called once, guarded by restarted. show() clears both the frame count and the guard, so the
 * screen can be shown again.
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
 * Retry: the level fades to black and then starts again.
 */
public class ScreenFadeOut extends Screen {
    /** Frames the fade takes. */
    public static final int FADE_FRAMES = 30;

    private int frame;
    private final ColorRGBA black = new ColorRGBA(0, 0, 0, 255);
    /**
     * Keeps exitGameplay from running again on the frames after the fade ends.
     */
    private boolean restarted;

    public ScreenFadeOut(int id, GameView view) {
        super(id, view, "FadeOut");
    }

    @Override
    public void show() {
        frame = 0;
        restarted = false;
    }

    @Override
    public void update() {
        frame++;
        if (frame >= FADE_FRAMES && !restarted) {
            restarted = true;
            ViewGameplay.exitGameplay(false);
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        // The world keeps drawing beneath, so the level is what fades to black.
        ViewGameplay.getInstance().drawWorld(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // At frame 15 the alpha is 255 * 15 / 30 = 127; the min keeps it at 255 after frame 30.
        black.a = 255 * Math.min(frame, FADE_FRAMES) / FADE_FRAMES;
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, black, Point.ZERO);
    }
}
