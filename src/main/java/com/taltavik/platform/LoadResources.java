/*
 * Turns a missing or unreadable internal file into one checked IOException, so callers handle a
 * single failure type.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/** Reads the game's text files from its internal files (the working directory, then the classpath). */
public class LoadResources {

    /** The whole file as UTF-8 text; IOException when it is missing or unreadable. */
    public static String readTextFile(String path) throws IOException {
        FileHandle file = Gdx.files.internal(path);
        if (!file.exists())
            throw new IOException("File not found: " + path);
        try {
            return file.readString("UTF-8");
        } catch (RuntimeException e) {
            // libGDX reports read failures as unchecked exceptions; the cause is kept for the log.
            throw new IOException("Cannot read " + path, e);
        }
    }
}
