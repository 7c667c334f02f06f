package com.taltavik;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 13: a bullet spawner from a map record fires its pattern; the bullets fly, hurt, stun and freeze. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BulletsTest {
    static GameDriver driver;

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        LevelPlay.startFromSplash(driver);
        LevelPlay.loadMap(driver, "maps/test/bullets.map");
    }

    @AfterAll
    static void stop() {
        driver.stop();
    }

    static List<CustomBullet> bullets() {
        return driver.call(() -> {
            List<CustomBullet> found = new ArrayList<CustomBullet>();
            for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
                if (PolygonMap.getInstance().entities.get(i) instanceof CustomBullet)
                    found.add((CustomBullet) PolygonMap.getInstance().entities.get(i));
            }
            return found;
        });
    }

    /** Volleys of four in every direction, up to the spawner's maximum; each bullet moves away from the spawner. */
    @Test
    @Order(1)
    void ringSpawnerFiresVolleysThatFly() {
        BulletSpawner ring = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("ring"));
        driver.waitFor("two volleys", () -> ring.bulletsFired >= 8, 5000);
        driver.frames(30);
        assertEquals(8, (int) driver.call(() -> ring.bulletsFired), "no more than maxNoOfBullets");
        List<CustomBullet> flying = bullets();
        assertEquals(8, flying.size());
        java.util.Set<Long> directions = new java.util.HashSet<Long>();
        for (CustomBullet bullet : flying) {
            float[] p = driver.call(() -> new float[]{bullet.position.x - 640, bullet.position.y - 360});
            directions.add(Math.round(Math.toDegrees(Math.atan2(p[1], p[0])) / 90.0));
        }
        assertEquals(4, directions.size(), "a volley spreads over the four quarters");
        float[] before = driver.call(() -> new float[]{flying.get(0).position.x, flying.get(0).position.y});
        driver.frames(10);
        float[] after = driver.call(() -> new float[]{flying.get(0).position.x, flying.get(0).position.y});
        double d0 = Math.hypot(before[0] - 640, before[1] - 360), d1 = Math.hypot(after[0] - 640, after[1] - 360);
        assertTrue(d1 > d0, "moving away: " + d0 + " -> " + d1);
    }

    /** A speech bubble types its message, then after its end interval switches on its end switch. */
    @Test
    @Order(2)
    void speechBubbleTypesThenFiresItsSwitch() {
        driver.waitFor("the end switch", () -> ((Switch_v2) PolygonMap.entityMap.get("spoken")).isOn, 5000);
    }

    /** The decoration truck plays its animation and falls under gravity, no faster than its cap. */
    @Test
    @Order(3)
    void decorationTruckFalls() {
        com.taltavik.gamemanager.Entity truck = driver.call(() -> PolygonMap.entityMap.get("truck"));
        float y0 = driver.call(() -> truck.position.y);
        driver.frames(10);
        float y1 = driver.call(() -> truck.position.y);
        assertTrue(y1 > y0);
        assertTrue(driver.call(() -> truck.velocity.y) <= 4f);
    }

    static com.taltavik.newgameproject.enemies.Enemy fireAt(String gun, String enemy) {
        driver.run(() -> ((BulletSpawner) PolygonMap.entityMap.get(gun)).activate());
        return driver.call(() -> (com.taltavik.newgameproject.enemies.Enemy) PolygonMap.entityMap.get(enemy));
    }

    /** A player gun's bullets fly into the enemy in their way: each hit takes 2 HP, the third kills it. */
    @Test
    @Order(4)
    void playerBulletsDamageTheEnemyTheyHit() {
        com.taltavik.newgameproject.enemies.Enemy enemy = fireAt("gun", "target");
        driver.waitFor("a hit", () -> enemy.currentHP < 5, 5000);
        assertEquals(3f, driver.call(() -> enemy.currentHP), 0.01f, "one hit of bulletDamage 2");
        driver.waitFor("the kill", () -> enemy.currentHP <= 0, 5000);
    }

    /** A stun bullet's hit stuns the enemy and gives the HP back; a freeze bullet's hit freezes it and keeps the damage. */
    @Test
    @Order(5)
    void bulletModifiersStunAndFreeze() {
        com.taltavik.newgameproject.enemies.Enemy stunned = fireAt("stunGun", "stunned");
        com.taltavik.newgameproject.enemies.Enemy frozen = fireAt("freezeGun", "frozen");
        driver.waitFor("the stun", () -> stunned.isStunned, 5000);
        driver.waitFor("the freeze", () -> frozen.isFrozen, 5000);
        assertEquals(50f, driver.call(() -> stunned.currentHP), 0.01f);
        assertTrue(driver.call(() -> frozen.currentHP) < 50f);
    }

    /**
     * A spawner with spawnLaser builds its beam (ID 77) into the map, off until the spawner is
     * activated; then it runs laserLenght from the spawner along its rotation, collider included.
     */
    @Test
    @Order(6)
    void laserSpawnerBuildsABeamThatSwitchesOnWithIt() {
        LevelPlay.loadMap(driver, "maps/test/lasers.map");
        BulletSpawner laser = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("laser"));
        com.taltavik.newgameproject.laserNode.LaserBeam beam = driver.call(() -> laser.laserBeam);
        assertNotNull(beam);
        assertTrue(driver.call(() -> PolygonMap.getInstance().entities.contains(beam) && beam.type == 77 && !beam.active));
        driver.run(laser::activate);
        driver.frames(5);
        driver.run(() -> {
            assertTrue(beam.active);
            assertEquals(900, beam.startPoint.x, 0.5f);
            assertEquals(500, Math.hypot(beam.endPoint.x - 900, beam.endPoint.y - 300), 1);
            assertEquals(Math.min(900, beam.endPoint.x), beam.left, 20);
            assertEquals(Math.max(900, beam.endPoint.x), beam.right, 20);
        });
        driver.run(laser::deactivate);
        assertFalse(driver.call(() -> beam.active));
    }
}
