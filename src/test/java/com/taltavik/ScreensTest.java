package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.platform.Storage;
import com.taltavik.newgameproject.screens.ScreenGameOveBossMission;
import com.taltavik.newgameproject.screens.ScreenReset;
import com.taltavik.newgameproject.screens.ScreenSideMissionLevelComplete;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import static org.junit.jupiter.api.Assertions.*;

/** Job 20: reset, boss-mission game over and side-mission complete, each opened in level 1 under its mode. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreensTest {
    static GameDriver driver;

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        LevelPlay.startFromSplash(driver);
    }

    @AfterAll
    static void stop() {
        driver.stop();
    }

    static Screen active() {
        return driver.call(() -> ViewGameplay.activeScreen);
    }

    /** The door transition plays over gameplay and hands back to it. */
    @Test
    @Order(1)
    void resetDoorsReturnToGameplay() {
        driver.run(() -> ViewGameplay.changeScreen(ViewGameplay.resetScreen));
        driver.waitFor("the reset screen", () -> ViewGameplay.activeScreen instanceof ScreenReset, 5000);
        driver.waitFor("the doors to open again", () -> ViewGameplay.activeScreen == null, 10000);
    }

    /** Boss rush's level end shows the failed summary, which slides in and offers retry and quit; retry loads the level again. */
    @Test
    @Order(2)
    void bossMissionGameOverSlidesIn() {
        driver.run(() -> LevelInfo.currentGameMode = LevelInfo.getGameMode(1008));
        driver.run(() -> ViewGameplay.getInstance().handleLevelEnd());
        driver.waitFor("the boss-mission summary", () -> ViewGameplay.activeScreen instanceof ScreenGameOveBossMission, 5000);
        ScreenGameOveBossMission summary = (ScreenGameOveBossMission) active();
        driver.waitFor("the buttons", () -> summary.state == 6 && summary.retryButton.visible && summary.quitButton.visible, 15000);
        assertEquals(GameManager.screenWidth / 2f, driver.call(() -> ScreenGameOveBossMission.panelX), 0.5f);
        Object level = driver.view();
        LevelPlay.tapGui(driver, summary.retryButton);
        LevelPlay.waitForLevel(driver, level);
        TapTargets.waitForLevel(driver);
        driver.frames(30);
        assertTrue(driver.call(() -> com.taltavik.gamemanager.PolygonMap.getInstance().getPlayer().getCurrentHP()) > 0);
    }

    /** A side mission's end shows its summary and pays the mission's reward; continue leaves the level. */
    @Test
    @Order(3)
    void sideMissionCompletePaysAndContinues() {
        driver.run(() -> {
            LevelInfo.currentGameMode = LevelInfo.getGameMode(1002);
            AreaInfo.setCurrentArea(1);
            AreaInfo.currentArea.currentMission.cashReward = 40;
        });
        int cash = driver.call(() -> Integer.parseInt(Storage.get("wallet_cash", "0")));
        driver.run(() -> ViewGameplay.getInstance().handleLevelEnd());
        driver.waitFor("the side-mission summary", () -> ViewGameplay.activeScreen instanceof ScreenSideMissionLevelComplete, 5000);
        ScreenSideMissionLevelComplete summary = (ScreenSideMissionLevelComplete) active();
        assertTrue(driver.call(() -> AreaInfo.currentArea.currentMission.completed));
        assertEquals(cash + 40, (int) driver.call(() -> Integer.parseInt(Storage.get("wallet_cash", "0"))));
        driver.waitFor("continue", () -> summary.continueButton.visible, 15000);
        driver.tap((int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f));
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 10000);
    }
}
