/*
 * Keeps bought product ids in a static set; isAdsRemoved checks it for REMOVE_ADS, and initialize
 * only marks the manager ready and prints the count.
 */
package com.taltavik.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * The game's in-app purchases. There is no store on this build: nothing is bought unless a
 * purchase is recorded, and only recordPurchase (a test's own call) records one.
 */
public class IAPManager {

    /** The product that removes ads. */
    public static final String REMOVE_ADS = "remove_ads";

    /**
     * This is java.util.HashSet, because the single-type import takes precedence over this
     * package's HashSet class.
     */
    private static final Set<String> purchases = new HashSet<String>();

    public static boolean initialized;

    /** Connects to the store; there is none here, so recorded purchases are all there is. */
    public static void initialize() {
        initialized = true;
        System.out.println("[billing] no store on this platform; purchases recorded: " + purchases.size());
    }

    /** Records that productId was bought. */
    public static synchronized void recordPurchase(String productId) {
        // Synchronized with isAdsRemoved, so a recorded purchase is seen by later checks on other
        // threads.
        purchases.add(productId);
    }

    /** True only when ad removal was bought. */
    public static synchronized boolean isAdsRemoved() {
        return purchases.contains(REMOVE_ADS);
    }
}
