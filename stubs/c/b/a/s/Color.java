// Stand-in for libGDX's graphics Color under its second decompiled name: the same colour as b_2.
package c.b.a.s;

public class Color extends b_2 {

    public Color(float r, float g, float b, float a) {
        super(r, g, b, a);
    }
}
