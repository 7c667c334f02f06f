/*
 * Bundles one game mode's rules as plain public fields. The constructor sets only the id, so lives
 * and the three ammo caps stay 0, and both flags stay false, until a caller assigns them.
 */
package com.taltavik;

/**
 * The rules a level is played under. Levels name their mode by id (1001 the main mode; 1005,
 * 1008 and 1009 special modes, ...); LevelInfo holds the current one.
 */
public class GameMode {

    public int id;
    /** Levels of a side pack (side missions), which end on their own screens. */
    public boolean sidePackMode;
    /** The armory comes from the area's info rather than from the player's equipment. */
    public boolean usesAreaInfo;
    public int lives;
    public int maxPistolAmmo;
    public int maxPrimaryAmmo;
    public int maxMeleeAmmo;

    public GameMode(int id) {
        this.id = id;
    }
}
