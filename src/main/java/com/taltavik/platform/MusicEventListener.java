/*
 * A single callback, so a lambda can serve as the listener.
 */
package com.taltavik.platform;

/** Told when a Music track reaches its end. */
public interface MusicEventListener {

    void onMusicComplete();
}
