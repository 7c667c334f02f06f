/*
 * A gun holding nothing but its item id, which release() sets to null.
 */
package com.taltavik.newgameproject.player.guns;

/**
 * A gun of the armory, known by its item id. GunSlotAndEquip keeps guns in its slots and reads
 * their id for names, icons and saved slot strings.
 */
public class Gun {

    public String id;

    public Gun(String id) {
        this.id = id;
    }

    /**
     * Drops the item id. ScreenPause releases the gun it kept when its references are released.
     */
    public void release() {
        // After this the gun has no id, so code that reads id gets null.
        id = null;
    }

    /**
     * Called by StaticInitializer when a level starts. Gun keeps no static state, so there is
     * nothing to clear.
     */
    public static void resetStatics() {
    }
}
