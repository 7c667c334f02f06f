// Stand-in for libGDX's graphics Color under its obfuscated name. Fields a, b, c_4, d are red, green, blue and
// alpha from 0 to 1. It does not extend the real com.badlogic.gdx.graphics.Color (there `a` is alpha and `b`
// blue); a real Color is only copied in through set(..).
package c.b.a.s;

public class b_2 {
    /** Layer fallback colour. */
    public static final b_2 e = new b_2(0.5f, 0.5f, 0.5f, 1f);
    /** White. */
    public static final b_2 f = new b_2(1f, 1f, 1f, 1f);
    // Debug colours, one for each collision layer.
    public static final b_2 g = new b_2(1f, 1f, 0f, 1f);
    public static final b_2 h = new b_2(1f, 0f, 0f, 1f);
    public static final b_2 i = new b_2(1f, 0.65f, 0f, 1f);
    public static final b_2 j = new b_2(0.55f, 0.27f, 0.07f, 1f);
    public static final b_2 k = new b_2(0.42f, 0.56f, 0.14f, 1f);
    public static final b_2 l = new b_2(0f, 1f, 1f, 1f);
    public static final b_2 m = new b_2(0f, 0.5f, 0.5f, 1f);
    public static final b_2 n = new b_2(0.63f, 0.13f, 0.94f, 1f);
    public static final b_2 o = new b_2(0f, 1f, 0f, 1f);
    public static final b_2 p = new b_2(0.7f, 0.13f, 0.13f, 1f);
    public static final b_2 q = new b_2(1f, 0f, 1f, 1f);
    public static final b_2 r = new b_2(1f, 0.41f, 0.71f, 1f);
    public static final b_2 s = new b_2(0.53f, 0.81f, 0.92f, 1f);
    public static final b_2 t_2 = new b_2(1f, 0.5f, 0.31f, 1f);
    public static final b_2 u = new b_2(0.75f, 0.75f, 0.75f, 1f);
    public static final b_2 v = new b_2(1f, 0.14f, 0f, 1f);
    public static final b_2 w = new b_2(0f, 0f, 1f, 1f);

    /** Red, green, blue, alpha. */
    public float a, b, c_4, d;

    public b_2(float r, float g, float b, float a) {
        this.b(r, g, b, a);
    }

    public b_2(b_2 color) {
        this(color.a, color.b, color.c_4, color.d);
    }

    /** Sets red, green, blue and alpha, each clamped to 0..1. */
    public b_2 b(float r, float g, float b, float a) {
        this.a = clamp(r);
        this.b = clamp(g);
        this.c_4 = clamp(b);
        this.d = clamp(a);
        return this;
    }

    /** Copies a real libGDX colour. */
    public b_2 set(com.badlogic.gdx.graphics.Color color) {
        return b(color.r, color.g, color.b, color.a);
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
