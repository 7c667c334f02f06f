/*
 * Gathers the steps that the level tests share into static helpers over a GameDriver. They reach
 * gameplay from the splash or the level select, pick a hand, end the preparation, and tap GUI
 * buttons, cards and named skeleton boxes. Every read of game state goes through driver.call or
 * driver.run. Waits come in two kinds: driver.waitFor lets real frames pass, while runUntil steps
 * the game's own updates inside a single call. Taps are given in UI units and turned into screen
 * pixels by toScreen, which measures the UI viewport at the time of each tap.
 */
package com.taltavik;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/** Test steps shared by the level tests: reach a level from the splash, and run game time fast. */
final class LevelPlay {
    /**
     * The class has only static helpers, so it is never instantiated.
     */
    private LevelPlay() {
    }

    /** Splash, a tap once it idles, and the loading screen to its end. */
    static void startFromSplash(GameDriver driver) {
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 10000);
        // The splash view is kept so that waitForLevel waits for a different view, one that is
        // gameplay.
        Object splash = driver.view();
        tapSplash(driver);
        waitForLevel(driver, splash);
    }

    /** Waits for the splash to idle and taps it. */
    static void tapSplash(GameDriver driver) {
        ViewSplash splash = (ViewSplash) driver.view();
        // The wait, up to 15000, lasts until the portrait skeleton plays its idle animation, and
        // only then is the tap sent.
        driver.waitFor("the splash to idle", () -> splash.portraitSkeleton.currentAnimation == splash.portraitIdleAnim, 15000);
        // These are screen coordinates, passed straight to driver.tap rather than through
        // toScreen.
        driver.tap(640, 360);
    }

    /** From the splash of a new player into level 1, until loading has ended and nothing is over the level. */
    static void startFirstLevel(GameDriver driver) {
        tapSplash(driver);
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 10000);
        // Passing true means the wait also needs no screen over the level.
        waitForLoad(driver, true);
    }

    /** Waits until the level has loaded and, when playing, plays with no screen over it. */
    static void waitForLoad(GameDriver driver, boolean playing) {
        try {
            // All the conditions must hold in one check: gameplay is current, no screen change is
            // pending, no screen is over the level when playing, and loading is at 100 and
            // inactive.
            driver.waitFor("loading to finish", () -> GameManager.currentView instanceof ViewGameplay
                    && !ViewGameplay.screenChangePending && (!playing || ViewGameplay.activeScreen == null)
                    && ScreenLoading.progress == 100 && !ScreenLoading.active, 30000);
        } catch (AssertionError e) {
            // On timeout the error is thrown again with the current view, screen and loading state
            // appended, read from the game at the moment of failure.
            throw new AssertionError(e.getMessage() + ": " + driver.call(() -> GameManager.currentView + " screen "
                    + ViewGameplay.activeScreen + " progress " + ScreenLoading.progress + " loading " + ScreenLoading.active));
        }
    }

    /** A returning player who has reached the given level, saved as the game saves it. */
    static void reachLevel(GameDriver driver, int level) {
        // Both keys are saved as strings with the same level; this must run before the splash tap
        // for the game to find a returning player.
        driver.run(() -> {
            Storage.save("currentLevel", "" + level);
            Storage.save("unlockedLevel", "" + level);
        });
    }

    /** A tap on the idle splash of a player past level 3 opens the level select. */
    static ViewLevelSelect openLevelSelect(GameDriver driver) {
        tapSplash(driver);
        driver.waitFor("the level select", () -> GameManager.currentView instanceof ViewLevelSelect, 5000);
        return (ViewLevelSelect) driver.view();
    }

    /** Waits until a new gameplay view (not the given one) has loaded its level. */
    static void waitForLevel(GameDriver driver, Object previousView) {
        // A pendingViewId of -1 means no further view change is queued behind the new gameplay
        // view.
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay && GameManager.currentView != previousView
                && GameManager.pendingViewId == -1, 10000);
        // A non-null player on the map is also required, because tests read its HP and power cells
        // straight afterwards.
        driver.waitFor("loading to finish", () -> ScreenLoading.progress == 100 && !ScreenLoading.active
                && PolygonMap.getInstance().getPlayer() != null, 30000);
    }

    /**
     * Runs the game's own fixed 16 ms updates on the application thread, many per frame, until the
     * condition holds (checked between updates), at most the given number of updates.
     */
    static void runUntil(GameDriver driver, String what, BooleanSupplier condition, int maxUpdates) {
        // The whole loop runs in one driver.call, so no real frame is drawn between these updates.
        // The condition is checked before each update and once after the last, so maxUpdates 5
        // means at most 5 updates and 6 checks, and 0 still checks once.
        boolean reached = driver.call(() -> {
            for (int i = 0; i < maxUpdates; i++) {
                if (condition.getAsBoolean()) return true;
                driver.game.updateFrame();
            }
            return condition.getAsBoolean();
        });
        if (!reached) fail("no " + what + " within " + maxUpdates + " updates");
    }

    /** The centre of the named bounding box of a skeleton, UI units. */
    static float[] boxCentre(GameDriver driver, CollisionSpine collision, String name) {
        float[] centre = driver.call(() -> {
            // update() runs first so the box shapes follow the skeleton's current pose.
            collision.update();
            for (int i = 0; i < collision.getBoxes().size(); i++) {
                CollisionSpine.Box box = collision.getBoxes().get(i);
                if (box.name.equals(name)) {
                    float x = 0, y = 0;
                    // shape holds x, y pairs, and dividing each sum by the pair count (length / 2)
                    // gives the mean vertex. For example, the square 0,0 2,0 2,2 0,2 sums to 4 and
                    // 4, and 4 × 2 / 8 gives 1,1.
                    for (int k = 0; k < box.shape.length; k += 2) {
                        x += box.shape[k];
                        y += box.shape[k + 1];
                    }
                    return new float[]{x * 2 / box.shape.length, y * 2 / box.shape.length};
                }
            }
            return null;
        });
        // null comes back only when no box has that name, and the test then fails with that name.
        if (centre == null) fail("no box " + name);
        return centre;
    }

    /** Taps the centre of the named bounding box of a skeleton, where the player sees it. */
    static void tapBox(GameDriver driver, CollisionSpine collision, String name) {
        float[] centre = boxCentre(driver, collision, name);
        tapUi(driver, centre[0], centre[1]);
    }

    /** Replaces the level's map by a map file under gameData/, built the way ViewGameplay.loadLevelMap builds one. */
    static void loadMap(GameDriver driver, String file) {
        // All of it runs in one game-side step: statics are reset and a new PlayerQuery set first,
        // then the map is created, loaded from the one file, initialized and its entities
        // activated.
        driver.run(() -> {
            Entity.resetStatics();
            ViewGameplay.playerQuery = new PlayerQuery();
            PolygonMap map = PolygonMap.createNew();
            map.load(101, new String[]{file}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
            map.initialize();
            map.activateEntities();
        });
    }

    /** Ends the preparation as a ready player does: once the countdown runs, a tap on the timer. */
    static void endPreparation(GameDriver driver) {
        // gameTimer is null until the HUD exists, hence the null check before isRunning.
        driver.waitFor("the countdown", () -> HUDManager.gameTimer != null && HUDManager.gameTimer.isRunning(), 10000);
        tapGui(driver, HUDManager.pauseButton);
        // isTimerFinished must turn true within 5 updates of the tap.
        runUntil(driver, "the end of the preparation", HUDManager::isTimerFinished, 5);
    }

    /** On the pool selection screen: picks the first seven cards and confirms the hand. */
    static void pickHand(GameDriver driver) {
        ArrayList<PlayerCard> cards = driver.call(() -> PlayerCardManager.getInstance().getGameCards());
        // This needs at least seven game cards in the pool.
        for (int i = 0; i < 7; i++) tapCard(driver, cards.get(i));
        tapGui(driver, driver.call(() -> ((ScreenPoolSelection) ViewGameplay.poolSelectionScreen).confirmButton));
    }

    /** Opens the level with the given id as the level select does. */
    static void loadLevel(GameDriver driver, int id) {
        // The view is taken before the push so waitForLevel can tell the new gameplay view from
        // this one.
        Object before = driver.view();
        driver.run(() -> {
            // The current level is set before the push, on the same game-side step.
            LevelInfo.setCurrentLevel(id);
            Game.pushView(500);
        });
        waitForLevel(driver, before);
    }

    /** Opens the level with the given id as the level select does, and confirms a hand if asked. */
    static void openLevel(GameDriver driver, int id) {
        loadLevel(driver, id);
        confirmHand(driver);
    }

    /** When the pool selection shows, picks every card but the soldier and the range card (those too where the pool's 7 need them) and confirms the hand. */
    static void confirmHand(GameDriver driver) {
        ScreenPoolSelection pool = (ScreenPoolSelection) driver.call(() -> ViewGameplay.poolSelectionScreen);
        // When the pool is not the active screen, the level has no hand to confirm and nothing is
        // tapped.
        if (driver.call(() -> ViewGameplay.activeScreen != pool)) return;
        ArrayList<PlayerCard> cards = driver.call(() -> PlayerCardManager.getInstance().getGameCards());
        for (int i = 0; i < cards.size(); i++) {
            String card = cards.get(i).cardId;
            if (!card.equals("soldier") && !card.equals("rangeEnhancer")) tapCard(driver, cards.get(i));
        }
        // The pool asks for 7 cards: where fewer are left, the others join the hand.
        for (int i = 0; i < cards.size() && (int) driver.call(() -> PlayerCardManager.getInstance().getMenuCards().size()) < 7; i++) {
            PlayerCard card = cards.get(i);
            if (driver.call(() -> card.slot == -1)) tapCard(driver, card);
        }
        tapGui(driver, pool.confirmButton);
        // The level counts as started once no screen is active, within 10 updates.
        runUntil(driver, "the level to start", () -> ViewGameplay.activeScreen == null, 10);
    }

    /** Taps a card once it has slid into place. */
    static void tapCard(GameDriver driver, com.taltavik.newgameproject.TowerDefence.UI.PlayerCard card) {
        // Cards slide in, so the tap waits until both axes are within 2 UI units of the target,
        // for at most 600 updates.
        runUntil(driver, "the card in place", () -> Math.abs(card.displayPosition.x - card.targetPosition.x) < 2
                && Math.abs(card.displayPosition.y - card.targetPosition.y) < 2, 600);
        // The position is read in two calls, but the card is already in place, so both values come
        // from the same resting point.
        tapUi(driver, driver.call(() -> card.displayPosition.x), driver.call(() -> card.displayPosition.y));
    }

    /** Taps the middle of a GUI button. */
    static void tapGui(GameDriver driver, GUIObject button) {
        // The tap point is the midpoint of the button's min and max on each axis.
        float[] c = driver.call(() -> new float[]{(button.getMinX() + button.getMaxX()) / 2, (button.getMinY() + button.getMaxY()) / 2});
        tapUi(driver, c[0], c[1]);
    }

    /** Taps the screen point that the game's UI viewport maps to the given UI point. */
    static void tapUi(GameDriver driver, float x, float y) {
        int[] screen = toScreen(driver, x, y);
        driver.tap(screen[0], screen[1]);
    }

    /** The screen point that the game's UI viewport maps to the given UI point. */
    static int[] toScreen(GameDriver driver, float x, float y) {
        return driver.call(() -> {
            // Unprojecting pixels 0,0 and 1000,1000 gives the UI points at those pixels. Because
            // the mapping is linear, a UI point maps back to pixels by scaling its offset from a
            // by 1000 over the span. For example, with a.x 0 and b.x 1280, UI x 640 maps to 640 ×
            // 1000 / 1280 = 500. A negative span on an axis works the same way.
            Vector2 a = GameManager.camera.uiViewport.unproject(new Vector2().set(0, 0));
            float ax = a.x, ay = a.y;
            Vector2 b = GameManager.camera.uiViewport.unproject(new Vector2().set(1000, 1000));
            return new int[]{Math.round((x - ax) * 1000 / (b.x - ax)), Math.round((y - ay) * 1000 / (b.y - ay))};
        });
    }
}
