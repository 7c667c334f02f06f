// Stand-in for the Spine runtime's Event (c.d.a.h by the package's letter order): one event key
// of an animation, with its time and the values it sends.
package c.d.a;

public class h {
    public final float time;
    public final i_2 data;
    public int intValue;
    public float floatValue;
    public String stringValue;

    /** A key starts with its event's default values. */
    public h(float time, i_2 data) {
        this.time = time;
        this.data = data;
        intValue = data.intValue;
        floatValue = data.floatValue;
        stringValue = data.stringValue;
    }
}
