package com.taltavik.platform;

import c.b.a.g_2;

import java.io.IOException;

/** Reads the game's text files from its internal files (the working directory, then the classpath). */
public class LoadResources {

    /** The whole file as UTF-8 text; IOException when it is missing or unreadable. */
    public static String readTextFile(String path) throws IOException {
        c.b.a.r.a_2 file = g_2.e.a(path);
        if (!file.c())
            throw new IOException("File not found: " + path);
        try {
            return file.handle.readString("UTF-8");
        } catch (RuntimeException e) {
            throw new IOException("Cannot read " + path, e);
        }
    }
}
