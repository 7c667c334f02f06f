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
        loot = new ArrayList<>();
        ArrayList<String> ids = InformationCenter.getItemIds();
        for (int i = 0; i < ids.size(); i++) {
            int type = InformationCenter.getGunType(ids.get(i));
            for (int t : TYPES) {
                if (type == t) {
                    loot.add(ids.get(i));
                }
            }
        }
    }

    public static void resetStatics() {
        loot = new ArrayList<>();
    }
}
