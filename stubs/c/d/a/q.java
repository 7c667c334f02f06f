// Stand-in for the Spine runtime's SkeletonData (obfuscated c.d.a.q): bones, slots, skins, events
// and animations as read from a skeleton file.
package c.d.a;

import java.util.ArrayList;
import java.util.HashMap;

public class q {
    public final String name;
    public final ArrayList<f> bones = new ArrayList<>();
    public final ArrayList<v> slots = new ArrayList<>();
    public final HashMap<String, t> skins = new HashMap<>();
    public t defaultSkin;
    public final c.b.a.w.a_2<i_2> events = new c.b.a.w.a_2<>();
    public final c.b.a.w.a_2<a_2> animations = new c.b.a.w.a_2<>();
    private final HashMap<String, f> boneByName = new HashMap<>();
    private final HashMap<String, v> slotByName = new HashMap<>();
    private final HashMap<String, i_2> eventByName = new HashMap<>();
    private final HashMap<String, a_2> animationByName = new HashMap<>();

    public q(String name) {
        this.name = name;
    }

    public void addBone(f bone) {
        bones.add(bone);
        boneByName.put(bone.name, bone);
    }

    public void addSlot(v slot) {
        slots.add(slot);
        slotByName.put(slot.name, slot);
    }

    public void addEvent(i_2 event) {
        events.add(event);
        eventByName.put(event.name, event);
    }

    public void addAnimation(a_2 animation) {
        animations.add(animation);
        animationByName.put(animation.name, animation);
    }

    public f findBone(String boneName) {
        return boneByName.get(boneName);
    }

    public v findSlot(String slotName) {
        return slotByName.get(slotName);
    }

    public i_2 findEvent(String eventName) {
        return eventByName.get(eventName);
    }

    /** getAnimations */
    public c.b.a.w.a_2 a() {
        return animations;
    }

    /** findAnimation: null when the data has none of that name. */
    public a_2 a(String animationName) {
        return animationName == null ? null : animationByName.get(animationName);
    }

    /** getDefaultSkin */
    public t b() {
        return defaultSkin;
    }

    /** getEvents */
    public c.b.a.w.a_2<i_2> d() {
        return events;
    }

    @Override
    public String toString() {
        return name;
    }
}
