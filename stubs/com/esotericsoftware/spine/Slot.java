// Stand-in for com.esotericsoftware.spine.Slot, the second alias of the Spine slot (c.d.a.u).
// Skeletons build their slots as this type.
package com.esotericsoftware.spine;

import c.d.a.e_2;
import c.d.a.u;
import c.d.a.v;

public class Slot extends u {
    public Slot(v data, e_2 bone) {
        super(data, bone);
    }
}
