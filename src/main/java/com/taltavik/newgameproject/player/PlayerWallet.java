/*
 * Keeps two balances in statics. load() reads them from Storage, and addCurrency changes one
 * balance and writes it back at once. resetStatics() zeroes both in memory only.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's money: cash (currency 1) and gold (currency 0), kept in Storage.
 */
public class PlayerWallet {
    public static final int GOLD = 0;
    public static final int CASH = 1;

    private static int cash;
    private static int gold;

    public static void load() {
        cash = read("wallet_cash");
        gold = read("wallet_gold");
    }

    /**
     * A missing or unparsable balance counts as 0.
     */
    private static int read(String key) {
        try {
            return Integer.parseInt(Storage.get(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds amount of the currency (CASH or GOLD) and stores the new balance. */
    public static void addCurrency(int amount, int currency) {
        // Any currency value other than CASH, not only GOLD, changes the gold balance.
        if (currency == CASH) {
            // The amount may be negative, and nothing keeps the balance from going below zero.
            cash += amount;
            Storage.save("wallet_cash", "" + cash);
        } else {
            gold += amount;
            Storage.save("wallet_gold", "" + gold);
        }
    }

    public static void resetStatics() {
        cash = 0;
        gold = 0;
    }
}
