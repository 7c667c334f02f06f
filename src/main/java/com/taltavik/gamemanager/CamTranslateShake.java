/*
 * Runs one camera shake at a time as static state. start sets the length, strength and period.
 * Each update advances by a fixed 16 ms and re-rolls the public offsets once a period has passed,
 * and stop zeroes them. Strength falls linearly with the remaining time.
 */
package com.taltavik.gamemanager;

import java.util.Random;

/**
 * A camera shake that moves the view back and forth. The offset jumps to a new random spot every
 * period and shrinks towards zero as the shake runs out.
 */
public class CamTranslateShake {

    public static boolean isShaking;
    public static float offsetX;
    public static float offsetY;

    private static final Random random = new Random();
    private static float remainingMs;
    private static float durationMs;
    private static float magnitude;
    private static float periodMs;
    private static float sincePeriodMs;

    /**
     * Starts a shake of the given length and strength (pixels); periodMs is how long each
     * offset is held. A stronger running shake is not cut short by a weaker one.
     */
    public static void start(int durationMs, float magnitude, int periodMs) {
        // Compares the running shake's current strength with the new one. Magnitude 20 with 500 of
        // 1000 ms left has strength 10, so a new magnitude of 8 is ignored and 12 replaces it.
        if (isShaking && CamTranslateShake.magnitude * (remainingMs / CamTranslateShake.durationMs) > magnitude) {
            return;
        }
        // The floor of 1 keeps the remaining/duration ratio from dividing by zero.
        CamTranslateShake.durationMs = Math.max(1, durationMs);
        CamTranslateShake.remainingMs = CamTranslateShake.durationMs;
        CamTranslateShake.magnitude = magnitude;
        CamTranslateShake.periodMs = Math.max(1, periodMs);
        // Starting the period counter full makes the first update pick an offset at once.
        sincePeriodMs = CamTranslateShake.periodMs;
        isShaking = true;
    }

    /**
     * One frame (16 ms) of the shake.
     */
    public static void update() {
        if (!isShaking) {
            return;
        }
        // Advances a fixed 16 ms per call, so the real length of a shake depends on the frame
        // rate.
        remainingMs -= 16;
        // The offsets are zeroed on the call where the time runs out, not one call later.
        if (remainingMs <= 0) {
            stop();
            return;
        }
        sincePeriodMs += 16;
        if (sincePeriodMs >= periodMs) {
            sincePeriodMs = 0;
            float strength = magnitude * (remainingMs / durationMs);
            // Each axis lands uniformly in [-strength, strength). Magnitude 10 over 100 ms gives
            // strength 8.4 on the first update, with 84 ms left.
            offsetX = (random.nextFloat() * 2 - 1) * strength;
            offsetY = (random.nextFloat() * 2 - 1) * strength;
        }
    }

    public static void stop() {
        isShaking = false;
        offsetX = 0;
        offsetY = 0;
        remainingMs = 0;
    }
}
