/*
 * One static table, shared game-wide, maps a spawner name to its key/value settings; deallocate
 * empties it when the level ends.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Spawner settings that power-ups put in place of a spawner's own, by spawner name. Leaving the
 * level drops them all.
 */
public class BulletSpawnerPowerUpVariants {

    public static DictionaryKeyValue<String, DictionaryKeyValue<String, String>> variants = new DictionaryKeyValue<String, DictionaryKeyValue<String, String>>();

    public static void deallocate() {
        variants.clear();
    }
}
