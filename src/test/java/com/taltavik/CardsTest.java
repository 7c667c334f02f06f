/*
 * Plays levels through the test driver as ordered steps that build on one another: the soldier
 * placed in the first test is found on cell4, moved to cell5, then swapped with the sniper onto
 * cell2, so no test can run alone or out of order. Helpers find cards in the menu hand by id and
 * cells in the map's entity map, and turn world positions into screen taps or ten-step drags fed
 * to the game's touch handlers. Costs are checked as the difference in the player's power cells
 * before and after an action. Later tests switch to level indices 1 and 3, and the last walks
 * indices 0 to 5 to check where cells lie against the HUD and the paths.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Cards and cells on level 1 (soldier, sniper and gunner), then the support cards of levels 2 and 4. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardsTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        // Runs once before the first ordered test, so every test starts after preparation has
        // ended and can play cards at once; nothing resets between tests.
        LevelPlay.endPreparation(driver);
    }

    /**
     * Linear search of the menu hand; the first card with a matching cardId wins, and a missing id
     * throws AssertionError so the failing test names the card. Callers run it inside driver.call.
     */
    static PlayerCard card(String id) {
        ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).cardId.equals(id)) return hand.get(i);
        }
        throw new AssertionError("no card " + id);
    }

    /**
     * Plain lookup and cast: a name absent from the entity map yields null, and an entity of
     * another type throws ClassCastException.
     */
    static PlayerCell cell(String name) {
        return (PlayerCell) PolygonMap.entityMap.get(name);
    }

    static void tapCard(PlayerCard card) {
        LevelPlay.tapCard(driver, card);
    }

    /** A player's pace: the given number of game updates pass with no input. */
    static void pause(int updates) {
        // All updates run in one driver.run with no touch in between, so the game advances without
        // rendering or input.
        driver.run(() -> {
            for (int i = 0; i < updates; i++) driver.game.updateFrame();
        });
    }

    /**
     * Read alone before and after an action; tests assert on the difference, so any income that
     * lands between the two reads shows up in it.
     */
    static int power() {
        return driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
    }

    static void tapCell(PlayerCell cell) {
        // Both screen coordinates are computed in one call and returned as a pair, then passed
        // straight to tapUi without the LevelPlay.toScreen step that the drags use.
        float[] at = driver.call(() -> new float[]{Utility.toScreenX(cell.position.x), Utility.toScreenY(cell.position.y)});
        LevelPlay.tapUi(driver, at[0], at[1]);
    }

    /** Press at from (screen pixels), drag in ten steps to to, release there. */
    static void drag(int[] from, int[] to) {
        driver.run(() -> driver.game.touchDown(from[0], from[1], 0, 0));
        for (int step = 1; step <= 10; step++) {
            // Integer interpolation with the multiply before the divide: from x 100 to x 300, step
            // 3 gives 100 + 200 * 3 / 10 = 160, and step 10 lands exactly on the end point.
            int x = from[0] + (to[0] - from[0]) * step / 10, y = from[1] + (to[1] - from[1]) * step / 10;
            driver.run(() -> {
                driver.game.touchDragged(x, y, 0);
                // Five updates per step, so the game sees 50 updates of movement across the whole
                // drag.
                for (int i = 0; i < 5; i++) driver.game.updateFrame();
            });
        }
        // Release at the exact end point, then a few frames so the drop is handled before the
        // caller asserts.
        driver.run(() -> driver.game.touchUp(to[0], to[1], 0, 0));
        driver.frames(3);
    }

    /** Drag a placed unit (pressed at the middle of its bounds) onto a cell. */
    static void dragUnit(EnemyCustomAnimPlayer unit, PlayerCell cell) {
        // The press point is the middle of the unit's left/right and top/bottom bounds, converted
        // from world units to screen units and then to driver pixels.
        int[] from = LevelPlay.toScreen(driver, driver.call(() -> Utility.toScreenX((unit.left + unit.right) / 2)),
                driver.call(() -> Utility.toScreenY((unit.top + unit.bottom) / 2)));
        int[] to = LevelPlay.toScreen(driver, driver.call(() -> Utility.toScreenX(cell.position.x)), driver.call(() -> Utility.toScreenY(cell.position.y)));
        drag(from, to);
    }

    /**
     * Tap the soldier card, then a moment later the empty cell by the path: one soldier stands
     * there, for 40 cells. The soldier that the card held under itself meanwhile leaves play.
     */
    @Test
    @Order(1)
    void aCardThenAnEmptyCellPlacesAUnitForItsCost() {
        PlayerCard soldier = driver.call(() -> card("soldier"));
        tapCard(soldier);
        // A tap makes the card the manager's current card before any cell is touched.
        assertSame(soldier, driver.call(() -> PlayerCardManager.getInstance().getCurrentCard()));
        // A 40-update gap so the cell tap is a separate gesture from the card tap.
        pause(40);
        PlayerCell target = driver.call(() -> cell("cell4"));
        // Power is read just before the cell tap, so the drop of exactly 40 (for example 100 to
        // 60) is the soldier's cost.
        int cells = power();
        tapCell(target);
        assertEquals(cells - 40, power());
        // After 30 updates the cell must hold the unit, and both the manager's active list and the
        // instance count must be exactly one: the unit the card held under itself must be gone.
        pause(30);
        driver.run(() -> {
            assertEquals(PlayerCell.states.occupied, target.getState());
            assertTrue(target.occupant instanceof EnemyCustomAnimPlayer);
            assertEquals(1, PlayerCardManager.getInstance().getActivePlayers().size());
            assertTrue(PlayerCardManager.getInstance().getActivePlayers().contains((EnemyCustomAnimPlayer) target.occupant));
            assertEquals(1, StartTest.count(EnemyCustomAnimPlayer.class), "one unit in play");
        });
    }

    /** The placed soldier takes aim at an enemy once it walks into the soldier's range (400). */
    @Test
    @Order(2)
    void aPlacedUnitTargetsAnEnemyInRange() {
        EnemyCustomAnimPlayer soldier = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell4").occupant);
        // Waits until the soldier picks a target, with an upper limit of 3000 for runUntil.
        LevelPlay.runUntil(driver, "a target", () -> soldier.target != null, 3000);
        driver.run(() -> {
            assertTrue(PolygonMap.getInstance().activeEnemies.contains(soldier.target));
            float dx = soldier.target.position.x - soldier.position.x, dy = soldier.target.position.y - soldier.position.y;
            // The bound is the range of 400 plus a margin of 200, since the enemy keeps walking
            // after it is picked.
            assertTrue(Math.sqrt(dx * dx + dy * dy) < 400 + 200, "in range");
        });
    }

    /**
     * Press the sniper card and hold: its unit appears under the finger, follows the drag onto
     * the empty cell and stays there on release, for 60 cells.
     */
    @Test
    @Order(3)
    void aCardDraggedOntoAnEmptyCellPlacesItsUnit() {
        PlayerCard sniper = driver.call(() -> card("sniper"));
        // Waits until the card's drawn position is within 2 of its target on both axes, so the
        // drag starts where the card really is.
        LevelPlay.runUntil(driver, "the card in place", () -> Math.abs(sniper.displayPosition.x - sniper.targetPosition.x) < 2
                && Math.abs(sniper.displayPosition.y - sniper.targetPosition.y) < 2, 600);
        PlayerCell target = driver.call(() -> cell("cell2"));
        int power = driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
        int[] from = LevelPlay.toScreen(driver, driver.call(() -> sniper.displayPosition.x), driver.call(() -> sniper.displayPosition.y));
        int[] to = LevelPlay.toScreen(driver, driver.call(() -> Utility.toScreenX(target.position.x)), driver.call(() -> Utility.toScreenY(target.position.y)));
        drag(from, to);
        driver.run(() -> {
            assertEquals(PlayerCell.states.occupied, target.getState());
            // The occupant's "id" attribute in its map info tells which card placed it.
            assertEquals("sniper", target.occupant.entityMapInfo.attributes.get("id"));
            // An exact cost of 60, with no allowance for income during the drag, unlike the bomb
            // drag later.
            assertEquals(power - 60, PolygonMap.getInstance().getPlayer().getPowerCells());
        });
    }

    /** The soldier's gun fires at its target: each hit takes HP off, until the enemy dies. */
    @Test
    @Order(4)
    void aPlacedUnitShootsItsTargetDead() {
        EnemyCustomAnimPlayer soldier = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell4").occupant);
        LevelPlay.runUntil(driver, "a target", () -> soldier.target != null, 3000);
        Enemy enemy = driver.call(() -> soldier.target);
        // HP is captured once so the next wait detects the first hit as any drop below it.
        float hp = driver.call(() -> enemy.currentHP);
        LevelPlay.runUntil(driver, "a hit", () -> enemy.currentHP < hp, 600);
        // The kill is any HP at or below zero, within a further limit of 3000.
        LevelPlay.runUntil(driver, "the kill", () -> enemy.currentHP <= 0, 3000);
    }

    /** The soldier dragged from its cell onto an empty one moves there (no second cost); its old cell empties. */
    @Test
    @Order(5)
    void aPlacedUnitDraggedOntoAnEmptyCellMovesThere() {
        // The soldier is found on cell4, where the first test placed it.
        EnemyCustomAnimPlayer soldier = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell4").occupant);
        PlayerCell target = driver.call(() -> cell("cell5"));
        int power = driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
        dragUnit(soldier, target);
        driver.run(() -> {
            // Greater-or-equal rather than equal: income may arrive during the drag, while a
            // second charge would push the value below the start.
            assertTrue(PolygonMap.getInstance().getPlayer().getPowerCells() >= power, "no second cost");
            assertSame(soldier, target.occupant);
            assertEquals(PlayerCell.states.occupied, target.getState());
            // The old cell must be freed, not left occupied by the moved unit.
            assertEquals(PlayerCell.states.empty, cell("cell4").getState());
        });
    }

    /** The soldier dragged onto the sniper's cell takes it, and the sniper goes to the soldier's cell. */
    @Test
    @Order(6)
    void aPlacedUnitDraggedOntoAnotherSwapsCells() {
        // After the move, the soldier is on cell5 and the sniper still on cell2.
        EnemyCustomAnimPlayer soldier = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell5").occupant);
        EnemyCustomAnimPlayer sniper = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell2").occupant);
        dragUnit(soldier, driver.call(() -> cell("cell2")));
        // Extra frames after the drag before both cells are checked.
        driver.frames(3);
        driver.run(() -> {
            assertSame(soldier, cell("cell2").occupant);
            assertSame(sniper, cell("cell5").occupant);
        });
    }

    /**
     * The card that placed the sniper by drag no longer holds that sniper: a tap on the card a
     * moment later selects it again, and it holds a new sniper under itself.
     */
    @Test
    @Order(7)
    void aCardTappedAfterItsDragPlacementIsSelectedAgain() {
        PlayerCard card = driver.call(() -> card("sniper"));
        // After the swap the sniper placed by drag sits on cell5.
        EnemyCustomAnimPlayer placed = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell5").occupant);
        // Waits until the player can afford the sniper's cost of 60 again, so the tap can select
        // the card.
        LevelPlay.runUntil(driver, "60 cells", () -> PolygonMap.getInstance().getPlayer().getPowerCells() >= 60, 2000);
        tapCard(card);
        pause(30);
        driver.run(() -> {
            assertSame(card, PlayerCardManager.getInstance().getCurrentCard());
            // The card holds a fresh unit, not the one already on cell5, which stays where it is.
            assertTrue(card.placedEntity instanceof EnemyCustomAnimPlayer && card.placedEntity != placed, "a new sniper");
            assertSame(placed, cell("cell5").occupant);
        });
    }

    /**
     * Level 2 adds the explosive bomb, a special support card: tapped, then a moment later
     * tapped onto the path next to an enemy, it drops there for 70 cells and its blast kills
     * the enemy.
     */
    @Test
    @Order(8)
    void theBombCardDroppedOnThePathBlastsTheEnemyThere() {
        // The current view is captured so waitForLevel can tell when a new level view has replaced
        // it.
        Object before = driver.view();
        driver.run(() -> {
            // The level's tutorial, which holds special cards back, was done before (saved as
            // clearing level 2 saves it).
            com.taltavik.platform.Storage.save("TUT_1_COMPLETE", "true");
            // Index 1 is the level the doc calls level 2; the tutorial flag is saved first, in the
            // same run, so the level loads with its special cards available.
            com.taltavik.newgameproject.LevelInfo.setCurrentLevel(1);
            com.taltavik.newgameproject.Game.pushView(500);
        });
        LevelPlay.waitForLevel(driver, before);
        LevelPlay.endPreparation(driver);
        // Waits for an enemy past x 150 so the drop point beside it lies on the path.
        LevelPlay.runUntil(driver, "an enemy on the path", () -> PolygonMap.getInstance().activeEnemies.size() > 0
                && PolygonMap.getInstance().activeEnemies.get(0).position.x > 150, 3000);
        Enemy enemy = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(0));
        tapCard(driver.call(() -> card("explosiveBomb")));
        pause(40);
        int power = power();
        // The drop point is 20 world units to the right of the enemy, at its height.
        LevelPlay.tapUi(driver, driver.call(() -> Utility.toScreenX(enemy.position.x + 20)), driver.call(() -> Utility.toScreenY(enemy.position.y)));
        // The bomb costs exactly 70 on the tap.
        assertEquals(power - 70, power());
        // The blast must bring the enemy's HP to zero or below within a limit of 300.
        LevelPlay.runUntil(driver, "the blast", () -> enemy.currentHP <= 0, 300);
    }

    /**
     * The bomb card pressed and dragged onto the path drops where the finger lifts, with no
     * other touch: it lies there for 70 cells.
     */
    @Test
    @Order(9)
    void theBombCardDraggedOntoThePathDropsWhereTheFingerLifts() {
        // Waits until 70 cells are available, since the previous test spent them on the first
        // bomb.
        LevelPlay.runUntil(driver, "70 cells", () -> PolygonMap.getInstance().getPlayer().getPowerCells() >= 70, 2000);
        PlayerCard bomb = driver.call(() -> card("explosiveBomb"));
        // World point (200, 200) is converted here and then converted to driver pixels for the
        // drag target.
        float[] spot = driver.call(() -> new float[]{Utility.toScreenX(200), Utility.toScreenY(200)});
        int[] from = LevelPlay.toScreen(driver, driver.call(() -> bomb.displayPosition.x), driver.call(() -> bomb.displayPosition.y));
        int power = power();
        drag(from, LevelPlay.toScreen(driver, spot[0], spot[1]));
        pause(10);
        // The drag lasts about a second of game time: one passive income tick (+10) may fall in it.
        assertEquals(power - 70, power(), 10);
        driver.run(() -> {
            // The last instance in the list returned by EnemiesTest.of is taken as the bomb just
            // dropped.
            EnemyCustomAnimPlayerSupport dropped = (EnemyCustomAnimPlayerSupport) EnemiesTest.of(EnemyCustomAnimPlayerSupport.class).get(EnemiesTest.of(EnemyCustomAnimPlayerSupport.class).size() - 1);
            assertEquals(EnemyCustomAnimPlayer.updateStates.gameplay, dropped.updateState);
            // The bomb must lie within 2 world units of the release point on each axis.
            assertEquals(200, dropped.position.x, 2);
            assertEquals(200, dropped.position.y, 2);
        });
    }

    /**
     * The freeze card (all nine cards on level 4: a hand of seven is picked) tapped onto the
     * path freezes every enemy there for 90 cells: they stand still for 6 s, then walk on.
     */
    @Test
    @Order(10)
    void theFreezeCardDroppedOnThePathFreezesTheEnemies() {
        // Index 3 is the level the doc calls level 4, where the hand must be picked first.
        LevelPlay.loadLevel(driver, 3);
        ArrayList<PlayerCard> cards = driver.call(() -> PlayerCardManager.getInstance().getGameCards());
        java.util.List<String> hand = java.util.Arrays.asList("soldier", "sniper", "gunner", "rocketeer", "scout", "freezeEnemy", "rangeEnhancer");
        // Taps every card whose id is in the list; the other two of the nine stay out of the hand.
        for (int i = 0; i < cards.size(); i++) {
            if (hand.contains(cards.get(i).cardId)) tapCard(cards.get(i));
        }
        // The pool selection screen's confirm button closes the picking step before preparation
        // ends.
        LevelPlay.tapGui(driver, driver.call(() -> ((com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection) ViewGameplay.poolSelectionScreen).confirmButton));
        LevelPlay.endPreparation(driver);
        // Also waits for no active screen, so the selection screen is gone before the freeze is
        // played.
        LevelPlay.runUntil(driver, "an enemy on the path", () -> ViewGameplay.activeScreen == null
                && PolygonMap.getInstance().activeEnemies.size() > 0
                && PolygonMap.getInstance().activeEnemies.get(0).position.x > 150, 3000);
        Enemy enemy = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(0));
        PlayerCard freeze = driver.call(() -> card("freezeEnemy"));
        // Power and the income timer's tick count are captured together, so the income earned
        // afterwards can be subtracted exactly.
        int[] power = driver.call(() -> new int[]{PolygonMap.getInstance().getPlayer().getPowerCells(), PolygonMap.getInstance().getPlayer().incrementTimer.getTickCount()});
        tapCard(freeze);
        LevelPlay.tapUi(driver, driver.call(() -> Utility.toScreenX(enemy.position.x + 20)), driver.call(() -> Utility.toScreenY(enemy.position.y)));
        LevelPlay.runUntil(driver, "the freeze", () -> enemy.isFrozen, 300);
        // Cost check net of income: starting at 200 with 2 ticks of 10 during the wait, power ends
        // at 200 - 90 + 20 = 130, and 130 - 200 + 90 - 20 = 0.
        assertEquals(0, (int) driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells() - power[0] + 90
                - (PolygonMap.getInstance().getPlayer().incrementTimer.getTickCount() - power[1]) * PolygonMap.getInstance().getPlayer().incrementAmount), "90 cells, less any passive income meanwhile");
        float x = driver.call(() -> enemy.position.x);
        float frozen = driver.call(() -> GameManager.gameTimer.getTime());
        // Measured in game-timer seconds: 5 s after the freeze began, with a limit of 400 for
        // runUntil.
        LevelPlay.runUntil(driver, "5 s", () -> GameManager.gameTimer.getTime() - frozen >= 5, 400);
        // The enemy's x must not have moved by more than 0.01 while frozen.
        assertEquals(x, driver.call(() -> enemy.position.x), 0.01f, "stands still");
        // After the thaw, ten frames are enough for the enemy to move right of where it froze.
        LevelPlay.runUntil(driver, "the thaw", () -> !enemy.isFrozen, 200);
        driver.frames(10);
        assertTrue(driver.call(() -> enemy.position.x) > x, "walks on");
    }

    /**
     * The range support card tapped, then a moment later tapped onto a placed unit's feet, drops
     * there and buffs the unit (range 1500), for 50 cells.
     */
    @Test
    @Order(11)
    void theRangeCardDroppedOntoAUnitBuffsIt() {
        // Places a fresh soldier on cell3 by card tap, pause, then cell tap, to have a unit to
        // buff.
        tapCard(driver.call(() -> card("soldier")));
        pause(40);
        tapCell(driver.call(() -> cell("cell3")));
        pause(10);
        EnemyCustomAnimPlayer soldier = (EnemyCustomAnimPlayer) driver.call(() -> cell("cell3").occupant);
        tapCard(driver.call(() -> card("rangeEnhancer")));
        pause(40);
        int power = power();
        // The tap lands at the soldier's x, 10 world units short of its bottom edge, at its feet.
        LevelPlay.tapUi(driver, driver.call(() -> Utility.toScreenX(soldier.position.x)), driver.call(() -> Utility.toScreenY(soldier.bottom - 10)));
        // The buff must be in place right after the tap: shootRadius 1500.
        assertEquals(1500f, driver.call(() -> soldier.shootRadius), 0.01f);
        // The range card costs exactly 50.
        assertEquals(power - 50, power());
    }

    /**
     * Every shipped map with a card held: the cells' drawn squares, grown for the placement, lie
     * apart and off the card row, the pause icon and the timer's button at its intro and corner
     * spots (as far as its pulse swings it), each within a unit's reach (400) of a path.
     */
    @Test
    @Order(12)
    void theCellsOfEveryLevelLieApartOffTheHudAndInReachOfAPath() {
        java.util.List<float[]> hud = new java.util.ArrayList<>();
        // Level indices 0 to 5, each opened fresh and checked after its countdown starts running.
        for (int id = 0; id <= 5; id++) {
            LevelPlay.openLevel(driver, id);
            driver.waitFor("the countdown", () -> HUDManager.gameTimer.isRunning(), 10000);
            // HUD bounds are sampled only on the first level and reused as fixed obstacles for all
            // six.
            if (id == 0) {
                hud.add(buttonSpot());
                // The first sample must be taken before the timer starts moving, so the intro spot
                // is really recorded.
                assertFalse(driver.call(() -> HUDManager.gameTimer.moveToTarget), "the timer still at its intro spot");
                // Waits for an exact match of position and target on both axes, then samples the
                // corner spot.
                LevelPlay.runUntil(driver, "the timer in its corner", () -> HUDManager.gameTimer.position.x == HUDManager.gameTimer.targetPosition.x
                        && HUDManager.gameTimer.position.y == HUDManager.gameTimer.targetPosition.y, 600);
                hud.add(buttonSpot());
                hud.add(driver.call(() -> new float[]{HUDManager.pauseIcon.getMinX(), HUDManager.pauseIcon.getMaxX(), HUDManager.pauseIcon.getMinY(), HUDManager.pauseIcon.getMaxY()}));
            }
            // The first card that is not a bomb is held, so the cells show at the size they take
            // during placement.
            PlayerCard held = driver.call(() -> {
                ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
                for (int i = 0; i < hand.size(); i++) {
                    if (!hand.get(i).isBomb) return hand.get(i);
                }
                return null;
            });
            tapCard(held);
            String level = "level " + id + " ";
            driver.run(() -> {
                java.util.List<float[]> taken = new java.util.ArrayList<>(hud);
                ArrayList<PlayerCard> hand = PlayerCardManager.getInstance().getMenuCards();
                // Starts at 720 and lowers to the top edge of the highest card, each card's top
                // being its target y less half its image height.
                float row = 720;
                for (int i = 0; i < hand.size(); i++) {
                    row = Math.min(row, hand.get(i).targetPosition.y - hand.get(i).cardImage.getHeight() / 2f);
                }
                // The card row is a strip from x 0 to 1280 between that top edge and 720.
                taken.add(new float[]{0, 1280, row, 720});
                for (int i = 1; i <= 6; i++) {
                    PlayerCell cell = cell("cell" + i);
                    // Half the side of a cell's square grown by 1.2: width 100 at scale 0.5 gives
                    // 100 * 0.5 * 1.2 / 2 = 30, so a 60-wide square.
                    float half = cell.animation.getWidth() * cell.getScaleX() * 1.2f / 2;
                    float[] square = {cell.position.x - half, cell.position.x + half, cell.position.y - half, cell.position.y + half};
                    for (float[] t : taken) {
                        // Strict inequalities on both axes, so squares that only touch at an edge
                        // count as apart.
                        assertFalse(square[0] < t[1] && t[0] < square[1] && square[2] < t[3] && t[2] < square[3], level + "cell" + i + " clear of " + java.util.Arrays.toString(t));
                    }
                    // Each cell's square joins the taken list, so later cells are checked against
                    // earlier ones too.
                    taken.add(square);
                    // The reach bound of 400 is measured to the nearest path segment, not to a
                    // vertex.
                    assertTrue(distanceToAPath(cell.position.x, cell.position.y) <= 400, level + "cell" + i + " in reach of a path");
                }
            });
        }
    }

    /** The timer button's bounds over a second of updates and draws, as its pulse swings them. */
    static float[] buttonSpot() {
        return driver.call(() -> {
            // Starts from inverted extremes so the first sample sets all four bounds, which then
            // only widen.
            float[] spot = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
            // Each pass updates and renders before reading the pause button's bounds, and the spot
            // keeps the widest extent seen.
            for (int i = 0; i < 63; i++) {
                driver.game.updateFrame();
                driver.game.renderFrame();
                spot[0] = Math.min(spot[0], HUDManager.pauseButton.getMinX());
                spot[1] = Math.max(spot[1], HUDManager.pauseButton.getMaxX());
                spot[2] = Math.min(spot[2], HUDManager.pauseButton.getMinY());
                spot[3] = Math.max(spot[3], HUDManager.pauseButton.getMaxY());
            }
            return spot;
        });
    }

    /** The distance from a point to the nearest segment of the level's paths. */
    static float distanceToAPath(float x, float y) {
        // With no paths, or only paths of fewer than two vertices, the loops add nothing and
        // Float.MAX_VALUE is returned.
        float nearest = Float.MAX_VALUE;
        Object[] names = PolygonMap.getInstance().pathWays.getAllKeys();
        for (Object name : names) {
            float[][] v = PolygonMap.getInstance().pathWays.get((String) name).vertices;
            for (int i = 0; i + 1 < v.length; i++) {
                float dx = v[i + 1][0] - v[i][0], dy = v[i + 1][1] - v[i][1];
                // Projects the point onto the segment and clamps to its ends: segment (0,0)-(10,0)
                // and point (15,3) give t = 150 / 100 = 1.5, clamped to 1, so the distance is
                // hypot(5, 3), about 5.83.
                float t = Math.max(0, Math.min(1, ((x - v[i][0]) * dx + (y - v[i][1]) * dy) / (dx * dx + dy * dy)));
                nearest = Math.min(nearest, (float) Math.hypot(x - v[i][0] - t * dx, y - v[i][1] - t * dy));
            }
        }
        return nearest;
    }
}
