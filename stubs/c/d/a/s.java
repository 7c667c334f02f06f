// Stand-in for the Spine runtime's SkeletonRenderer (obfuscated c.d.a.s), generic in the batch
// type. There is no renderer here: drawing a skeleton does nothing.
package c.d.a;

public class s<T> {
    public boolean premultipliedAlpha;

    /** setPremultipliedAlpha */
    public void a(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }

    /** draw: no-op, headless. */
    public void draw(T batch, n skeleton) {
    }
}
