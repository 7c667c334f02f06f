/*
 * Sends a granted product to the right store by its kind code. Gold and cash amounts go to
 * PlayerWallet, and anything else is saved as owned and has its ammo raised through
 * InformationCenter.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

/**
 * Hands out what the player bought or was given.
 */
public class ShopManagerV2 {
    public static final int KIND_GOLD = 0;
    public static final int KIND_CASH = 1;
    public static final int KIND_ITEM = 2;

    /**
     * Gives amount of a product. Gold and cash go to the wallet; an item is marked owned and its
     * ammo rises by amount.
     */
    public static void grantProduct(String productId, int amount, int kind) {
        if (kind == KIND_GOLD) {
            PlayerWallet.addCurrency(amount, PlayerWallet.GOLD);
        } else if (kind == KIND_CASH) {
            PlayerWallet.addCurrency(amount, PlayerWallet.CASH);
        } else {
            // Every kind except gold and cash comes here, not only KIND_ITEM. Ammo is added to the
            // current count, so amount 3 on ammo 5 gives 8.
            Storage.save("owned_" + productId, "true");
            InformationCenter.setAmmo(productId, InformationCenter.getAmmo(productId) + amount);
        }
    }
}
