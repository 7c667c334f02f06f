/*
 * Keeps the level running underneath by advancing one gameplay frame on each update and drawing
 * the world before each paint, shows a banner text over it, and closes itself after SHOW_FRAMES
 * updates. Subclasses pass their own text, colour and blinking.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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
    private final String text;
    private final int green, blue;
    private final boolean blinks;

    public ScreenWarning(int id, GameView view) {
        // The default banner is red 255, green 200, blue 0, blinking.
        this(id, view, "Warning", TEXT, 200, 0, true);
    }

    /** A banner of the given text and colour (red 255), blinking or steady. */
    protected ScreenWarning(int id, GameView view, String name, String text, int green, int blue, boolean blinks) {
        super(id, view, name);
        this.text = text;
        this.green = green;
        this.blue = blue;
        this.blinks = blinks;
    }

    @Override
    public void show() {
        // The frame is reset on every show, so reopening restarts both the countdown and the
        // blink.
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
    public void paintBackground(PolygonSpriteBatch batch) {
        ViewGameplay.getInstance().drawWorld(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        GameFont font = Game.primaryFont;
        // frame / 15 switches between even and odd every 15 frames: the text shows on frames 0-14
        // and hides on 15-29, so 120 frames make four on phases and four off.
        if (font != null && (!blinks || (frame / BLINK_FRAMES) % 2 == 0)) {
            font.drawColorScaled(text, batch, GameManager.screenWidth / 2f - font.measureWidth(text), GameManager.screenHeight / 3f,
                    255, green, blue, 255, 2f);
        }
    }
}
