/*
 * Holds the one game driver that a test class shares, and stops it once all of that class's tests
 * have run.
 */
package com.taltavik;

import org.junit.jupiter.api.AfterAll;

/** The game of a test class: one driver, which the class starts before its tests; it is stopped after them. */
abstract class GameTestBase {
    static GameDriver driver;

    @AfterAll
    static void stop() {
        driver.stop();
    }
}
