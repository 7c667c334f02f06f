/*
 * Reads an entity's "parent" attribute, looks the name up in the map's static entity dictionary
 * and links both sides. Any missing piece leaves the entity unchanged.
 */
package com.taltavik.gamemanager;

/**
 * Links a map entity to the entity named by its "parent" attribute, so it follows that parent.
 */
public class ChildParentManager {

    /** Sets entity.parent from the map record and adds entity to the parent's children. */
    public static void assignParent(Entity entity) {
        if (entity == null || entity.entityMapInfo == null || entity.entityMapInfo.attributes == null) {
            return;
        }
        String parentName = entity.entityMapInfo.attributes.get("parent");
        if (parentName == null || PolygonMap.entityMap == null) {
            return;
        }
        // The name is trimmed, so " boss " finds the entity named "boss".
        Entity parent = PolygonMap.entityMap.get(parentName.trim());
        // Self-parenting is refused, and an unknown name leaves parent at its current value.
        if (parent == null || parent == entity) {
            return;
        }
        entity.parent = parent;
        // The contains check keeps repeated calls from listing the child twice.
        if (!parent.children.contains(entity)) {
            parent.children.add(entity);
        }
    }
}
