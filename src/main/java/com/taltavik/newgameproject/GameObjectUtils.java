/*
 * Moves a GameObject for one step with one static helper: it advances the vertical fall and the
 * horizontal motion by deltaTime and uses the map's polygons as ground.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;

/**
 * Physics shared by simple map objects.
 */
public class GameObjectUtils {

    /**
     * One step of falling: gravity adds to the downward speed up to maxVelocityY, the object moves
     * by its velocity, and it stops on the ground below it.
     */
    public static void updatePhysics(GameObject go) {
        if (!go.isOnGround) {
            go.velocity.y += go.gravity * go.deltaTime;
            // A maxVelocityY of 0 or less turns the cap off.
            if (go.maxVelocityY > 0 && go.velocity.y > go.maxVelocityY) {
                go.velocity.y = go.maxVelocityY;
            }
        }
        // Positive y points down. The ground test probes where the bottom edge would be after this
        // step, at the object's x.
        float nextBottom = go.bottom + go.velocity.y * go.deltaTime;
        if (go.velocity.y > 0 && PolygonMap.getInstance() != null
                && PolygonMap.getInstance().getPolyAt(go.position.x, nextBottom) != null) {
            go.velocity.y = 0;
            go.isOnGround = true;
        } else if (go.velocity.y < 0) {
            // Upward motion always leaves the ground, so gravity applies again on the next step.
            go.isOnGround = false;
        }
        // The move comes after the ground check; a landing object has velocity.y set to 0, so it
        // stops this step instead of entering the polygon.
        go.position.x += go.velocity.x * go.deltaTime;
        go.position.y += go.velocity.y * go.deltaTime;
    }
}
