package com.taltavik.newgameproject.bullets.enemybullets;

/**
 * Enemy bullet kind of the shooter mode. The tower-defence mode fires only CustomBullet, so only its static reset is used.
 */
public class BazookaBullet {

    /**
     * Called by StaticInitializer when a level starts. This class keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
