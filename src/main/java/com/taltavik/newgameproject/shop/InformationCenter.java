/*
 * Keeps item knowledge in statics that stay null until initialize(). loadInformation() calls
 * initialize() if needed and fills gunTypes from every armory in the JSON file. getItemIds and
 * getGunType then answer from that map. Price multipliers and registered items are kept apart:
 * reset() clears only those two. resetStatics() nulls all three maps, so getGunType returns 0 and
 * getItemIds an empty list until the information is loaded again. Ammo is not held in memory; it
 * is read and written in Storage per item.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

/**
 * What the game knows about its items: the kind of each gun, its display name and its ammo, the
 * items in use (registered) and the price multipliers of the current armory.
 */
public class InformationCenter {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_MELEE = 3;
    public static final int TYPE_PISTOL = 7;
    /** Ammo of an item that was never used. */
    public static final float FULL_AMMO = 100f;

    /**
     * Null before initialize(), and again after resetStatics().
     */
    private static DictionaryKeyValue<String, Integer> gunTypes;
    private static DictionaryKeyValue<String, Float> priceMultipliers;
    private static ArrayList<String> registeredItems;

    public static void initialize() {
        gunTypes = new DictionaryKeyValue<>();
        priceMultipliers = new DictionaryKeyValue<>();
        registeredItems = new ArrayList<>();
    }

    /**
     * Learns every item of the armories in jsonFiles/armoriesInDifferentModes.json: the items
     * listed under "primaryGun" are primary guns, under "pistolGun" pistols, under "melee" melee.
     * A missing or broken file leaves the items unknown.
     */
    public static void loadInformation() {
        // Lazy set-up lets this run even when initialize() was never called.
        if (gunTypes == null) {
            initialize();
        }
        JsonValue modes;
        try {
            // Any failure to open or parse the file is caught. It is reported on the console, and
            // the known types stay as they were.
            modes = new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));
        } catch (Exception e) {
            System.out.println("InformationCenter: no armory data (" + e.getMessage() + ")");
            return;
        }
        // Each top-level entry is one mode's armory; a mode lacking one of the three lists skips
        // it.
        for (int i = 0; i < modes.size; i++) {
            JsonValue mode = modes.get(i);
            learn(mode.get("primaryGun"), TYPE_PRIMARY);
            learn(mode.get("pistolGun"), TYPE_PISTOL);
            learn(mode.get("melee"), TYPE_MELEE);
        }
    }

    private static void learn(JsonValue list, int type) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size; i++) {
            // The item id is the name of each child entry, so only named (object) entries are
            // learned.
            String id = list.get(i).name;
            if (id != null) {
                // An id listed in several modes keeps the type of the last list that names it.
                gunTypes.put(id, type);
            }
        }
    }

    /** The known items whose gun type is one of the given types. */
    public static ArrayList<String> getItemIds(int... types) {
        ArrayList<String> ids = new ArrayList<>();
        if (gunTypes != null) {
            Iterator<String> keys = gunTypes.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                // Each id is checked against every requested type and added when its type matches.
                for (int type : types) {
                    if (getGunType(id) == type) ids.add(id);
                }
            }
        }
        return ids;
    }

    /** 1 primary, 7 pistol, 3 melee; 0 for an unknown item. */
    public static int getGunType(String itemId) {
        // A null id, or data never loaded, gives 0 like an unknown item.
        if (gunTypes == null || itemId == null) {
            return 0;
        }
        Integer type = gunTypes.get(itemId);
        return type == null ? 0 : type;
    }

    /** The id in words, e.g. "machineGun5" becomes "Machine Gun 5". */
    public static String getDisplayName(String itemId) {
        // The id must not be null. An empty id gives an empty name.
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < itemId.length(); i++) {
            char c = itemId.charAt(i);
            if (i == 0) {
                c = Character.toUpperCase(c);
            } else if (Character.isUpperCase(c)
                    || (Character.isDigit(c) && !Character.isDigit(itemId.charAt(i - 1)))) {
                name.append(' ');
            }
            name.append(c);
        }
        return name.toString();
    }

    /** Ammo left in the item, stored per item ("ammo_<id>"). */
    public static float getAmmo(String itemId) {
        try {
            // A missing key stores nothing yet and reads as FULL_AMMO; unparsable text also gives
            // FULL_AMMO.
            return Float.parseFloat(Storage.get("ammo_" + itemId, "" + FULL_AMMO));
        } catch (NumberFormatException e) {
            return FULL_AMMO;
        }
    }

    public static void setAmmo(String itemId, float ammo) {
        Storage.save("ammo_" + itemId, "" + ammo);
    }

    public static void setPriceMultiplier(String itemId, float multiplier) {
        // Lazy set-up here calls initialize(), which also replaces gunTypes with a new empty map.
        if (priceMultipliers == null) {
            initialize();
        }
        priceMultipliers.put(itemId, multiplier);
    }

    /** Marks the item as in use (equipped); an item is registered once. */
    public static void registerItem(String itemId) {
        if (registeredItems == null) {
            initialize();
        }
        // Null ids are ignored, and an id already registered is not added twice.
        if (itemId != null && !registeredItems.contains(itemId)) {
            registeredItems.add(itemId);
        }
    }

    public static void unregisterItem(String itemId) {
        if (registeredItems != null && itemId != null) {
            registeredItems.remove(itemId);
        }
    }

    /** Leaving a level: nothing stays in use and the armory's prices are dropped. */
    public static void reset() {
        // The learned gun types stay, so the items remain known after a reset.
        if (registeredItems != null) {
            registeredItems.clear();
        }
        if (priceMultipliers != null) {
            priceMultipliers.clear();
        }
    }

    public static void resetStatics() {
        gunTypes = null;
        priceMultipliers = null;
        registeredItems = null;
    }
}
