// Stand-in for the Spine runtime's SlotData (obfuscated c.d.a.v): a slot's bone, setup attachment and blend.
package c.d.a;

public class v {
    public final int index;
    public final String name;
    public final f boneData;
    public String attachmentName;
    public d_2 blendMode = d_2.normal;

    public v(int index, String name, f boneData) {
        this.index = index;
        this.name = name;
        this.boneData = boneData;
    }

    /** getBlendMode */
    public d_2 a() {
        return blendMode;
    }

    /** getIndex */
    public int c() {
        return index;
    }

    @Override
    public String toString() {
        return name;
    }
}
