/*
 * Drives the game through the driver inherited from LevelTestBase, running each check on the
 * application thread through driver.call or driver.run and waiting on conditions with limits. The
 * tests run in @Order order and share one game: the first seven use the bullets map loaded once,
 * the eighth loads a laser map, and the last three open levels 4 and 5, so later tests depend on
 * what earlier ones left. They cover spawner volleys, bullet damage and modifiers, cinematic
 * steps, lasers, and unit guns.
 */
package com.taltavik;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A bullet spawner from a map record fires its pattern; the bullets fly, hurt, stun and freeze. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BulletsTest extends LevelTestBase {

    @BeforeAll
    static void start() {
        LevelPlay.loadMap(driver, "maps/test/bullets.map");
    }

    /**
     * The list is built on the application thread and returned to the test thread.
     */
    static List<CustomBullet> bullets() {
        return driver.call(BulletsTest::bulletsInMap);
    }

    /** On the application thread. */
    static List<CustomBullet> bulletsInMap() {
        List<CustomBullet> found = new ArrayList<CustomBullet>();
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            if (PolygonMap.getInstance().entities.get(i) instanceof CustomBullet)
                found.add((CustomBullet) PolygonMap.getInstance().entities.get(i));
        }
        return found;
    }

    /** Volleys of four in every direction, up to the spawner's maximum; each bullet moves away from the spawner. */
    @Test
    @Order(1)
    void ringSpawnerFiresVolleysThatFly() {
        BulletSpawner ring = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("ring"));
        // Eight bullets are two volleys of four; 30 more frames then show that the count stays at
        // 8, the spawner's maximum.
        driver.waitFor("two volleys", () -> ring.bulletsFired >= 8, 5000);
        driver.frames(30);
        assertEquals(8, (int) driver.call(() -> ring.bulletsFired), "no more than maxNoOfBullets");
        List<CustomBullet> flying = bullets();
        assertEquals(8, flying.size());
        java.util.Set<Long> directions = new java.util.HashSet<Long>();
        for (CustomBullet bullet : flying) {
            // Each offset is taken from (640, 360), the point the test takes as the ring spawner's
            // position.
            float[] p = driver.call(() -> new float[]{bullet.position.x - 640, bullet.position.y - 360});
            // The angle divided by 90 degrees and rounded puts each bullet in one sector: an
            // offset of (0, 50) gives 90 degrees, sector 1. Four distinct sectors mean the volley
            // spreads four ways.
            directions.add(Math.round(Math.toDegrees(Math.atan2(p[1], p[0])) / 90.0));
        }
        assertEquals(4, directions.size(), "a volley spreads over the four quarters");
        float[] before = driver.call(() -> new float[]{flying.get(0).position.x, flying.get(0).position.y});
        driver.frames(10);
        float[] after = driver.call(() -> new float[]{flying.get(0).position.x, flying.get(0).position.y});
        // The first bullet's distance from (640, 360) must grow over ten frames.
        double d0 = Math.hypot(before[0] - 640, before[1] - 360), d1 = Math.hypot(after[0] - 640, after[1] - 360);
        assertTrue(d1 > d0, "moving away: " + d0 + " -> " + d1);
    }

    /** A speech bubble types its message, then after its end interval switches on its end switch. */
    @Test
    @Order(2)
    void speechBubbleTypesThenFiresItsSwitch() {
        // Only waits: the switch goes on within the limit, or the test fails.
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
        // Falling makes y grow, so y1 must exceed y0, and the vertical speed may not pass 4.
        assertTrue(driver.call(() -> truck.velocity.y) <= 4f);
    }

    static com.taltavik.newgameproject.enemies.Enemy fireAt(String gun, String enemy) {
        // Activates the gun on the application thread, then returns the named enemy for the waits
        // that follow.
        driver.run(() -> ((BulletSpawner) PolygonMap.entityMap.get(gun)).activate());
        return driver.call(() -> (com.taltavik.newgameproject.enemies.Enemy) PolygonMap.entityMap.get(enemy));
    }

    /** A player gun's bullets fly into the enemy in their way: each hit takes 2 HP, the third kills it. */
    @Test
    @Order(4)
    void playerBulletsDamageTheEnemyTheyHit() {
        com.taltavik.newgameproject.enemies.Enemy enemy = fireAt("gun", "target");
        // Waiting for HP below 5 assumes the target starts at 5: one hit of 2 leaves 3, and the
        // third brings it to -1.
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
        // The stun gives the HP back, so the stunned enemy is still at its 50, while the frozen
        // one keeps the loss.
        assertEquals(50f, driver.call(() -> stunned.currentHP), 0.01f);
        assertTrue(driver.call(() -> frozen.currentHP) < 50f);
    }

    /** A critical shot carries the impact effect listed for its critical animation. */
    @Test
    @Order(6)
    void criticalShotsTakeTheirAnimationsImpactEffect() {
        BulletSpawner crit = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("critGun"));
        driver.run(crit::activate);
        driver.waitFor("a shot", () -> crit.bulletsFired > 0, 5000);
        assertEquals("smallBlast", driver.call(() -> {
            // Reports the impact effect of the first critical bullet found, or a marker string
            // that fails the assertion.
            for (CustomBullet b : bulletsInMap()) if (b.isCritical) return b.impactVFX == null ? "none" : b.impactVFX.name;
            return "no critical shot";
        }));
    }

    /**
     * A cinematic's steps, one value each, set the interval and end the bullets; a second
     * destroyAllBullets (a switch's) ends the enemy bullets fired since the first.
     */
    @Test
    @Order(7)
    void destroyAllBulletsEndsNewBulletsEachTime() {
        BulletSpawner ring = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("ring"));
        driver.run(() -> {
            Cinematic cinematic = new Cinematic("ringOff");
            // Each step carries one string value: 0.1 for the spawn interval, none for
            // destroyAllBullets.
            cinematic.addStep("ring", "spawnInterval", new String[]{"0.1"});
            cinematic.addStep("ring", "destroyAllBullets", new String[0]);
            CinematicManager.play(cinematic);
            // The pointer press goes to the cinematic manager right after play, before the
            // interval is read back.
            CinematicManager.pointerPressed(0, 0, 0);
        });
        assertEquals(0.1f, driver.call(() -> ring.spawnTimer.getTotalTime()), 0.001f);
        driver.run(ring::activate);
        driver.waitFor("a new volley", () -> ring.bulletsFired >= 4, 5000);
        assertTrue(driver.call(() -> {
            ring.destroyAllBullets();
            // Fails when any enemy bullet not yet released remains after this second
            // destroyAllBullets; player-side bullets are not checked.
            for (CustomBullet b : bulletsInMap()) if (!b.playerSide && !b.released) return false;
            return true;
        }), "every enemy bullet in flight ends");
    }

    /**
     * A spawner with spawnLaser builds its beam (ID 77) into the map, off until the spawner is
     * activated; then it runs laserLenght from the spawner along its rotation, collider included.
     * The beam of two laser nodes without outlines, off and not damaging, is drawn as nothing.
     */
    @Test
    @Order(8)
    void laserSpawnerBuildsABeamThatSwitchesOnWithIt() {
        // Loads the laser map; the lookups below use its names.
        LevelPlay.loadMap(driver, "maps/test/lasers.map");
        BulletSpawner laser = driver.call(() -> (BulletSpawner) PolygonMap.entityMap.get("laser"));
        com.taltavik.newgameproject.laserNode.LaserBeam beam = driver.call(() -> laser.laserBeam);
        assertNotNull(beam);
        // The beam must be among the map's entities with type 77 and be off before activation.
        assertTrue(driver.call(() -> PolygonMap.getInstance().entities.contains(beam) && beam.type == 77 && !beam.active));
        com.taltavik.newgameproject.laserNode.LaserBeam nodeBeam = driver.call(() -> ((com.taltavik.newgameproject.laserNode.LaserNode) PolygonMap.entityMap.get("nodeTop")).beam);
        assertFalse(driver.call(() -> nodeBeam.active || nodeBeam.damaging));
        driver.run(laser::activate);
        driver.frames(5);
        driver.run(() -> {
            assertTrue(beam.active);
            // The beam starts at x 900 and runs 500 units from (900, 300), and its left and right
            // bounds span the start and end within 20.
            assertEquals(900, beam.startPoint.x, 0.5f);
            assertEquals(500, Math.hypot(beam.endPoint.x - 900, beam.endPoint.y - 300), 1);
            assertEquals(Math.min(900, beam.endPoint.x), beam.left, 20);
            assertEquals(Math.max(900, beam.endPoint.x), beam.right, 20);
        });
        driver.run(laser::deactivate);
        assertFalse(driver.call(() -> beam.active));
    }

    /** Level 4 (id 3): its speech bubble shows and types its message, then hides; its truck stands on the ground. */
    @Test
    @Order(9)
    void level4sSpeechBubbleAndTruck() {
        // Opens level 4 (id 3) and ends its preparation before running frames.
        LevelPlay.openLevel(driver, 3);
        LevelPlay.endPreparation(driver);
        com.taltavik.newgameproject.SpeechBubble bubble = driver.call(() -> (com.taltavik.newgameproject.SpeechBubble) PolygonMap.entityMap.get("bubble"));
        // The message is fully typed once lineIndex reaches the text box's line count.
        LevelPlay.runUntil(driver, "the message typed", () -> bubble.lineIndex == bubble.textBox.getLines().length, 600);
        LevelPlay.runUntil(driver, "the bubble to hide", () -> bubble.hidden, 300);
        com.taltavik.gamemanager.GameObject truck = driver.call(() -> (com.taltavik.gamemanager.GameObject) PolygonMap.entityMap.get("truck"));
        driver.run(() -> {
            assertTrue(truck.isOnGround);
            assertEquals(0, truck.velocity.y, 0.01f);
            // The truck's bottom must lie within 10 of 680.
            assertEquals(680, truck.bottom, 10, "on the ground's top");
        });
    }

    /**
     * Level 4: the gunner card dragged onto no cell lets its unit go, gun and all. Its enemy turret
     * fires up through cell 4: a unit placed there loses HP to its bullets, dies, and its gun goes with it.
     */
    @Test
    @Order(10)
    void theEnemyTurretsBulletsHurtAUnit() {
        com.taltavik.newgameproject.TowerDefence.UI.PlayerCard gunner = driver.call(() -> {
            com.taltavik.platform.ArrayList<com.taltavik.newgameproject.TowerDefence.UI.PlayerCard> hand =
                    com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager.getInstance().getMenuCards();
            for (int i = 0; i < hand.size(); i++) if (hand.get(i).cardId.equals("gunner")) return hand.get(i);
            return null;
        });
        // Waits until the card has slid to within 2 units of its place on each axis, so the drag
        // starts on the card.
        LevelPlay.runUntil(driver, "the card in place", () -> Math.abs(gunner.displayPosition.x - gunner.targetPosition.x) < 2
                && Math.abs(gunner.displayPosition.y - gunner.targetPosition.y) < 2, 600);
        // Drags from the card's screen position to (640, 100), a point with no cell, then runs one
        // frame before counting orphaned guns.
        CardsTest.drag(LevelPlay.toScreen(driver, driver.call(() -> gunner.displayPosition.x), driver.call(() -> gunner.displayPosition.y)), new int[]{640, 100});
        driver.run(() -> driver.game.updateFrame());
        assertEquals(0, (int) driver.call(BulletsTest::gunsWithoutTheirUnit), "a unit let go on no cell takes its gun along");
        com.taltavik.newgameproject.TowerDefence.PlayerCell cell = driver.call(() -> (com.taltavik.newgameproject.TowerDefence.PlayerCell) PolygonMap.entityMap.get("cell4"));
        // Taps the card and then cell 4's screen position to place the gunner; the cell's occupant
        // is then the unit.
        LevelPlay.tapCard(driver, gunner);
        LevelPlay.tapUi(driver, driver.call(() -> com.taltavik.gamemanager.Utility.toScreenX(cell.position.x)), driver.call(() -> com.taltavik.gamemanager.Utility.toScreenY(cell.position.y)));
        com.taltavik.gamemanager.Entity unit = driver.call(() -> cell.occupant);
        float hp = driver.call(() -> unit.currentHP);
        // The HP is recorded first, then the test waits for any drop and afterwards for the unit
        // to leave the entities.
        LevelPlay.runUntil(driver, "a hit from the turret", () -> unit.currentHP < hp, 600);
        LevelPlay.runUntil(driver, "the unit killed and gone", () -> !PolygonMap.getInstance().entities.contains(unit), 6000);
        // One more frame runs before counting, so removals that follow the unit's take effect.
        driver.run(() -> driver.game.updateFrame());
        assertEquals(0, (int) driver.call(BulletsTest::gunsWithoutTheirUnit), "its gun left with it");
    }

    /** Unit guns (bullet spawners that a card added to its unit) whose unit has left play. */
    static int gunsWithoutTheirUnit() {
        int count = 0;
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            com.taltavik.gamemanager.Entity e = PolygonMap.getInstance().entities.get(i);
            // A unit gun is a spawner whose parent is a unit animation player; it counts when that
            // parent is no longer among the entities.
            if (e instanceof BulletSpawner && e.parent instanceof com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer
                    && !PolygonMap.getInstance().entities.contains(e.parent)) count++;
        }
        return count;
    }

    /**
     * Level 5 (id 4): its laser nodes' beam turns on and off by their timers, an enemy that
     * crosses it while it is on is hurt, and a destroyed node takes the beam with it.
     */
    @Test
    @Order(11)
    void level5sLaserNodesHaveABeamThatHurtsAndGoesWithThem() {
        // Level 5 is id 4; the beam's on and off cycle is watched before preparation ends and
        // enemies arrive.
        LevelPlay.openLevel(driver, 4);
        com.taltavik.newgameproject.laserNode.LaserNode top = driver.call(() -> (com.taltavik.newgameproject.laserNode.LaserNode) PolygonMap.entityMap.get("laserTop"));
        com.taltavik.newgameproject.laserNode.LaserNode bottom = driver.call(() -> (com.taltavik.newgameproject.laserNode.LaserNode) PolygonMap.entityMap.get("laserBottom"));
        com.taltavik.newgameproject.laserNode.LaserBeam beam = driver.call(() -> top.beam);
        // The top node's master must be the bottom node, and the beam must be an entity of its own
        // in the map.
        assertTrue(driver.call(() -> PolygonMap.getInstance().entities.contains(beam) && top.masterNode == bottom));
        LevelPlay.runUntil(driver, "the beam on", () -> beam.active, 300);
        LevelPlay.runUntil(driver, "the beam off", () -> !beam.active, 300);
        LevelPlay.endPreparation(driver);
        java.util.Map<Object, Float> hp = new java.util.HashMap<>();
        LevelPlay.runUntil(driver, "an enemy hurt at the beam", () -> {
            for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
                com.taltavik.newgameproject.enemies.Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
                // Keeps each enemy's last HP across calls; a wave enemy whose HP fell since the
                // previous call while within 40 of x 900 counts as hurt by the beam.
                Float last = hp.put(e, e.currentHP);
                if (e.parentWave != null && last != null && e.currentHP < last && Math.abs(e.position.x - 900) < 40) return true;
            }
            return false;
        }, 4000);
        driver.run(() -> {
            assertTrue(beam.active);
            assertEquals(380, bottom.position.y, 0.5f, "the beam ends on the enemy, the node stays");
            // 10 damage to the top node; both nodes and the beam must then leave the entities
            // within 10 steps.
            top.takeDamage(null, 10);
        });
        LevelPlay.runUntil(driver, "the nodes and the beam to go", () -> !PolygonMap.getInstance().entities.contains(beam)
                && !PolygonMap.getInstance().entities.contains(top) && !PolygonMap.getInstance().entities.contains(bottom), 10);
    }
}
