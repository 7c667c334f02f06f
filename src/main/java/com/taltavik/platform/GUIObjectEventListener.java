/*
 * Declares the callbacks a GUI object sends its listener: press and release return whether they
 * were handled, and the two animated-button hooks signal the end of a press or closing animation.
 * The defaults return false or do nothing.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;

/** Told about presses on GUI objects. Every hook has a default, so a listener overrides only what it needs. */
public interface GUIObjectEventListener {

    /** A GUI object was pressed; true when the listener handled it. */
    default boolean guiObjectPressed(GUIObject guiObject) {
        return false;
    }

    /** A GUI object was released; true when the listener handled it. */
    default boolean guiObjectReleased(GUIObject guiObject) {
        return false;
    }

    /** An animated button's press animation ended: the click takes effect now. */
    default void onButtonClicked(GUIObjectAnimated button) {
    }

    /** An animated button's closing animation ended. */
    default void onButtonAnimationComplete(GUIObjectAnimated button) {
    }
}
