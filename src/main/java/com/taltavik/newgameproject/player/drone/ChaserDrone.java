package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.ConfigrationAttributes;

/**
 * A drone gadget of the player. Gameplay loading preloads its settings so that launching one
 * during a level reads no file.
 */
public class ChaserDrone {

    public static final String CONFIG_PATH = "Configs/GameObjects/Drones/ChaserDrone.csv";
    public static ConfigrationAttributes config;

    /**
     * Reads the drone's settings once per level.
     */
    public static void preload() {
        if (config == null) {
            config = new ConfigrationAttributes(CONFIG_PATH);
        }
    }

    /**
     * Called by StaticInitializer when a level starts: the config is read again next time.
     */
    public static void resetStatics() {
        config = null;
    }
}
