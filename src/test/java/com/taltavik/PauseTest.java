/*
 * Drives the pause screen of level 1 through its buttons and the Back key, with the tests run in a
 * fixed order on one shared driver. LevelTestBase opens the level and this class waits for it to
 * load. The static helpers (pause, waitForPause, waitForPlay, tapButton, waitFor, answer) are also
 * used by other tests to work this screen. Each test leaves the state the next one needs: the
 * toggles test ends on the pause screen, the restart test leaves a fresh level, and exit reaches
 * the splash before the last test loads its own level.
 */
package com.taltavik;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.PlatformService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pause screen (401) over level 1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PauseTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        // JUnit runs LevelTestBase's startLevel before this method, so the driver already exists
        // and the level has been opened; this only waits for its load.
        LevelPlay.waitForLoad(driver, true);
    }

    static ScreenPause pause() {
        // The pause screen is the gameplay view's menuScreen, and the cast relies on it being a
        // ScreenPause.
        return driver.call(() -> (ScreenPause) ViewGameplay.menuScreen);
    }

    static void waitForPause() {
        driver.waitFor("the pause screen", () -> ViewGameplay.activeScreen == ViewGameplay.menuScreen, 3000);
        // Also requires the active screen to report id 401.
        assertEquals(401, driver.call(() -> ViewGameplay.activeScreen.id));
    }

    static void waitForPlay() {
        // Play counts as reached only when no screen is shown and no screen change is pending.
        driver.waitFor("gameplay without a screen", () -> ViewGameplay.activeScreen == null && !ViewGameplay.screenChangePending, 3000);
    }

    static void tapButton(String box) {
        // Taps the box with this name (for example resume_box or music_box) in the pause screen's
        // collision data.
        LevelPlay.tapBox(driver, pause().collision, box);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        driver.waitFor(what, condition, 3000);
    }

    /** Waits for the dialog with this tag (shown once the button's click animation ends) and answers it. */
    static void answer(int tag, int button) {
        // answerDialog returns false until a dialog with this tag is shown, so one frame runs per
        // attempt for at most 3000 ms; three more frames then let the answer take effect.
        long end = System.currentTimeMillis() + 3000;
        while (!PlatformService.answerDialog(tag, button)) {
            assertTrue(System.currentTimeMillis() < end, "dialog " + tag + " is shown");
            driver.frames(1);
        }
        driver.frames(3);
    }

    /** The HUD pause icon opens it and pauses the music; resume returns to play with music. */
    @Test
    @Order(1)
    void pauseIconOpensAndResumeReturns() {
        // The level must already be playing music, or the "music paused" check below would pass
        // without the pause doing anything.
        assertTrue(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music plays in the level");
        GUIObject icon = driver.call(() -> HUDManager.pauseIcon);
        // The icon's centre is computed from its bounds through the driver and then tapped as a UI
        // point.
        float[] centre = driver.call(() -> new float[]{(icon.getMinX() + icon.getMaxX()) / 2, (icon.getMinY() + icon.getMaxY()) / 2});
        LevelPlay.tapUi(driver, centre[0], centre[1]);
        waitForPause();
        // Thirty frames pass before the track is checked as stopped.
        driver.frames(30);
        assertFalse(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music paused");

        tapButton("resume_box");
        waitForPlay();
        assertTrue(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music resumed");
    }

    /** Back opens it, and back again closes it, with the music resumed. */
    @Test
    @Order(2)
    void backOpensAndCloses() {
        driver.key(4);
        waitForPause();
        // A second Back closes the pause screen that the first Back opened.
        driver.key(4);
        waitForPlay();
        assertTrue(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music resumed");
    }

    /** Sound, music and vibration toggles flip the saved setting and the button's look; music switched on plays on resume. */
    @Test
    @Order(3)
    void togglesFlipTheSettings() {
        driver.key(4);
        waitForPause();
        ScreenPause pause = pause();
        assertTrue(driver.call(PlayerProfile::isSoundEnabled));
        tapButton("sound_box");
        waitFor("sound off", () -> !PlayerProfile.isSoundEnabled());
        // Waiting for the idle loop lets the toggle's animation finish before the attachment name
        // is read and before the next tap.
        waitFor("the idle loop", () -> pause.skeleton.currentAnimation == Constants.pauseAnimConstants.IDLE);
        assertEquals("SOUND_off", driver.call(() -> pause.skeleton.skeleton.findSlot("sound").getAttachment().getName()));

        assertTrue(driver.call(PlayerProfile::isMusicEnabled));
        tapButton("music_box");
        waitFor("music off", () -> !PlayerProfile.isMusicEnabled());
        assertEquals("MUSIC_off", driver.call(() -> pause.skeleton.skeleton.findSlot("music").getAttachment().getName()));
        waitFor("the idle loop", () -> pause.skeleton.currentAnimation == Constants.pauseAnimConstants.IDLE);
        tapButton("music_box");
        waitFor("music on again", PlayerProfile::isMusicEnabled);
        driver.frames(5);
        // Music switched on while paused stays silent; it starts only when play resumes, which is
        // checked after Back below.
        assertFalse(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music switched on waits for the game to resume");

        assertTrue(driver.call(() -> PlayerProfile.vibrationEnabled));
        tapButton("vibration_box");
        waitFor("vibration off", () -> !PlayerProfile.vibrationEnabled);
        driver.frames(2);
        assertEquals("VIBRATION_off", driver.call(() -> pause.skeleton.skeleton.findSlot("vibration").getAttachment().getName()));

        // Sound is switched back on while vibration stays off, and the screen must still be the
        // same pause instance.
        tapButton("sound_box");
        waitFor("sound on again", PlayerProfile::isSoundEnabled);
        assertSame(pause, driver.call(() -> ViewGameplay.activeScreen), "still paused");
        driver.key(4);
        waitForPlay();
        assertTrue(driver.call(() -> MusicManager.currentMusic.isPlaying()), "music plays once the game resumes");
        // The test ends on the pause screen because the restart test taps its buttons without
        // opening it first.
        driver.key(4);
        waitForPause();
    }

    /** Restart asks first: No stays paused, Yes loads the level again, with lives refilled. */
    @Test
    @Order(4)
    void restartAsksThenRestarts() {
        ViewGameplay before = (ViewGameplay) driver.view();
        tapButton("restart_box");
        // Dialog 3 answered with button 1 declines: after five frames, the same view and the pause
        // screen (401) remain.
        answer(3, 1);
        driver.frames(5);
        assertSame(before, driver.view());
        assertEquals(401, driver.call(() -> ViewGameplay.activeScreen.id));

        // Lives are set to 0 before confirming, so the check after the reload shows that a restart
        // refills them to MAX_LIVES.
        driver.run(() -> PlayerProfile.setLives(0));
        tapButton("restart_box");
        answer(3, 0);
        driver.waitFor("a new gameplay view", () -> GameManager.currentView != before, 5000);
        assertTrue(driver.view() instanceof ViewGameplay);
        LevelPlay.waitForLoad(driver, true);
        assertEquals(PlayerProfile.MAX_LIVES, (int) driver.call(PlayerProfile::getLives), "a player out of lives restarts with full lives");
    }

    /** Exit asks first; Yes at level 1 leaves for the splash. */
    @Test
    @Order(5)
    void exitAsksThenLeaves() {
        driver.key(4);
        waitForPause();
        ViewGameplay before = (ViewGameplay) driver.view();
        tapButton("exit_box");
        // Dialog 1 is the exit question: button 1 declines and the view stays, and button 0 below
        // confirms.
        answer(1, 1);
        driver.frames(5);
        assertSame(before, driver.view());

        driver.run(() -> PlayerProfile.setLives(0));
        tapButton("exit_box");
        answer(1, 0);
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 5000);
        assertNotSame(before, driver.view());
        assertEquals(PlayerProfile.MAX_LIVES, (int) driver.call(PlayerProfile::getLives), "lives refilled on the way out");
    }

    /**
     * A restart during the countdown of a level with a pool screen (level id 3): the old countdown
     * does not start the new level's waves behind its pool screen.
     */
    @Test
    @Order(6)
    void aRestartedLevelWaitsForItsOwnCountdown() {
        LevelPlay.loadLevel(driver, 3);
        // Level id 3 opens with a pool screen, so a hand is picked before its countdown runs; Back
        // then pauses during that countdown.
        LevelPlay.pickHand(driver);
        driver.waitFor("the countdown", () -> HUDManager.gameTimer != null && HUDManager.gameTimer.isRunning(), 10000);
        driver.key(4);
        waitForPause();
        ViewGameplay before = (ViewGameplay) driver.view();
        tapButton("restart_box");
        answer(3, 0);
        LevelPlay.waitForLevel(driver, before);
        driver.run(() -> {
            // 600 frames are run directly on the restarted level; the pool screen must still be
            // shown with no enemy active, so the old countdown started no wave.
            for (int i = 0; i < 600; i++) driver.game.updateFrame();
        });
        assertSame(ViewGameplay.poolSelectionScreen, driver.call(() -> ViewGameplay.activeScreen));
        assertEquals(0, (int) driver.call(() -> PolygonMap.getInstance().activeEnemies.size()), "no enemy behind the pool screen");
    }
}
