// Stand-in for com.esotericsoftware.spine.attachments.Attachment (second alias of c.d.a.z.b_2).
// A plain instance is a region attachment: it has a name and nothing is drawn.
package com.esotericsoftware.spine.attachments;

public class Attachment extends c.d.a.z.b_2 {
    public Attachment(String name) {
        super(name);
    }
}
