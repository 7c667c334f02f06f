/*
 * A static registry of lists that disposeAll empties in registration order; the lists stay
 * registered, so every later disposeAll empties them again.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

/**
 * Lists whose contents are dropped when a view is left (for example the bitmaps registered
 * through Entity.registerBitmap). Switched off with enabled = false, the lists are kept.
 */
public class ListsToDisposeLists {

    public static boolean enabled = true;

    private static final ArrayList<ArrayList<?>> lists = new ArrayList<>();

    /** Registers a list to be emptied by disposeAll. */
    public static void register(ArrayList<?> list) {
        // Null is ignored and a list already registered is not added twice.
        if (list != null && !lists.contains(list)) {
            lists.add(list);
        }
    }

    /** Empties every registered list, unless disabled. */
    public static void disposeAll() {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).clear();
        }
    }
}
