/*
 * Covers the whole display with a translucent black layer and centres the restart text on it until
 * releaseResources is called.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

/**
 * Shown by the pause menu while a restart is on its way: the screen darkens and says so.
 */
public class ScreenPauseRestart extends Screen {
    public static final String TEXT = "Restarting...";
    /**
     * Alpha 180 out of 255 leaves the game faintly visible beneath.
     */
    public static final ColorRGBA SHADE = new ColorRGBA(0, 0, 0, 180);

    private boolean released;

    public ScreenPauseRestart(int id, GameView view) {
        super(id, view, "PauseRestart");
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Nothing sets released back, so once released this screen object stays blank.
        if (released) {
            return;
        }
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, SHADE, Point.ZERO);
        GameFont font = Game.primaryFont;
        if (font != null) {
            // The text is centred by subtracting half its measured width and half the line height
            // from the screen centre.
            font.draw(TEXT, batch, GameManager.screenWidth / 2f - font.measureWidth(TEXT) / 2f,
                    GameManager.screenHeight / 2f - font.getLineHeight() / 2f);
        }
    }

    /** After this the screen draws nothing. */
    @Override
    public void releaseResources() {
        released = true;
    }
}
