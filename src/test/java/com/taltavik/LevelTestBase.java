/*
 * Gives each subclass one shared driver, created once and started on the level reached by tapping
 * the splash.
 */
package com.taltavik;

import org.junit.jupiter.api.BeforeAll;

/** A test class on the level that a tap on the splash opens (level 1 for a new player). */
abstract class LevelTestBase extends GameTestBase {

    @BeforeAll
    static void startLevel() {
        driver = new GameDriver();
        LevelPlay.startFromSplash(driver);
    }
}
