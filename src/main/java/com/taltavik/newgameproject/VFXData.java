/*
 * Keeps one shared VFXData per effect id in the static loaded map and turns a request into either
 * a ParticleFX or a pooled VFX. load and loadWithPool create entries from names, and getById
 * creates them from bare ids. poolSize only ever grows across these calls. spawnVFX picks its path
 * from isParticle, and its two overloads differ only in taking a Point or separate coordinates.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Names one effect so it can be spawned later. A name under timelineFX/ (or any name that is a
 * path) is a particle effect played by ParticleFX; any other name is an animation of the VFX
 * skeleton played by VFX. Data is shared: loading a name twice gives the same object.
 */
public class VFXData {

    public static final String TIMELINE_PREFIX = "timelineFX/";

    public static DictionaryKeyValue<Integer, VFXData> loaded = new DictionaryKeyValue<Integer, VFXData>();

    public String name;
    public int id;
    public boolean isParticle;
    // How many of these effects may be alive at once; 0 is no limit.
    public int poolSize;

    public VFXData(String name, int id) {
        this.name = name;
        this.id = id;
        // TIMELINE_PREFIX already contains a slash, so the test comes down to whether the name
        // contains "/". A null name is never a particle.
        isParticle = name != null && (name.startsWith(TIMELINE_PREFIX) || name.contains("/"));
    }

    /**
     * The data for a name, or null for a null or "null" name.
     */
    public static VFXData load(String name) {
        // An empty name also returns null.
        if (name == null || name.equals("null") || name.length() == 0) {
            return null;
        }
        // Entries are keyed by the name's id, so a later getById with that id finds the same data.
        int id = PlatformService.getId(name);
        VFXData data = loaded.get(id);
        if (data == null) {
            data = new VFXData(name, id);
            loaded.put(id, data);
        }
        return data;
    }

    public static VFXData loadWithPool(String name, int poolSize) {
        VFXData data = load(name);
        if (data != null) {
            // Keeps the largest size asked for: loading with 3, then 5, then 2 leaves 5.
            data.poolSize = Math.max(data.poolSize, poolSize);
        }
        return data;
    }

    /**
     * The data for an effect id; an id never loaded by name plays as a VFX animation.
     */
    public static VFXData getById(int id, int poolSize) {
        VFXData data = loaded.get(id);
        if (data == null) {
            // With no name, isParticle is false, so this data always spawns as a VFX.
            data = new VFXData(null, id);
            loaded.put(id, data);
        }
        data.poolSize = Math.max(data.poolSize, poolSize);
        return data;
    }

    public static Entity spawnVFX(VFXData data, Point point, boolean flip, int loops, float rotation, float scale,
                                  boolean followListener, GameObject listener, boolean attachToBone, Bone bone) {
        return spawnVFX(data, point.x, point.y, flip, loops, rotation, scale, followListener, listener, attachToBone, bone);
    }

    /**
     * Starts the effect at (x, y), or on the bone when attachToBone is set. Returns null for null
     * data or when no effect could be made.
     */
    public static Entity spawnVFX(VFXData data, float x, float y, boolean flip, int loops, float rotation, float scale,
                                  boolean followListener, GameObject listener, boolean attachToBone, Bone bone) {
        if (data == null) {
            return null;
        }
        if (data.isParticle) {
            ParticleFX fx = ParticleFX.createParticleFX(data.name, x, y, flip, loops, rotation, scale, false,
                    255, 255, 255, 255, bone, listener, attachToBone && bone != null, false, true);
            if (fx != null) {
                fx.playEffect();
            }
            return fx;
        }
        if (attachToBone && bone != null) {
            // The bone overload starts at rotation 0 and scale 1, so the requested values are set
            // afterwards. followListener is not used on this path.
            VFX vfx = VFX.createVFX(data.id, bone, true, loops, flip, listener);
            if (vfx != null) {
                vfx.rotation = rotation;
                vfx.setScale(scale, scale);
            }
            return vfx;
        }
        return VFX.createVFX(data.id, x, y, flip, loops, rotation, scale, followListener, listener);
    }
}
