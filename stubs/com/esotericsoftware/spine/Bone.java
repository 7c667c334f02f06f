// Stand-in for com.esotericsoftware.spine.Bone, the third alias of the Spine bone
// (c.d.a.e_2 <- c.d.a.Bone <- this). Skeletons build their bones as this type.
package com.esotericsoftware.spine;

import c.d.a.e_2;
import c.d.a.f;
import c.d.a.n;

public class Bone extends c.d.a.Bone {
    public Bone(f data, n skeleton, e_2 parent) {
        super(data, skeleton, parent);
    }
}
