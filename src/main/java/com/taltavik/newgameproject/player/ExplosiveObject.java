/*
 * Both static hooks are empty, so calling them at any time has no effect.
 */
package com.taltavik.newgameproject.player;

/**
 * Explosive object a player can throw. The tower-defence game creates none, so it holds no
 * shared assets: both static clean-ups have nothing to release.
 */
public class ExplosiveObject {
    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
