/*
 * Keeps the power values as static fields shared by the whole game. load reads the three lasting
 * values and falls back to 0 when a stored value is missing or is not a number. initialize writes
 * the lasting values back and zeroes the level-only ones. resetStatics zeroes everything in memory
 * without touching Storage.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * The player's power values. Stock, reserve and level last from level to level and are kept in
 * Storage; bonus and extra are earned inside one level and start at 0 in each.
 */
public class GameData {
    public static int powerStock;
    public static int powerReserve;
    public static int powerLevel;
    public static int powerBonus;
    public static int powerExtra;

    private static final String KEY = "gameData_";

    /** Reads the lasting values from Storage (0 on first run). */
    public static void load() {
        powerStock = read("powerStock", 0);
        powerReserve = read("powerReserve", 0);
        powerLevel = read("powerLevel", 0);
        powerBonus = 0;
        powerExtra = 0;
    }

    /**
     * Starts a level: the lasting values are stored as they are on entry and the level-only
     * values are cleared.
     */
    public static void initialize() {
        Storage.save(KEY + "powerStock", "" + powerStock);
        Storage.save(KEY + "powerReserve", "" + powerReserve);
        Storage.save(KEY + "powerLevel", "" + powerLevel);
        powerBonus = 0;
        powerExtra = 0;
    }

    private static int read(String name, int fallback) {
        try {
            // The fallback is passed in as text too, so a missing key parses to the fallback; only
            // a stored value that is not a number reaches the catch.
            return Integer.parseInt(Storage.get(KEY + name, "" + fallback));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void resetStatics() {
        powerStock = 0;
        powerReserve = 0;
        powerLevel = 0;
        powerBonus = 0;
        powerExtra = 0;
    }
}
