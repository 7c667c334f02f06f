/*
 * Drives the player on level 1 through the game's own input callbacks (key and button up/down, pad
 * connect and disconnect, axis movement) and reads the result back from the player's held-action
 * map, the controller's static input mode and the gameplay view's active screen. The tests run in
 * order, and the second ends with the pause menu open. The pad passed to every callback is null.
 */
package com.taltavik;

import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.AG2Action;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Gamepad and keys through GameGDX's own listener and input methods, in level 1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllersTest extends LevelTestBase {
    /** No gamepad device is present here; the game hands the pad on without reading it. */
    static final com.badlogic.gdx.controllers.Controller PAD = null;

    /**
     * SHOOT counts as active only while the held map has a non-null entry for it.
     */
    static boolean shooting() {
        return driver.call(() -> {
            Player player = (Player) ViewGameplay.playerQuery.getPlayer();
            return player.controller.held.get(AG2Action.SHOOT) != null;
        });
    }

    /** Space and gamepad button A start and end the player's SHOOT action. */
    @Test
    @Order(1)
    void keysAndButtonsStartAndEndActions() {
        // Key code 62, named space in the assertion message, is pressed then released, checking
        // both edges of the action.
        driver.run(() -> driver.game.keyDown(62));
        assertTrue(shooting(), "space starts SHOOT");
        driver.run(() -> driver.game.keyUp(62));
        assertFalse(shooting());

        // Button 0 on the null pad, named button A in the message.
        driver.run(() -> driver.game.buttonDown(PAD, 0));
        assertTrue(shooting(), "button A starts SHOOT");
        driver.run(() -> driver.game.buttonUp(PAD, 0));
        assertFalse(shooting());
        // Button 5 is pressed and released so no held state carries over, though it must start
        // nothing.
        driver.run(() -> driver.game.buttonDown(PAD, 5));
        assertFalse(shooting(), "an unmapped button starts nothing");
        driver.run(() -> driver.game.buttonUp(PAD, 5));
    }

    /** Connecting a pad switches the input mode; an axis goes to the axis listener; disconnecting pauses. */
    @Test
    @Order(2)
    void connectAxisAndDisconnect() {
        driver.run(() -> driver.game.connected(PAD));
        // Connecting sets the static input mode to 2.
        assertEquals(2, (int) driver.call(() -> Controller.inputMode));

        float[] moved = new float[1];
        driver.run(() -> {
            // The listener writes into an array, since the lambda cannot assign a local, and is
            // cleared afterwards so it does not stay installed.
            driver.game.axisListener = (controller, axis, value) -> moved[0] = value;
            driver.game.axisMoved(PAD, 1, 0.75f);
            driver.game.axisListener = null;
        });
        assertEquals(0.75f, moved[0]);

        // No screen is open before the disconnect, so the menu seen afterwards comes from it.
        assertNull(driver.call(() -> ViewGameplay.activeScreen));
        driver.run(() -> driver.game.disconnected(PAD));
        // A few frames pass before the menu is checked.
        driver.frames(3);
        assertSame(driver.call(() -> ViewGameplay.menuScreen), driver.call(() -> ViewGameplay.activeScreen), "a lost pad opens the pause menu");
    }
}
