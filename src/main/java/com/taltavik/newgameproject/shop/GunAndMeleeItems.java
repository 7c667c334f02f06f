/*
 * Maps item ids to the Gun objects added through add(). getGun() looks them up, and reset()
 * releases every gun and starts an empty map.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * One Gun object per known item, built by ItemBuilder and shared by the slots.
 */
public class GunAndMeleeItems {
    private static DictionaryKeyValue<String, Gun> guns = new DictionaryKeyValue<>();

    /**
     * A gun whose id is already present takes that id's place.
     */
    static void add(Gun gun) {
        guns.put(gun.id, gun);
    }

    /** The gun with this item id, or null for an item that is not built. */
    public static Gun getGun(String itemId) {
        // A null id returns null without a lookup.
        return itemId == null ? null : guns.get(itemId);
    }

    /** Releases every gun; ItemBuilder.buildItems makes them again. */
    public static void reset() {
        Iterator<String> ids = guns.keys();
        while (ids.hasNext()) {
            // Every gun is released before the map is replaced, so a caller still holding one sees
            // a null id.
            guns.get(ids.next()).release();
        }
        guns = new DictionaryKeyValue<>();
    }
}
