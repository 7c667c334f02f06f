/*
 * Loads the stored level of each name in SKILLS into a map kept in memory.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Levels of the player's skills, kept in Storage as "skill_<name>".
 */
public class SkillsTracker {
    public static final String[] SKILLS = {"health", "damage", "speed"};

    private static DictionaryKeyValue<String, Integer> levels = new DictionaryKeyValue<>();

    /** Reads every skill's level (0 when never upgraded). */
    public static void initialize() {
        // A new map on each call drops any levels from an earlier run.
        levels = new DictionaryKeyValue<>();
        for (String skill : SKILLS) {
            int level;
            try {
                // A stored value that cannot be parsed falls back to level 0, so initialize never
                // fails.
                level = Integer.parseInt(Storage.get("skill_" + skill, "0"));
            } catch (NumberFormatException e) {
                level = 0;
            }
            levels.put(skill, level);
        }
    }
}
