/*
 * clearAll flags every beam in CustomBulletManager's shared list for removal and then empties that
 * list. resetStatics has nothing to do.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;

/**
 * The player's laser shots: the beams of the player's laser spawners, which CustomBulletManager
 * keeps. Leaving or restarting a level takes them all out of the map.
 */
public class Laser {

    /**
     * Removes every player laser beam. Each beam leaves the beam list as it is removed, so the list
     * is walked from its end.
     */
    public static void clearAll() {
        ArrayList<LaserBeam> beams = CustomBulletManager.getInstance().laserBeams;
        for (int i = beams.size() - 1; i >= 0; i--) {
            LaserBeam beam = beams.get(i);
            // Null slots are passed over rather than flagged.
            if (beam != null) {
                beam.setRemove(true);
            }
        }
        // Clearing afterwards leaves the list empty even when setRemove does not take a beam out
        // of it, and it also drops any null entries.
        beams.clear();
    }

    /**
     * Called by StaticInitializer when a level starts. Laser keeps no static state, so there is
     * nothing to clear.
     */
    public static void resetStatics() {
    }
}
