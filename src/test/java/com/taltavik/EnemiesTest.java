/*
 * Drives enemy behaviour in one running game through the shared driver inherited from
 * LevelTestBase, doing every game read and write inside driver.call or driver.run so it happens on
 * the application thread. The tests share that game and rely on their @Order sequence. Tests 1 and
 * 2 play the level that start's endPreparation set going, test 7 continues level 4 opened by test
 * 6, and test 9 continues level 5 opened by test 8. Each test samples counters such as live
 * enemies, power cells and HP before acting, then asserts deltas, so enemies killed or spawned
 * earlier do not skew the result. The static helpers at the end scan PolygonMap's activeEnemies or
 * entities lists afresh on every call.
 */
package com.taltavik;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.TowerDefence.GUIPowerCell;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.PlatformService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Enemies on level 1 walk their path, reach the base or take damage and die; the boss
 * level's boss; freeze (the freeze card), sniper markers, stun bullets and space grabbers.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnemiesTest extends LevelTestBase {

    /**
     * Runs once before any test so enemies start to spawn; the first two tests then play this
     * level without loading anything.
     */
    @BeforeAll
    static void start() {
        LevelPlay.endPreparation(driver);
    }

    /**
     * Must run on the application thread, so the tests reach it only through driver.call or from
     * inside driver.run.
     */
    static int powerCellsOnMap() {
        return StartTest.count(GUIPowerCell.class);
    }

    /**
     * A hit below its HP only hurts the enemy; the killing hit plays its die animation, drops a
     * power cell worth its HP times 3 and takes it out of its wave; the animation's end removes it.
     */
    @Test
    @Order(1)
    void aKilledEnemyDiesThroughItsDieAnimationDropsAPowerCellAndLeavesItsWave() {
        // The x > 100 check makes sure the first active enemy is already walking on screen before
        // it is hit; the last argument bounds the wait.
        LevelPlay.runUntil(driver, "an enemy on screen", () -> PolygonMap.getInstance().activeEnemies.size() > 0
                && PolygonMap.getInstance().activeEnemies.get(0).position.x > 100, 3000);
        // The cast assumes the first enemy of this level is an EnemyCustomAnim; any other type
        // fails the test here with a ClassCastException.
        EnemyCustomAnim enemy = (EnemyCustomAnim) driver.call(() -> PolygonMap.getInstance().activeEnemies.get(0));
        // Wave, live count and cell count are read before any damage so the later checks compare
        // against this baseline.
        Wave wave = driver.call(() -> enemy.parentWave);
        int live = driver.call(() -> wave.liveEnemies);
        int cells = driver.call(EnemiesTest::powerCellsOnMap);

        // The null source with 4 damage takes the enemy from 10 to 6 HP, as asserted next; staying
        // above zero keeps the normal animation playing.
        driver.run(() -> enemy.takeDamage(null, 4));
        driver.run(() -> {
            assertEquals(6, enemy.currentHP, 0.01);
            assertTrue(enemy.isNormalAnimation());
        });
        // 6 more damage brings the HP from 6 to 0, which makes this the killing hit.
        driver.run(() -> enemy.takeDamage(null, 6));
        // Two frames of the game loop let the death be processed before the die animation, wave
        // count and dropped cell are checked.
        driver.frames(2);
        driver.run(() -> {
            assertEquals(PlatformService.getId("die"), enemy.animation.currentAnimation);
            assertEquals(live - 1, wave.liveEnemies);
            assertEquals(cells + 1, powerCellsOnMap());
        });
        // isRemoved only turns true once the die animation has ended, so this wait covers the
        // whole animation.
        LevelPlay.runUntil(driver, "the enemy to leave", enemy::isRemoved, 300);
        assertFalse(driver.call(() -> PolygonMap.getInstance().activeEnemies.contains(enemy)));
    }

    /** An enemy that walks its path onto the base costs the base one HP and leaves its wave. */
    @Test
    @Order(2)
    void anEnemyReachingTheBaseCostsOneHpAndLeavesItsWave() {
        // The enemy takes no damage in this test, so its later removal can only come from reaching
        // the base.
        LevelPlay.runUntil(driver, "an enemy", () -> PolygonMap.getInstance().activeEnemies.size() > 0, 3000);
        Enemy enemy = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(0));
        Wave wave = driver.call(() -> enemy.parentWave);
        int live = driver.call(() -> wave.liveEnemies);
        int hp = driver.call(() -> PolygonMap.getInstance().getPlayer().getCurrentHP());
        float y = driver.call(() -> enemy.position.y);
        // Up to 3000 on the wait bound, because the enemy has to cover its whole path.
        LevelPlay.runUntil(driver, "the enemy at the base", enemy::isRemoved, 3000);
        driver.run(() -> {
            // The x > 1100 check separates a walk to the base from any other way of being removed.
            assertTrue(enemy.position.x > 1100, "it walked to the base: " + enemy.position.x);
            assertEquals(hp - 1, PolygonMap.getInstance().getPlayer().getCurrentHP());
            assertEquals(live - 1, wave.liveEnemies);
        });
    }

    /**
     * On the boss level (id 5) the boss walks in last in wave 1. Killing it drops no power cell:
     * its HP times 3 goes straight to the player (up to the level's maximum of 600). It would hand
     * out its world's locked cards, but by level 5 every card of world 1 is unlocked.
     */
    @Test
    @Order(3)
    void theKilledBossPaysItsPowerCellsDirectly() {
        // Loading the level opens the pool selection screen before play, which has to be confirmed
        // first.
        LevelPlay.loadLevel(driver, 5);
        // All 9 cards are unlocked here: the hand of 7 is picked on the pool selection screen,
        // every card but the soldier and the range card.
        com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection pool = (com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection) driver.call(() -> ViewGameplay.poolSelectionScreen);
        // Taps every game card except the soldier and rangeEnhancer; of the 9 unlocked cards, that
        // leaves the 7 of the hand.
        com.taltavik.platform.ArrayList<PlayerCard> cards = driver.call(() -> PlayerCardManager.getInstance().getGameCards());
        for (int i = 0; i < cards.size(); i++) {
            String id = cards.get(i).cardId;
            if (!id.equals("soldier") && !id.equals("rangeEnhancer")) LevelPlay.tapCard(driver, cards.get(i));
        }
        LevelPlay.tapGui(driver, pool.confirmButton);
        // activeScreen turns null once the confirm closes the pool screen and gameplay resumes.
        LevelPlay.runUntil(driver, "the level to start", () -> ViewGameplay.activeScreen == null, 10);
        LevelPlay.endPreparation(driver);
        // boss() returns null until the boss spawns, so the null check has to come before the
        // position test.
        LevelPlay.runUntil(driver, "the boss", () -> boss() != null && boss().position.x > 50, 6000);
        EnemyCustomAnim boss = driver.call(EnemiesTest::boss);
        int power = driver.call(() -> PolygonMap.getInstance().getPlayer().getPowerCells());
        int cells = driver.call(EnemiesTest::powerCellsOnMap);
        // 200 damage is enough to kill the boss. Its reward of HP times 3 is 600, so with power at
        // 150, for example, the player ends at min(150 + 600, 600) = 600.
        driver.run(() -> boss.takeDamage(null, 200));
        driver.frames(2);
        driver.run(() -> {
            assertEquals(Math.min(power + 600, 600), PolygonMap.getInstance().getPlayer().getPowerCells());
            // An empty unlockedCards list shows the boss handed out no card, since every card of
            // world 1 was already unlocked.
            assertEquals(0, ViewGameplay.unlockedCards.size());
            assertEquals(cells, powerCellsOnMap(), "no power cell dropped");
        });
    }

    /**
     * A sniper marker creator, switched on, places its count of markers (with its HP, 2.5) one
     * interval apart around the player; each marker calls in a missile from the top of the view
     * that blows up on it.
     */
    @Test
    @Order(4)
    void sniperMarkersCallInMissilesThatBlowUpOnThem() {
        // The test map holds a sniper marker creator set up around the player.
        LevelPlay.loadMap(driver, "maps/test/snipers.map");
        // Each get() scans the entities again, so these suppliers always see the current markers
        // and missiles; they must be called on the application thread.
        java.util.function.Supplier<java.util.List<com.taltavik.gamemanager.Entity>> markers = () -> of(com.taltavik.newgameproject.enemies.SniperMarker.class);
        java.util.function.Supplier<java.util.List<com.taltavik.gamemanager.Entity>> missiles =
                () -> of(com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile.class);
        LevelPlay.runUntil(driver, "two markers", () -> markers.get().size() == 2, 100);
        driver.run(() -> {
            for (com.taltavik.gamemanager.Entity m : markers.get()) {
                // The window around (640, 360) is the player's spot that the markers must stay
                // near, 100 wide on each side in x and 50 in y.
                assertTrue(Math.abs(m.position.x - 640) <= 100 && Math.abs(m.position.y - 360) <= 50, "near the player: " + m.position);
                assertEquals(2.5f, m.maxHP, 0.001f);
            }
        });
        LevelPlay.runUntil(driver, "a missile", () -> missiles.get().size() > 0, 300);
        com.taltavik.gamemanager.Entity missile = driver.call(() -> missiles.get().get(0));
        float y = driver.call(() -> missile.position.y);
        // Exactly one update runs on the application thread, so the y before and after differ by
        // one step of the missile.
        driver.run(() -> driver.game.updateFrame());
        // y grows toward the bottom here, so a missile dropped from the top of the view has a
        // larger y after one step.
        assertTrue(driver.call(() -> missile.position.y) > y, "falls");
        // An empty missile list means every missile has reached its marker and blown up.
        LevelPlay.runUntil(driver, "the blasts", () -> missiles.get().isEmpty(), 300);
        driver.run(() -> {
            // 60 extra updates in one task give the creator time to place more markers if it
            // would, so the next check can show it stops at its count.
            for (int i = 0; i < 60; i++) driver.game.updateFrame();
        });
        assertEquals(2, (int) driver.call(() -> markers.get().size()), "no more than its count");
    }

    /**
     * A player's stun bullet that hits an enemy does no net damage, stuns it for the bullet's
     * time at the bullet's scale and is spent; its space grabbers appear on the path points
     * around the enemy, counted against the gun's owner, and play the gun's grabber start
     * animation. The enemy behind walks into one and is frozen at the grabbers' scale.
     */
    @Test
    @Order(5)
    void aStunBulletStunsWithoutDamageAndLeavesSpaceGrabbersOnThePath() {
        // The test map provides the "gunner" owner, the "stunGun" spawner and a path with several
        // enemies.
        LevelPlay.loadMap(driver, "maps/test/grabbers.map");
        // Waits for a second active enemy past x 50 and aims at that one, leaving the enemy behind
        // it to walk into a grabber.
        LevelPlay.runUntil(driver, "an enemy on the path", () -> PolygonMap.getInstance().activeEnemies.size() > 1
                && PolygonMap.getInstance().activeEnemies.get(1).position.x > 50, 600);
        Enemy enemy = driver.call(() -> PolygonMap.getInstance().activeEnemies.get(1));
        EnemyCustomAnim gunner = (EnemyCustomAnim) driver.call(() -> PolygonMap.entityMap.get("gunner"));
        // Comparing the CustomBullet count before and after triggerFire makes sure exactly one
        // bullet was fired; the last entity in the list is the new one.
        com.taltavik.gamemanager.Entity bullet = driver.call(() -> {
            int before = of(com.taltavik.newgameproject.bullets.enemybullets.CustomBullet.class).size();
            ((com.taltavik.newgameproject.BulletSpawner) PolygonMap.entityMap.get("stunGun")).triggerFire("test");
            java.util.List<com.taltavik.gamemanager.Entity> bullets = of(com.taltavik.newgameproject.bullets.enemybullets.CustomBullet.class);
            assertEquals(before + 1, bullets.size());
            com.taltavik.newgameproject.bullets.enemybullets.CustomBullet b =
                    (com.taltavik.newgameproject.bullets.enemybullets.CustomBullet) bullets.get(bullets.size() - 1);
            // A player's bullet homes on its unit's target; this gun's owner is no unit, so the
            // enemy is given as the target.
            b.target = enemy;
            return b;
        });
        // The bullet needs frames to reach its target, so the test waits for the stun rather than
        // checking at once.
        LevelPlay.runUntil(driver, "the stun", () -> enemy.isStunned, 100);
        driver.run(() -> {
            // 50 is the enemy's starting HP on this map; if the hit took any HP away for good, the
            // value would be lower.
            assertEquals(50, enemy.currentHP, 0.01, "no net damage");
            // The 0.5 Spine time scale is the bullet's stun scale, which is what slows the stunned
            // enemy's animation.
            assertEquals(0.5f, enemy.animation.spineSkeleton.timeScale, 0.001f);
            // A spent bullet is no longer in the map's entities.
            assertFalse(PolygonMap.getInstance().entities.contains(bullet), "spent");
            java.util.List<com.taltavik.gamemanager.Entity> grabbers = of(com.taltavik.newgameproject.TowerDefence.GameObjects.SpaceGrabber.class);
            assertTrue(grabbers.size() > 0);
            // Every grabber on the map is counted in the gunner's active count, so the two numbers
            // have to match.
            assertEquals(grabbers.size(), gunner.getActiveCount());
            for (com.taltavik.gamemanager.Entity g : grabbers) {
                // y 360 is the height of the path points on this map, so every grabber has to sit
                // on the path.
                assertEquals(360, g.position.y, 0.5f);
                assertTrue(Math.abs(g.position.x - enemy.position.x) < 200, "around the enemy");
                assertEquals("_freeze_start", PlatformService.getName(g.animation.currentAnimation));
            }
        });
        // frozenBesides skips the stunned target, so the frozen enemy it finds is one that walked
        // into a grabber.
        LevelPlay.runUntil(driver, "a grabber's freeze", () -> frozenBesides(enemy) != null, 30);
        assertEquals(0.5f, driver.call(() -> frozenBesides(enemy).modifierScale), 0.001f);
        // The stun wears off after the bullet's time; the wait only proves that it ends.
        LevelPlay.runUntil(driver, "the stun to end", () -> !enemy.isStunned, 100);
    }

    /**
     * Level 4 (id 3): a killed enemy's die animation sets off its death explosions: at once a
     * blast on each of its "explosion" bones, with a blast text (explodeAll), then one blast at a
     * time until the animation stops them.
     */
    @Test
    @Order(6)
    void aKilledEnemyExplodesOnItsExplosionBones() {
        // Level id 3 is level 4; endPreparation then lets the waves start.
        LevelPlay.openLevel(driver, 3);
        LevelPlay.endPreparation(driver);
        LevelPlay.runUntil(driver, "an enemy on screen", () -> walker() != null && walker().position.x > 100, 4000);
        EnemyCustomAnim enemy = driver.call(EnemiesTest::walker);
        // 999 is far above the walker's HP, so this single hit kills it and starts its die
        // animation.
        driver.run(() -> enemy.takeDamage(null, 999));
        int smallBlast = PlatformService.getId("smallBlast"), bigBlast = PlatformService.getId("inAirExplosionBIG");
        // runUntil calls the poll many times, and seen makes sure each VFX is counted only once
        // across those polls; without it, one blast text would count on every poll.
        java.util.Set<Object> seen = new java.util.HashSet<>();
        java.util.Set<String> bonesHit = new java.util.HashSet<>();
        // An array holds the count because a lambda cannot change a plain local variable.
        int[] blastTexts = {0};
        LevelPlay.runUntil(driver, "the enemy to leave", () -> {
            for (com.taltavik.gamemanager.Entity e : of(com.taltavik.newgameproject.VFX.class)) {
                if (!seen.add(e)) continue;
                int id = ((com.taltavik.newgameproject.VFX) e).vfxId;
                if (PlatformService.getName(id).startsWith("blastText")) blastTexts[0]++;
                for (String bone : new String[]{"explosion1", "explosion2"}) {
                    Bone b = enemy.animation.spineSkeleton.skeleton.findBone(bone);
                    // A blast counts for a bone only if it is one of the two blast effects and
                    // sits within 1 unit of that bone's world position when polled.
                    if ((id == smallBlast || id == bigBlast) && Math.abs(b.getWorldX() - e.position.x) < 1 && Math.abs(b.getWorldY() - e.position.y) < 1) bonesHit.add(bone);
                }
            }
            // Polling stops once the enemy is removed, which happens when its die animation ends.
            return enemy.isRemoved();
        }, 300);
        assertEquals(2, bonesHit.size(), "a blast on each explosion bone");
        assertEquals(1, blastTexts[0], "one blast text");
    }

    /** Level 4's second wave brings a flying enemy along the sky path. */
    @Test
    @Order(7)
    void aFlyingEnemyTakesTheSkyPath() {
        // Continues level 4 left running by the test before, waiting long enough for its second
        // wave.
        LevelPlay.runUntil(driver, "the flying enemy", () -> flyer() != null && flyer().position.x > 100, 8000);
        driver.run(() -> {
            assertEquals("skyPath", flyer().pathWay.name);
            // The flyer must stay within 5 of y 200, which keeps it clear of the ground path at
            // 420.
            assertEquals(200, flyer().position.y, 5, "over the ground path at 420");
        });
    }

    /**
     * Level 5 (id 4): during the countdown the gunner card dragged onto cell1 puts its unit there;
     * after it the unit dragged onto cell3 moves there. Two sniper markers
     * come around the player, each calling in a missile.
     */
    @Test
    @Order(8)
    void sniperMarkersComeOnLevel5() {
        // Level id 4 is level 5; the countdown is still running when it opens.
        LevelPlay.openLevel(driver, 4);
        PlayerCard gunner = driver.call(() -> CardsTest.card("gunner"));
        com.taltavik.newgameproject.TowerDefence.PlayerCell first = driver.call(() -> CardsTest.cell("cell1"));
        com.taltavik.newgameproject.TowerDefence.PlayerCell next = driver.call(() -> CardsTest.cell("cell3"));
        // The drag has to start on the card, so the test waits until its display position is
        // within 2 of its target in both axes.
        LevelPlay.runUntil(driver, "the card in place", () -> Math.abs(gunner.displayPosition.x - gunner.targetPosition.x) < 2
                && Math.abs(gunner.displayPosition.y - gunner.targetPosition.y) < 2, 600);
        // The start is the card's display position; the end is cell1's world position turned into
        // screen coordinates, and both go through LevelPlay.toScreen for the drag.
        CardsTest.drag(LevelPlay.toScreen(driver, driver.call(() -> gunner.displayPosition.x), driver.call(() -> gunner.displayPosition.y)),
                LevelPlay.toScreen(driver, driver.call(() -> com.taltavik.gamemanager.Utility.toScreenX(first.position.x)),
                        driver.call(() -> com.taltavik.gamemanager.Utility.toScreenY(first.position.y))));
        driver.run(() -> {
            // The timer still running proves the unit was placed during the countdown.
            assertFalse(HUDManager.isTimerFinished(), "in the countdown");
            assertTrue(first.occupant instanceof com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer, "the unit on its cell");
        });
        LevelPlay.endPreparation(driver);
        // Once the countdown has ended, the unit already on cell1 is dragged on to cell3.
        com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer unit = (com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer) driver.call(() -> first.occupant);
        CardsTest.dragUnit(unit, next);
        assertTrue(driver.call(() -> next.occupant == unit), "the unit moved");
        LevelPlay.runUntil(driver, "two markers and their missiles", () -> of(com.taltavik.newgameproject.enemies.SniperMarker.class).size() == 2
                && of(com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile.class).size() > 0, 600);
        driver.run(() -> {
            for (com.taltavik.gamemanager.Entity m : of(com.taltavik.newgameproject.enemies.SniperMarker.class)) {
                assertTrue(Math.abs(m.position.x - 640) <= 100 && Math.abs(m.position.y - 360) <= 50, "near the player: " + m.position);
            }
        });
    }

    /**
     * Level 5's stun gun shoots down across the path: a hit stuns the enemy and leaves space
     * grabbers on the path; an enemy that walks into one is frozen and slowed for the grabber's time.
     */
    @Test
    @Order(9)
    void theStunGunOnLevel5StunsAndLeavesSpaceGrabbers() {
        // Level 5's stun gun fires by itself, so the test waits for any active enemy to be
        // stunned.
        LevelPlay.runUntil(driver, "a stunned enemy", () -> {
            for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
                if (PolygonMap.getInstance().activeEnemies.get(i).isStunned) return true;
            }
            return false;
        }, 4000);
        driver.run(() -> {
            java.util.List<com.taltavik.gamemanager.Entity> grabbers = of(com.taltavik.newgameproject.TowerDefence.GameObjects.SpaceGrabber.class);
            assertTrue(grabbers.size() > 0);
            // y 300 is this level's path height.
            for (com.taltavik.gamemanager.Entity g : grabbers) assertEquals(300, g.position.y, 0.5f, "on the path");
        });
        // An array holds the caught enemy so the lambda can set it; if several enemies match, the
        // last one in the list is kept.
        Enemy[] caught = {null};
        LevelPlay.runUntil(driver, "an enemy in a grabber's freeze", () -> {
            for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
                Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
                // Only an enemy frozen by the freeze modifier counts, which is the modifier a
                // grabber applies.
                if (e.isFrozen && e.activeModifier == com.taltavik.newgameproject.bullets.Bullet.damageModifiers.freeze) caught[0] = e;
            }
            return caught[0] != null;
        }, 4000);
        // Along the straight path, ten updates at full speed cover ten times velocity x speed.
        float[] walk = driver.call(() -> {
            Enemy e = caught[0];
            // full is the distance ten updates would cover at full speed; with velocity.x -1,
            // speed 2 and deltaTime 1 that is 10 × 2 = 20.
            float x = e.position.x, full = Math.abs(e.velocity.x * e.speed * e.deltaTime) * 10;
            // All ten updates run in one task, so no frame of the game loop can add movement
            // between the two readings.
            for (int i = 0; i < 10; i++) driver.game.updateFrame();
            return new float[]{Math.abs(e.position.x - x), full};
        });
        // With full at 20, the enemy must move less than 15 to count as slowed; full > 0 rules out
        // an enemy that was standing still.
        assertTrue(walk[1] > 0 && walk[0] < walk[1] * 0.75f, "slowed: " + walk[0] + " of " + walk[1]);
    }

    /**
     * An enemy with HP 10 and a shield of 5 starts with 15 of 15; an enemy that moves in the
     * screen, far from the player, keeps going left at its speed of 2 a step.
     */
    @Test
    @Order(10)
    void aShieldedEnemyStartsWithItsShieldAndAnEnemyInTheScreenKeepsItsWay() {
        // The test map names its enemies, so they are looked up by name in entityMap.
        LevelPlay.loadMap(driver, "maps/test/enemies.map");
        Enemy shielded = driver.call(() -> (Enemy) PolygonMap.entityMap.get("shielded"));
        Enemy drifter = driver.call(() -> (Enemy) PolygonMap.entityMap.get("drifter"));
        float x = driver.call(() -> drifter.position.x);
        driver.run(() -> {
            // HP 10 plus shield 5 makes both the maximum and the current HP 15.
            assertEquals(15, shielded.maxHP, 0.01f);
            assertEquals(15, shielded.currentHP, 0.01f);
            // 30 updates in one task, so the drifter's movement is exactly 30 steps.
            for (int i = 0; i < 30; i++) driver.game.updateFrame();
        });
        // 30 steps of 2 to the left give x - 60, allowed to be off by 6.
        assertEquals(x - 60, driver.call(() -> drifter.position.x), 6);
    }

    /** The first enemy of a wave on the level (not an aerial one). */
    static EnemyCustomAnim walker() {
        for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
            Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
            if (e instanceof EnemyCustomAnim && e.parentWave != null && !((EnemyCustomAnim) e).isAerialEnemy) return (EnemyCustomAnim) e;
        }
        return null;
    }

    /**
     * Returns the first aerial EnemyCustomAnim whether or not it has a wave, or null if there is
     * none.
     */
    static EnemyCustomAnim flyer() {
        for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
            Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
            if (e instanceof EnemyCustomAnim && ((EnemyCustomAnim) e).isAerialEnemy) return (EnemyCustomAnim) e;
        }
        return null;
    }

    /**
     * Returns the first frozen active enemy other than the one given, or null if there is none.
     */
    static Enemy frozenBesides(Enemy enemy) {
        for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
            Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
            if (e != enemy && e.isFrozen) return e;
        }
        return null;
    }

    /**
     * Builds a new list of the current entities that are instances of the type, subclasses
     * included; later changes to the map do not affect a list already returned.
     */
    static java.util.List<com.taltavik.gamemanager.Entity> of(Class<?> type) {
        java.util.List<com.taltavik.gamemanager.Entity> found = new java.util.ArrayList<>();
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            if (type.isInstance(PolygonMap.getInstance().entities.get(i))) found.add(PolygonMap.getInstance().entities.get(i));
        }
        return found;
    }

    /**
     * Returns the first active EnemyCustomAnim whose isBossEntity is true, or null until the boss
     * spawns.
     */
    static EnemyCustomAnim boss() {
        for (int i = 0; i < PolygonMap.getInstance().activeEnemies.size(); i++) {
            Enemy e = PolygonMap.getInstance().activeEnemies.get(i);
            if (e instanceof EnemyCustomAnim && ((EnemyCustomAnim) e).isBossEntity()) return (EnemyCustomAnim) e;
        }
        return null;
    }
}
