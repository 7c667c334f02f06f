// Stand-in for the Spine runtime's Skin (obfuscated c.d.a.t): attachments by slot index and name.
package c.d.a;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

import java.util.ArrayList;
import java.util.HashMap;

public class t {
    public final String name;
    private final HashMap<String, Attachment> attachments = new HashMap<>();
    private final HashMap<Integer, ArrayList<Attachment>> bySlot = new HashMap<>();

    public t(String name) {
        this.name = name;
    }

    public void addAttachment(int slotIndex, String attachmentName, Attachment attachment) {
        attachments.put(slotIndex + ":" + attachmentName, attachment);
        bySlot.computeIfAbsent(slotIndex, k -> new ArrayList<>()).add(attachment);
    }

    /** The attachment of that name for the slot, or null. */
    public Attachment getAttachment(int slotIndex, String attachmentName) {
        return attachments.get(slotIndex + ":" + attachmentName);
    }

    /** findAttachmentsForSlot: adds every attachment of the slot to out, in data order. */
    public void a(int slotIndex, Array<Attachment> out) {
        ArrayList<Attachment> list = bySlot.get(slotIndex);
        if (list == null) return;
        for (Attachment attachment : list) out.add(attachment);
    }

    /** All attachments of the slot, in data order (empty when none). */
    public ArrayList<Attachment> getAttachments(int slotIndex) {
        ArrayList<Attachment> list = bySlot.get(slotIndex);
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public String toString() {
        return name;
    }
}
