/*
 * Callback for controller axis movement, giving the controller, the axis and its new value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/** When set on GameGDX, takes controller axis events in place of the input mapper. */
public interface AxisListener {

    void axisMoved(Controller controller, int axis, float value);
}
