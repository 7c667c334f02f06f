/*
 * load parses the stored string once into a static map from id to count, and applyTo gives each
 * player a copy of it. After deallocate, players get empty supplies.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

/**
 * Supplies a player takes into a level, kept in Storage as "playerSupplies" = "id:count|id:count".
 */
public class PlayerSupplies {
    private static DictionaryKeyValue<String, Integer> supplies;

    public static void load() {
        supplies = new DictionaryKeyValue<>();
        String stored = Storage.get("playerSupplies", "");
        // "ammo:3|medkit:1" stores ammo 3 and medkit 1. An empty stored string yields one empty
        // entry, which the length test skips, as it skips entries with no colon or several.
        for (String entry : stored.split("\\|")) {
            String[] parts = entry.split(":");
            if (parts.length == 2) {
                try {
                    supplies.put(parts[0], Integer.parseInt(parts[1].trim()));
                } catch (NumberFormatException e) {
                    // a broken entry is skipped
                }
            }
        }
    }

    /** Gives the player a copy of the loaded supplies. */
    public static void applyTo(Player player) {
        // A new map is built on each call, so changes to one player's supplies never reach the
        // loaded map.
        player.supplies = new DictionaryKeyValue<>();
        if (supplies == null) {
            return;
        }
        Iterator<String> ids = supplies.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            player.supplies.put(id, supplies.get(id));
        }
    }

    public static void deallocate() {
        supplies = null;
    }
}
