/*
 * Builds a fixed stack of 20 BitmapTrail objects under the static pool field. Calling createPool
 * again replaces the whole deque with fresh trails.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.bullets.BitmapTrail;

import java.util.ArrayDeque;

/**
 * Trails for effects and objects that are not bullets, kept in their own pool so bullets can
 * never use them all up. ScreenLoading makes the pool once per level.
 */
public class Trail extends BitmapTrail {

    public static final int POOL_SIZE = 20;
    public static ArrayDeque<Trail> pool;

    public static void createPool() {
        pool = new ArrayDeque<Trail>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.push(new Trail());
        }
    }
}
