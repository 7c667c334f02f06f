/*
 * Loads the ChaserDrone settings through Drone's per-kind cache.
 */
package com.taltavik.newgameproject.player.drone;

public class ChaserDrone extends Drone {

    public static void preload() {
        preload("ChaserDrone");
    }
}
