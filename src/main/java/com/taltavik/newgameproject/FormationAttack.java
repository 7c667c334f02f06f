/*
 * Keeps one static pool reference. clearPool empties the pool if there is one and then drops the
 * reference, so a new pool must be created before the next use; resetStatics does the same.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;

/**
 * Attack in formation of the shooter mode. Its members are pooled per level; the tower-defence
 * levels build none, so only the pool is cleared and reset.
 */
public class FormationAttack {

    public static ObjectPool pool;

    /**
     * Leaving the level: the pooled attacks are dropped.
     */
    public static void clearPool() {
        if (pool != null) {
            pool.clear();
        }
        pool = null;
    }

    public static void resetStatics() {
        clearPool();
    }
}
