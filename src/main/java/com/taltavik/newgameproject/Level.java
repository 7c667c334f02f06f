/*
 * Holds a level's fixed data from the level list and two saved progress values. The constructor
 * reads timesPlayed and cleared from Storage under keys built from the id, so two Level objects
 * with the same id share the same saved progress. setCleared and countPlay save at once.
 * isUnlocked compares the id with LevelInfo's saved unlocked level, so unlocking a level never
 * changes this object.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * One level of the level list (levels/levels.csv). Its progress (cleared, times played) is saved
 * through Storage; whether it is unlocked follows LevelInfo's unlocked level.
 */
public class Level {

    /** The level whose loading screen shows the help prompts. */
    public static int HELP_PROMPTS_LEVEL = 1;

    private final int id;
    private final String name;
    private final int index;
    private final String areaId;
    private final String levelNumber;
    private final int worldIndex;
    /** The GameMode id the level is played in. */
    public final int modeId;
    public final boolean isBoss;
    public final boolean isAreaMode;
    /** The map file, relative to gameData/. */
    public final String mapFile;
    public final int maxPistolAmmo, maxPrimaryAmmo, maxMeleeAmmo;

    /** How often the level was started (saved). */
    public int timesPlayed;
    private boolean cleared;

    public Level(int id, String name, int index, String areaId, String levelNumber, int worldIndex, int modeId,
                 boolean isBoss, boolean isAreaMode, String mapFile, int maxPistolAmmo, int maxPrimaryAmmo, int maxMeleeAmmo) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.areaId = areaId;
        this.levelNumber = levelNumber;
        this.worldIndex = worldIndex;
        this.modeId = modeId;
        this.isBoss = isBoss;
        this.isAreaMode = isAreaMode;
        this.mapFile = mapFile;
        this.maxPistolAmmo = maxPistolAmmo;
        this.maxPrimaryAmmo = maxPrimaryAmmo;
        this.maxMeleeAmmo = maxMeleeAmmo;
        // Missing keys parse from their defaults, so a level that was never started has 0 plays
        // and is not cleared.
        this.timesPlayed = Integer.parseInt(Storage.get(key("timesPlayed"), "0"));
        this.cleared = Boolean.parseBoolean(Storage.get(key("cleared"), "false"));
    }

    private String key(String what) {
        // Level 3 gives the keys level_3_cleared and level_3_timesPlayed.
        return "level_" + id + "_" + what;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Position in the level list (0 is the tutorial). */
    public int getIndex() {
        return index;
    }

    /** The area the level belongs to, "1" for the first. */
    public String getAreaId() {
        return areaId;
    }

    /** The level's number within its area, as text. */
    public String getLevelNumber() {
        return levelNumber;
    }

    /** The world whose cards the level's boss unlocks. */
    public int getWorldIndex() {
        return worldIndex;
    }

    public boolean isUnlocked() {
        // Ids up to and including the unlocked one count: with unlocked level 2, levels 0, 1 and 2
        // are open.
        return id <= LevelInfo.getUnlockedLevel();
    }

    /** Marks the level cleared (or not) and saves it. */
    public void setCleared(boolean cleared) {
        this.cleared = cleared;
        Storage.save(key("cleared"), Boolean.toString(cleared));
    }

    /** Counts one more start and saves it. */
    void countPlay() {
        // Only callers in this package can count a start; LevelInfo.setCurrentLevel does so each
        // time a level starts.
        timesPlayed++;
        Storage.save(key("timesPlayed"), Integer.toString(timesPlayed));
    }

    @Override
    public String toString() {
        return "Level " + id + " (" + name + ")";
    }
}
