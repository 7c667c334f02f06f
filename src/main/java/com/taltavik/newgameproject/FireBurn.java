/*
 * Tracks one enemy's burning state and the fire effects attached to its bones. ignite does nothing
 * while the enemy is already burning, so flames never stack. extinguish releases every stored
 * effect and clears its slot, so a later ignite starts fresh. deallocate extinguishes first and
 * then drops the enemy and bone references.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;

/**
 * Flames on a burning enemy. Igniting starts looping fire effects on some of the enemy's bones,
 * more for a higher level; extinguishing stops them.
 */
public class FireBurn {

    public static final int FIRE_ID = PlatformService.getId("fire");
    public static final int MAX_FLAMES = 3;

    public Enemy enemy;
    public Array bones;
    public boolean isBurning;
    public VFX[] flames = new VFX[MAX_FLAMES];

    public FireBurn(Enemy enemy, Array bones) {
        this.enemy = enemy;
        this.bones = bones;
    }

    /**
     * Starts burning with level flames (at most MAX_FLAMES), each on a random bone.
     */
    public void ignite(int level) {
        // With no bones there is nothing to attach a flame to, so the enemy stays unburnt and
        // isBurning stays false.
        if (isBurning || bones == null || bones.size == 0) return;
        isBurning = true;
        // The level is clamped to 1..MAX_FLAMES: level 0 or a negative level still gives one
        // flame, and level 5 gives 3.
        int count = Math.max(1, Math.min(level, MAX_FLAMES));
        for (int i = 0; i < count; i++) {
            // Each flame picks its bone on its own, so nothing stops two flames from landing on
            // the same bone.
            Bone bone = (Bone) bones.get(PlatformService.getRandom(bones.size));
            flames[i] = VFX.createVFX(FIRE_ID, bone, true, -1, false, enemy);
        }
    }

    public void extinguish() {
        isBurning = false;
        for (int i = 0; i < flames.length; i++) {
            if (flames[i] != null) {
                flames[i].deallocate();
                flames[i] = null;
            }
        }
    }

    public void deallocate() {
        extinguish();
        enemy = null;
        bones = null;
    }

    /**
     * Called by StaticInitializer when a level starts. FireBurn keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
