/*
 * Drives level 1 through the shared driver to follow power cells end to end: a killed enemy drops
 * a cell, a tap sends it homing into the counter, a cell left lying blinks and is recycled, the
 * level adds passive income up to a cap, and one press plays one sound. All tests share one
 * running level. The Order values run them 1, 2, 3, 4, so the blink test reopens level 1 after the
 * cap test, and the sound test uses the cell the blink test leaves lying.
 */
package com.taltavik;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.GUIPowerCell;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Power cells dropped by enemies, collected by touch, and the passive income. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PowerCellsTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        // Ends the preparation phase once for the whole class, so enemies are already walking when
        // the first dropCell waits for one.
        LevelPlay.endPreparation(driver);
    }

    static PowerCellInfo info() {
        return PolygonMap.getInstance().getPlayer();
    }

    /** The first enemy on screen, well before the base, killed: the power cell it drops. */
    static GUIPowerCell dropCell() {
        // Waits up to 3000 updates for the first active enemy to stand between x 200 and 900, so
        // it is on screen and can be killed before it reaches the base.
        LevelPlay.runUntil(driver, "an enemy on screen", () -> PolygonMap.getInstance().activeEnemies.size() > 0
                && PolygonMap.getInstance().activeEnemies.get(0).position.x > 200 && PolygonMap.getInstance().activeEnemies.get(0).position.x < 900, 3000);
        driver.run(() -> {
            EnemyCustomAnim enemy = (EnemyCustomAnim) PolygonMap.getInstance().activeEnemies.get(0);
            // Damage equal to its current HP kills the enemy in one call, and that kill makes it
            // drop its cell.
            enemy.takeDamage(null, enemy.currentHP);
        });
        // The newest cell is taken from the end of guiPowerCells, where the drop appends it.
        return (GUIPowerCell) driver.call(() -> ViewGameplay.guiPowerCells.get(ViewGameplay.guiPowerCells.size() - 1));
    }

    static void tap(GUIPowerCell cell) {
        // Reads the cell's world position inside the driver and converts it to screen coordinates,
        // so the tap lands where the cell is drawn.
        float[] at = driver.call(() -> new float[]{Utility.toScreenX(cell.position.x), Utility.toScreenY(cell.position.y)});
        LevelPlay.tapUi(driver, at[0], at[1]);
    }

    /**
     * A killed enemy (HP 10, multiplier 3) drops a cell worth 30; a tap on it sends it flying to
     * the HUD counter, which then shows 30 more.
     */
    @Test
    @Order(1)
    void aDroppedCellTappedFliesToTheCounterAndAddsItsWorth() {
        GUIPowerCell cell = dropCell();
        assertEquals(30, (int) driver.call(() -> cell.powerAmount));
        LevelPlay.runUntil(driver, "the cell to land", () -> cell.bounceHeight == 0 && cell.bounceVelocity == 0, 300);
        int before = driver.call(() -> info().getPowerCells());
        // The income timer's tick count is kept so that income landing while the cell flies can be
        // added to the expected total.
        int ticks = driver.call(() -> info().incrementTimer.getTickCount());
        tap(cell);
        assertTrue(driver.call(() -> cell.isHoming), "the tap picks the cell");
        LevelPlay.runUntil(driver, "the cell at the counter", () -> !ViewGameplay.guiPowerCells.contains(cell), 600);
        // Income earned during the flight: with 100 before and one tick at an increment of 10, the
        // counter must show 100 + 30 + 10 = 140.
        int income = driver.call(() -> (info().incrementTimer.getTickCount() - ticks) * info().incrementAmount);
        assertEquals(before + 30 + income, (int) driver.call(() -> info().getPowerCells()), "the cell's worth, and any passive income meanwhile");
    }

    /**
     * A dropped cell left lying starts to blink after 6 s: it shows and hides once per blink
     * interval (0.07 s), about 8 times in 35 updates (0.56 s). Collected then, it goes back to the
     * pool; the next kill drops it again, and it shows steadily from that drop.
     */
    @Test
    @Order(3)
    void aCellBlinksOncePerIntervalFromTheEndOfItsDelay() {
        // Level 1 again from its start, so that enemies remain for the second drop.
        LevelPlay.openLevel(driver, 0);
        LevelPlay.endPreparation(driver);
        GUIPowerCell cell = dropCell();
        // At about 63 updates per second, this allows the 6 s delay plus 5 updates of slack.
        LevelPlay.runUntil(driver, "the blink", () -> cell.blinkTimer.isEnabled(), 6 * 63 + 5);
        int toggles = driver.call(() -> {
            int n = 0;
            // All 35 updates run in one driver call, and n counts each update that changes
            // isBlinkHidden; 0.56 s over a 0.07 s interval gives 8, and the 7 to 9 range absorbs
            // the phase at which counting starts.
            for (int i = 0; i < 35; i++) {
                boolean hidden = cell.isBlinkHidden;
                driver.game.updateFrame();
                if (cell.isBlinkHidden != hidden) n++;
            }
            return n;
        });
        assertTrue(toggles >= 7 && toggles <= 9, toggles + " toggles");
        tap(cell);
        LevelPlay.runUntil(driver, "the cell at the counter", () -> !ViewGameplay.guiPowerCells.contains(cell), 600);
        // The collected cell went back to the pool, so the next kill must hand out the same
        // object.
        assertSame(cell, dropCell(), "the pool hands the cell out again");
        driver.run(() -> {
            // 5 * 63 updates is about 5 s, under the 6 s delay, so a recycled cell that kept its
            // old blink state would be caught hidden here.
            for (int i = 0; i < 5 * 63; i++) {
                driver.game.updateFrame();
                assertFalse(cell.isBlinkHidden, "shown " + i + " updates after the drop");
            }
        });
    }

    /** Every 5 s the level adds 10 power cells, and the count never passes the cap of 500. */
    @Test
    @Order(2)
    void passiveIncomeAddsEveryIntervalUpToTheCap() {
        int before = driver.call(() -> info().getPowerCells());
        LevelPlay.runUntil(driver, "passive income", () -> info().getPowerCells() == before + 10, 5 * 63 + 5);
        // Sets the count to exactly 495: the next income of 10 would give 505, so only the cap can
        // leave it at 500.
        driver.run(() -> info().addPowerCells(495 - info().getPowerCells()));
        LevelPlay.runUntil(driver, "the next income", () -> info().getPowerCells() != 495, 5 * 63 + 5);
        assertEquals(500, (int) driver.call(() -> info().getPowerCells()));
    }

    /**
     * The cell that the last test left lying and a newly dropped one: a press on the first plays
     * the pick sound once (the sounds' handles count the plays), not once per lying cell.
     */
    @Test
    @Order(4)
    void aTapAmongSeveralCellsPlaysOneSound() {
        // Drops a second cell beside the one the blink test left lying, giving the two cells
        // asserted below.
        dropCell();
        GUIPowerCell cell = (GUIPowerCell) driver.call(() -> ViewGameplay.guiPowerCells.get(0));
        int[] at = LevelPlay.toScreen(driver, driver.call(() -> Utility.toScreenX(cell.position.x)), driver.call(() -> Utility.toScreenY(cell.position.y)));
        long plays = driver.call(() -> {
            assertEquals(2, ViewGameplay.guiPowerCells.size());
            // Each probe is itself one counted play: with before at 10, one play from the press
            // makes 11 and the second probe returns 12, so 12 - 10 - 1 leaves 1.
            long before = SoundManager.playSound(777, false);
            driver.game.touchDown(at[0], at[1], 0, 0);
            return SoundManager.playSound(777, false) - before - 1;
        });
        // The release is sent in its own call, so the count above covers only the press.
        driver.run(() -> driver.game.touchUp(at[0], at[1], 0, 0));
        assertTrue(driver.call(() -> cell.isHoming), "the tap picks the cell");
        assertEquals(1, plays);
    }
}
