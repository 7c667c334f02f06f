/*
 * Holds the ids of the pistol and melee items InformationCenter lists, filled by initialize;
 * before initialize runs, and after resetStatics, the list is empty.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;

/**
 * Loot of a common crate: the known pistols and melee weapons.
 */
public class CommonLootCrateBuilder {
    private static final int[] TYPES = {InformationCenter.TYPE_PISTOL, InformationCenter.TYPE_MELEE};
    private static ArrayList<String> loot = new ArrayList<>();

    /** Collects the crate's possible loot from the items InformationCenter knows. */
    public static void initialize() {
        // Replaces the list rather than adding to it, so repeated calls do not duplicate entries.
        loot = InformationCenter.getItemIds(TYPES);
    }

    public static void resetStatics() {
        loot = new ArrayList<>();
    }
}
