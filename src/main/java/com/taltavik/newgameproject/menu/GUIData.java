/*
 * Caches gun icon bitmaps by item id: the first request loads the bitmap and stores it, and later
 * requests return the same object. resetStatics swaps in an empty cache, so the next request loads
 * again.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Menu art looked up by item: gun icons from Images/GUI/GunIcons/<item id>, loaded once each.
 */
public class GUIData {
    private static DictionaryKeyValue<String, Bitmap> gunIcons = new DictionaryKeyValue<>();

    public static Bitmap getGunIcon(String itemId) {
        Bitmap icon = gunIcons.get(itemId);
        if (icon == null) {
            icon = new Bitmap("Images/GUI/GunIcons/" + itemId);
            gunIcons.put(itemId, icon);
        }
        return icon;
    }

    public static void resetStatics() {
        gunIcons = new DictionaryKeyValue<>();
    }
}
