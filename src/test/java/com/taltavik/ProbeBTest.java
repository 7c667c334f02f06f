package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import org.junit.jupiter.api.Test;

class ProbeBTest {
    static String wm() {
        com.taltavik.newgameproject.WaveManager m = (com.taltavik.newgameproject.WaveManager) PolygonMap.entityMap.get("waveManager1");
        if (m == null) return "nomanager";
        com.taltavik.newgameproject.Wave w = m.currentWave;
        return "active=" + m.isActive + " timer=" + m.waveTimer.isEnabled() + " seq=" + m.sequenceIndex + " remove=" + m.isRemoved()
            + (w == null ? "" : " wave=" + w.entityMapInfo.name + " rem=" + w.remainingToSpawn + " live=" + w.liveEnemies + " spawned=" + w.spawnedCount + " wact=" + w.isActive + " c=" + m.waveManagerController.allWavesReady + "/" + m.waveManagerController.allWavesDone);
    }

    @Test
    void probe() {
        GameDriver driver = new GameDriver();
        try {
            ViewSplash splash = (ViewSplash) driver.view();
            driver.waitFor("idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
            driver.tap(640, 360);
            driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 10000);
            driver.waitFor("loading", () -> ScreenLoading.progress == 100 && !ScreenLoading.active, 30000);
            driver.run(() -> com.taltavik.debug.Debug.godMode = true);
            for (int s = 0; s < 30; s++) {
                String st = driver.call(() -> {
                    for (int i = 0; i < 300; i++) driver.game.updateFrame();
                    PowerCellInfo p = (PowerCellInfo) PolygonMap.getInstance().getPlayer();
                    return "enemies=" + PolygonMap.getInstance().activeEnemies.size() + " hp=" + p.getCurrentHP()
                        + " cells=" + p.getPowerCells() + " screen=" + (GameManager.currentView == null ? null : GameManager.currentView.getClass().getSimpleName()) + "/"
                        + (ViewGameplay.activeScreen == null ? null : ViewGameplay.activeScreen.getClass().getSimpleName())
                        + " waves=" + PolygonMap.waves.size() + " " + wm();
                });
                System.out.println("PROBE " + s + " " + st);
            }
        } finally {
            driver.stop();
        }
    }
}
