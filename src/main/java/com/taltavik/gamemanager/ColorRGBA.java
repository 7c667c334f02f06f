/*
 * Stores a colour as four public int channels and provides two shared constants. No channel is
 * clamped to 0..255, so callers keep the values in range.
 */
package com.taltavik.gamemanager;

/**
 * A colour with red, green, blue and alpha from 0 to 255.
 */
public class ColorRGBA {

    /** Opaque white: no tint. */
    public static final ColorRGBA DEFAULT = new ColorRGBA(255, 255, 255, 255);
    /** The colour debug points and lines are drawn in. */
    public static final ColorRGBA debugColor = new ColorRGBA(255, 0, 255, 255);

    public int r;
    public int g;
    public int b;
    public int a;

    public ColorRGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Copies the four channels, so changing the copy leaves source as it was.
     */
    public ColorRGBA(ColorRGBA source) {
        this(source.r, source.g, source.b, source.a);
    }

    /**
     * Teardown: the colour becomes fully transparent.
     */
    public void destroy() {
        // Only alpha changes; red, green and blue keep their values.
        a = 0;
    }
}
