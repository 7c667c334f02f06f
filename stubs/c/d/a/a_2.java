// Stand-in for the Spine runtime's Animation (obfuscated c.d.a.a_2): a named animation with its
// duration and event keys (bone and slot timelines are not kept; nothing is drawn).
package c.d.a;

public class a_2 {
    public final String name;
    public final float duration;
    /** Event keys in time order. */
    public final h[] events;

    public a_2(String name, float duration, h[] events) {
        this.name = name;
        this.duration = duration;
        this.events = events;
    }

    @Override
    public String toString() {
        return name;
    }
}
