/*
 * Plays level 1 twice on the same preference store. A first game follows both tutorial steps,
 * tapping the card and then the cell the pointer moves to, and clears the level so that the
 * completion flag is saved. A second game built on the same store must start with the tutorial
 * off. Each driver is stopped in a finally block before the next one begins, and all game state is
 * read or changed through the driver's run and call.
 */
package com.taltavik;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The tutorial steps of level 1 (TutorialManager), for a new player and for a returning one. */
class TutorialTest {

    /**
     * The tutorial is fetched anew on every read, so each check sees whatever instance the game
     * holds at that moment.
     */
    static TutorialManager tutorial() {
        return TutorialManager.getInstance();
    }

    /**
     * A new player sees the pointer on the soldier card, taps it, sees the pointer on cell4, taps
     * it: the soldier stands there and the pointer is gone. Clearing the level saves the tutorial
     * flag, and the same player starting again (level 1 once more) sees no step.
     */
    @Test
    void aNewPlayerFollowsTheStepsAndAReturningPlayerSeesNone() {
        // A random store name makes each run start as a new player; passing the same name to both
        // drivers lets the second game read what the first one saved.
        String prefs = ".prefs/test-tutorial-" + UUID.randomUUID();
        GameDriver first = new GameDriver(prefs);
        try {
            LevelPlay.startFromSplash(first);
            PlayerCard soldier = first.call(() -> PlayerCardManager.getInstance().cards.get(PlatformService.getId("soldier")));
            PlayerCell cell = first.call(() -> (PlayerCell) PolygonMap.entityMap.get("cell4"));
            // The card is compared by identity, so the wait ends only when the pointer is on this
            // very card object.
            LevelPlay.runUntil(first, "the pointer on the soldier card", () -> tutorial().targetCard == soldier, 300);
            LevelPlay.tapCard(first, soldier);
            // Thirty frames let the tap take effect before the pointer is checked.
            first.frames(30);
            assertSame(cell, first.call(() -> tutorial().targetEntity), "the pointer moves to the cell");
            assertNull(first.call(() -> tutorial().targetCard));

            // The cell's map position is converted to screen coordinates so that the tap lands on
            // the cell.
            float[] at = first.call(() -> new float[]{Utility.toScreenX(cell.position.x), Utility.toScreenY(cell.position.y)});
            LevelPlay.tapUi(first, at[0], at[1]);
            first.frames(30);
            first.run(() -> {
                assertEquals(PlayerCell.states.occupied, cell.getState());
                assertNull(tutorial().targetEntity, "the tutorial has ended");
                assertNull(tutorial().targetCard);
            });

            // godMode is a static switch, so it is cleared in the finally block to keep it from
            // reaching later tests.
            first.run(() -> Debug.godMode = true);
            LevelPlay.runUntil(first, "the level clear", () -> ViewGameplay.activeScreen == ViewGameplay.levelClearUnlockedScreen, 20000);
            // The default asked for is false, so a flag that was never saved fails this check just
            // as a saved false would.
            assertEquals("true", first.call(() -> Storage.get("TUT_0_COMPLETE", "false")));
        } finally {
            first.run(() -> Debug.godMode = false);
            first.stop();
        }

        GameDriver second = new GameDriver(prefs);
        try {
            LevelPlay.startFromSplash(second);
            second.frames(60);
            second.run(() -> {
                // The returning player is back on the first level, id 0, the level where a new
                // player gets the tutorial.
                assertEquals(0, LevelInfo.getCurrentLevelID());
                assertFalse(tutorial().isEnabled());
                assertNull(tutorial().targetCard);
                assertNull(tutorial().targetEntity);
            });
        } finally {
            second.stop();
        }
    }
}
