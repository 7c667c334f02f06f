/*
 * Checks that saved settings, level progress and the tutorial flag survive a restart of the game.
 * Two drivers run one after the other on the same preferences path. The first switches the pause
 * toggles off and saves progress, and it is stopped before the second starts and reads everything
 * back. The path carries a random UUID, so no other run's saved state is shared.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.Test;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What one run saves, the next run on the same preferences finds. */
class PersistenceTest {

    /**
     * Taps a box on the pause screen and waits up to 3000 ms for its setting to flip.
     */
    static void toggle(GameDriver driver, String box, BooleanSupplier done) {
        ScreenPause pause = driver.call(() -> (ScreenPause) ViewGameplay.menuScreen);
        LevelPlay.tapBox(driver, pause.collision, box);
        driver.waitFor(box + " toggled", done, 3000);
    }

    @Test
    void progressSettingsAndTutorialSurviveARestart() {
        // This path is unique to this run and shared by both drivers only.
        String prefs = ".prefs/test-" + UUID.randomUUID();
        GameDriver first = new GameDriver(prefs);
        try {
            LevelPlay.startFirstLevel(first);
            // Settings, switched off on the pause screen.
            first.key(4);
            first.waitFor("the pause screen", () -> ViewGameplay.activeScreen == ViewGameplay.menuScreen, 3000);
            toggle(first, "sound_box", () -> !PlayerProfile.isSoundEnabled());
            toggle(first, "music_box", () -> !PlayerProfile.isMusicEnabled());
            toggle(first, "vibration_box", () -> !PlayerProfile.vibrationEnabled);
            // Progress and the tutorial flag, as clearing level 1 and going on saves them.
            first.run(() -> {
                // Marks the current level cleared, unlocks the next and makes it current, and
                // saves the tutorial flag directly under TUT_0_COMPLETE.
                LevelInfo.getCurrentLevel().setCleared(true);
                LevelInfo.unlockNextLevel();
                Storage.save("TUT_0_COMPLETE", "true");
                LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getId());
            });
        } finally {
            // Stopping in finally ends the first game even when a step fails, so the second game
            // never runs beside it on the same preferences.
            first.stop();
        }

        GameDriver second = new GameDriver(prefs);
        try {
            ViewSplash splash = (ViewSplash) second.view();
            // Waits up to 6000 ms for the splash to report that it has started before the saved
            // state is read.
            second.waitFor("the managers", () -> splash.started, 6000);
            second.run(() -> {
                // Level ids start at 0, so 1 is the second level, and level 0 played once shows
                // that the first run's visit was saved.
                assertEquals(1, LevelInfo.getCurrentLevelID());
                assertEquals(1, LevelInfo.getUnlockedLevel());
                assertEquals(1, LevelInfo.getLevel(0).timesPlayed);
                assertFalse(PlayerProfile.isSoundEnabled());
                assertFalse(PlayerProfile.isMusicEnabled());
                assertFalse(PlayerProfile.vibrationEnabled);
            });
            // The saved current level is where the splash leads: the second level, tutorial 0 done.
            LevelPlay.tapSplash(second);
            second.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 5000);
            second.run(() -> {
                assertEquals(1, LevelInfo.getCurrentLevelID());
                assertTrue(TutorialManager.getInstance().tut0Complete);
            });
        } finally {
            second.stop();
        }
    }
}
