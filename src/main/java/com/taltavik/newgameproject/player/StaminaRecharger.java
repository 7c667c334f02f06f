/*
 * Keeps stamina and the time of its last recharge in statics and in Storage. initialize() reads
 * both, credits the points earned since then and writes both back.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Stamina that refills with real time, one point every RECHARGE_MS up to MAX_STAMINA, also
 * while the game is closed. initialize() adds what was recharged since the last run.
 */
public class StaminaRecharger {
    public static final int MAX_STAMINA = 5;
    public static final long RECHARGE_MS = 30 * 60 * 1000L;

    private static int stamina = MAX_STAMINA;
    private static long lastRechargeTime;

    public static void initialize() {
        long now = System.currentTimeMillis();
        try {
            stamina = Integer.parseInt(Storage.get("stamina", "" + MAX_STAMINA));
            lastRechargeTime = Long.parseLong(Storage.get("staminaTime", "" + now));
        } catch (NumberFormatException e) {
            stamina = MAX_STAMINA;
            lastRechargeTime = now;
        }
        // While stamina is full the clock restarts at now, so time spent full earns nothing later.
        if (stamina >= MAX_STAMINA) {
            lastRechargeTime = now;
        } else {
            // For example, stamina 2 with 75 minutes elapsed gives 2 points, so stamina becomes 4.
            // The time then moves on by 60 minutes, keeping the 15 minutes already spent on the
            // next point.
            long points = (now - lastRechargeTime) / RECHARGE_MS;
            stamina = (int) Math.min(MAX_STAMINA, stamina + points);
            lastRechargeTime = stamina >= MAX_STAMINA ? now : lastRechargeTime + points * RECHARGE_MS;
        }
        Storage.save("stamina", "" + stamina);
        Storage.save("staminaTime", "" + lastRechargeTime);
    }

    public static void resetStatics() {
        stamina = MAX_STAMINA;
        lastRechargeTime = 0;
    }
}
