/*
 * Keeps the game's saved strings in one libGDX Preferences store, opened on first use and shared
 * by every call. The application's preferences are used when an application is running, and
 * otherwise a headless store on the same file. Every access is synchronized on the class, and
 * every save is flushed at once.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * The game's saved strings (progress, settings, tutorial flags). They live in libGDX Preferences,
 * which the headless backend keeps in a file (~/.prefs/NAME), so they survive a restart.
 */
public class Storage {

    public static final String NAME = "com.taltavik.game";

    private static Preferences preferences;

    private static synchronized Preferences preferences() {
        // Opened once and reused until resetStatics, so every get and save works on the same
        // in-memory values.
        if (preferences == null) {
            if (Gdx.app != null)
                preferences = Gdx.app.getPreferences(NAME);
            else
                // No application yet (a test, a tool): the same file the headless backend uses.
                preferences = new HeadlessPreferences(new FileHandle(new File(System.getProperty("user.home"), ".prefs/" + NAME)));
        }
        return preferences;
    }

    /** The saved value of key, or defaultValue (which may be null) when nothing is saved. */
    public static synchronized String get(String key, String defaultValue) {
        Preferences store = preferences();
        // Checking contains first means defaultValue is returned only for keys never saved.
        return store.contains(key) ? store.getString(key) : defaultValue;
    }

    /** Saves value under key and writes the file at once. */
    public static synchronized void save(String key, String value) {
        Preferences store = preferences();
        store.putString(key, value);
        store.flush();
    }

    /** Forgets the open store so the next use reopens it from the file; saved data stays. */
    public static synchronized void resetStatics() {
        preferences = null;
    }
}
