/*
 * Abstract GUI element that registers itself with the shared layout manager when constructed, so
 * updateAll reaches it.
 */
package com.taltavik.newgameproject.TowerDefence;

public abstract class AutoAdjustGUIElement {

    public float relativeX, relativeY;

    public AutoAdjustGUIElement() {
        AutoAdjustGUIElementManager.getInstance().addElement(this);
    }

    public abstract void adjustLayout();
}
