/*
 * Keeps the player's rank and experience in two statics, read from Storage by load().
 * resetStatics() restores rank 1 and 0 experience without touching Storage.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's rank and the experience gathered towards the next one, kept in Storage.
 */
public class PlayerRankInfo {
    private static int rank;
    private static int experience;

    public static void load() {
        rank = read("rank", 1);
        experience = read("rankExperience", 0);
    }

    /**
     * A missing key or text that is not an integer both give the fallback.
     */
    private static int read(String key, int fallback) {
        try {
            return Integer.parseInt(Storage.get(key, "" + fallback));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void resetStatics() {
        rank = 1;
        experience = 0;
    }
}
