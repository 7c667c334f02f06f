// Stand-in for libGDX's TextureAtlas under its obfuscated name. The pack file is read by the real
// com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData, which needs no GPU; no page texture is loaded.
package c.b.a.s.s;

import c.b.a.w.a_2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;

public class h_2 {

    /** TextureAtlas.AtlasRegion: one named image of the atlas. */
    public static class b_2 {
        /** name */
        public final String h;

        public b_2(String name) {
            this.h = name;
        }
    }

    private final a_2<b_2> regions = new a_2<>();

    /** Reads the regions listed in the atlas pack file. */
    public h_2(c.b.a.r.a_2 packFile) {
        TextureAtlasData data = new TextureAtlasData(packFile.handle, packFile.handle.parent(), false);
        for (TextureAtlasData.Region region : data.getRegions())
            regions.add(new b_2(region.name));
    }

    /** getRegions */
    public a_2<b_2> i() {
        return regions;
    }
}
