/*
 * Tracks plays of one sound effect as timed handles and produces no audio. The constructor reads
 * the length once from the file. play hands out a handle from a counter shared by all sounds and
 * records its start time, and isPlaying compares elapsed wall-clock time with that length,
 * dropping a handle once it has run out. pause and resume freeze and then shift the recorded
 * start, so a paused play keeps its remaining time. stop and dispose drop handles outright, and
 * lastPlayTime is static state shared by every sound.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One sound effect. There is no audio device on this build, so nothing is heard: each play gets a
 * handle that counts as playing for the sound's length (read from its Ogg Vorbis file; 0 when the
 * file is missing or unreadable), or until stopped when it loops.
 */
public class Sound {

    /** When a sound last started (ms). */
    public static long lastPlayTime;

    /**
     * Shared by all sounds so handles are unique across instances; it starts at 1, so 0 is never a
     * handle.
     */
    private static long nextHandle = 1;

    public final String path;
    /** Length of one play in ms. */
    public final long durationMs;

    /** Per handle: start time (ms), looping flag (1/0), paused-at time (0 when running). */
    private final Map<Long, long[]> plays = new HashMap<Long, long[]>();
    /**
     * Clamped volume per handle, put and removed together with plays, so both maps hold the same
     * keys.
     */
    private final Map<Long, Float> volumes = new HashMap<Long, Float>();

    public Sound(String path) {
        this.path = path;
        this.durationMs = readDuration(path);
    }

    /** Starts a play at volume (0 to 1) and returns its handle. */
    public synchronized long play(float volume, boolean loop) {
        long handle;
        // The instance lock does not cover this static counter, so the class lock keeps two sounds
        // playing at once on different threads from taking the same handle.
        synchronized (Sound.class) {
            handle = nextHandle++;
        }
        long now = System.currentTimeMillis();
        plays.put(handle, new long[]{now, loop ? 1 : 0, 0});
        // Out-of-range volumes are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        volumes.put(handle, Math.max(0f, Math.min(1f, volume)));
        lastPlayTime = now;
        return handle;
    }

    /**
     * A looping or paused handle counts as playing; otherwise it plays while less than durationMs
     * has passed since its start. For example, a play started at 1000 with a length of 2000 ms is
     * playing at 2999 and gone at 3000. An expired handle is removed from both maps here, so later
     * calls with it return false and setVolume ignores it.
     */
    public synchronized boolean isPlaying(long handle) {
        long[] play = plays.get(handle);
        if (play == null)
            return false;
        if (play[1] == 1 || play[2] != 0)
            return true;
        if (System.currentTimeMillis() - play[0] < durationMs)
            return true;
        plays.remove(handle);
        volumes.remove(handle);
        return false;
    }

    /** True while any play of this sound is running. */
    public synchronized boolean isPlaying() {
        // Iterates over a copy of the keys, because isPlaying(handle) removes expired handles and
        // would break iteration over the live key set.
        for (Long handle : plays.keySet().toArray(new Long[0])) {
            if (isPlaying(handle))
                return true;
        }
        return false;
    }

    public synchronized void setVolume(long handle, float volume) {
        // A handle that has run out but has not yet been checked by isPlaying is still present and
        // takes the volume.
        if (plays.containsKey(handle))
            volumes.put(handle, Math.max(0f, Math.min(1f, volume)));
    }

    public synchronized void stop(long handle) {
        plays.remove(handle);
        volumes.remove(handle);
    }

    public synchronized void stop() {
        plays.clear();
        volumes.clear();
    }

    public synchronized void pause() {
        long now = System.currentTimeMillis();
        for (long[] play : plays.values()) {
            // Only running plays take the pause time, so a second pause keeps the first pause
            // moment.
            if (play[2] == 0)
                play[2] = now;
        }
    }

    /** Paused plays go on where they stopped. */
    public synchronized void resume() {
        long now = System.currentTimeMillis();
        for (long[] play : plays.values()) {
            if (play[2] != 0) {
                // Moves the start forward by the paused span: started at 1000, paused at 1500 and
                // resumed at 4000 gives a start of 3500, so 500 ms still count as played.
                play[0] += now - play[2];
                play[2] = 0;
            }
        }
    }

    public void dispose() {
        stop();
    }

    /**
     * Only lastPlayTime is reset; the handle counter keeps rising.
     */
    public static void resetStatics() {
        lastPlayTime = 0;
    }

    /**
     * The length of an Ogg Vorbis file: the last page's granule position over the sample rate of
     * the identification header.
     */
    private static long readDuration(String path) {
        // A missing file, a missing header or any exception gives 0, and with a length of 0 every
        // non-looping play ends at once.
        try {
            FileHandle file = Gdx.files.internal(path);
            if (!file.exists())
                return 0;
            byte[] data;
            InputStream in = file.read();
            try {
                data = in.readAllBytes();
            } finally {
                in.close();
            }
            // The first identification header is packet type 1 followed by the codec name.
            int header = indexOf(data, new byte[]{1, 'v', 'o', 'r', 'b', 'i', 's'}, 0, false);
            // The header must reach 16 bytes so that the four sample-rate bytes at offset 12
            // exist.
            if (header < 0 || header + 16 > data.length)
                return 0;
            // Offset 12 skips the 7-byte signature, the 4-byte version and the 1-byte channel
            // count of the Vorbis identification header.
            long sampleRate = littleEndian(data, header + 12, 4);
            // Searches backwards from the last place a capture pattern fits, so it finds the last
            // page; that page must reach 14 bytes for the 8 granule bytes at offset 6.
            int lastPage = indexOf(data, new byte[]{'O', 'g', 'g', 'S'}, data.length - 4, true);
            if (sampleRate <= 0 || lastPage < 0 || lastPage + 14 > data.length)
                return 0;
            long granule = littleEndian(data, lastPage + 6, 8);
            // The granule position counts samples, so 88200 samples at 44100 Hz give 2000 ms. A
            // non-positive granule, including one read with its top bit set, gives 0.
            return granule <= 0 ? 0 : granule * 1000 / sampleRate;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from, boolean backwards) {
        // The forward search stops where the pattern can still fit; the backward search starts at
        // from and goes down to 0, and the inner check also stops at the array's end so a match
        // never runs past it.
        for (int i = from; backwards ? i >= 0 : i <= data.length - pattern.length; i += backwards ? -1 : 1) {
            int j = 0;
            while (j < pattern.length && i + j < data.length && data[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i;
        }
        return -1;
    }

    private static long littleEndian(byte[] data, int offset, int count) {
        long value = 0;
        // Reads from the highest byte down so that the first byte ends up lowest: the bytes 0x44,
        // 0xAC, 0, 0 give 0xAC44, which is 44100.
        for (int i = count - 1; i >= 0; i--)
            value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }
}
