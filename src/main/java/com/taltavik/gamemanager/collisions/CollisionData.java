/*
 * Keeps parallel lists of box names and box collisions, so an index from getIndexOf picks the
 * matching box through getCollisionAt. A third list holds the boxes hit since the owner's last
 * update.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.platform.ArrayList;

/**
 * The named sub-boxes of a skeleton box shape, and which of them touched another shape in the
 * latest collision pass.
 */
public class CollisionData {

    /** Box names, in the order of the sub-boxes. */
    public ArrayList<String> names = new ArrayList<>();
    /** One collision per box; its id tells it apart. */
    public ArrayList<Collision> boxes = new ArrayList<>();
    /** The boxes touched since the owner's last update. */
    public ArrayList<Collision> collidingWith = new ArrayList<>();

    /** Index of the box with this name, or -1. */
    public int getIndexOf(String boxName) {
        // This is a linear scan, so with duplicate names the first one wins.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(boxName)) {
                return i;
            }
        }
        return -1;
    }

    /** The box at the index, or null outside the list. */
    public Collision getCollisionAt(int index) {
        if (index < 0 || index >= boxes.size()) {
            return null;
        }
        return boxes.get(index);
    }
}
