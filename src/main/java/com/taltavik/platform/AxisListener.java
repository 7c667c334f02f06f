package com.taltavik.platform;

import c.b.a.q.a_2;

/** When set on GameGDX, takes controller axis events in place of the input mapper. */
public interface AxisListener {

    void axisMoved(a_2 controller, int axis, float value);
}
