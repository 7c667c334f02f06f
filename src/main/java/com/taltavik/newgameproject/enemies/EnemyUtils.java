/*
 * Static helpers that enemies call each frame, keeping no state between calls. The aim helpers
 * build on angleBetween and point bones at a target chosen by getTargetOf. The movement helpers
 * update position and velocity from the enemy's own deltaTime and movementFactor, and clamp to the
 * camera's edges where asked. updateParachuteDescent runs applyGravity before moveWithVelocity, so
 * a landing zeroes the velocity before the move.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

/**
 * Movement, aiming and drawing helpers shared by the enemies. Angles are in degrees with y up on
 * screen: an angle a points along (cos a, -sin a) in map coordinates, where y grows downward.
 */
public class EnemyUtils {

    /**
     * The angle of the direction from (fromX, fromY) to (toX, toY).
     */
    public static float angleBetween(float fromX, float fromY, float toX, float toY) {
        // Y is negated to turn map-down into screen-up. From (0, 0) to (0, -10) gives atan2(10, 0)
        // = 90, and to (10, 0) gives 0.
        return (float) Math.toDegrees(Math.atan2(-(toY - fromY), toX - fromX));
    }

    /**
     * Aim from a point at the player; 0 when there is no player.
     */
    public static float angleToTarget(float x, float y, Player player) {
        // 0 is the angle of the rightward direction.
        if (player == null) return 0;
        return angleBetween(x, y, player.position.x, player.position.y);
    }

    /**
     * Aim of a bone toward a point.
     */
    public static float getAngleTowards(Entity entity, Bone bone, Point target) {
        return angleBetween(bone.getWorldX(), bone.getWorldY(), target.x, target.y);
    }

    /**
     * Aim of a bone. When the bone belongs to the entity, the bone aims at the entity's target
     * (its aim target, else for an enemy its player); otherwise it aims at the entity itself. With
     * nothing to aim at the bone keeps its world rotation.
     */
    public static float getAimAngle(Entity entity, Bone bone) {
        Entity target = ownsBone(entity, bone) ? getTargetOf(entity) : entity;
        if (target == null || target.position == null) {
            return -bone.getWorldRotationX();
        }
        return angleBetween(bone.getWorldX(), bone.getWorldY(), target.position.x, target.position.y);
    }

    /**
     * An aimTarget set on any GameObject wins over an enemy's playerTarget. An entity that is
     * neither gets null, so getAimAngle falls back to the bone's rotation.
     */
    public static Entity getTargetOf(Entity entity) {
        if (entity instanceof GameObject && ((GameObject) entity).aimTarget != null) {
            return ((GameObject) entity).aimTarget;
        }
        if (entity instanceof Enemy) {
            return ((Enemy) entity).playerTarget;
        }
        return null;
    }

    /**
     * True when the bone is one of the bones of the entity's skeleton.
     */
    public static boolean ownsBone(Entity entity, Bone bone) {
        if (entity == null || bone == null || entity.animation == null || entity.animation.spineSkeleton == null) {
            return false;
        }
        Array bones = entity.animation.spineSkeleton.skeleton.getBones();
        // Bones are compared by identity in a linear scan over the skeleton.
        for (int i = 0; i < bones.size; i++) {
            if (bones.get(i) == bone) return true;
        }
        return false;
    }

    /**
     * Falls under gravity up to the falling speed limit, and lands on the ground below.
     */
    public static void applyGravity(Enemy enemy) {
        // The limit applies only when maxVelocityY is positive; 0 or less leaves the fall
        // uncapped.
        enemy.velocity.y += enemy.gravity * enemy.deltaTime;
        if (enemy.maxVelocityY > 0 && enemy.velocity.y > enemy.maxVelocityY) {
            enemy.velocity.y = enemy.maxVelocityY;
        }
        // Only a falling enemy (positive y is down) probes the map, at its bottom plus this
        // frame's fall. Bottom 500, velocity 300 and deltaTime 0.02 probe y 506, and a polygon
        // there stops the fall before the enemy sinks in.
        if (enemy.velocity.y > 0 && PolygonMap.getInstance() != null
                && PolygonMap.getInstance().getPolyAt(enemy.position.x, enemy.bottom + enemy.velocity.y * enemy.deltaTime) != null) {
            enemy.velocity.y = 0;
            enemy.isOnGround = true;
        }
    }

