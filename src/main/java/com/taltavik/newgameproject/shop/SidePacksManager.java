/*
 * Stores cleared areas as Storage flags. A key that was never saved reads as "false", so an area
 * counts as cleared only after onAreaCleared.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

/**
 * Progress through the side packs: an area once cleared stays cleared ("areaCleared_<id>").
 */
public class SidePacksManager {
    public static void onAreaCleared(int areaId) {
        Storage.save("areaCleared_" + areaId, "true");
    }

    public static boolean isAreaCleared(int areaId) {
        return Storage.get("areaCleared_" + areaId, "false").equals("true");
    }
}
