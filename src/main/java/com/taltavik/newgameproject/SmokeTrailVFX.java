/*
 * Starts one smoke puff with VFX.createVFX at the bone's current world position, with bone
 * following turned off. The result is null when the VFX pool has no effect to give.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;

/**
 * Puffs of smoke left behind a moving bone, such as a burning aircraft's engine. Each puff is a
 * VFX that starts at the bone and stays where it started while the bone moves on.
 */
public class SmokeTrailVFX {

    public static VFX spawn(int id, Bone bone, boolean flip, int loops, GameObject owner) {
        return VFX.createVFX(id, bone, false, loops, flip, owner);
    }
}
