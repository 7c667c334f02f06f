/*
 * Checks the hand picked on the pool selection screen before a level starts. The two ordered tests
 * share one driver left idling on the splash. The first loads level id 3 and taps cards through
 * LevelPlay to build and confirm a hand of seven; the second loads level id 0, where no selection
 * is shown. Cards are read from PlayerCardManager, whose menu cards are the current hand.
 */
package com.taltavik;

import com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pool selection screen (1010) before a level. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PoolSelectionTest extends GameTestBase {

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        ViewSplash splash = (ViewSplash) driver.view();
        // Waits up to 15000 ms for the splash's portrait to reach its idle animation before any
        // level is loaded.
        driver.waitFor("the splash to idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
    }

    static void tapCard(PlayerCard card) {
        LevelPlay.tapCard(driver, card);
    }

    /**
     * Level id 3 unlocks all 9 cards: the selection screen waits. A second tap puts a card back,
     * confirm does nothing below 7, an eighth card does not fit, and confirm with 7 (attackers
     * among them) starts the level with those cards in play.
     */
    @Test
    @Order(1)
    void withSevenOrMoreCardsAHandOfSevenIsPickedAndConfirmed() {
        LevelPlay.loadLevel(driver, 3);
        ScreenPoolSelection pool = (ScreenPoolSelection) driver.call(() -> ViewGameplay.poolSelectionScreen);
        assertSame(pool, driver.call(() -> ViewGameplay.activeScreen));
        ArrayList<PlayerCard> cards = driver.call(() -> PlayerCardManager.getInstance().getGameCards());
        // All nine cards are counted, and with that many the selection screen is shown instead of
        // the level starting.
        assertEquals(9, (int) driver.call(() -> PlayerCardManager.getInstance().getCount()));

        tapCard(cards.get(0));
        assertEquals(1, (int) driver.call(() -> PlayerCardManager.getInstance().getMenuCards().size()));
        // A second tap on the same card takes it out of the hand, bringing the count back to zero.
        tapCard(cards.get(0));
        assertEquals(0, (int) driver.call(() -> PlayerCardManager.getInstance().getMenuCards().size()));

        for (int i = 0; i < 6; i++) tapCard(cards.get(i));
        // Confirming with six cards must leave readyToStart false.
        LevelPlay.tapGui(driver, pool.confirmButton);
        assertFalse(driver.call(() -> pool.readyToStart), "six cards are not a hand");
        tapCard(cards.get(6));
        // The eighth card is refused once seven are held, so the hand stays at seven without it.
        tapCard(cards.get(7));
        assertEquals(7, (int) driver.call(() -> PlayerCardManager.getInstance().getMenuCards().size()));
        assertFalse(driver.call(() -> PlayerCardManager.getInstance().getMenuCards().contains(cards.get(7))));

        LevelPlay.tapGui(driver, pool.confirmButton);
        // After confirming, the level gets at most 10 rounds to close the screen.
        LevelPlay.runUntil(driver, "the level to start", () -> ViewGameplay.activeScreen == null, 10);
        driver.run(() -> {
            ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
            for (int i = 0; i < hand.size(); i++) {
                // Every card in the confirmed hand must now be in the gameplay scene.
                assertEquals(PlayerCard.scenes.gamePlay, hand.get(i).scene);
            }
        });
    }

    /** Level 1 has 3 cards: no selection, the level starts at once with all three in play. */
    @Test
    @Order(2)
    void withFewerThanSevenCardsTheLevelStartsAtOnce() {
        LevelPlay.loadLevel(driver, 0);
        // After three frames no screen may be active: with only three cards, play starts without a
        // selection.
        driver.frames(3);
        driver.run(() -> {
            assertNull(ViewGameplay.activeScreen);
            ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
            assertEquals(3, hand.size());
            for (int i = 0; i < hand.size(); i++) {
                // Every card must be unlocked and in play, since all three go to the hand.
                assertTrue(hand.get(i).unlocked);
                assertEquals(PlayerCard.scenes.gamePlay, hand.get(i).scene);
            }
        });
    }
}
