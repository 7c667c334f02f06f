/*
 * Tests the game over screen's restart and quit buttons on a level the shared driver from
 * LevelTestBase has loaded. loseLevel is the common setup: it runs handleLevelEnd on the
 * application thread, waits for levelScreen to become active, checks its id is 405 and waits until
 * it plays its idle animation before any tap is sent. The tests run in order: restart leaves a
 * freshly loaded level that the quit test then loses again.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game over screen (405) of a lost level, as the end of the revive offer opens it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameOverTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        // Every test begins by losing a level, so the level must be fully loaded first.
        LevelPlay.waitForLoad(driver, true);
    }

    /** The level is lost (what a declined revive runs); the screen appears and idles. */
    static ScreenGameOver loseLevel() {
        driver.run(() -> ViewGameplay.getInstance().handleLevelEnd());
        driver.waitFor("the game over screen", () -> ViewGameplay.activeScreen == ViewGameplay.levelScreen, 3000);
        ScreenGameOver screen = (ScreenGameOver) driver.call(() -> ViewGameplay.activeScreen);
        assertEquals(405, screen.id);
        // Taps are sent only once the screen has settled into its idle animation.
        driver.waitFor("the idle animation", () -> screen.skeleton.currentAnimation == PlatformService.getId("idle"), 3000);
        return screen;
    }

    /** Restart plays its animation, then loads the level again with one life. */
    @Test
    @Order(1)
    void restartLoadsTheLevelAgain() {
        // The current view is kept so that a new view can be detected by identity.
        ViewGameplay before = (ViewGameplay) driver.view();
        ScreenGameOver screen = loseLevel();
        LevelPlay.tapBox(driver, screen.collisionSpine, "restartBox");
        // The pressed animation is checked right after the tap, before the view is replaced.
        assertEquals(PlatformService.getId("restartPressed"), driver.call(() -> screen.skeleton.currentAnimation));
        driver.waitFor("a new gameplay view", () -> GameManager.currentView != before, 5000);
        assertTrue(driver.view() instanceof ViewGameplay);
        assertEquals(1, driver.call(PlayerProfile::getLives));
        // Waiting for the new level to load leaves a playable level for the quit test that
        // follows.
        LevelPlay.waitForLoad(driver, true);
    }

    /** Quit leads to the splash, or to the level select once more than two levels are unlocked. */
    @Test
    @Order(2)
    void quitLeavesByProgress() {
        ScreenGameOver screen = loseLevel();
        LevelPlay.tapBox(driver, screen.collisionSpine, "quitBox");
        assertEquals(PlatformService.getId("quitPressed"), driver.call(() -> screen.skeleton.currentAnimation));
        // With the starting progress, quitting leads to the splash.
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 5000);

        LevelPlay.startFirstLevel(driver);
        // Saving "3" makes more than two levels unlocked, so the next quit has to lead to the
        // level select instead.
        driver.run(() -> Storage.save("unlockedLevel", "3"));
        LevelPlay.tapBox(driver, loseLevel().collisionSpine, "quitBox");
        driver.waitFor("the level select", () -> GameManager.currentView instanceof ViewLevelSelect, 5000);
    }
}
