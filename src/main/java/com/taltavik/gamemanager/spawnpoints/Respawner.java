/*
 * Holds one static respawn point name for the whole run; reset clears it, so a new level starts
 * with none.
 */
package com.taltavik.gamemanager.spawnpoints;

/**
 * Remembers the respawn point a level last reached, so a fallen player comes back there. The
 * level flow only clears it when a level is loaded or left.
 */
public class Respawner {

    /** Name of the last respawn point reached; null at the start of a level. */
    private static String lastRespawnPoint;

    public static void reset() {
        lastRespawnPoint = null;
    }
}
