/*
 * Builds the frames of a frame animation from image files. load probes path_0.png, path_1.png and
 * so on until one is missing, wraps each as a Bitmap named without the extension, and falls back
 * to a single path.png frame.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

/** One frame of a frame animation: a bitmap. */
public class SpriteFrame {

    public Bitmap bitmap;

    public SpriteFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The frames of the sprite at path: the numbered images path_0.png, path_1.png ... in order,
     * or the single image path.png. IOException when neither exists.
     */
    public static SpriteFrame[] load(String path) throws IOException {
        java.util.ArrayList<SpriteFrame> frames = new java.util.ArrayList<SpriteFrame>();
        // A gap ends the search: with _0 and _2 present but no _1, only frame 0 is loaded.
        for (int i = 0; Gdx.files.internal(path + "_" + i + ".png").exists(); i++)
            frames.add(new SpriteFrame(new Bitmap(path + "_" + i)));
        if (frames.isEmpty()) {
            if (!Gdx.files.internal(path + ".png").exists())
                throw new IOException("No sprite frames for " + path);
            frames.add(new SpriteFrame(new Bitmap(path)));
        }
        return frames.toArray(new SpriteFrame[0]);
    }
}
