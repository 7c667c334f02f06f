// Stand-in for libGDX's scene2d NinePatchDrawable under its obfuscated name: a stretchable image with a tint.
// There is no renderer, so drawing does nothing.
package c.b.a.v.a.a;

import c.b.a.s.Texture;
import c.b.a.s.b_2;
import c.b.a.s.s.e_2;

public class c_2 {
    public final Texture texture;
    public final b_2 tint;

    public c_2(Texture texture) {
        this(texture, new b_2(b_2.f));
    }

    private c_2(Texture texture, b_2 tint) {
        this.texture = texture;
        this.tint = tint;
    }

    /** tint: a copy of this drawable tinted with the colour. */
    public c_2 a(b_2 color) {
        return new c_2(texture, new b_2(color));
    }

    /** draw at x, y with the given size; nothing is drawn without a renderer. */
    public void a(e_2 batch, float x, float y, float width, float height) {
    }
}
