/*
 * Caches one ConfigrationAttributes per drone kind, keyed by the kind name. Each subclass's
 * preload() passes its own name. resetStatics() empties the cache, so the next preload reads the
 * file again.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A drone gadget of the player. Gameplay loading preloads each kind's settings, read from
 * Configs/GameObjects/Drones/<kind>.csv, so that launching one during a level reads no file.
 */
public class Drone {

    private static final DictionaryKeyValue<String, ConfigrationAttributes> configs = new DictionaryKeyValue<String, ConfigrationAttributes>();

    /**
     * Reads the settings of the drone kind once per level.
     */
    protected static void preload(String kind) {
        // A kind already in the cache is not read a second time.
        if (configs.get(kind) == null) {
            configs.put(kind, new ConfigrationAttributes("Configs/GameObjects/Drones/" + kind + ".csv"));
        }
    }

    /**
     * Called by StaticInitializer when a level starts: the settings are read again next time.
     */
    public static void resetStatics() {
        configs.clear();
    }
}
