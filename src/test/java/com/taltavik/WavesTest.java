/*
 * Plays through the wave system in a fixed order, because each test continues from the level state
 * the one before it leaves behind. The first test waits out level 1's preparation countdown, the
 * second runs both waves through to the level clear, the third loads another level, and the fourth
 * opens one and runs a cinematic on it. Progress is driven by runUntil and waitFor, each given a
 * condition and a limit; game objects are read once through call and then watched. The second test
 * turns godMode on and the third turns it off.
 */
package com.taltavik;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.newgameproject.TowerDefence.DigitalTimer;
import com.taltavik.newgameproject.TowerDefence.WaveManagerController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDWaveInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Wave managers, waves and spawn points, from the start switch to the end of the level. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WavesTest extends LevelTestBase {

    /**
     * The manager is looked up by name on every call, so once a new level is loaded this returns
     * that level's manager.
     */
    static WaveManager manager() {
        return (WaveManager) PolygonMap.entityMap.get("waveManager1");
    }

    /**
     * The index follows the order of the active enemy list, so enemy(0) is the enemy listed first.
     */
    static Enemy enemy(int i) {
        return PolygonMap.getInstance().activeEnemies.get(i);
    }

    /** Level 1: no enemy comes during the 30 s preparation countdown (the next test sees its end). */
    @Test
    @Order(1)
    void noEnemyComesDuringThePreparationCountdown() {
        DigitalTimer timer = driver.call(() -> HUDManager.gameTimer);
        driver.waitFor("the countdown", timer::isRunning, 10000);
        // The wait also ends as soon as any enemy appears, so an early enemy fails the next check
        // at once instead of running the wait to its limit.
        LevelPlay.runUntil(driver, "the last second", () -> timer.getSeconds() < 1 || PolygonMap.getInstance().activeEnemies.size() > 0, 2000);
        // The cast makes both arguments int, so the int overload of assertEquals is chosen.
        assertEquals(0, (int) driver.call(() -> PolygonMap.getInstance().activeEnemies.size()), "no enemy during the countdown");
    }

    /**
     * Level 1: the start switch starts wave 1, whose two enemies come from the spawn point along
     * its path; wave 2 waits until wave 1 is cleared and the gap between waves has passed, which the
     * banner counts down; after the last wave the end switch stops the power cell income and the
     * controller ends the level, with no gap for a next wave. The pause screen holds the gap's time.
     */
    @Test
    @Order(2)
    void wavesRunInTurnFromTheStartSwitchToTheEndOfTheLevel() {
        driver.run(() -> Debug.godMode = true);
        WaveManager manager = driver.call(WavesTest::manager);
        LevelPlay.runUntil(driver, "the first enemy", () -> PolygonMap.getInstance().activeEnemies.size() > 0, 120);
        driver.run(() -> {
            assertEquals("wave1", manager.currentWave.entityMapInfo.name);
            // The first enemy of wave 1 starts at the spawn point, at x -80 within 15 and y 420
            // within 5, and follows path1.
            assertEquals(-80, enemy(0).position.x, 15);
            assertEquals(420, enemy(0).position.y, 5);
            assertEquals("path1", enemy(0).pathWay.name);
        });
        LevelPlay.runUntil(driver, "wave 1 spawned", () -> PolygonMap.getInstance().activeEnemies.size() == 2, 1000);
        Wave first = driver.call(() -> manager.currentWave);
        // Wave 1 is held by reference so that later checks can tell, by identity, whether the
        // manager has moved on.
        LevelPlay.runUntil(driver, "wave 1 cleared", () -> first.liveEnemies == 0, 6000);
        assertSame(first, driver.call(() -> manager.currentWave), "wave 2 waits until wave 1 is cleared");
        // The game time at the clear is the starting point for the 8-second gap checked below.
        float cleared = driver.call(() -> GameManager.gameTimer.getTime());
        HUDWaveInfo banner = driver.call(() -> HUDManager.waveInfo);
        List<Integer> shown = new ArrayList<>();
        // Each time runUntil asks it, this supplier records the banner's current second while the
        // banner is active, skipping 999 and any repeat of the last value. shown therefore ends up
        // as the countdown in order, for example 7, 6, 5, 4, 3, 2, 1, 0.
        BooleanSupplier wave2 = () -> {
            if (banner.isWaveActive() && banner.lastWaveSecond != 999 && (shown.isEmpty() || shown.get(shown.size() - 1) != banner.lastWaveSecond))
                shown.add(banner.lastWaveSecond);
            return manager.currentWave != first;
        };
        // Back at 3 for about 3 s of the pause screen, and Back again: the gap's time stands still meanwhile.
        LevelPlay.runUntil(driver, "the banner at 3", () -> wave2.getAsBoolean() || banner.lastWaveSecond == 3, 6000);
        driver.key(4);
        PauseTest.waitForPause();
        // The 200 frames spent paused must not count toward the gap, as the 8-second check below
        // confirms.
        driver.frames(200);
        driver.key(4);
        PauseTest.waitForPlay();
        LevelPlay.runUntil(driver, "wave 2", wave2, 6000);
        // Eight seconds of game time pass between the clear and wave 2, within half a second, even
        // with the pause in between.
        assertEquals(8, driver.call(() -> GameManager.gameTimer.getTime()) - cleared, 0.5f, "the map's delay between the waves");
        assertTrue(shown.size() >= 4 && shown.get(shown.size() - 1) == 0, "the banner counts the gap down: " + shown);
        // Each recorded second is one below the one before it, so no digit is skipped or shown
        // twice in a row.
        for (int i = 1; i < shown.size(); i++) assertEquals(shown.get(i - 1) - 1, shown.get(i), "a digit each second: " + shown);
        LevelPlay.runUntil(driver, "the banner's next wave", () -> banner.skeleton.currentAnimation == Constants.HUD_WAVE_COUNT.WAVE_SHOW, 300);
        // The first digit slot's attachment must be the very frame held for digit 2.
        assertSame(driver.call(() -> banner.digitFrames0.get(2)), driver.call(() -> banner.digitSlot0.getAttachment()), "the banner shows wave 2");
        assertEquals("wave2", driver.call(() -> manager.currentWave.entityMapInfo.name));
        // Wave 2 has spawned once its count reaches 3, and all three enemies are then active.
        LevelPlay.runUntil(driver, "wave 2 spawned", () -> manager.currentWave.spawnedCount == 3, 1000);
        assertEquals(3, (int) driver.call(() -> PolygonMap.getInstance().activeEnemies.size()));

        Wave last = driver.call(() -> manager.currentWave);
        LevelPlay.runUntil(driver, "wave 2 cleared", () -> last.liveEnemies == 0, 6000);
        // The time of the last kill is the starting point for the wait before the level clear.
        float lastKill = driver.call(() -> GameManager.gameTimer.getTime());
        LevelPlay.runUntil(driver, "the last wave to end", () -> manager.isRemoved(), 6000);
        // Power cells are read once the manager has been removed, so the count taken after 400
        // more frames shows whether any income came in afterwards.
        int cells = driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
        WaveManagerController controller = driver.call(() -> manager.waveManagerController);
        assertTrue(driver.call(() -> controller.levelEnded));
        LevelPlay.runUntil(driver, "the level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearUnlockedScreen, 600);
        // Only 2 seconds pass between the last kill and the clear, not the 8-second gap used
        // between waves.
        assertEquals(2, driver.call(() -> GameManager.gameTimer.getTime()) - lastKill, 0.5f, "the level-end countdown, with no gap for a next wave");
        driver.run(() -> {
            // All 400 frames are stepped inside a single run call, straight through updateFrame.
            for (int i = 0; i < 400; i++) driver.game.updateFrame();
        });
        assertEquals(cells, (int) driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells()), "no income after the end switch");
        // Both waves of level 1 stay listed after the level ends.
        assertEquals(2, (int) driver.call(() -> PolygonMap.waves.size()));
    }

    /** Level id 2 (a hand of seven picked) has two spawn points on two paths: each enemy starts at the point it names. */
    @Test
    @Order(3)
    void eachEnemySpawnsAtThePointItNames() {
        // godMode, set in the previous test, is switched off here for the rest of the class.
        driver.run(() -> Debug.godMode = false);
        LevelPlay.loadLevel(driver, 2);
        LevelPlay.pickHand(driver);
        LevelPlay.endPreparation(driver);
        LevelPlay.runUntil(driver, "wave 1 spawned", () -> PolygonMap.getInstance().activeEnemies.size() == 2, 3000);
        driver.run(() -> {
            Wave wave = manager().currentWave;
            // The wave's first two entities are enemies, taken in the wave's own order rather than
            // the active list's: the first at y 200 on pathTop, the second at y 560 on pathBottom.
            Enemy first = (Enemy) wave.entities.get(0);
            Enemy second = (Enemy) wave.entities.get(1);
            assertEquals(200, first.position.y, 5);
            assertEquals("pathTop", first.pathWay.name);
            assertEquals(560, second.position.y, 5);
            assertEquals("pathBottom", second.pathWay.name);
            // The level is still shown in the gameplay view.
            assertSame(GameManager.currentView, ViewGameplay.instance);
            assertFalse(first.isRemoved());
        });
    }

    /**
     * Level id 1: a cinematic locks its spawn point's x and switches the point off, one value a
     * step; with no spawn point on, the wave's enemies come in at the wave manager.
     */
    @Test
    @Order(4)
    void withItsSpawnPointOffAWaveSpawnsAtItsManager() {
        LevelPlay.openLevel(driver, 1);
        WaveManagerSpawnPoint point = driver.call(() -> (WaveManagerSpawnPoint) PolygonMap.entityMap.get("spawnLeft"));
        driver.run(() -> {
            // Two steps on spawnLeft are queued, lockX and then activate false; after play and one
            // pointer press, both values are in place, as the check right below shows.
            Cinematic cinematic = new Cinematic("closeTheLeft");
            cinematic.addStep("spawnLeft", "lockX", new String[]{"true"});
            cinematic.addStep("spawnLeft", "activate", new String[]{"false"});
            CinematicManager.play(cinematic);
            CinematicManager.pointerPressed(0, 0, 0);
        });
        assertTrue(driver.call(() -> point.lockX && !point.isActivated));
        LevelPlay.endPreparation(driver);
        LevelPlay.runUntil(driver, "the first enemy", () -> PolygonMap.getInstance().activeEnemies.size() > 0, 600);
        driver.run(() -> {
            // With its only spawn point off, the first enemy comes in at the wave manager's
            // position, within 15 on x and 5 on y.
            assertEquals(manager().position.x, enemy(0).position.x, 15);
            assertEquals(manager().position.y, enemy(0).position.y, 5);
        });
    }
}
