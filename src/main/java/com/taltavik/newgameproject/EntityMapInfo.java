/*
 * Holds one map entity's data as plain public fields that callers fill in directly, then either
 * complete with initialize or duplicate with the copy constructor. The copy constructor clones
 * every float array and rebuilds the attribute dictionary key by key, so later edits to the copy's
 * arrays or attributes never reach the source. initialize only touches fields that are null, so it
 * keeps whatever was already set and can be called more than once.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * One entity record of a map: its name, transform, box offsets and the key/value attributes the
 * entity reads. PolygonMap builds one per record and hands it to EntityCreatorAlphaGuns2.
 */
public class EntityMapInfo {

    /** Map name, the key in PolygonMap.entityMap. */
    public String name;
    /** Class of the entity (the record's "type"), used by EntityCreatorAlphaGuns2. */
    public String type;
    /** x, y and z; z is the draw order. */
    public float[] position;
    /** Rotation in degrees about x, y and z; index 2 is the in-plane angle. */
    public float[] rotation;
    /** sx, sy; a negative value means mirrored on that axis. */
    public float[] scale;
    /** Box offsets from position: left, top, right, bottom. */
    public float[] boundingBox;
    /** Blend points (x, y pairs) for a CollisionBlender. */
    public float[] points;
    /** Tint r, g, b, a in 0..1. */
    public float[] color;
    /** The entity's map attributes ("k=v;k=v" in the record). Entities may write to it. */
    public DictionaryKeyValue<String, String> attributes;

    /**
     * Leaves every field null; call initialize, or set the fields, before any code reads them.
     */
    public EntityMapInfo() {
    }

    /**
     * A deep copy: the arrays and the dictionaries are new, so the copy can be changed and added
     * to the map as another entity without touching the source.
     */
    public EntityMapInfo(EntityMapInfo source) {
        // Strings are immutable, so sharing these two references cannot link the copy to the
        // source.
        name = source.name;
        type = source.type;
        position = copyArray(source.position);
        rotation = copyArray(source.rotation);
        scale = copyArray(source.scale);
        boundingBox = copyArray(source.boundingBox);
        points = copyArray(source.points);
        color = copyArray(source.color);
        attributes = copyDictionary(source.attributes);
    }

    /**
     * Fills every field that is still null with its neutral value: origin, no rotation, scale 1,
     * an empty box, white and an empty dictionary.
     */
    public void initialize() {
        if (position == null) {
            position = new float[3];
        }
        if (rotation == null) {
            rotation = new float[3];
        }
        if (scale == null) {
            // Scale gets 1 on both axes rather than the array default of 0, since 1 is the neutral
            // factor.
            scale = new float[]{1, 1};
        }
        if (boundingBox == null) {
            boundingBox = new float[4];
        }
        if (points == null) {
            points = new float[0];
        }
        if (color == null) {
            color = new float[]{1, 1, 1, 1};
        }
        if (attributes == null) {
            attributes = new DictionaryKeyValue<>();
        }
    }

    /**
     * A null array stays null rather than becoming empty, so a copy of an uninitialized record is
     * uninitialized in the same places.
     */
    private static float[] copyArray(float[] values) {
        return values == null ? null : values.clone();
    }

    private static DictionaryKeyValue<String, String> copyDictionary(DictionaryKeyValue<String, String> source) {
        if (source == null) {
            return null;
        }
        // A new dictionary is built, so adding to or removing from the copy's attributes leaves
        // the source's untouched.
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<>();
        // Every key of the source is put into the result with the same value; the values are
        // strings, so sharing the references is enough.
        Object[] keys = source.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            result.put((String) keys[i], source.get((String) keys[i]));
        }
        return result;
    }
}
