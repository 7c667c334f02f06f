/*
 * Drives the level-clear screens through four ordered tests that share one game, so each test
 * starts where the last one left it. Test 1 wins level 1 in god mode and follows the next box into
 * the next level. Test 2 loads level id 3, lets the base take damage, holds a bomb and answers the
 * rating prompt. Tests 3 and 4 clear level ids 2 and 3 with that rating already saved. Waits
 * inside a level go through LevelPlay.runUntil, which steps the game's fixed updates directly, so
 * update counts rather than wall time bound each wait.
 */
package com.taltavik;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.TowerDefence.ScreenLevelClearWithUnlockedInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The level-clear screens (404, and 1011 when cards unlock). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelClearTest extends GameTestBase {
    /**
     * A random suffix gives every run its own preferences directory under the user's home, so no
     * earlier run's saved progress or rating carries in; test 1 walks this same directory to find
     * the saved progress.
     */
    static final String PREFS = ".prefs/test-levelclear-" + UUID.randomUUID();

    @BeforeAll
    static void start() {
        // The driver is built on that directory first, and the game is then taken from the splash
        // through loading into level 1, which the first test expects to be playing.
        driver = new GameDriver(PREFS);
        LevelPlay.startFromSplash(driver);
    }

    /**
     * Level 1 with no base damage (the game's own god mode): after the last wave the level is won,
     * the two cards that level 2 unlocks are shown and unlocked, three stars are awarded, progress is
     * saved, and "next" opens level 2.
     */
    @Test
    @Order(1)
    void winningShowsUnlockedCardsStarsSavesAndNextOpensTheNextLevel() throws IOException {
        LevelPlay.endPreparation(driver);
        // God mode is switched on only after the preparation ends, and it stays on until test 2
        // turns it off.
        driver.run(() -> Debug.godMode = true);
        // 20000 fixed updates bound the whole level; the condition is checked between updates, so
        // the wait stops on the update that shows the screen.
        LevelPlay.runUntil(driver, "level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearUnlockedScreen, 20000);
        ScreenLevelClearWithUnlockedInfo screen = (ScreenLevelClearWithUnlockedInfo) driver.call(() -> ViewGameplay.activeScreen);
        driver.run(() -> {
            // Card and level data are read through driver.run, which is how every read of game
            // state is made in these tests.
            assertEquals(2, ViewGameplay.unlockedCards.size());
            for (int i = 0; i < ViewGameplay.unlockedCards.size(); i++) {
                PlayerCard card = ViewGameplay.unlockedCards.get(i);
                assertTrue(card.unlocked, card.cardId);
                assertTrue(card.cardId.equals("rocketeer") || card.cardId.equals("explosiveBomb"), card.cardId);
            }
            assertEquals(1, LevelInfo.getUnlockedLevel());
        });
        // The stars come one after another, so the test waits up to 3000 updates for all three
        // flags rather than checking once.
        LevelPlay.runUntil(driver, "three stars", () -> screen.starCollected[0] && screen.starCollected[1] && screen.starCollected[2], 3000);
        // The walk stream is closed by try-with-resources. Any regular file under the directory
        // that mentions unlockedLevel passes the check, and a file that fails to read is skipped
        // as not matching.
        try (var files = Files.walk(Path.of(System.getProperty("user.home"), PREFS))) {
            assertTrue(files.filter(Files::isRegularFile).anyMatch(f -> {
                try {
                    return Files.readString(f).contains("unlockedLevel");
                } catch (IOException e) {
                    return false;
                }
            }), "progress is written to the preferences file");
        }

        // The clear screen's view is kept so the wait below can tell the new gameplay view from
        // this one, which is also a ViewGameplay.
        Object before = driver.view();
        LevelPlay.tapBox(driver, screen.levelCollision, "nextBox");
        LevelPlay.runUntil(driver, "the next level", () -> GameManager.currentView != before && GameManager.currentView instanceof ViewGameplay, 600);
        LevelPlay.waitForLevel(driver, before);
        // The level that next opens from the first level reports current level id 1.
        assertEquals(1, (int) driver.call(LevelInfo::getCurrentLevelID));
    }

    /**
     * Level id 3 unlocks no card: the plain level clear (404). Two enemies reach the base, so two
     * stars; the level id is past 1-3, so the rating prompt shows first: five stars open the rate
     * page, and those taps leave the bomb card's held unit held and unpaid. Next opens level id 4.
     */
    @Test
    @Order(2)
    void withNoCardToUnlockStarsFollowDeathsAndTheRatingPromptComesFirst() {
        // God mode is still on from test 1; it is turned off so enemies can reach the base and
        // cost stars.
        driver.run(() -> Debug.godMode = false);
        LevelPlay.loadLevel(driver, 3);
        LevelPlay.pickHand(driver);
        LevelPlay.endPreparation(driver);
        // The wait stops on the update where player HP reaches 3, and only then does the test hold
        // the bomb and turn god mode back on.
        LevelPlay.runUntil(driver, "two enemies at the base", () -> PolygonMap.getInstance().getPlayer().getCurrentHP() == 3, 20000);
        // The player holds a support card's unit as the level ends.
        PlayerCard support = driver.call(() -> {
            ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
            for (int i = 0; i < hand.size(); i++) if (hand.get(i).cardId.equals("explosiveBomb")) return hand.get(i);
            return null;
        });
        // The test waits for at least 70 power cells before the tap, and fails if 2000 updates
        // pass without them.
        LevelPlay.runUntil(driver, "cells for the bomb", () -> PolygonMap.getInstance().getPlayer().getPowerCells() >= 70, 2000);
        LevelPlay.tapCard(driver, support);
        LevelPlay.runUntil(driver, "the bomb held", () -> support.placedEntity != null, 60);
        // The held unit is kept so it can be compared by identity after the rating taps.
        Object held = driver.call(() -> support.placedEntity);
        // God mode goes back on so that no further base damage changes the count of two stars.
        driver.run(() -> Debug.godMode = true);
        LevelPlay.runUntil(driver, "level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 20000);
        // Power cells are read once the clear screen shows; this is the baseline the rating taps
        // must leave unchanged.
        int power = driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
        ScreenLevelClear screen = (ScreenLevelClear) driver.call(() -> ViewGameplay.activeScreen);
        LevelPlay.runUntil(driver, "the rating prompt", () -> screen.showingRatingDialog, 2000);
        // ratingStars is indexed from 0, so index 4 is the fifth star, which gives the userRating
        // of 5 checked below.
        LevelPlay.tapGui(driver, screen.ratingStars[4]);
        LevelPlay.tapGui(driver, screen.rateButton);
        driver.run(() -> {
            assertFalse(screen.showingRatingDialog);
            assertEquals(5, screen.userRating);
            // The rateApp entry saved here as "rated" is the state that tests 3 and 4 rely on to
            // see no prompt.
            assertEquals("rated", com.taltavik.platform.Storage.get("rateApp", ""));
            assertTrue(held != null && support.placedEntity == held, "the taps on the screen do not drop what the card holds");
            assertEquals(power, PolygonMap.getInstance().getPlayer().getPowerCells(), "nor charge it");
        });
        // An empty starQueue means no star is still waiting to be shown, so a false starEarned[2]
        // afterwards means the third star was not earned, rather than not yet shown.
        LevelPlay.runUntil(driver, "two stars", () -> screen.starEarned[0] && screen.starEarned[1] && screen.starQueue.size() == 0, 3000);
        assertFalse(driver.call(() -> screen.starEarned[2]));
        // Clearing level id 3 saves 4 as the unlocked level.
        assertEquals(4, (int) driver.call(LevelInfo::getUnlockedLevel));

        Object clear = driver.view();
        LevelPlay.tapBox(driver, screen.collision, "nextBox");
        // Here the wait only checks that the view changed; waitForLevel then requires a new,
        // loaded ViewGameplay.
        LevelPlay.runUntil(driver, "the next level", () -> GameManager.currentView != clear, 600);
        LevelPlay.waitForLevel(driver, clear);
        assertEquals(4, (int) driver.call(LevelInfo::getCurrentLevelID));
    }

    /**
     * Level id 2 unlocks two cards: the level clear with unlocked info (1011) plays its mission
     * clear, then the level-clear music; the player rated above, so no rating prompt.
     */
    @Test
    @Order(3)
    void theUnlockedCardsLevelClearEndsItsMissionClearWithMusicAndNoSecondRatingPrompt() {
        // loadLevel is used, not openLevel, because pickHand chooses the first seven cards itself.
        LevelPlay.loadLevel(driver, 2);
        LevelPlay.pickHand(driver);
        LevelPlay.endPreparation(driver);
        driver.run(() -> Debug.godMode = true);
        LevelPlay.runUntil(driver, "level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearUnlockedScreen, 20000);
        ScreenLevelClearWithUnlockedInfo screen = (ScreenLevelClearWithUnlockedInfo) driver.call(() -> ViewGameplay.activeScreen);
        // The music is checked only once the screen's state has reached levelClear, after its
        // mission-clear part.
        LevelPlay.runUntil(driver, "the mission clear's end", () -> screen.state == ScreenLevelClearWithUnlockedInfo.States.levelClear, 2000);
        assertFalse(driver.call(() -> screen.isRatingShown));
        assertEquals("audio/music/levelClear.ogg", driver.call(() -> MusicManager.currentMusic.getPath()));
    }

    /** Level id 3 once more, cleared by a player who has rated: the plain level clear asks no more. */
    @Test
    @Order(4)
    void aPlayerWhoHasRatedIsNotAskedAgain() {
        // God mode is still on from test 3, so this run clears with no base damage. openLevel
        // picks a hand only if the pool selection shows.
        LevelPlay.openLevel(driver, 3);
        LevelPlay.endPreparation(driver);
        LevelPlay.runUntil(driver, "level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 20000);
        ScreenLevelClear screen = (ScreenLevelClear) driver.call(() -> ViewGameplay.activeScreen);
        // The prompt is checked only after the mission clear has ended, which is the point where
        // test 2 saw it appear.
        LevelPlay.runUntil(driver, "the mission clear's end", () -> screen.state == ScreenLevelClear.States.levelClear, 2000);
        assertFalse(driver.call(() -> screen.showingRatingDialog));
    }
}
