/*
 * Starts its own game as a returning player who has reached level 4, then follows the splash. It
 * fades in, starts the managers at 3 s, plays its entry and idle animations, and on a tap opens
 * the level select it built meanwhile. Back then returns to the splash, where the Quit? dialog
 * keeps the game on No and exits the application on Yes. The second test needs the first to have
 * reached the level select, and exited tells the cleanup whether the driver already went with the
 * application.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.PlatformService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The splash of a returning player past level 3, and Back's "Quit?". */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SplashTest {
    static GameDriver driver;
    static boolean exited;

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        // A returning player: level 4 reached and unlocked, as the game saves it.
        LevelPlay.reachLevel(driver, 4);
    }

    @AfterAll
    static void stop() {
        // After Yes the application has already exited, so stop runs only when the second test did
        // not get that far.
        if (!exited) driver.stop();
    }

    /** Fade-in, managers once at 3 s, entry then idle; a tap opens the level select made at 3 s. */
    @Test
    @Order(1)
    void returningPlayerGoesToLevelSelect() {
        ViewSplash splash = (ViewSplash) driver.view();
        assertEquals(516, splash.viewId);
        // 20 frames fall well before 3 s, so the splash has not started and its alpha is still
        // between 0 and 255.
        driver.frames(20);
        assertFalse(driver.call(() -> splash.started), "nothing but the bitmap before 3 s");
        int alpha = driver.call(() -> splash.alpha);
        assertTrue(alpha > 0 && alpha < 255, "the bitmap fades in");

        driver.waitFor("the entry animation", () -> splash.portraitSkeleton.currentAnimation == splash.portraitEntryAnim, 6000);
        driver.run(() -> {
            assertTrue(ViewSplash.initDone);
            assertTrue(PlayerProfile.isLoaded);
            assertEquals(4, LevelInfo.getCurrentLevelID());
            assertTrue(splash.nextView instanceof ViewLevelSelect);
            assertEquals(255, splash.alpha);
        });
        driver.waitFor("the idle animation", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 5000);

        // The view made during the splash is kept, and the wait below demands that same object
        // rather than a newly built one.
        Object next = driver.call(() -> splash.nextView);
        driver.tap(640, 360);
        driver.waitFor("the level select", () -> GameManager.currentView == next, 5000);
        assertEquals(505, driver.view().viewId);
    }

    /** Back on the splash asks "Quit?"; No keeps the game, Yes lets go of the splash's assets and exits. */
    @Test
    @Order(2)
    void backAsksQuitAndYesExits() {
        driver.key(4);
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 5000);
        ViewSplash splash = (ViewSplash) driver.view();

        driver.key(4);
        // answerDialog returning true proves dialog 2011 was open; answer 1 is No, so the splash
        // stays and quitConfirmed stays false.
        assertTrue(PlatformService.answerDialog(2011, 1), "the Quit? dialog is open");
        driver.frames(5);
        assertSame(splash, driver.view());
        assertFalse(driver.call(() -> splash.quitConfirmed));

        CountDownLatch disposed = new CountDownLatch(1);
        // The listener is added inside the driver and counts the latch down when the application
        // disposes, which is how the exit is seen.
        driver.run(() -> Gdx.app.addLifecycleListener(new LifecycleListener() {
            public void pause() {
            }

            public void resume() {
            }

            public void dispose() {
                disposed.countDown();
            }
        }));
        driver.key(4);
        assertTrue(PlatformService.answerDialog(2011, 0));
        try {
            // Waits up to 10 seconds on the test thread, and an interrupt is turned into a test
            // failure.
            assertTrue(disposed.await(10, TimeUnit.SECONDS), "the application exits");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Set before the checks below, so even a failing check keeps stop from running on the
        // exited game.
        exited = true;
        assertNull(GameManager.currentView);
        assertNull(splash.splashImage, "the splash is deallocated");
    }
}
