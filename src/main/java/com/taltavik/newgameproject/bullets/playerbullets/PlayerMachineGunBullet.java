package com.taltavik.newgameproject.bullets.playerbullets;

/**
 * Player bullet kind of the shooter mode. Tower-defence units fire CustomBullet, so only its static reset is used.
 */
public class PlayerMachineGunBullet {

    /**
     * Called by StaticInitializer when a level starts. This class keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
