/*
 * Checks the offer that opens when the base loses its last HP, on one game set up once. On level 1
 * the offer revives the base for free and kills the enemies left. In the alternate mode, declining
 * it ends in game over. On level id 2 there is no free revive, and the offer stays open until its
 * timer ends the level. Tests run in Order, and each continues from the state the previous one
 * leaves.
 */
package com.taltavik;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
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

/** The save-me offer (418) when the base HP reaches 0. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveMeTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        LevelPlay.endPreparation(driver);
    }

    static ScreenSaveME saveMe() {
        // The offer is the gameplay view's pause screen; the cast assumes it is a ScreenSaveME.
        return (ScreenSaveME) ViewGameplay.pauseScreen;
    }

    /** The base has one HP left: the next enemy at the base opens the offer while another walks. */
    static ScreenSaveME lastHpLost() {
        // With one HP left, the next enemy to reach the base takes it to 0; the wait ends once the
        // pause screen becomes the active one.
        driver.run(() -> PolygonMap.getInstance().getPlayer().setCurrentHP(1));
        LevelPlay.runUntil(driver, "the save-me offer", () -> ViewGameplay.activeScreen == ViewGameplay.pauseScreen, 6000);
        return driver.call(SaveMeTest::saveMe);
    }

    /** Level 1 (below level 3): the revive is free and kills every enemy on the map. */
    @Test
    @Order(1)
    void belowLevelThreeTheReviveIsFreeAndKillsAllEnemies() {
        // Two enemies are needed: the first walks into the base, while the second, at index 1, is
        // still on its path when the offer opens and shows whether the revive kills it.
        LevelPlay.runUntil(driver, "two enemies", () -> PolygonMap.getInstance().activeEnemies.size() == 2, 3000);
        Enemy walking = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(1));
        ScreenSaveME screen = lastHpLost();
        assertEquals(0, (int) driver.call(() -> PolygonMap.getInstance().getPlayer().getCurrentHP()));
        assertTrue(driver.call(() -> screen.hasFreeRevive));
        assertTrue(driver.call(() -> walking.currentHP > 0));

        LevelPlay.tapBox(driver, screen.buttonCollision, "freeAd");
        LevelPlay.runUntil(driver, "the revive", () -> ViewGameplay.activeScreen == null, 200);
        assertTrue(driver.call(() -> walking.currentHP <= 0), "the walking enemy is killed");
    }

    /** Declining the offer (its back box) ends the level with the game-over screen; in the alternate mode the offer hides its free-ad art and selects that box. */
    @Test
    @Order(2)
    void decliningEndsTheLevel() {
        driver.run(() -> Game.alternateMode = true);
        ScreenSaveME screen = lastHpLost();
        // Five updates give the offer time to clear the slot's attachment; the null check covers a
        // slot that is not yet set.
        LevelPlay.runUntil(driver, "the free-ad art hidden", () -> screen.freeAdSlot != null && screen.freeAdSlot.getAttachment() == null, 5);
        // Both the selector and the collision box at 640, 360 must still name freeAd: its art is
        // gone, but the box stays selectable.
        assertTrue(driver.call(() -> screen.buttonSelector.getSelectedButton() == screen.buttonSelector.getButton("freeAd")
                && screen.buttonCollision.getBoxNameAt(640, 360).equals("freeAd")), "its box stays, selected");
        LevelPlay.tapBox(driver, screen.buttonCollision, "back");
        LevelPlay.runUntil(driver, "game over", () -> ViewGameplay.activeScreen instanceof ScreenGameOver, 200);
        // Set back so later tests see the default mode.
        driver.run(() -> Game.alternateMode = false);
    }

    /**
     * Level id 2 is level 3: the revive needs a rewarded ad, and the stand-in never has one, so the
     * offer stays open with the enemies alive; its timer running out ends the level.
     */
    @Test
    @Order(3)
    void fromLevelThreeWithoutAnAdTheOfferStaysUntilItsTimerEnds() {
        LevelPlay.loadLevel(driver, 2);
        // The hand of cards is not under test here: start as the confirm button does.
        driver.run(() -> ((ScreenPoolSelection) ViewGameplay.poolSelectionScreen).readyToStart = true);
        LevelPlay.runUntil(driver, "the level to start", () -> ViewGameplay.activeScreen == null, 10);
        LevelPlay.endPreparation(driver);
        LevelPlay.runUntil(driver, "two enemies", () -> PolygonMap.getInstance().activeEnemies.size() == 2, 3000);
        Enemy walking = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(1));
        ScreenSaveME screen = lastHpLost();
        // From level 3 on there is no free revive, unlike the first test.
        assertFalse(driver.call(() -> screen.hasFreeRevive));

        LevelPlay.tapBox(driver, screen.buttonCollision, "freeAd");
        // The offer's skeleton back at its idle animation marks the offer as open again after the
        // freeAd tap brought no revive.
        LevelPlay.runUntil(driver, "the offer to reopen", () -> screen.saveMeSkeleton.currentAnimation == ScreenSaveME.idleAnimId, 200);
        assertSame(screen, driver.call(() -> ViewGameplay.activeScreen));
        assertTrue(driver.call(() -> walking.currentHP > 0), "no ad, no revive");

        LevelPlay.runUntil(driver, "the timer to end the level", () -> ViewGameplay.activeScreen instanceof ScreenGameOver, 600);
        // No screen is left queued behind the game-over screen.
        assertNull(driver.call(() -> ViewGameplay.pendingScreen));
    }
}
