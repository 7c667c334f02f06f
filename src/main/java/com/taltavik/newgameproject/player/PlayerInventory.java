/*
 * Keeps the melee weapon in a static field between levels: load reads it from Storage, applyTo
 * hands it to a player, store saves the player's choice, and refresh or equipMelee change only the
 * player.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.platform.Storage;

/**
 * What a player carries from level to level: the melee weapon, kept in Storage
 * ("inventory_melee").
 */
public class PlayerInventory {
    public static final String DEFAULT_MELEE = "knife";

    /**
     * The default until load runs; resetStatics puts it back without reading Storage.
     */
    private static String meleeName = DEFAULT_MELEE;

    public static void load() {
        meleeName = Storage.get("inventory_melee", DEFAULT_MELEE);
    }

    /** Gives the player the stored inventory. */
    public static void applyTo(Player player) {
        player.meleeName = meleeName;
    }

    /** Keeps the player's inventory for the next level. */
    public static void store(Player player) {
        // A player with no melee weapon leaves the stored one unchanged.
        if (player.meleeName != null) {
            meleeName = player.meleeName;
            Storage.save("inventory_melee", meleeName);
        }
    }

    /** After the armory changed: the player takes the melee weapon of the slots. */
    public static void refresh(Player player) {
        // Needs a non-empty meleeGuns list; otherwise the player's weapon is kept.
        if (player != null && GunSlotAndEquip.meleeGuns != null && GunSlotAndEquip.meleeGuns.size() > 0) {
            player.meleeName = GunSlotAndEquip.getMeleeGun();
        }
    }

    public static void equipMelee(String itemId, Player player) {
        if (player != null) {
            player.meleeName = itemId;
        }
    }

    /** The player's melee weapon; the stored one when there is no player. */
    public static String getMeleeName(Player player) {
        return player != null && player.meleeName != null ? player.meleeName : meleeName;
    }

    /** Leaving gameplay: back to the stored inventory. */
    public static void reset() {
        // Reloads from Storage, so a weapon set by equipMelee but never stored is lost.
        load();
    }

    public static void resetStatics() {
        meleeName = DEFAULT_MELEE;
    }
}
