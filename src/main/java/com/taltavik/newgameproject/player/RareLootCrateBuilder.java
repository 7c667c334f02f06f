/*
 * Holds the item ids a rare crate can give: every item InformationCenter has learned as a primary
 * gun.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;

/**
 * Loot of a rare crate: the known primary guns.
 */
public class RareLootCrateBuilder {
    private static final int[] TYPES = {InformationCenter.TYPE_PRIMARY};
    private static ArrayList<String> loot = new ArrayList<>();

    /** Collects the crate's possible loot from the items InformationCenter knows. */
    public static void initialize() {
        // If InformationCenter has not loaded its information yet, this yields an empty list.
        loot = InformationCenter.getItemIds(TYPES);
    }

    public static void resetStatics() {
        loot = new ArrayList<>();
    }
}
