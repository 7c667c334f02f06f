package com.taltavik.gamemanager.decorations;

import c.d.a.f;
import c.d.a.q;
import c.d.a.r;

import java.util.HashMap;

/**
 * The skeleton data of one folder, read from FILE_NAME inside it at the given scale. Data is cached
 * per folder and scale, so resources made twice for a folder read it once. Several SpineSkeletons
 * may share one SkeletonResources.
 */
public class SkeletonResources {
    /** The skeleton file every skeleton folder holds. */
    public static final String FILE_NAME = "skeleton.json";

    private static final HashMap<String, q> cache = new HashMap<>();

    /** The folder, without a trailing slash; also the skeleton's name. */
    public String name;
    public float scale;
    private q data;

    public SkeletonResources(String folder, float scale) {
        this.name = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        this.scale = scale;
        data = load(name, scale);
    }

    /**
     * The skeleton data, read again if dispose dropped it (shared resources are disposed by one
     * user and built on by the next).
     */
    public q getData() {
        if (data == null) data = load(name, scale);
        return data;
    }

    /** Drops the data and its cache entry; the next getData reads the file again. */
    public void dispose() {
        cache.remove(key(name, scale));
        data = null;
    }

    private static String key(String folder, float scale) {
        return folder + "@" + scale;
    }

    /**
     * A folder without a skeleton file gets data with only a root bone, so skeletons built on it
     * still have a position and their animations still time out.
     */
    private static q load(String folder, float scale) {
        String key = key(folder, scale);
        q data = cache.get(key);
        if (data != null) return data;
        String path = folder + "/" + FILE_NAME;
        String text = r.readFile(path);
        if (text != null) {
            data = new r(scale).readSkeletonData(folder, text);
        } else {
            System.err.println("SkeletonResources: no skeleton file " + path + ", using a blank skeleton");
            data = new q(folder);
        }
        if (data.bones.isEmpty()) data.addBone(new f(0, "root", null));
        cache.put(key, data);
        return data;
    }

}
