/*
 * Shows a text message centred over the darkened world. The text is set through onMessage(). Any
 * pointer release or back press calls close(). paintBackground draws the world first, and paint()
 * then lays SHADE and the message on top.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * A tutorial message over the paused level. The message arrives through onMessage; a tap or
 * back closes the screen.
 */
public class ScreenTutorial extends Screen {
    /** Darkens the level behind the message. */
    public static final ColorRGBA SHADE = new ColorRGBA(0, 0, 0, 150);

    /**
     * Starts empty, so painting before any message draws an empty line.
     */
    private String message = "";

    public ScreenTutorial(int id, GameView view) {
        super(id, view, "Tutorial");
    }

    @Override
    public void onMessage(String message) {
        // Null becomes the empty string, so measureWidth and draw always get a string.
        this.message = message == null ? "" : message;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        ViewGameplay.getInstance().drawWorld(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, SHADE, Point.ZERO);
        GameFont font = Game.primaryFont;
        // With no primary font, only the shade is drawn.
        if (font != null) {
            // Subtracting half the measured width and half the line height centres the text on the
            // screen.
            font.draw(message, batch, GameManager.screenWidth / 2f - font.measureWidth(message) / 2f,
                    GameManager.screenHeight / 2f - font.getLineHeight() / 2f);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Any pointer and any position closes the screen.
        close();
    }

    @Override
    public void onBack() {
        close();
    }

    /** The screen keeps no statics. */
    public static void resetStatics() {
    }
}
