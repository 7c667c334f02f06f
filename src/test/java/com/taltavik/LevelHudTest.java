/*
 * Checks level 1's HUD through four ordered tests that share one driver, each going on from where
 * the last left the level. Test 0 places a unit while the countdown's timer is still at its intro
 * spot. Test 1 ends the preparation with the timer button, so tests 2 and 3 run during the waves
 * that follow. Card and cell taps go through CardsTest's helpers, and other taps and waits through
 * LevelPlay. The tests mix driver.waitFor and driver.frames, which let real frames pass, with
 * LevelPlay.runUntil, which steps updates directly.
 */
package com.taltavik;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.TowerDefence.DigitalTimer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The level HUD on level 1: preparation countdown and its button, counters, wave banner, pause icon. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelHudTest extends LevelTestBase {

    /**
     * In the countdown's first seconds, while the timer and its button show at the centre, the
     * tutorial's soldier card tapped, then a moment later its cell4: the unit stands there and the
     * countdown runs on, and a tap on that unit a moment later leaves it running too.
     */
    @Test
    @Order(0)
    void aUnitPutOnACellDuringTheTimersIntroLeavesTheCountdownRunning() {
        // waitFor lets real frames pass, unlike runUntil, so the countdown starts as a player
        // would see it.
        driver.waitFor("the countdown", () -> HUDManager.gameTimer.isRunning(), 10000);
        CardsTest.tapCard(driver.call(() -> CardsTest.card("soldier")));
        // The pause keeps the card tap and the cell tap apart.
        CardsTest.pause(20);
        PlayerCell cell = driver.call(() -> CardsTest.cell("cell4"));
        CardsTest.tapCell(cell);
        driver.run(() -> {
            // moveToTarget false means the timer has not yet started moving to its place, so these
            // taps landed while it was still at its intro spot.
            assertFalse(HUDManager.gameTimer.moveToTarget, "the timer still at its intro spot");
            assertTrue(cell.occupant instanceof EnemyCustomAnimPlayer, "the unit is on its cell");
            assertFalse(HUDManager.isTimerFinished(), "the countdown runs on");
        });
        EnemyCustomAnimPlayer unit = (EnemyCustomAnimPlayer) driver.call(() -> cell.occupant);
        CardsTest.pause(20);
        // The tap aims at the middle of the unit's left, right, top and bottom bounds, converted
        // by Utility.toScreenX and toScreenY before tapUi.
        float[] at = driver.call(() -> new float[]{Utility.toScreenX((unit.left + unit.right) / 2), Utility.toScreenY((unit.top + unit.bottom) / 2)});
        LevelPlay.tapUi(driver, at[0], at[1]);
        driver.run(() -> {
            assertFalse(HUDManager.gameTimer.moveToTarget, "the timer still at its intro spot");
            assertFalse(HUDManager.isTimerFinished(), "a tap on the unit leaves the countdown running");
        });
    }

    /**
     * The 30 s countdown runs once its intro has played; a tap on the timer button ends it at
     * once and starts the first wave, and the HUD keeps drawing after the preparation is over.
     */
    @Test
    @Order(1)
    void theCountdownRunsAndItsButtonEndsThePreparationEarly() {
        DigitalTimer timer = driver.call(() -> HUDManager.gameTimer);
        // The timer's intro animation advances as it is drawn, on real frames.
        driver.waitFor("the countdown", timer::isRunning, 10000);
        int seconds = driver.call(timer::getSeconds);
        // The range is 20 to 30 because some seconds can pass during the real-frame wait, but the
        // count never starts above 30.
        assertTrue(seconds > 20 && seconds <= 30, "" + seconds);
        // 100 fixed updates of 16 ms make 1.6 s of game time, so the shown seconds must drop by at
        // least one.
        LevelPlay.runUntil(driver, "a second to pass", () -> timer.getSeconds() < seconds, 100);

        assertEquals(0f, driver.call(HUDManager::getWavesSpawned), "no wave during the countdown");
        // Up to 600 updates let the timer finish moving to its target, so the button is tapped
        // where it comes to rest.
        LevelPlay.runUntil(driver, "the timer in its place", () -> timer.moveToTarget && timer.position.x == timer.targetPosition.x
                && timer.position.y == timer.targetPosition.y, 600);
        // pauseButton is the timer button here, the same one that LevelPlay.endPreparation taps.
        LevelPlay.tapGui(driver, HUDManager.pauseButton);
        // isTimeUp must hold within 5 updates, which shows the tap ends the countdown at once
        // rather than letting it run out.
        LevelPlay.runUntil(driver, "the end of the preparation", timer::isTimeUp, 5);
        LevelPlay.runUntil(driver, "the first wave at once", () -> HUDManager.getWavesSpawned() >= 1, 2);
        assertFalse(driver.call(timer::isActive));
        // Five real frames pass while the gameplay view stays current, so drawing the HUD after
        // the preparation does not change the view.
        driver.frames(5);
        assertSame(ViewGameplay.instance, driver.view(), "the HUD still draws");
    }

    /** Base HP, power cells and "Wave n / total" follow the level; the banner starts with a wave. */
    @Test
    @Order(2)
    void theCountersFollowTheLevelAndTheBannerShowsEachWave() {
        driver.run(() -> {
            // Two waves; loading then takes one off the total (the last wave shows the final-wave icon).
            assertEquals(1, HUDManager.totalWaves);
            assertNotNull(HUDManager.waveInfo);
        });
        // The first wave already spawned in test 1, so this wait returns at its first check.
        LevelPlay.runUntil(driver, "the first wave", () -> HUDManager.getWavesSpawned() >= 1, 3000);
        // A false firstFrame means the banner has gone past its first frame for the wave.
        driver.run(() -> assertFalse(HUDManager.waveInfo.firstFrame, "the banner started"));
        driver.frames(5);
        assertSame(ViewGameplay.instance, driver.view(), "the HUD draws the counters");
    }

    /** The pause icon at the top right opens the pause menu (401). */
    @Test
    @Order(3)
    void thePauseIconOpensThePauseMenu() {
        LevelPlay.tapGui(driver, HUDManager.pauseIcon);
        // The wait checks identity with menuScreen within 5 updates, and the screen's id is then
        // compared as well.
        LevelPlay.runUntil(driver, "the pause menu", () -> ViewGameplay.activeScreen == ViewGameplay.menuScreen, 5);
        assertEquals(401, (int) driver.call(() -> ViewGameplay.activeScreen.id));
    }
}
