/*
 * Holds a level's restart data in final fields set once by the constructor.
 */
package com.taltavik.newgameproject;

/**
 * Where a level restarts from: the music node to play and the switches to turn on again.
 */
public class CheckpointInfo {
    private final String musicName;
    private final String[] switchNames;

    public CheckpointInfo(String musicName, String[] switchNames) {
        this.musicName = musicName;
        this.switchNames = switchNames;
    }

    /** Name of the MusicNode entity to play, or null for none. */
    public String getMusicName() {
        return musicName;
    }

    /** Names of the Switch_v2 entities to activate; never null. */
    public String[] getSwitchNames() {
        // A null array is replaced by a new empty one on every call, so callers can loop without a
        // null check; a non-null array is handed out as is.
        return switchNames == null ? new String[0] : switchNames;
    }
}
