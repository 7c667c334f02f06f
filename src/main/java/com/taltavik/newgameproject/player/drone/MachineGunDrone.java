/*
 * Loads the MachineGunDrone settings through Drone's per-kind cache.
 */
package com.taltavik.newgameproject.player.drone;

public class MachineGunDrone extends Drone {

    public static void preload() {
        preload("MachineGunDrone");
    }
}
