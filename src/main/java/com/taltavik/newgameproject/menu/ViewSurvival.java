/*
 * Survival menu view 514; deallocating it clears the static isSurvivalMode flag before the base
 * clean-up, so the mode ends with the view.
 */
package com.taltavik.newgameproject.menu;

/**
 * Survival mode (view 514). Game.loadView turns the mode on before building the view; leaving
 * the view turns it off.
 */
public class ViewSurvival extends GUIGameView {
    public static boolean isSurvivalMode;

    public ViewSurvival() {
        super("ViewSurvival", 514, "Survival");
    }

    @Override
    public void deallocate() {
        isSurvivalMode = false;
        super.deallocate();
    }
}
