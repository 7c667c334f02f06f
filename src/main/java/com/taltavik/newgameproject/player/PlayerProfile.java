/*
 * Holds the player profile in statics backed by Storage. Sound, music and vibration are written to
 * Storage by their setters at once. Lives and the selected level only mark saved false and reach
 * Storage through save(). load() and deallocate() call save() first whenever saved is false, so a
 * pending change is never overwritten. wavesCleared lives only in memory and is zeroed by every
 * load().
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's settings (sound, music, vibration), lives and progress in the level being
 * played. Settings are stored as soon as they change; lives and the selected level are stored by
 * save().
 */
public class PlayerProfile {
    /** Controller type of a keyboard. */
    public static final int KEYBOARD = 1;
    /**
     * The lives value that initialize() and refillLives() restore.
     */
    public static final int MAX_LIVES = 5;

    /** True once load() has read the stored profile. */
    public static boolean isLoaded;
    /** Debug start: the level loads at once, without the fade-in. */
    public static boolean fastLoad;
    /** Whether a revive costs currency; revives are free while it is off. */
    public static boolean reviveCostEnabled;
    /** False while lives or the selected level changed since the last save(). */
    public static boolean saved = true;
    public static boolean vibrationEnabled = true;

    private static boolean soundEnabled = true;
    private static boolean musicEnabled = true;
    private static float musicVolume = 1f;
    private static int lives = MAX_LIVES;
    private static int selectedLevel;
    private static int wavesCleared;

    /**
     * Reads the stored profile; changes not saved yet are saved first, so they are not lost. The
     * waves cleared count belongs to the level being loaded, so it starts again at 0.
     */
    public static void load() {
        // Without this save, the stored values read below would replace lives or a level chosen
        // since the last save.
        if (!saved) {
            save();
        }
        soundEnabled = Storage.get("soundEnabled", "true").equals("true");
        musicEnabled = Storage.get("musicEnabled", "true").equals("true");
        vibrationEnabled = Storage.get("vibrationEnabled", "true").equals("true");
        musicVolume = readFloat("musicVolume", 1f);
        // Lives and the level are stored as integers but parsed as floats and truncated, so "3"
        // and "3.0" both give 3.
        lives = (int) readFloat("lives", MAX_LIVES);
        selectedLevel = (int) readFloat("selectedLevel", 0);
        wavesCleared = 0;
        saved = true;
        isLoaded = true;
    }

    /**
     * Parses the stored text, falling back when the key is missing (the fallback's own text is
     * parsed) or the text is not a number. For example, a stored "abc" gives fallback.
     */
    private static float readFloat(String key, float fallback) {
        try {
            return Float.parseFloat(Storage.get(key, "" + fallback));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** After load: a player with no lives left starts the session with full lives. */
    public static void initialize() {
        // Any count of zero or below, including a negative one, is refilled.
        if (lives <= 0) {
            refillLives();
        }
    }

    /**
     * Writes only lives and selectedLevel; the settings were already stored by their setters.
     */
    public static void save() {
        Storage.save("lives", "" + lives);
        Storage.save("selectedLevel", "" + selectedLevel);
        saved = true;
    }

    /** Leaving gameplay keeps what changed in it. */
    public static void deallocate() {
        if (!saved) {
            save();
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // Stored at once, so a setting survives even without a later save().
        Storage.save("soundEnabled", "" + enabled);
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        Storage.save("musicEnabled", "" + enabled);
    }

    /** Music volume; Music plays nothing while the music is off. */
    public static float getMusicVolume() {
        return musicVolume;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        Storage.save("vibrationEnabled", "" + enabled);
    }

    public static int getLives() {
        return lives;
    }

    public static void setLives(int count) {
        lives = count;
        // No range check: any count is kept and later written by save().
        saved = false;
    }

    public static void refillLives() {
        setLives(MAX_LIVES);
    }

    public static void setSelectedLevel(int levelNumber) {
        selectedLevel = levelNumber;
        saved = false;
    }

    /** A wave of the level being played was cleared. */
    public static void onWaveCleared() {
        wavesCleared++;
    }

    public static int getWavesCleared() {
        return wavesCleared;
    }

    /**
     * A rewarded video was watched for rewardId: the grant is counted under that id, so it is
     * kept across runs ("reward_<id>").
     */
    public static void grantReward(String rewardId) {
        // A null id grants nothing.
        if (rewardId == null) {
            return;
        }
        // A first grant finds no key, reads the fallback 0 and stores "1"; the next grant stores
        // "2".
        int count = (int) readFloat("reward_" + rewardId, 0);
        Storage.save("reward_" + rewardId, "" + (count + 1));
    }
}
