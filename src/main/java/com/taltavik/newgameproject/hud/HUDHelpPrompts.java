/*
 * Holds the help-prompt bitmaps and their shown flags as static state. show calls load, enables
 * the prompts and refreshes them, in that order. disposeBitmaps and deallocate both disable the
 * prompts first, then dispose each bitmap that is set and null it. Either one can therefore run
 * repeatedly, or before anything was loaded, without error. The shown flags survive disposal, and
 * only the reset methods clear them.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts {

    /**
     * Each prompt bitmap pairs with a shown flag except shootPrompt, which has none.
     */
    public static Bitmap pausePrompt;
    public static boolean pauseShown;
    public static Bitmap shootPrompt;
    public static Bitmap jumpPrompt;
    public static boolean jumpShown;
    public static Bitmap movePrompt;
    public static boolean moveShown;

    public static void load() {
    }

    public static void disposeBitmaps() {
        setPromptsEnabled(false);
        if (pausePrompt != null) {
            pausePrompt.dispose();
        }
        pausePrompt = null;
        if (shootPrompt != null) {
            shootPrompt.dispose();
        }
        shootPrompt = null;
        if (jumpPrompt != null) {
            jumpPrompt.dispose();
        }
        jumpPrompt = null;
        if (movePrompt != null) {
            movePrompt.dispose();
        }
        movePrompt = null;
    }

    public static void drawOverlay(PolygonSpriteBatch batch, Point cameraPoint) {
    }

    public static void drawPrompt(PolygonSpriteBatch batch, Point cameraPoint) {
    }

    public static void drawHelp(PolygonSpriteBatch batch, Point cameraPoint) {

    }

    public static void deallocate() {
        setPromptsEnabled(false);
        if (pausePrompt != null) {
            pausePrompt.dispose();
        }
        if (shootPrompt != null) {
            shootPrompt.dispose();
        }
        if (jumpPrompt != null) {
            jumpPrompt.dispose();
        }
        if (movePrompt != null) {
            movePrompt.dispose();
        }
        pausePrompt = null;
        shootPrompt = null;
        jumpPrompt = null;
        movePrompt = null;
    }

    public static void show() {
        load();
        setPromptsEnabled(true);
        updatePrompts();
    }

    public static void setPromptsEnabled(boolean enabled) {

    }

    public static void updatePrompts() {
    }

    public static void resetPauseShown() {
        pauseShown = false;
    }

    public static void resetMoveShown() {
        moveShown = false;
    }

    public static void resetJumpShown() {
        jumpShown = false;
    }


}
