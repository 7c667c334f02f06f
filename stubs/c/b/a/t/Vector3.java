// Stand-in for libGDX's Vector3 as a camera position (the first commit never names its type): x and y as fields
// a and b. A camera keeps its z in the real camera it wraps.
package c.b.a.t;

public class Vector3 {
    /** x, y */
    public float a, b;
}
