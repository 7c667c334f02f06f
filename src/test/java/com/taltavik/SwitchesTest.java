/*
 * Loads a test map of switches once and drives each way a switch turns on: base HP and power cells
 * reaching a threshold, an entity entering and leaving, a timer, presses gated by the tutorial,
 * and bullets lowering a switch's HP. Each check reads the target's isOn or an effect's activated
 * flag. All tests share the one map. The unannotated tests share JUnit's default order, so the
 * level test marked Integer.MAX_VALUE runs after them.
 */
package com.taltavik;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Switches from map records, activated by HP, power cells, touch and timer, setting attributes on their targets. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SwitchesTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        LevelPlay.loadMap(driver, "maps/test/switches.map");
    }

    static Switch_v2 sw(String name) {
        // Entities are looked up by map name, and the cast treats the entry as a Switch_v2, lamps
        // included.
        return driver.call(() -> (Switch_v2) PolygonMap.entityMap.get(name));
    }

    static boolean on(String name) {
        return driver.call(() -> ((Switch_v2) PolygonMap.entityMap.get(name)).isOn);
    }

    /** Base HP at the threshold and power cells at the threshold each turn their target on. */
    @Test
    void hpAndPowerCellsActivate() {
        // Five frames let the switches update before their off state is checked.
        driver.frames(5);
        assertFalse(on("lampHP"));
        assertFalse(on("lampCells"));
        driver.run(() -> PolygonMap.getInstance().getPlayer().setCurrentHP(3));
        driver.waitFor("the low-HP switch", () -> ((Switch_v2) PolygonMap.entityMap.get("lampHP")).isOn, 3000);
        // lampCells still off shows that the HP change did not trip the power-cell switch.
        assertFalse(on("lampCells"));
        driver.run(() -> PolygonMap.getInstance().getPlayer().addPowerCells(300));
        driver.waitFor("the power-cell switch", () -> ((Switch_v2) PolygonMap.entityMap.get("lampCells")).isOn, 3000);
    }

    /** A watched entity entering turns the target on; leaving turns it off again. */
    @Test
    void touchActivatesAndLeavingDeactivates() {
        Switch_v2 mover = sw("mover");
        driver.frames(3);
        assertFalse(on("lampTouch"));
        // The mover entity is placed at 900, 500 to make contact; 600, 200 later takes it out
        // again.
        driver.run(() -> mover.position.set(900, 500));
        driver.waitFor("contact", () -> ((Switch_v2) PolygonMap.entityMap.get("lampTouch")).isOn, 3000);
        assertTrue(on("touchSwitch"));
        driver.run(() -> mover.position.set(600, 200));
        driver.waitFor("the exit", () -> !((Switch_v2) PolygonMap.entityMap.get("lampTouch")).isOn, 3000);
    }

    /** The player standing on a timer switch turns its target on once the switch's second has run. */
    @Test
    void timerActivatesWhileThePlayerStaysOnIt() {
        driver.waitFor("the timer switch", () -> ((Switch_v2) PolygonMap.entityMap.get("lampTimer")).isOn, 5000);
    }

    /** The tutorial runs on the first level only; a tutorial switch acts only while it runs. */
    @Test
    void tutorialStepsOnlyOnTheFirstLevels() {
        assertTrue(driver.call(() -> TutorialManager.getInstance().isEnabled()), "level 1 starts the tutorial");
        Switch_v2 step = sw("tutorialStep");
        // With the tutorial disabled a press changes nothing; once it is enabled, the same press
        // turns lampTutorial on.
        driver.run(() -> TutorialManager.getInstance().disable());
        driver.run(step::handleButtonPress);
        assertFalse(on("lampTutorial"));
        driver.run(() -> TutorialManager.getInstance().enable());
        driver.run(step::handleButtonPress);
        assertTrue(on("lampTutorial"));

        driver.run(() -> {
            // Level 3 is set and level 0 restored within one driver call, so no update runs with
            // the changed level.
            LevelInfo.setCurrentLevel(3);
            TutorialManager.getInstance().loadTutorialState();
            assertFalse(TutorialManager.getInstance().isEnabled(), "no tutorial past the first levels");
            LevelInfo.setCurrentLevel(0);
        });
    }

    /** A rule whose actor the map lacks is reported at load and skipped; the switch still turns on and off. */
    @Test
    void aMissingActorIsSkipped() {
        Switch_v2 ghost = sw("ghostSwitch");
        // Two presses toggle the switch on and then off, showing that the rule skipped at load
        // does not stop it.
        driver.run(ghost::handleButtonPress);
        assertTrue(on("ghostSwitch"));
        driver.run(ghost::handleButtonPress);
        assertFalse(on("ghostSwitch"));
    }

    /**
     * Level 5 (id 4): the stun gun's shots hit the target switch below the path (hp 6); the third
     * hit turns it on, and it lights the shield effect (a CustomVFX). Runs last: it leaves the
     * test map for the level.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void bulletsTripASwitchWithHp() {
        // Opening level id 4 replaces the test map, so the lookups below find the level's
        // entities.
        LevelPlay.openLevel(driver, 4);
        LevelPlay.endPreparation(driver);
        Switch_v2 target = sw("target");
        com.taltavik.newgameproject.CustomVFX shield = driver.call(() -> (com.taltavik.newgameproject.CustomVFX) PolygonMap.entityMap.get("shield"));
        assertFalse(driver.call(() -> shield.activated));
        // The first wait sees one hit take the target below 6 HP; the second waits for the hit
        // that turns it on.
        LevelPlay.runUntil(driver, "a hit on the target", () -> target.currentHP < 6, 600);
        LevelPlay.runUntil(driver, "the target on", () -> target.isOn, 600);
        assertTrue(driver.call(() -> shield.activated));
    }
}
