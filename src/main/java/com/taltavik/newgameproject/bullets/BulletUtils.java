/*
 * Moves bullets through static helpers. moveForward advances a bullet by speed * deltaTime along
 * its unit velocity. The homeTowards overloads first blend that unit velocity toward the target
 * and reset the bullet's heading, then make the same forward step, so a homing bullet moves
 * exactly as far per update as a straight one.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

/**
 * Motion helpers shared by bullets. velocity holds the unit direction of flight and speed its
 * length, so a bullet moves speed * deltaTime units per update.
 */
public class BulletUtils {

    /**
     * Moves the bullet along its direction; factor scales the step (1 is a normal step).
     */
    public static void moveForward(Bullet bullet, int factor) {
        // With velocity (0.6, 0.8), speed 10, deltaTime 1 and factor 1, the bullet moves by (6,
        // 8).
        bullet.position.x += bullet.velocity.x * bullet.speed * bullet.deltaTime * factor;
        bullet.position.y += bullet.velocity.y * bullet.speed * bullet.deltaTime * factor;
    }

    public static void homeTowards(Bullet bullet, Entity target, float factor) {
        // Reads the target's position, so target must not be null.
        homeTowards(bullet, target.position.x, target.position.y, factor);
    }

    public static void homeTowardsPoint(Bullet bullet, Point target, float factor) {
        homeTowards(bullet, target.x, target.y, factor);
    }

    /**
     * Turns the direction toward the target by factor (0 keeps it, 1 points straight at the
     * target), then moves one step. The heading follows the new direction.
     */
    public static void homeTowards(Bullet bullet, float targetX, float targetY, float factor) {
        float dx = targetX - bullet.position.x;
        float dy = targetY - bullet.position.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A target within 0.0001 units leaves the direction and heading unchanged, which avoids
        // dividing by zero.
        if (length > 0.0001f) {
            // Linear blend of the old direction and the target direction. From (1, 0) toward a
            // target straight below, factor 0.5 gives (0.5, 0.5), normalized to about (0.707,
            // 0.707); factor 1 gives (0, 1).
            float vx = bullet.velocity.x + (dx / length - bullet.velocity.x) * factor;
            float vy = bullet.velocity.y + (dy / length - bullet.velocity.y) * factor;
            float vLength = (float) Math.sqrt(vx * vx + vy * vy);
            // Opposite old and target directions with factor 0.5 cancel out to a zero vector; the
            // old direction is then kept.
            if (vLength > 0.0001f) {
                bullet.velocity.x = vx / vLength;
                bullet.velocity.y = vy / vLength;
            }
            // Heading convention of the spawners: angle 0 flies toward negative x, y up.
            bullet.angle = (float) Math.toDegrees(Math.atan2(-bullet.velocity.y, bullet.velocity.x)) - 180;
        }
        // The step is taken even when the bullet already sits on the target.
        moveForward(bullet, 1);
    }
}
