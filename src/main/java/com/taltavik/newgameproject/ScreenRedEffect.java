/*
 * A frame-driven red overlay over the whole screen. start resets the frame counter, update derives
 * the alpha for the current frame, and paint fills the screen with it while the effect is active.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A red tint over the whole screen. Effect FLASH (101) flashes once and fades out by itself;
 * effect PULSE (102) pulses until stop() is called.
 */
public class ScreenRedEffect {
    public static final int FLASH = 101;
    public static final int PULSE = 102;
    /** Strongest tint, out of 255. */
    public static final int MAX_ALPHA = 120;
    /** Frames a flash takes to fade, and a pulse to go up and down once. */
    public static final int FLASH_FRAMES = 30;
    public static final int PULSE_FRAMES = 60;

    public final int effect;
    private final ColorRGBA color = new ColorRGBA(255, 0, 0, 0);
    private boolean active;
    private int frame;
    private int alpha;

    public ScreenRedEffect(int effect) {
        this.effect = effect;
    }

    public void start() {
        active = true;
        frame = 0;
    }

    public void stop() {
        active = false;
        alpha = 0;
    }

    public boolean isActive() {
        return active;
    }

    public void update() {
        if (!active) {
            return;
        }
        frame++;
        if (effect == PULSE) {
            int phase = frame % PULSE_FRAMES;
            int half = PULSE_FRAMES / 2;
            // A triangle wave in integer maths: frame 15 gives 60, frame 30 the peak of 120, frame
            // 45 gives 60 again and frame 60 gives zero.
            alpha = MAX_ALPHA * (phase < half ? phase : PULSE_FRAMES - phase) / half;
        } else {
            // Any effect other than PULSE fades like this: frame 1 gives 120 * 29 / 30 = 116, and
            // frame 30 gives 0 and stops.
            alpha = MAX_ALPHA * Math.max(0, FLASH_FRAMES - frame) / FLASH_FRAMES;
            if (frame >= FLASH_FRAMES) {
                stop();
            }
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (active && alpha > 0) {
            // The alpha is written into the one shared colour object just before each fill.
            color.a = alpha;
            Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, color, Point.ZERO);
        }
    }
}
