/*
 * Collects entities per layer while a frame is drawn, then draws their Spine skeletons in a single
 * additive pass. addObject clamps the layer and skips duplicates. paint switches the batch to
 * additive blending, draws layers 0 to LAYER_COUNT - 1 in order, empties each queue after drawing
 * it, and restores normal blending. The static lists are shared by every caller, so resetStatics
 * swaps in fresh ones.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.SpineSkeleton;

import java.util.ArrayList;

/**
 * Objects drawn with additive blending are queued here while the world is painted, and drawn
 * together afterwards, layer by layer, so the blend mode is switched once per frame instead of
 * once per object. An object is queued at most once per frame.
 */
public class AdditiveObjectManager {

    public static final int LAYER_COUNT = 3;

    public static ArrayList<ArrayList<Entity>> layers = createLayers();

    public static ArrayList<ArrayList<Entity>> createLayers() {
        ArrayList<ArrayList<Entity>> list = new ArrayList<ArrayList<Entity>>();
        for (int i = 0; i < LAYER_COUNT; i++) {
            list.add(new ArrayList<Entity>());
        }
        return list;
    }

    public static void addObject(int layer, Entity entity) {
        if (entity == null) return;
        // Out-of-range layers are clamped rather than rejected: layer 5 goes to 2 and layer -1
        // goes to 0.
        int index = Math.max(0, Math.min(LAYER_COUNT - 1, layer));
        ArrayList<Entity> queue = layers.get(index);
        // A linear search keeps an entity from being queued, and drawn, twice in one frame.
        if (!queue.contains(entity)) {
            queue.add(entity);
        }
    }

    /**
     * Draws the queued skeletons with additive blending, lowest layer first, then empties the
     * queues. The map's camera offset is the world point at the screen's origin.
     */
    public static void paint(PolygonSpriteBatch batch) {
        // Without a map nothing is drawn, and the queues keep their entries until a later frame.
        if (PolygonMap.getInstance() == null) return;
        Point camera = PolygonMap.getInstance().cameraOffset;
        boolean any = false;
        for (int i = 0; i < LAYER_COUNT; i++) {
            if (!layers.get(i).isEmpty()) any = true;
        }
        // When every queue is empty, the blend function is never touched.
        if (!any) return;
        // GL_SRC_ALPHA, GL_ONE adds the colours; GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA restores
        // normal blending.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = 0; i < LAYER_COUNT; i++) {
            ArrayList<Entity> queue = layers.get(i);
            for (int j = 0; j < queue.size(); j++) {
                Entity e = queue.get(j);
                // Entries that are hidden, were removed after being queued, or have no skeleton
                // are skipped, but they are still cleared below.
                if (!e.hidden && !e.isRemoved() && e.animation != null && e.animation.spineSkeleton != null) {
                    SpineSkeleton.draw(batch, e.animation.spineSkeleton.skeleton, camera);
                }
            }
            queue.clear();
        }
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void resetStatics() {
        layers = createLayers();
    }
}
