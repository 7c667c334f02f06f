/*
 * Checks the level select of a returning player saved at level 3, in five ordered tests on one
 * game. The first three leave the select open. The fourth goes back to the splash and returns, and
 * the last starts level 2 and ends in gameplay. The driver is built with no preferences path
 * given, and the progress is saved through LevelPlay.reachLevel before the first splash tap. Every
 * tap aims at a button's boundingbox through LevelPlay.boxCentre.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The level select of a player at level 3 (levels 1-3 unlocked). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelSelectTest extends GameTestBase {

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        // The level is saved before the splash tap, so the tap finds a player who has reached
        // level 3 and opens the select.
        LevelPlay.reachLevel(driver, 3);
        LevelPlay.openLevelSelect(driver);
    }

    /**
     * levelButtons is indexed by level id minus one, and the assertion fails at once if a button
     * does not carry that id.
     */
    static ViewLevelSelect.LevelButtons button(ViewLevelSelect view, int levelId) {
        ViewLevelSelect.LevelButtons button = view.levelButtons[levelId - 1];
        assertEquals(levelId, button.level.getId());
        return button;
    }

    /** One button per level after the first, named from the level data, with its look; the current one is centred. */
    @Test
    @Order(1)
    void buttonsShowCompletedCurrentAndLocked() {
        ViewLevelSelect view = (ViewLevelSelect) driver.view();
        driver.run(() -> {
            // There is one button fewer than there are entries in LevelInfo.levels.
            assertEquals(LevelInfo.levels.size() - 1, view.levelButtons.length);
            assertEquals("First Steps", button(view, 1).level.getName());
            assertEquals(ViewLevelSelect.COMPLETED_ANIM, button(view, 2).skeleton.currentAnimation);
            assertEquals(ViewLevelSelect.CURRENT_LEVEL_ANIM, button(view, 3).skeleton.currentAnimation);
            // The current button must sit within half a unit of half the screen height.
            assertEquals(GameManager.screenHeight / 2f, button(view, 3).bone.getWorldY(), 0.5f, "the map brings the current level to mid-screen");
            assertEquals(ViewLevelSelect.LOCK_LEVEL_ANIM, button(view, 4).skeleton.currentAnimation);
            assertTrue(button(view, 5).level.isBoss);
            assertEquals(ViewLevelSelect.BOSS_LOCK_ICON_ANIM, button(view, 5).skeleton.currentAnimation);
        });
    }

    /** A drag moves the map and every button with it; releasing a drag starts no level. */
    @Test
    @Order(2)
    void dragScrollsTheMap() {
        ViewLevelSelect view = (ViewLevelSelect) driver.view();
        // The map bone and button 2's root bone are read together, before and after the drag, so
        // their movements can be compared.
        float[] before = driver.call(() -> new float[]{view.mapBone.getWorldY(), button(view, 2).skeleton.skeleton.getRootBone().getWorldY()});
        float[] at = LevelPlay.boxCentre(driver, button(view, 2).collision, "boundingbox");
        int[] from = LevelPlay.toScreen(driver, at[0], at[1]);
        // A 15 UI unit rise is one step of the drag, measured in pixels.
        int[] to = LevelPlay.toScreen(driver, at[0], at[1] + 15);
        driver.run(() -> driver.game.touchDown(from[0], from[1], 0, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves of one step each, one frame apart, end the drag 6 × 15 = 90 UI units from
            // where it started.
            int y = from[1] + (to[1] - from[1]) * i;
            driver.run(() -> driver.game.touchDragged(from[0], y, 0));
            driver.frames(1);
        }
        // The touch is released at the last drag point, then 20 frames pass for any level start
        // the release might trigger.
        driver.run(() -> driver.game.touchUp(from[0], from[1] + (to[1] - from[1]) * 6, 0, 0));
        driver.frames(20);
        float[] after = driver.call(() -> new float[]{view.mapBone.getWorldY(), button(view, 2).skeleton.skeleton.getRootBone().getWorldY()});
        assertNotEquals(before[0], after[0], 0.5f, "the map moved");
        // The two movements may differ by at most 0.5.
        assertEquals(after[0] - before[0], after[1] - before[1], 0.5f, "the button follows its bone");
        // A selectedLevel of -1 with no transition means the release did not count as a tap on a
        // button.
        assertEquals(-1, driver.call(() -> view.selectedLevel));
        assertFalse(driver.call(() -> view.transitioning));
    }

    /** A locked level only tells the player to complete the previous one. */
    @Test
    @Order(3)
    void lockedLevelShowsAMessage() {
        ViewLevelSelect view = (ViewLevelSelect) driver.view();
        // System.out is swapped for a buffer only during the tap and restored in finally, so the
        // tap's printed message is captured and output comes back even if the tap fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            LevelPlay.tapBox(driver, button(view, 4).collision, "boundingbox");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Complete the previous level to Unlock !"), printed.toString());
        driver.frames(30);
        assertEquals(-1, driver.call(() -> view.selectedLevel));
        assertFalse(driver.call(() -> view.transitioning));
        // The current level id stays at the saved 3.
        assertEquals(3, driver.call(LevelInfo::getCurrentLevelID));
    }

    /** Back goes to the splash, whose tap leads here again. */
    @Test
    @Order(4)
    void backGoesToTheSplash() {
        driver.key(4);
        driver.waitFor("the splash", () -> GameManager.currentView instanceof ViewSplash, 5000);
        // openLevelSelect taps the idle splash again and expects the select, since the saved
        // progress is unchanged.
        LevelPlay.openLevelSelect(driver);
    }

    /** Tapping an unlocked level plays its click and starts it in gameplay. */
    @Test
    @Order(5)
    void unlockedLevelStarts() {
        ViewLevelSelect view = (ViewLevelSelect) driver.view();
        LevelPlay.tapBox(driver, button(view, 2).collision, "boundingbox");
        // The animation is read right after the tap, before gameplay takes over, while the button
        // still plays its click.
        assertEquals(ViewLevelSelect.CLICKED_ANIM, driver.call(() -> button(view, 2).skeleton.currentAnimation));
        driver.waitFor("gameplay", () -> GameManager.currentView instanceof ViewGameplay, 5000);
        assertEquals(2, driver.call(LevelInfo::getCurrentLevelID));
        // 500 is the view id that LevelPlay.loadLevel pushes, so the select opens the same
        // gameplay view.
        assertEquals(500, driver.view().viewId);
        // Passing false means only loading is awaited, since a screen such as the pool selection
        // may sit over the level.
        LevelPlay.waitForLoad(driver, false);
    }
}
