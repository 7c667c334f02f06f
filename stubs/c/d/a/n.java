// Stand-in for the Spine runtime's Skeleton (obfuscated c.d.a.n, 3.6 era with flips): the posed
// instance of a SkeletonData. Bones and slots are built as the com.esotericsoftware.spine types.
package c.d.a;

import c.b.a.s.b_2;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import java.util.HashMap;

public class n {
    public final q data;
    public final c.b.a.w.a_2<Bone> bones = new c.b.a.w.a_2<>();
    public final c.b.a.w.a_2<u> slots = new c.b.a.w.a_2<>();
    /** Draw order: the slots, in the order they are drawn. */
    public c.b.a.w.a_2<u> l = new c.b.a.w.a_2<>();
    public t skin;
    public b_2 color = new b_2(1, 1, 1, 1);
    public boolean flipX, flipY;
    public float x, y;
    private final HashMap<String, Bone> boneByName = new HashMap<>();
    private final HashMap<String, Slot> slotByName = new HashMap<>();

    public n(q data) {
        this.data = data;
        for (f boneData : data.bones) {
            e_2 parent = boneData.parent == null ? null : boneByName.get(boneData.parent.name);
            Bone bone = new Bone(boneData, this, parent);
            bones.add(bone);
            boneByName.put(boneData.name, bone);
        }
        for (v slotData : data.slots) {
            Slot slot = new Slot(slotData, boneByName.get(slotData.boneData.name));
            slots.add(slot);
            slotByName.put(slotData.name, slot);
        }
        skin = data.defaultSkin;
        m();
        o();
    }

    /** updateWorldTransform: bones come parents first. */
    public void o() {
        for (int i = 0; i < bones.b; i++) bones.get(i).updateWorldTransform();
    }

    /** setToSetupPose: bones and slots. */
    public void k() {
        for (int i = 0; i < bones.b; i++) bones.get(i).setToSetupPose();
        m();
    }

    /** setSlotsToSetupPose: setup attachments and draw order. */
    public void m() {
        c.b.a.w.a_2<u> order = new c.b.a.w.a_2<>();
        for (int i = 0; i < slots.b; i++) {
            u slot = slots.get(i);
            order.add(slot);
            String name = slot.data.attachmentName;
            slot.a(name == null ? null : a(slot.data.index, name));
        }
        l = order;
    }

    /** findBone: null when absent. */
    public Bone a(String boneName) {
        return boneByName.get(boneName);
    }

    /** getRootBone */
    public Bone g() {
        return bones.b == 0 ? null : bones.get(0);
    }

    /** getBones */
    public c.b.a.w.a_2<Bone> b() {
        return bones;
    }

    /** findSlot: null when absent. */
    public Slot b(String slotName) {
        return slotByName.get(slotName);
    }

    /** getSlots */
    public c.b.a.w.a_2 h() {
        return slots;
    }

    /** getData */
    public q d() {
        return data;
    }

    /** setPosition */
    public void a(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** setX */
    public void a(float x) {
        this.x = x;
    }

    /** setY */
    public void b(float y) {
        this.y = y;
    }

    /** setFlipX */
    public void a(boolean flipX) {
        this.flipX = flipX;
    }

    /** setFlipY */
    public void b(boolean flipY) {
        this.flipY = flipY;
    }

    /** getFlipX */
    public boolean e() {
        return flipX;
    }

    /** getFlipY */
    public boolean f() {
        return flipY;
    }

    /** setColor: copies the values. */
    public void a(b_2 color) {
        this.color = new b_2(color);
    }

    /** getColor */
    public b_2 c() {
        return color;
    }

    /** getAttachment(slotName, attachmentName): null when the slot or attachment is absent. */
    public Attachment a(String slotName, String attachmentName) {
        Slot slot = b(slotName);
        return slot == null ? null : a(slot.data.index, attachmentName);
    }

    /** getAttachment(slotIndex, attachmentName), from the skin, then the default skin. */
    public Attachment a(int slotIndex, String attachmentName) {
        if (skin != null) {
            Attachment attachment = skin.getAttachment(slotIndex, attachmentName);
            if (attachment != null) return attachment;
        }
        return data.defaultSkin == null ? null : data.defaultSkin.getAttachment(slotIndex, attachmentName);
    }

    /**
     * setAttachment(slotName, attachmentName); a null name hides the slot. An unknown slot or
     * attachment throws, as in Spine.
     */
    public void b(String slotName, String attachmentName) {
        Slot slot = b(slotName);
        if (slot == null) throw new IllegalArgumentException("Slot not found: " + slotName);
        Attachment attachment = null;
        if (attachmentName != null) {
            attachment = a(slot.data.index, attachmentName);
            if (attachment == null) {
                throw new IllegalArgumentException("Attachment not found: " + attachmentName + ", for slot: " + slotName);
            }
        }
        slot.a(attachment);
    }

    @Override
    public String toString() {
        return data.name;
    }
}
