/*
 * Holds one glyph's bitmap, horizontal advance and vertical offset as public fields. The shared
 * TAB instance keeps a null bitmap and zero metrics.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, how far the pen moves after it and its vertical offset.
 */
public class FontSprite {

    /** Stands for a tab character, which has no image. */
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advanceX;
    public float offsetY;
}
