package com.taltavik;

import c.b.a.t.h_2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;

/**
 * Where the player taps: UI positions (skeleton bounding boxes, GUI objects) turned back into the
 * screen positions that GameGDX maps through the UI viewport.
 */
final class TapTargets {
    private TapTargets() {
    }

    /** The screen point that the UI viewport maps to (uiX, uiY); the mapping is linear per axis. */
    static int[] toScreen(GameDriver driver, float uiX, float uiY) {
        float[] m = driver.call(() -> {
            h_2 a = GameManager.camera.uiViewport.a(new h_2().a(0, 0));
            float ax = a.a, ay = a.b;
            h_2 b = GameManager.camera.uiViewport.a(new h_2().a(1000, 1000));
            return new float[]{ax, ay, b.a, b.b};
        });
        float sx = (uiX - m[0]) * 1000f / (m[2] - m[0]);
        float sy = (uiY - m[1]) * 1000f / (m[3] - m[1]);
        return new int[]{Math.round(sx), Math.round(sy)};
    }

    static void tapUi(GameDriver driver, float uiX, float uiY) {
        int[] s = toScreen(driver, uiX, uiY);
        driver.tap(s[0], s[1]);
    }

    /** The centre of the named bounding box, UI units. */
    static float[] boxCentre(GameDriver driver, CollisionSpine collision, String name) {
        return driver.call(() -> {
            collision.update();
            for (int i = 0; i < collision.getBoxes().size(); i++) {
                CollisionSpine.Box box = collision.getBoxes().get(i);
                if (box.name.equals(name)) {
                    float x = 0, y = 0;
                    int n = box.shape.length / 2;
                    for (int k = 0; k < n; k++) {
                        x += box.shape[2 * k];
                        y += box.shape[2 * k + 1];
                    }
                    return new float[]{x / n, y / n};
                }
            }
            throw new AssertionError("no box " + name);
        });
    }

    static void tapBox(GameDriver driver, CollisionSpine collision, String name) {
        float[] c = boxCentre(driver, collision, name);
        tapUi(driver, c[0], c[1]);
    }

    /** Waits for the splash to idle and taps it. */
    static void tapSplash(GameDriver driver) {
        ViewSplash splash = (ViewSplash) driver.view();
        driver.waitFor("the splash to idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
        driver.tap(640, 360);
    }

    /** From the splash of a new player into level 1, until loading has ended. */
    static void startFirstLevel(GameDriver driver) {
        tapSplash(driver);
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 10000);
        waitForLevel(driver);
    }

    /** Waits until the level has loaded and plays with no screen over it. */
    static void waitForLevel(GameDriver driver) {
        waitForLoad(driver, true);
    }

    static void waitForLoad(GameDriver driver, boolean playing) {
        try {
            driver.waitFor("loading to finish", () -> GameManager.currentView instanceof ViewGameplay
                    && !ViewGameplay.screenChangePending && (!playing || ViewGameplay.activeScreen == null)
                    && ScreenLoading.progress == 100 && !ScreenLoading.active, 30000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + driver.call(() -> GameManager.currentView + " screen "
                    + ViewGameplay.activeScreen + " progress " + ScreenLoading.progress + " loading " + ScreenLoading.active));
        }
    }
}
