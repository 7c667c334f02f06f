/*
 * Loads sound effects into one dictionary keyed by id, and plays, stops, pauses and resumes them
 * through the platform Sound objects. The audio table is parsed once and cached, and each load
 * method picks its group's rows from that cache. Every play is checked against the sound switch in
 * PlayerProfile and returns a handle that isPlaying and stopSound take back. The dictionary and
 * the cached table are shared static state guarded by the class lock, and resetStatics empties
 * both.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Sound;

import java.io.IOException;

/**
 * The game's sound effects by id. Fixed ids and their files come from Configs/Audio.csv (rows
 * "sound,id,group,path", loaded group by group); other sounds are added by id
 * (PlatformService.getId of a name) with their path. Nothing plays while sound is switched off.
 */
public class SoundManager {

    public static final String AUDIO_TABLE = "Configs/Audio.csv";

    /**
     * Each id stays bound to the first path added for it until deallocateSounds empties the map.
     */
    private static final DictionaryKeyValue<Integer, Sound> sounds = new DictionaryKeyValue<Integer, Sound>();
    /** Rows of the audio table: kind, id, group, path. */
    private static ArrayList<String[]> table;

    /** Reads the audio table once. */
    public static void initialize() {
        readTable();
    }

    /**
     * Returns the cached rows when they exist and parses the file otherwise. A missing or
     * unreadable file leaves an empty table, so every group then loads nothing instead of failing.
     * The method is synchronized so that two first callers cannot both build the table.
     */
    static synchronized ArrayList<String[]> readTable() {
        if (table != null)
            return table;
        table = new ArrayList<String[]>();
        try {
            // Splits on both Windows and Unix line endings.
            String[] lines = LoadResources.readTextFile(AUDIO_TABLE).split("\r?\n");
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                // The -1 limit keeps trailing empty fields, so a row ending in a comma still has
                // four columns. Rows with fewer columns are dropped, and extra columns are
                // ignored.
                String[] row = line.split(",", -1);
                if (row.length >= 4)
                    table.add(new String[]{row[0].trim(), row[1].trim(), row[2].trim(), row[3].trim()});
            }
        } catch (IOException e) {
            System.err.println("SoundManager: no " + AUDIO_TABLE + ": " + e.getMessage());
        }
        return table;
    }

    private static void loadGroup(String group) {
        ArrayList<String[]> rows = readTable();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            // Only rows of kind "sound" count. A non-numeric id throws NumberFormatException out
            // of the load method, and the rows loaded before it stay loaded.
            if (row[0].equals("sound") && row[2].equals(group))
                addSound(Integer.parseInt(row[1]), row[3]);
        }
    }

    public static void loadSounds() {
        loadGroup("general");
    }

    public static void loadPlayerSounds() {
        loadGroup("player");
    }

    public static void loadEnemySounds() {
        loadGroup("enemy");
    }

    public static void loadWeaponSounds() {
        loadGroup("weapon");
    }

    public static void loadUISounds() {
        loadGroup("ui");
    }

    public static void loadHUDWaveInfoSounds() {
        loadGroup("hud");
    }

    /** Loads the sound at path under id, once; a second add of the same id keeps the first. */
    public static synchronized void addSound(int id, String path) {
        if (!sounds.containsKey(id))
            sounds.put(id, new Sound(path));
    }

    /** The sound with this id, or null. */
    public static synchronized Sound getSound(int id) {
        return sounds.get(id);
    }

    public static long playSound(int id, boolean loop) {
        // Plays at full volume, before the file's mapped volume is applied.
        return playSound(id, 1f, loop);
    }

    /**
     * Plays sound id at volume (scaled by the volume mapped for its file) and returns the handle,
     * or -1 when nothing plays (sound off, unknown id).
     */
    public static long playSound(int id, float volume, boolean loop) {
        if (!PlayerProfile.isSoundEnabled())
            return -1;
        Sound sound = getSound(id);
        if (sound == null)
            return -1;
        // Example: a volume of 0.5 with a mapped volume of 0.8 plays at 0.4.
        return sound.play(volume * Game.getAudioVolume(sound.path), loop);
    }

    public static boolean isPlaying(int id, long handle) {
        Sound sound = getSound(id);
        return sound != null && sound.isPlaying(handle);
    }

    /** Stops every play of sound id. */
    public static void stopSound(int id) {
        Sound sound = getSound(id);
        if (sound != null)
            sound.stop();
    }

    /** Stops one play of sound id. */
    public static void stopSound(Integer id, Long handle) {
        // A null id or a null handle stops nothing.
        Sound sound = id == null ? null : getSound(id);
        if (sound != null && handle != null)
            sound.stop(handle);
    }

    public static synchronized void stopAllSounds() {
        // Stops every loaded sound whether or not sound is switched on.
        Iterator<Integer> it = sounds.keys();
        while (it.hasNext())
            sounds.get(it.next()).stop();
    }

    public static synchronized void pauseAll() {
        Iterator<Integer> it = sounds.keys();
        while (it.hasNext())
            sounds.get(it.next()).pause();
    }

    public static synchronized void resumeAll() {
        Iterator<Integer> it = sounds.keys();
        while (it.hasNext())
            sounds.get(it.next()).resume();
    }

    /** Sound was switched on or off: switched off, whatever plays stops. */
    public static void onSoundToggled() {
        if (!PlayerProfile.isSoundEnabled())
            stopAllSounds();
    }

    /** Disposes every sound; they load again when next needed. */
    public static synchronized void deallocateSounds() {
        // Each sound is disposed before the map is cleared, so none is left loaded without a
        // reference.
        Iterator<Integer> it = sounds.keys();
        while (it.hasNext())
            sounds.get(it.next()).dispose();
        sounds.clear();
    }

    public static void resetStatics() {
        deallocateSounds();
        // Forgetting the table makes the next readTable parse the file again. This uses the same
        // class lock that readTable holds.
        synchronized (SoundManager.class) {
            table = null;
        }
    }
}
