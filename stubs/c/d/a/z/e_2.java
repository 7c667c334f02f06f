// Stand-in for the Spine runtime's BoundingBoxAttachment (obfuscated c.d.a.z.e_2): a polygon in
// its bone's space, as x,y pairs.
package c.d.a.z;

import c.d.a.u;

import com.esotericsoftware.spine.attachments.Attachment;

public class e_2 extends Attachment {
    public float[] vertices = new float[0];
    public int worldVerticesLength;

    public e_2(String name) {
        super(name);
    }

    /** setWorldVerticesLength: how many floats computeWorldVertices writes. */
    public void b(int length) {
        worldVerticesLength = length;
    }

    /** Writes the polygon in world space (x,y pairs) through the slot's bone into out. */
    public void computeWorldVertices(u slot, float[] out) {
        c.d.a.e_2 bone = slot.bone;
        for (int i = 0; i + 1 < worldVerticesLength && i + 1 < vertices.length && i + 1 < out.length; i += 2) {
            out[i] = bone.localToWorldX(vertices[i], vertices[i + 1]);
            out[i + 1] = bone.localToWorldY(vertices[i], vertices[i + 1]);
        }
    }
}
