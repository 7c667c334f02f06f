/*
 * Loads the MachineGunDroneUnlimited settings through Drone's per-kind cache.
 */
package com.taltavik.newgameproject.player.drone;

public class MachineGunDroneUnlimited extends Drone {

    public static void preload() {
        preload("MachineGunDroneUnlimited");
    }
}
