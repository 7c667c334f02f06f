/*
 * Loads skeleton data once per folder and scale through a static map and hands it to any number of
 * instances. Attachments are built by a loader that gives region and mesh attachments one shared
 * 1x1 texture, so no atlas is read. A folder without the file still yields data with a root bone.
 * dispose removes the map entry, and getData then loads the data again on its next use.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.util.HashMap;

/**
 * The skeleton data of one folder, read from FILE_NAME inside it at the given scale. Data is cached
 * per folder and scale, so resources made twice for a folder read it once. Several SpineSkeletons
 * may share one SkeletonResources.
 */
public class SkeletonResources {
    /** The skeleton file every skeleton folder holds. */
    public static final String FILE_NAME = "skeleton.json";

    private static final HashMap<String, SkeletonData> cache = new HashMap<>();

    /** The folder, without a trailing slash; also the skeleton's name. */
    public String name;
    public float scale;
    private SkeletonData data;

    public SkeletonResources(String folder, float scale) {
        // "enemies/" and "enemies" give the same name, and so they share a cache entry.
        this.name = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        this.scale = scale;
        data = load(name, scale);
    }

    /**
     * The skeleton data, read again if dispose dropped it (shared resources are disposed by one
     * user and built on by the next).
     */
    public SkeletonData getData() {
        if (data == null) data = load(name, scale);
        return data;
    }

    /** Drops the data and its cache entry; the next getData reads the file again. */
    public void dispose() {
        // Other instances that already hold the same data keep it. Only later loads read the file
        // again, producing a new object.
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
    private static SkeletonData load(String folder, float scale) {
        String key = key(folder, scale);
        SkeletonData data = cache.get(key);
        // A cache hit returns the shared object as it is; its name and root bone were set when it
        // was first loaded.
        if (data != null) return data;
        String path = folder + "/" + FILE_NAME;
        FileHandle file = Gdx.files.internal(path);
        if (file.exists()) {
            SkeletonJson json = new SkeletonJson(new BlankAttachmentLoader());
            // The scale multiplies positions and sizes as the JSON is read, so the same file at
            // another scale is a separate entry.
            json.setScale(scale);
            data = json.readSkeletonData(file);
        } else {
            System.err.println("SkeletonResources: no skeleton file " + path + ", using a blank skeleton");
            data = new SkeletonData();
        }
        // The data is named after the folder, whatever name the file gives.
        data.setName(folder);
        // The added bone has index 0 and no parent.
        if (data.getBones().size == 0) data.getBones().add(new BoneData(0, "root", null));
        cache.put(key, data);
        return data;
    }

    /**
     * The art is blank placeholders: regions and meshes show one blank texture, the other
     * attachments are plain ones.
     */
    private static class BlankAttachmentLoader implements AttachmentLoader {
        private static TextureRegion blank;

        private static TextureRegion blank() {
            // Created on first use and then shared by all loaders and skeletons. Making a Texture
            // needs the graphics context, so this runs only when a region or mesh attachment is
            // read.
            if (blank == null) blank = new TextureRegion(new Texture(1, 1, Pixmap.Format.RGBA8888));
            return blank;
        }

        @Override
        public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
            RegionAttachment attachment = new RegionAttachment(name);
            attachment.setRegion(blank());
            return attachment;
        }

        @Override
        public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
            MeshAttachment attachment = new MeshAttachment(name);
            attachment.setRegion(blank());
            return attachment;
        }

        @Override
        public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
            return new BoundingBoxAttachment(name);
        }

        @Override
        public ClippingAttachment newClippingAttachment(Skin skin, String name) {
            return new ClippingAttachment(name);
        }

        @Override
        public PathAttachment newPathAttachment(Skin skin, String name) {
            return new PathAttachment(name);
        }

        @Override
        public PointAttachment newPointAttachment(Skin skin, String name) {
            return new PointAttachment(name);
        }
    }
}
