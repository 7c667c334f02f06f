/*
 * Keeps the game's debug and cheat switches as static flags and routes debug text. print writes to
 * standard output once the console is enabled, and the category overloads filter by a bit mask
 * first. log also stores each line in a bounded queue under its own lock, which getRecentLines
 * copies out. resetStatics returns the switches, the mask and the stored lines to their start
 * state.
 */
package com.taltavik.debug;

/**
 * Debug switches and debug text. Every switch is off for a normal run. Text goes to the console
 * only once enableConsole has been called (builds that are not release builds); log also keeps
 * the latest lines.
 */
public class Debug {

    /** Developer mode: debug keys, the entity editor, locked levels open. */
    public static boolean debugMode;
    /** Debug information: overlays, counters, collision statistics. */
    public static boolean enabled;
    /** Debug drawing: outlines, points, paths, names. */
    public static boolean debugDraw;
    /** Cheats. */
    public static boolean cheatDamage, godMode, unlimitedResources, unlockAll;

    /** The key that switches developer mode on and off (libGDX key code); -1 for none. */
    public static int debugKeyCode = -1;

    /** Categories printed (bit mask of the short passed with a message). */
    public static int categoryMask = 0xFFFF;

    /**
     * False until enableConsole sets it; nothing in this class sets it back.
     */
    public static boolean consoleEnabled;

    /**
     * Upper bound on the lines log keeps: once the queue holds this many, the oldest is dropped.
     */
    public static final int LOG_SIZE = 200;
    private static final java.util.ArrayDeque<String> recentLines = new java.util.ArrayDeque<String>();

    public static void enableConsole() {
        consoleEnabled = true;
    }

    public static void print(String text) {
        if (consoleEnabled)
            System.out.println(text);
    }

    /** Printed only when category is in categoryMask. */
    public static void print(String text, short category) {
        // The short widens to an int before the AND, so with the full 0xFFFF mask any non-zero
        // category prints. Category 0 never prints, whatever the mask.
        if ((categoryMask & category) != 0)
            print(text);
    }

    /** Printed like print, and kept among the last LOG_SIZE lines. */
    public static void log(String text) {
        // The queue is only touched under its own lock, here, in getRecentLines and in
        // resetStatics. The console print runs after the lock is released.
        synchronized (recentLines) {
            // Checked before adding, so the queue never exceeds LOG_SIZE: the 201st line pushes
            // out the first.
            if (recentLines.size() == LOG_SIZE)
                recentLines.poll();
            recentLines.add(text);
        }
        print(text);
    }

    public static void log(String text, short category) {
        if ((categoryMask & category) != 0)
            log(text);
    }

    /** The lines logged most recently, oldest first. */
    public static String[] getRecentLines() {
        synchronized (recentLines) {
            // Returns a copy, so callers can read it while other code keeps logging.
            return recentLines.toArray(new String[0]);
        }
    }

    /** Every switch off and the log emptied; the console setting is kept. */
    public static void resetStatics() {
        // debugKeyCode is not reset here, so a chosen debug key survives.
        debugMode = enabled = debugDraw = false;
        cheatDamage = godMode = unlimitedResources = unlockAll = false;
        categoryMask = 0xFFFF;
        synchronized (recentLines) {
            recentLines.clear();
        }
    }
}
