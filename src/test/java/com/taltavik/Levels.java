package com.taltavik;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;

/** Brings a driven game into level 1 the way a player does: a tap on the idle splash. */
final class Levels {
    private Levels() {
    }

    static void enterFirstLevel(GameDriver driver) {
        ViewSplash splash = (ViewSplash) driver.view();
        driver.waitFor("the splash to idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
        driver.tap(640, 360);
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 10000);
        driver.waitFor("loading to finish", () -> ScreenLoading.progress == 100 && !ScreenLoading.active, 30000);
    }

    /** Replaces the level's map by a map file under gameData/, built the way ViewGameplay.loadLevelMap builds one. */
    static void loadMap(GameDriver driver, String file) {
        driver.run(() -> {
            Entity.resetStatics();
            ViewGameplay.playerQuery = new PlayerQuery();
            PolygonMap map = PolygonMap.createNew();
            map.load(101, new String[]{file}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
            map.initialize();
            map.activateEntities();
        });
    }
}
