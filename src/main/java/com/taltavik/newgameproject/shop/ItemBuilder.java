/*
 * Creates one Gun for each primary, pistol or melee item id that InformationCenter returns, and
 * adds it to GunAndMeleeItems. initialize empties that registry first, so a new run builds every
 * gun again.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.ArrayList;

/**
 * Builds the item objects once InformationCenter knows the items.
 */
public class ItemBuilder {
    /** Before the managers load: items of an earlier run are dropped. */
    public static void initialize() {
        GunAndMeleeItems.reset();
    }

    /** Makes a Gun for every item InformationCenter knows that has none yet. */
    public static void buildItems() {
        ArrayList<String> ids = InformationCenter.getItemIds(InformationCenter.TYPE_PRIMARY, InformationCenter.TYPE_PISTOL, InformationCenter.TYPE_MELEE);
        for (int i = 0; i < ids.size(); i++) {
            // Ids that already have a gun are skipped, so a repeated call adds only guns for new
            // ids.
            if (GunAndMeleeItems.getGun(ids.get(i)) == null) {
                GunAndMeleeItems.add(new Gun(ids.get(i)));
            }
        }
    }

    /** The built items live in GunAndMeleeItems; ItemBuilder itself keeps nothing. */
    public static void resetStatics() {
    }
}
