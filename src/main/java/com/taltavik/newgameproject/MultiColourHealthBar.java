/*
 * Turns a health value into what a stacked bar draws: which bar is being emptied, how many remain,
 * how full the current one is, and the RGBA of it and of the bar below. The constructor fixes
 * healthPerBar once, and every getter recomputes from the health it is given, so the object holds
 * no per-frame state. Colours cycle through COLOURS by bar index.
 */
package com.taltavik.newgameproject;

/**
 * A long health pool shown as stacked bars of one colour each, as on boss bars. Each bar holds
 * HP_PER_BAR health (or the whole pool when it is smaller). The foreground is the bar being
 * emptied, the background the colour of the bar below it, and the count is how many bars are left.
 * For example, 350 health with 100 per bar shows a half-full fourth bar over the third colour, "x4".
 */
public class MultiColourHealthBar {

    public static final float HP_PER_BAR = 100;

    // Bar colours from the last bar to the first, as red, green, blue (0-255).
    public static final int[][] COLOURS = {
            {214, 40, 40},
            {247, 127, 0},
            {252, 191, 73},
            {106, 190, 48},
            {44, 162, 222},
            {155, 89, 182}
    };

    public float maxHealth;
    /**
     * Health of one bar: HP_PER_BAR, or maxHealth when that is smaller, and never below 1 so the
     * getters never divide by zero; maxHealth 40 gives one bar of 40, maxHealth 0 gives bars of 1.
     */
    public float healthPerBar;

    public MultiColourHealthBar(float maxHealth) {
        this.maxHealth = maxHealth;
        healthPerBar = Math.min(HP_PER_BAR, Math.max(1, maxHealth));
    }

    /**
     * Index of the bar being emptied, 0 being the last bar.
     */
    public final int getBarIndex(float health) {
        if (health <= 0) return 0;
        // Ceiling minus one puts exact multiples on the lower bar: 300 with 100 per bar gives
        // index 2, drawn full, while 300.5 gives index 3.
        return (int) Math.ceil(health / healthPerBar) - 1;
    }

    public final int getBarCount(float health) {
        if (health <= 0) return 0;
        return getBarIndex(health) + 1;
    }

    /**
     * How full the current bar is, from 0 to 1.
     */
    public final float getForegroundFill(float health) {
        if (health <= 0) return 0;
        // Health left above the full bars beneath; for 350 that is 350 - 300 = 50, a fill of 0.5.
        float rest = health - getBarIndex(health) * healthPerBar;
        return Math.min(1, rest / healthPerBar);
    }

    public final int[] getForegroundColour(float health) {
        // The modulo lets indices past the table wrap, so bar index 7 takes COLOURS[1].
        return COLOURS[getBarIndex(health) % COLOURS.length];
    }

    public final int[] getBackgroundColour(float health) {
        int index = getBarIndex(health) - 1;
        // The last bar (index 0) and zero health have no bar below, and the background getters
        // turn this null into grey.
        if (index < 0) return null;
        return COLOURS[index % COLOURS.length];
    }

    public final int getForegroundRed(float health) {
        return getForegroundColour(health)[0];
    }

    public final int getForegroundGreen(float health) {
        return getForegroundColour(health)[1];
    }

    public final int getForegroundBlue(float health) {
        return getForegroundColour(health)[2];
    }

    public final int getForegroundAlpha(float health) {
        return health > 0 ? 255 : 0;
    }

    // The last bar has nothing below it, so its background is a dark grey.
    public final int getBackgroundRed(float health) {
        int[] c = getBackgroundColour(health);
        return c == null ? 40 : c[0];
    }

    public final int getBackgroundGreen(float health) {
        int[] c = getBackgroundColour(health);
        return c == null ? 40 : c[1];
    }

    public final int getBackgroundBlue(float health) {
        int[] c = getBackgroundColour(health);
        return c == null ? 40 : c[2];
    }

    public final int getBackgroundAlpha(float health) {
        return 255;
    }

    public void deallocate() {
        // Only maxHealth is cleared; the getters read healthPerBar, so they still answer.
        maxHealth = 0;
    }
}
