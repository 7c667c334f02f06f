/*
 * Reads a skeleton's current bounding-box attachments into Box objects, each holding its polygon
 * as world vertices computed from the slot's bone pose. update walks the slots in order, reuses
 * one Box per slot index and lists the visible ones in activeBoxes. getShapeCount and getShape
 * expose that list to the base class. Point queries call update first, so they always see the
 * latest pose.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.utils.Array;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * The bounding-box attachments of a skeleton as polygons, in the skeleton's own units (world for
 * entities, screen for menus). Each box is known by its attachment name, which the menus use as
 * the button name.
 */
public class CollisionSpine extends Collision {

    public Skeleton skeleton;
    /** One box per slot index that ever showed a bounding box; the visible ones are in activeBoxes. */
    protected ArrayList<Box> boxesBySlot = new ArrayList<>();
    /**
     * Rebuilt from scratch by each update, in slot order.
     */
    protected ArrayList<Box> activeBoxes = new ArrayList<>();

    public CollisionSpine(Skeleton skeleton) {
        super(null);
        this.skeleton = skeleton;
        update();
    }

    /**
     * Takes the boxes from the slots' current attachments and the bones' current pose.
     */
    @Override
    public void update() {
        // Cleared first, so a slot whose attachment is no longer a bounding box drops out on this
        // update.
        activeBoxes.clear();
        if (skeleton != null) {
            Array<Slot> slots = skeleton.getSlots();
            for (int i = 0; i < slots.size; i++) {
                Slot slot = slots.get(i);
                if (!(slot.getAttachment() instanceof BoundingBoxAttachment)) {
                    continue;
                }
                // Pads with nulls so the list can be indexed by slot index; slots that never held
                // a box keep a null entry.
                while (boxesBySlot.size() <= i) {
                    boxesBySlot.add(null);
                }
                Box box = boxesBySlot.get(i);
                // A slot keeps the same Box across updates, so references held elsewhere, such as
                // in CollisionData, stay valid.
                if (box == null) {
                    box = new Box(this);
                    boxesBySlot.set(i, box);
                }
                box.set(slot, (BoundingBoxAttachment) slot.getAttachment());
                activeBoxes.add(box);
            }
        }
        computeBounds();
    }

    /**
     * Name of the first box under the point, or "" when the point hits none.
     */
    public String getBoxNameAt(float x, float y) {
        update();
        // Boxes are tried in slot order, so where boxes overlap the lowest slot index wins.
        for (int i = 0; i < activeBoxes.size(); i++) {
            if (containsPoint(activeBoxes.get(i).shape, x, y)) {
                return activeBoxes.get(i).name;
            }
        }
        return "";
    }

    /** The boxes the skeleton shows, as of the latest update. */
    public ArrayList<Box> getBoxes() {
        return activeBoxes;
    }

    @Override
    public boolean isInside(float x, float y) {
        update();
        return super.isInside(x, y);
    }

    @Override
    protected int getShapeCount() {
        return activeBoxes.size();
    }

    @Override
    protected float[] getShape(int index) {
        return activeBoxes.get(index).shape;
    }

    @Override
    public void deallocate() {
        // Drops the skeleton and all boxes, so a later update yields no shapes.
        super.deallocate();
        skeleton = null;
        boxesBySlot.clear();
        activeBoxes.clear();
    }

    /**
     * One bounding box: its attachment name and polygon in world units.
     */
    public static class Box extends Collision {

        public String name = "";
        public float[] shape = new float[0];

        /**
         * The box copies the parent's owner and layer index once, at creation. The CollisionSpine
         * constructor passes a null owner, so boxes made during construction start without one.
         */
        Box(Collision parent) {
            super(parent.owner);
            layerIndex = parent.layerIndex;
        }

        void set(Slot slot, BoundingBoxAttachment attachment) {
            name = attachment.getName();
            float[] local = attachment.getVertices();
            if (shape.length != local.length) {
                shape = new float[local.length];
            }
            // Spine writes the world positions of the local vertices, transformed by the slot's
            // bone, into shape from index 0 with a stride of 2. The array is reallocated only when
            // the vertex count changes.
            attachment.computeWorldVertices(slot, 0, local.length, shape, 0, 2);
            computeBounds();
        }

        @Override
        public void update() {
            computeBounds();
        }

        @Override
        protected int getShapeCount() {
            return 1;
        }

        @Override
        protected float[] getShape(int index) {
            return shape;
        }
    }
}
