/*
 * Keeps a shared, capped list of ground marks: spawn appends a new mark and, once the list already
 * holds MAX_SPLATTERS, first drops the entry at index 0, which is the oldest because marks are
 * only ever appended here.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.platform.ArrayList;

/**
 * Marks that stay on the ground where a human enemy died. Only the newest marks are kept.
 */
public class BloodSplatter {

    /** At most this many marks stay; the oldest goes first. */
    public static final int MAX_SPLATTERS = 30;

    public static final ArrayList<BloodSplatter> splatters = new ArrayList<BloodSplatter>();

    public final float x;
    public final float y;
    /** Draw depth: just below the body that left it. */
    public final float depth;

    private BloodSplatter(float x, float y, float depth) {
        this.x = x;
        this.y = y;
        this.depth = depth;
    }

    /**
     * Leaves a mark at x, y at the given depth.
     */
    public static void spawn(float x, float y, float depth) {
        // At 30 marks the next spawn removes one and then adds one, so the size stays at 30.
        if (splatters.size() >= MAX_SPLATTERS) {
            splatters.remove(0);
        }
        splatters.add(new BloodSplatter(x, y, depth));
    }
}
