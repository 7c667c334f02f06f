/*
 * Holds the gadget id strings. At start-up it gives every gadget in GADGETS a price multiplier of
 * 1 through InformationCenter.
 */
package com.taltavik.newgameproject.shop;

/**
 * Ids of the store's items and their default prices.
 */
public class StoreConstants {
    public static class Gadgets {
        public static final String FINITE_SHIELD = "finiteShield";
        public static final String TIMED_SHIELD = "timedShield";
        public static final String AIRSTRIKE = "airstrike";
        public static final String ADRENALINE = "adrenaline";
        public static final String MACHINE_GUN_DRONE = "machineGunDrone";
        public static final String CHASER_DRONE = "chaserDrone";
        public static final String HEAVY_DRONE = "heavyDrone";
    }

    /**
     * Only ids in this array get a multiplier in initialize, so a new Gadgets constant must also
     * be added here.
     */
    private static final String[] GADGETS = {Gadgets.FINITE_SHIELD, Gadgets.TIMED_SHIELD, Gadgets.AIRSTRIKE,
            Gadgets.ADRENALINE, Gadgets.MACHINE_GUN_DRONE, Gadgets.CHASER_DRONE, Gadgets.HEAVY_DRONE};

    /** Every gadget starts at its plain price (multiplier 1) until an armory sets another. */
    public static void initialize() {
        for (String gadget : GADGETS) {
            // This sets each gadget to 1 whatever it held before, so it has to run before any
            // armory applies its own multiplier.
            InformationCenter.setPriceMultiplier(gadget, 1f);
        }
    }

    /** The constants never change, so there is nothing to clear. */
    public static void resetStatics() {
    }
}
