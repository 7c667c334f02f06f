// Stand-in for libGDX's AssetManager (the type of Bitmap.assetManager; the first commit never names it). An asset
// is loaded the first time it is asked for and kept: an ".atlas" file as a TextureAtlas, any other file as a
// Texture. A file that does not exist gives null.
package c.b.a.n;

import c.b.a.g_2;
import c.b.a.r.a_2;
import c.b.a.s.Texture;
import c.b.a.s.s.h_2;

import java.util.HashMap;

public class AssetManager {
    private final HashMap<String, Object> assets = new HashMap<>();

    /** get: the asset of this file, loading it on first use, or null when the file does not exist. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T b(String fileName) {
        Object asset = assets.get(fileName);
        if (asset == null) {
            a_2 file = g_2.e.a(fileName);
            if (!file.c())
                return null;
            asset = fileName.endsWith(".atlas") ? new h_2(file) : new Texture(file);
            assets.put(fileName, asset);
        }
        return (T) asset;
    }
}
