/*
 * Loads the HeavyDrone settings through Drone's per-kind cache.
 */
package com.taltavik.newgameproject.player.drone;

public class HeavyDrone extends Drone {

    public static void preload() {
        preload("HeavyDrone");
    }
}
