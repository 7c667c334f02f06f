/*
 * Opens three gameplay screens and follows each to where it hands control back. The reset doors
 * return to gameplay. The boss-mission summary either reloads the level or returns to the level
 * select. The side-mission summary also pays into the saved wallet before returning to the level
 * select. Tests run in Order on one game, so each starts from the views the last one left.
 */
package com.taltavik;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Storage;
import com.taltavik.newgameproject.screens.ScreenGameOveBossMission;
import com.taltavik.newgameproject.screens.ScreenReset;
import com.taltavik.newgameproject.screens.ScreenSideMissionLevelComplete;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Reset in level 1; boss-mission game over and side-mission complete, each opened by its mode's level. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreensTest extends LevelTestBase {

    static Screen active() {
        // The screen shown over gameplay, read inside the driver; null once nothing covers play.
        return driver.call(() -> ViewGameplay.activeScreen);
    }

    /** The door transition plays over gameplay and hands back to it. */
    @Test
    @Order(1)
    void resetDoorsReturnToGameplay() {
        // The first wait sees the reset screen shown, and the second sees it close, leaving
        // activeScreen null again.
        driver.run(() -> ViewGameplay.changeScreen(ViewGameplay.resetScreen));
        driver.waitFor("the reset screen", () -> ViewGameplay.activeScreen instanceof ScreenReset, 5000);
        driver.waitFor("the doors to open again", () -> ViewGameplay.activeScreen == null, 10000);
    }

    /** Boss rush's level end shows the failed summary, which slides in and offers retry and quit; retry loads the level again. */
    @Test
    @Order(2)
    void bossMissionGameOverSlidesIn() {
        // The game mode is switched before handleLevelEnd so the level end takes that mode's path.
        driver.run(() -> LevelInfo.currentGameMode = LevelInfo.getGameMode(1008));
        driver.run(() -> ViewGameplay.getInstance().handleLevelEnd());
        driver.waitFor("the boss-mission summary", () -> ViewGameplay.activeScreen instanceof ScreenGameOveBossMission, 5000);
        ScreenGameOveBossMission summary = (ScreenGameOveBossMission) active();
        // Only once state is 6 and both buttons are visible is the panel expected at half the
        // screen width, within 0.5.
        driver.waitFor("the buttons", () -> summary.state == 6 && summary.retryButton.visible && summary.quitButton.visible, 15000);
        assertEquals(GameManager.screenWidth / 2f, driver.call(() -> ScreenGameOveBossMission.panelX), 0.5f);
        // The current view is handed to waitForLevel as the view the retry leaves.
        Object level = driver.view();
        LevelPlay.tapGui(driver, summary.retryButton);
        LevelPlay.waitForLevel(driver, level);
        LevelPlay.waitForLoad(driver, true);
        driver.frames(30);
        // A base with HP above 0 after 30 frames shows that the level was loaded again rather than
        // ended.
        assertTrue(driver.call(() -> com.taltavik.gamemanager.PolygonMap.getInstance().getPlayer().getCurrentHP()) > 0);
    }

    /** The level select of a returning player with every level unlocked, on the boss rush (level id 6). */
    static ViewLevelSelect levelSelect() {
        // The save and the current level are set before pushView, so the level select opens with
        // every level unlocked and the boss rush current.
        driver.run(() -> {
            Storage.save("unlockedLevel", "7");
            LevelInfo.setCurrentLevel(6);
            Game.pushView(505);
        });
        // The wait includes ready, so callers can tap its level buttons right away.
        driver.waitFor("the level select", () -> GameManager.currentView instanceof ViewLevelSelect && ((ViewLevelSelect) GameManager.currentView).ready, 10000);
        return (ViewLevelSelect) driver.view();
    }

    /** The boss rush from the level select: the boss at the base ends it on the failed summary, whose quit goes back to the level select. */
    @Test
    @Order(3)
    void bossRushFromTheLevelSelectFailsAndQuits() {
        ViewLevelSelect select = levelSelect();
        LevelPlay.tapBox(driver, select.levelButtons[5].collision, "boundingbox");
        LevelPlay.waitForLevel(driver, select);
        LevelPlay.confirmHand(driver);
        LevelPlay.endPreparation(driver);
        // Without god mode the boss reaches the base, so the failed summary must show within 20000
        // updates.
        LevelPlay.runUntil(driver, "the boss-mission summary", () -> ViewGameplay.activeScreen instanceof ScreenGameOveBossMission, 20000);
        ScreenGameOveBossMission summary = (ScreenGameOveBossMission) active();
        LevelPlay.runUntil(driver, "the buttons", () -> summary.state == 6 && summary.quitButton.visible, 3000);
        LevelPlay.tapGui(driver, summary.quitButton);
        driver.waitFor("the level select", () -> GameManager.currentView instanceof ViewLevelSelect && ((ViewLevelSelect) GameManager.currentView).ready, 10000);
    }

    /** The side mission from the level select: winning it shows its summary, which pays what the level list sets; continue goes back to the level select. */
    @Test
    @Order(4)
    void sideMissionFromTheLevelSelectWinsAndPays() {
        ViewLevelSelect select = levelSelect();
        // Cash and gold are parsed from their saved strings, 0 when missing, before the mission,
        // so the pay can be checked as a difference.
        int[] wallet = driver.call(() -> new int[]{Integer.parseInt(Storage.get("wallet_cash", "0")), Integer.parseInt(Storage.get("wallet_gold", "0"))});
        LevelPlay.tapBox(driver, select.levelButtons[6].collision, "boundingbox");
        LevelPlay.waitForLevel(driver, select);
        LevelPlay.confirmHand(driver);
        LevelPlay.endPreparation(driver);
        // God mode keeps the base alive until the mission is won, and is turned off as soon as the
        // summary shows.
        driver.run(() -> Debug.godMode = true);
        LevelPlay.runUntil(driver, "the side-mission summary", () -> ViewGameplay.activeScreen instanceof ScreenSideMissionLevelComplete, 20000);
        driver.run(() -> Debug.godMode = false);
        ScreenSideMissionLevelComplete summary = (ScreenSideMissionLevelComplete) active();
        // The pay has landed by the time the summary is active: 40 more cash and 5 more gold.
        assertEquals(wallet[0] + 40, (int) driver.call(() -> Integer.parseInt(Storage.get("wallet_cash", "0"))));
        assertEquals(wallet[1] + 5, (int) driver.call(() -> Integer.parseInt(Storage.get("wallet_gold", "0"))));
        LevelPlay.runUntil(driver, "continue", () -> summary.continueButton.visible, 3000);
        LevelPlay.tapGui(driver, summary.continueButton);
        driver.waitFor("the level select", () -> GameManager.currentView instanceof ViewLevelSelect, 10000);
    }
}
