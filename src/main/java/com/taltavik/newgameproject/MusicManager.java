/*
 * Keeps one static Music object and swaps it only when a different file is asked for. Numbered
 * requests become file paths by scanning the audio table, then go through the synchronized
 * playMusic(volume, path, mode), which disposes the old track before creating and starting the new
 * one. The other methods act only when currentMusic exists, so they may be called before any music
 * has started.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Music;

/**
 * The one music track playing. Numbered tracks come from Configs/Audio.csv (rows
 * "music,track,,path"); the level-clear and boss-killed tunes are tracks LEVEL_CLEAR_TRACK and
 * BOSS_KILLED_TRACK.
 */
public class MusicManager {

    public static final int MENU_TRACK = 1, LEVEL_CLEAR_TRACK = 10, BOSS_KILLED_TRACK = 11;

    public static Music currentMusic;

    /** Plays numbered track, looping; nothing happens for a track the table lacks. */
    public static void playMusic(int track) {
        String path = trackPath(track);
        if (path != null)
            playMusic(1f, path, -1);
    }

    /**
     * Replaces the current music with the file at path (mode -1 loops it) and plays it. The same
     * file already playing goes on undisturbed.
     */
    public static synchronized void playMusic(float volume, String path, int mode) {
        // The path is compared with one leading '/' removed, so '/a.ogg' and 'a.ogg' count as the
        // same file. A matching track that is paused or stopped is not resumed here but rebuilt
        // from the start.
        if (currentMusic != null && currentMusic.getPath().equals(path.startsWith("/") ? path.substring(1) : path)
                && currentMusic.isPlaying())
            return;
        // The old track is disposed before the new one is created, so two tracks never play
        // together.
        deallocate();
        currentMusic = new Music(volume, path, mode);
        currentMusic.play();
    }

    /** Stops the music; it starts from the beginning when played again. */
    public static synchronized void stopMusic() {
        if (currentMusic != null)
            currentMusic.stop();
    }

    public static synchronized void pause() {
        if (currentMusic != null && currentMusic.isPlaying())
            currentMusic.pause();
    }

    public static synchronized void resume() {
        if (currentMusic != null && !currentMusic.isPlaying())
            currentMusic.resume();
    }

    /** Sets the current music's volume (Music applies the game's scale to it). */
    public static synchronized void setVolume(float volume) {
        if (currentMusic != null)
            currentMusic.setVolume(volume);
    }

    /**
     * Music was switched on or off on the pause screen. Switched off, it stops; switched on, it
     * plays when the game resumes (resume).
     */
    public static synchronized void onMusicToggled() {
        // Only switching off is acted on here; switching on leaves the track for resume to pick
        // up.
        if (currentMusic != null && !PlayerProfile.isMusicEnabled())
            currentMusic.stop();
    }

    /** The boss fell: its fight music gives way to the boss-killed tune, played once. */
    public static void onBossKilled() {
        playOnce(BOSS_KILLED_TRACK);
    }

    public static void playLevelClearMusic() {
        playOnce(LEVEL_CLEAR_TRACK);
    }

    private static void playOnce(int track) {
        String path = trackPath(track);
        // Mode 0 is used rather than the looping -1. When the table has no such row, the current
        // music is stopped so the earlier track does not keep playing.
        if (path != null)
            playMusic(1f, path, 0);
        else
            stopMusic();
    }

    /** Stops and releases the current music. */
    public static synchronized void deallocate() {
        if (currentMusic != null) {
            // dispose is called only when the Music holds a player, but currentMusic is cleared
            // either way.
            if (currentMusic.player != null)
                currentMusic.dispose();
            currentMusic = null;
        }
    }

    private static String trackPath(int track) {
        // The table is read again on every lookup. The first row of type music whose second column
        // equals the track number as decimal text ("10", not "010") gives its fourth column.
        ArrayList<String[]> rows = SoundManager.readTable();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[0].equals("music") && row[1].equals(Integer.toString(track)))
                return row[3];
        }
        return null;
    }
}
