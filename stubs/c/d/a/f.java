// Stand-in for the Spine runtime's BoneData (obfuscated c.d.a.f): a bone's setup pose.
package c.d.a;

public class f {
    public final int index;
    public final String name;
    public final f parent;
    public float x, y, rotation, scaleX = 1, scaleY = 1;

    public f(int index, String name, f parent) {
        this.index = index;
        this.name = name;
        this.parent = parent;
    }

    /** getIndex */
    public int b() {
        return index;
    }

    /** getName */
    public String c() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
