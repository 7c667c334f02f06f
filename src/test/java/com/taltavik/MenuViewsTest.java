/*
 * Drives every menu view id from the level select and checks that each lands on its view class and
 * id, then that Back leads back. One driver is shared by the class. It is advanced to level 3 and
 * left on the level select, which every pass of the loop starts from and must return to before the
 * next id is pushed.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewTitle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The views Game.loadView builds that no present file shows, opened from the level select. */
class MenuViewsTest extends GameTestBase {

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        LevelPlay.reachLevel(driver, 3);
        LevelPlay.openLevelSelect(driver);
    }

    /** Each id opens its view; Back returns to the level select it was opened from. */
    @Test
    void eachViewOpensAndBackReturns() {
        // Pairs each view id with the class it must build. Several ids share a class (526 and 529,
        // and the four shop ids), so only the viewId check below tells them apart.
        Object[][] views = {
                {508, ViewMenu.class}, {526, ViewCrateSelect.class}, {529, ViewCrateSelect.class},
                {540, ViewTitle.class}, {504, ViewHelp.class}, {506, ViewStory.class},
                {515, ViewShop.class}, {517, ViewShop.class}, {518, ViewShop.class}, {519, ViewShop.class},
                {502, ViewCredits.class}, {509, ViewCharacterSelect.class}, {12121, ViewSkinSelect.class},
                {524, ViewGunTry.class}, {523, ViewControlsMapping.class}, {525, ViewOpenCrate.class},
                {514, ViewSurvival.class}, {999, ViewDownloader.class}, {530, HtmlSupportView.class}};
        for (Object[] entry : views) {
            int id = (Integer) entry[0];
            // The id is pushed through the driver, and two frames pass before the view is read, so
            // the checks see the view after the switch.
            driver.run(() -> Game.pushView(id));
            driver.frames(2);
            GameView view = driver.view();
            assertSame(entry[1], view.getClass(), "view " + id);
            assertEquals(id, view.viewId);
            assertEquals(id, driver.call(() -> GameManager.currentViewId));
            // Only 514 (ViewSurvival) must set the survival flag on opening; the check after the
            // loop shows that Back cleared it again.
            if (id == 514) assertTrue(driver.call(() -> ViewSurvival.isSurvivalMode));

            // Key 4 acts as Back here: it must return to the level select, whose current view id
            // the next line expects to be 505.
            driver.key(4);
            assertTrue(driver.view() instanceof ViewLevelSelect, "back from " + id);
            assertEquals(505, driver.call(() -> GameManager.currentViewId));
        }
        assertFalse(driver.call(() -> ViewSurvival.isSurvivalMode), "leaving survival ends the mode");
    }
}
