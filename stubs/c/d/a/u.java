// Stand-in for the Spine runtime's Slot (obfuscated c.d.a.u): the attachment a bone shows.
// Root of the slot aliases: com.esotericsoftware.spine.Slot extends it.
package c.d.a;

import c.d.a.z.b_2;

public class u {
    public final v data;
    public final e_2 bone;
    public b_2 attachment;

    public u(v data, e_2 bone) {
        this.data = data;
        this.bone = bone;
    }

    /** getData */
    public v e() {
        return data;
    }

    /** setAttachment; null hides the slot */
    public void a(b_2 attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return data.name;
    }
}
