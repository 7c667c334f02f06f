/*
 * Loads the ChaserDroneUnlimited settings through Drone's per-kind cache.
 */
package com.taltavik.newgameproject.player.drone;

public class ChaserDroneUnlimited extends Drone {

    public static void preload() {
        preload("ChaserDroneUnlimited");
    }
}
