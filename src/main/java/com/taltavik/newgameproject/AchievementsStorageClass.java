/*
 * Keeps the melee kill count in memory; load reads it from Storage, and each kill saves it back
 * and reports one step to Game.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Progress towards achievements, kept in Storage and reported to the games service.
 */
public class AchievementsStorageClass {
    public static final String MELEE_KILLS = "meleeKills";

    private static int meleeKills;

    public static void load() {
        try {
            // Stored text that is not a number counts as zero.
            meleeKills = Integer.parseInt(Storage.get("achievement_" + MELEE_KILLS, "0"));
        } catch (NumberFormatException e) {
            meleeKills = 0;
        }
    }

    /** An enemy was killed by the player in close combat. */
    public static void recordMeleeKill() {
        meleeKills++;
        Storage.save("achievement_" + MELEE_KILLS, "" + meleeKills);
        Game.incrementAchievement(MELEE_KILLS, 1);
    }
}
