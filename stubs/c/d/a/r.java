// Stand-in for the Spine runtime's SkeletonJson (c.d.a.r by the package's letter order): reads
// skeleton data in Spine's JSON layout, only the parts the game uses: bones (parent, x, y,
// rotation, scaleX/Y), slots (bone, attachment, blend), skins with region and boundingbox
// attachments, events (int, float, string) and animations with their event keys. An animation
// lasts until its last key (any timeline's "time"), or for its "duration" when that is given.
package c.d.a;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.Attachment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class r {
    /** Bone positions and attachment vertices are multiplied by this. */
    public float scale = 1;

    public r(float scale) {
        this.scale = scale;
    }

    /** The file's text from the engine's internal files, else from the classpath; null when absent. */
    public static String readFile(String path) {
        if (Gdx.files != null) {
            FileHandle file = Gdx.files.internal(path);
            if (file.exists()) return file.readString("UTF-8");
        }
        String resource = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = r.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) return null;
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the skeleton file at path; the data's name is the path. */
    public q readSkeletonData(String path, String text) {
        JsonValue root = new JsonReader().parse(text);
        q data = new q(path);

        for (JsonValue boneMap = child(root, "bones"); boneMap != null; boneMap = boneMap.next) {
            String parentName = boneMap.getString("parent", null);
            f parent = null;
            if (parentName != null) {
                parent = data.findBone(parentName);
                if (parent == null) throw new IllegalStateException("Parent bone not found: " + parentName + " in " + path);
            }
            f bone = new f(data.bones.size(), boneMap.getString("name"), parent);
            bone.x = boneMap.getFloat("x", 0) * scale;
            bone.y = boneMap.getFloat("y", 0) * scale;
            bone.rotation = boneMap.getFloat("rotation", 0);
            bone.scaleX = boneMap.getFloat("scaleX", 1);
            bone.scaleY = boneMap.getFloat("scaleY", 1);
            data.addBone(bone);
        }

        for (JsonValue slotMap = child(root, "slots"); slotMap != null; slotMap = slotMap.next) {
            String boneName = slotMap.getString("bone");
            f bone = data.findBone(boneName);
            if (bone == null) throw new IllegalStateException("Slot bone not found: " + boneName + " in " + path);
            v slot = new v(data.slots.size(), slotMap.getString("name"), bone);
            slot.attachmentName = slotMap.getString("attachment", null);
            slot.blendMode = d_2.fromName(slotMap.getString("blend", null));
            data.addSlot(slot);
        }

        JsonValue skins = root.get("skins");
        if (skins != null) {
            for (JsonValue skinMap = skins.child; skinMap != null; skinMap = skinMap.next) {
                // 3.6 keeps skins as an object by name, later versions as an array of {name, attachments}.
                String skinName = skinMap.name != null ? skinMap.name : skinMap.getString("name");
                JsonValue slotsOfSkin = skinMap.name != null ? skinMap : skinMap.get("attachments");
                t skin = new t(skinName);
                for (JsonValue slotEntry = slotsOfSkin == null ? null : slotsOfSkin.child; slotEntry != null; slotEntry = slotEntry.next) {
                    v slot = data.findSlot(slotEntry.name);
                    if (slot == null) throw new IllegalStateException("Skin slot not found: " + slotEntry.name + " in " + path);
                    for (JsonValue entry = slotEntry.child; entry != null; entry = entry.next) {
                        skin.addAttachment(slot.index, entry.name, readAttachment(entry));
                    }
                }
                data.skins.put(skinName, skin);
                if (skinName.equals("default")) data.defaultSkin = skin;
            }
        }

        JsonValue events = root.get("events");
        if (events != null) {
            for (JsonValue eventMap = events.child; eventMap != null; eventMap = eventMap.next) {
                i_2 event = new i_2(eventMap.name);
                event.intValue = eventMap.getInt("int", 0);
                event.floatValue = eventMap.getFloat("float", 0);
                event.stringValue = eventMap.getString("string", "");
                data.addEvent(event);
            }
        }

        JsonValue animations = root.get("animations");
        if (animations != null) {
            for (JsonValue animationMap = animations.child; animationMap != null; animationMap = animationMap.next) {
                data.addAnimation(readAnimation(data, animationMap, path));
            }
        }
        return data;
    }

    private Attachment readAttachment(JsonValue map) {
        String name = map.getString("name", map.name);
        if ("boundingbox".equals(map.getString("type", "region"))) {
            c.d.a.z.e_2 box = new c.d.a.z.e_2(name);
            float[] vertices = map.has("vertices") ? map.get("vertices").asFloatArray() : new float[0];
            for (int i = 0; i < vertices.length; i++) vertices[i] *= scale;
            box.vertices = vertices;
            box.b(map.getInt("vertexCount", vertices.length / 2) * 2);
            return box;
        }
        return new Attachment(name);
    }

    private a_2 readAnimation(q data, JsonValue map, String path) {
        ArrayList<h> keys = new ArrayList<>();
        for (JsonValue key = child(map, "events"); key != null; key = key.next) {
            String eventName = key.getString("name");
            i_2 event = data.findEvent(eventName);
            if (event == null) throw new IllegalStateException("Event not found: " + eventName + " in " + path);
            h e = new h(key.getFloat("time", 0), event);
            e.intValue = key.getInt("int", event.intValue);
            e.floatValue = key.getFloat("float", event.floatValue);
            e.stringValue = key.getString("string", event.stringValue);
            keys.add(e);
        }
        keys.sort((k1, k2) -> Float.compare(k1.time, k2.time));
        float duration = map.has("duration") ? map.getFloat("duration") : lastKeyTime(map);
        return new a_2(map.name, duration, keys.toArray(new h[0]));
    }

    /** The largest "time" found anywhere under the value (every timeline's keys). */
    private static float lastKeyTime(JsonValue value) {
        float last = 0;
        for (JsonValue entry = value.child; entry != null; entry = entry.next) {
            if ("time".equals(entry.name) && entry.isNumber()) last = Math.max(last, entry.asFloat());
            else if (entry.child != null) last = Math.max(last, lastKeyTime(entry));
        }
        return last;
    }

    private static JsonValue child(JsonValue map, String name) {
        JsonValue value = map.get(name);
        return value == null ? null : value.child;
    }
}
