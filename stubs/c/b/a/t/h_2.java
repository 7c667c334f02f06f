// Stand-in for libGDX's Vector2 under its obfuscated name: fields a and b are x and y.
package c.b.a.t;

public class h_2 {
    /** x, y */
    public float a, b;

    /** set */
    public h_2 a(float x, float y) {
        this.a = x;
        this.b = y;
        return this;
    }
}