    /**
     * Moves by the velocity. With keepInCamera the enemy stays between the camera's left and
     * right edges.
     */
    public static void moveWithVelocity(Enemy enemy, boolean keepInCamera) {
        // movementFactor scales both axes, so 0 freezes the enemy and 0.5 halves its motion.
        enemy.position.x += enemy.velocity.x * enemy.movementFactor * enemy.deltaTime;
        enemy.position.y += enemy.velocity.y * enemy.movementFactor * enemy.deltaTime;
        if (keepInCamera) {
            // With camera edges 0 and 800 and a width of 60, x is held in [30, 770].
            float halfWidth = (enemy.right - enemy.left) / 2;
            float min = CameraController.getLeft() + halfWidth;
            float max = CameraController.getRight() - halfWidth;
            if (enemy.position.x < min) enemy.position.x = min;
            if (enemy.position.x > max) enemy.position.x = max;
        }
    }

    /**
     * Hanging from a parachute (parent type 111) the enemy keeps its top at the parachute's bottom;
     * without one it falls.
     */
    public static void updateParachuteDescent(Enemy enemy) {
        Entity carrier = enemy.parent;
        if (carrier != null && carrier.type == Constants.TYPE_PARACHUTE) {
            // hang is the offset from top to position. Position 200 and top 170 give 30, so under
            // a parachute bottom of 400 the enemy sits at 430.
            float hang = enemy.position.y - enemy.top;
            enemy.position.x = carrier.position.x;
            enemy.position.y = carrier.bottom + hang;
        } else {
            applyGravity(enemy);
            moveWithVelocity(enemy, false);
        }
    }

    /**
     * Walks toward the player at the velocity the chase set, facing the way it walks.
     */
    public static void moveTowardsPlayer(EnemyCustomAnim enemy) {
        Player player = enemy.playerTarget;
        // Within 1 unit of the player horizontally, the enemy neither moves nor turns this frame.
        if (player != null && Math.abs(player.position.x - enemy.position.x) < 1) {
            return;
        }
        enemy.position.x += enemy.velocity.x * enemy.movementFactor * enemy.deltaTime;
        if (enemy.velocity.x != 0) {
            // A zero velocity leaves the last facing and moving directions as they were.
            enemy.facingDirection = enemy.movingDirection = enemy.velocity.x > 0 ? 1 : -1;
        }
    }

    /**
     * Walks left and right at the patrol speed, turning round at the camera's edges.
     */
    public static void patrol(EnemyCustomAnim enemy) {
        // A standing enemy counts as moving right.
        float dir = enemy.velocity.x >= 0 ? 1 : -1;
        float halfWidth = (enemy.right - enemy.left) / 2;
        // The turn only flips toward the inside, so an enemy past an edge walks back in rather
        // than turning every frame.
        if (dir > 0 && enemy.position.x + halfWidth >= CameraController.getRight()) {
            dir = -1;
        } else if (dir < 0 && enemy.position.x - halfWidth <= CameraController.getLeft()) {
            dir = 1;
        }
        // Speed is reapplied each frame, so a changed speed takes effect at once.
        enemy.velocity.x = dir * enemy.speed;
        enemy.position.x += enemy.velocity.x * enemy.movementFactor * enemy.deltaTime;
        enemy.facingDirection = enemy.movingDirection = (int) dir;
    }

    /**
     * Draws the enemy's skeleton unless it is hidden.
     */
    public static void drawEnemy(Enemy enemy, PolygonSpriteBatch batch, Point cameraPos) {
        if (enemy.hidden || enemy.animation == null || enemy.animation.spineSkeleton == null) {
            return;
        }
        SpineSkeleton.draw(batch, enemy.animation.spineSkeleton.skeleton, cameraPos);
    }
}
