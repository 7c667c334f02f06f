/*
 * Plays a fresh game from launch into the first level. The splash idles, a tap starts gameplay,
 * and loading reaches 100. The map must then hold six player cells, two waves and a PowerCellInfo
 * player, and the first enemy must move along its path. JUnit makes a new instance per test, so
 * the field gives each test its own driver, and stop ends it afterwards.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
    private final GameDriver driver = new GameDriver();

    @AfterEach
    void stop() {
        driver.stop();
    }

    /**
     * Counts the map's entities of the given type, subclasses included through isInstance; it is
     * called inside the driver.
     */
    static int count(Class<?> type) {
        int n = 0;
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            if (type.isInstance(PolygonMap.getInstance().entities.get(i))) n++;
        }
        return n;
    }

    /** Splash, a tap once it idles, the loading screen to 100, the map, and an enemy walking its path. */
    @Test
    void tapAfterSplashStartsTheFirstLevel() {
        ViewSplash splash = (ViewSplash) driver.view();
        driver.waitFor("the splash to idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
        driver.tap(640, 360);
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 10000);
        driver.waitFor("loading to finish", () -> ScreenLoading.progress == 100 && !ScreenLoading.active, 30000);
        LevelPlay.endPreparation(driver);

        driver.run(() -> {
            assertEquals(6, count(PlayerCell.class));
            assertEquals(2, PolygonMap.waves.size());
            assertNotNull(PolygonMap.getInstance().getPlayer());
            assertTrue(PolygonMap.getInstance().getPlayer() instanceof PowerCellInfo);
        });
        // A one-element array carries the enemy out of the lambda, which cannot assign a local
        // variable.
        Enemy[] enemy = new Enemy[1];
        driver.waitFor("the first enemy", () -> {
            if (PolygonMap.getInstance().activeEnemies.size() == 0) return false;
            enemy[0] = PolygonMap.getInstance().activeEnemies.get(0);
            return true;
        }, 60000);
        float startX = driver.call(() -> enemy[0].position.x);
        driver.frames(60);
        // After 60 frames the enemy's x must have grown, showing that it moves right along this
        // part of its path.
        assertTrue(driver.call(() -> enemy[0].position.x) > startX, "the enemy walks its path");
    }
}
