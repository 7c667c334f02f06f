/*
 * What ButtonSelector reads from a button: anchor and size place its box for pointer tests,
 * direction moves and the focus frame, and locked or invisible buttons are skipped by key moves
 * and pointer tests.
 */
package com.taltavik.newgameproject.menu;

/**
 * Anything a ButtonSelector can move the keyboard or controller focus to. The anchor is the
 * point a key press "taps" when the button is chosen.
 */
public interface SelectableButton {
    boolean isLocked();

    float getAnchorX();

    float getAnchorY();

    float getRotation();

    boolean isActive();

    float getWidth();

    float getHeight();

    boolean isVisible();

    void release();

    void setScale(float scale);

    void resetScale(boolean b);

    /** Called each frame while the button has the focus. */
    void onTick();
}
