// Stand-in for the Spine runtime's Attachment (obfuscated c.d.a.z.b_2). Root of the attachment
// aliases: com.esotericsoftware.spine.attachments.Attachment extends it.
package c.d.a.z;

public class b_2 {
    public final String name;

    public b_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
