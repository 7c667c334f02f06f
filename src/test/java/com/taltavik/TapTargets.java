package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;

/** Steps from the splash: the tap on the idle splash, and waiting for a level to load and play. */
final class TapTargets {
    private TapTargets() {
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
