package com.taltavik.newgameproject.shop;

/**
 * Purchase flow of the shop. Only its static reset is used; billing itself is IAPManager.
 */
public class PaymentManager {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
