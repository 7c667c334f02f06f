/*
 * Exercises path movement and a few engine lookups. Path objects are built straight from map-style
 * records, attached to a test Walker and stepped by hand, so each end mode (loop, ping-pong, stop,
 * replay) can be checked at an exact step count. Other tests open level id 4 through the shared
 * driver to read its stun gun, player and camera, or query the collision layer table and the UI
 * viewport.
 */
package com.taltavik;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Paths (loop, ping-pong, stop, replay) from a map record, the collision layer table, the camera that holds on the field under a drag. */
class PathsTest extends GameTestBase {

    @BeforeAll
    static void start() {
        driver = new GameDriver();
        // Waits up to 15000 ms for the level list to be filled, the sign that the managers these
        // tests use have loaded.
        driver.waitFor("the managers", () -> com.taltavik.newgameproject.LevelInfo.levels.size() > 0, 15000);
    }

    /** A walker on an L-shaped path (0,0) -> (100,0) -> (100,100) at speed 5, counting path ends. */
    static class Walker extends Entity {
        /**
         * Counted by onPathEnd each time the path reports that the walker has reached an end.
         */
        int ends;

        Walker() {
            DictionaryKeyValue<String, String> record = new DictionaryKeyValue<>();
            record.put("type", "EnemyCustomAnim");
            record.put("name", "walker");
            record.put("position", "0,0,0");
            // A record of type EnemyCustomAnim is turned into map info, so the walker carries the
            // same kind of entity data a map-loaded entity has.
            entityMapInfo = EntityCreatorAlphaGuns2.createMapInfo(record);
        }

        @Override
        public void onPathEnd() {
            ends++;
        }

        /** Steps the walker as an enemy does: the path gives the velocity, the velocity moves it. */
        void walk(int steps, int endMode) {
            for (int i = 0; i < steps; i++) {
                // The path returns this step's velocity and the walker applies it itself; the
                // third argument is always 1 here.
                velocity = pathWay.moveAlongPath(position, velocity, 1, endMode);
                position.x += velocity.x;
                position.y += velocity.y;
            }
        }
    }

    /**
     * Builds an L-shaped path through (0,0), (100,0) and (100,100) from a map-style record; the
     * caller's attributes set the speed and, optionally, the owner.
     */
    static PathWay ell(String attributes) {
        DictionaryKeyValue<String, String> record = new DictionaryKeyValue<>();
        record.put("type", "PathWay");
        record.put("name", "ell");
        record.put("position", "0,0,0");
        record.put("vertices", "(0,0,0),(100,0,0),(100,100,0)");
        record.put("edges", "(0,1),(1,2)");
        record.put("bounds", "0,0,100,100");
        record.put("attributes", attributes);
        return new PathWay(record);
    }

    static Walker walker() {
        Walker walker = new Walker();
        // Each walker gets its own path from a fresh record, so walkers never share path state.
        PathWay.attachTo(ell("speed=5,5"), walker);
        return walker;
    }

    @Test
    void pathEndModes() {
        driver.run(() -> {
            Walker stop = walker();
            // At 5 units a step, each 100-unit leg takes 20 steps, so 40 steps reach (100,100);
            // the other 40 show that end mode 2 stays there with zero velocity.
            stop.walk(80, 2);
            assertEquals(100, stop.position.x, 0.01);
            assertEquals(100, stop.position.y, 0.01);
            assertEquals(0, stop.velocity.x, 0.01);
            assertEquals(0, stop.velocity.y, 0.01);

            Walker pingPong = walker();
            // The ping-pong walker turns round at the end (direction -1, one end counted), and its
            // remaining steps carry it back past the corner onto the first leg, heading for vertex
            // 0.
            pingPong.walk(60, 1);
            assertEquals(1, pingPong.ends);
            assertEquals(-1, pingPong.pathWay.direction);
            assertEquals(0, pingPong.pathWay.toIndex);
            assertEquals(0, pingPong.position.y, 0.01);
            assertTrue(pingPong.position.x < 100, "back along the first leg: " + pingPong.position.x);

            Walker loop = walker();
            // With end mode 0, vertex 0 follows vertex 2, so the steps after the end run
            // diagonally from (100,100) towards (0,0), which keeps x equal to y.
            loop.walk(50, 0);
            assertEquals(0, loop.pathWay.toIndex, "after the last vertex the first is next");
            assertEquals(loop.position.x, loop.position.y, 0.01);
            assertTrue(loop.position.x < 100 && loop.position.y < 100, "cutting back to the start");

            Walker replay = walker();
            // End mode 3 counts one end and aims at vertex 2 again, so the 5 steps past the end
            // replay the last leg at x = 100, leaving y well below 40.
            replay.walk(45, 3);
            assertEquals(1, replay.ends);
            assertEquals(2, replay.pathWay.toIndex);
            assertEquals(100, replay.position.x, 0.01);
            assertTrue(replay.position.y < 40, "the last leg again: " + replay.position.y);
        });
    }

    /** A path that belongs to a named entity goes, as a wave's entities are made, to each of the wave's entities of its type. */
    @Test
    void aPathGoesToEachEntityOfItsOwnersType() {
        driver.run(() -> {
            Walker named = new Walker(), other = new Walker();
            com.taltavik.platform.ArrayList<Entity> wave = new com.taltavik.platform.ArrayList<>();
            wave.add(named);
            wave.add(other);
            DictionaryKeyValue<String, PathWay> ways = new DictionaryKeyValue<>();
            ways.put("ell", ell("speed=5,5;belongsTo=named"));
            // The owner named in belongsTo is looked up in PolygonMap.entityMap, so it is
            // registered only for this call and then removed, so the shared map is not left
            // holding a test entity.
            PolygonMap.entityMap.put("named", named);
            PathWay.attachWaysToMatchingEntities(ways, wave);
            PolygonMap.entityMap.remove("named");
            assertNotNull(named.pathWay);
            assertNotNull(other.pathWay);
            // Both walkers of the owner's type must get a path, and each gets a separate PathWay
            // object.
            assertNotSame(named.pathWay, other.pathWay);
        });
    }

    /**
     * Level 5 (id 4): the stun gun rolls along its rail to the end and stays there, as its
     * record's pathDirection 2 (stop) says; the default would turn it back.
     */
    @Test
    void theStunGunOnLevel5StopsAtTheEndOfItsRail() {
        LevelPlay.openLevel(driver, 4);
        Entity gun = driver.call(() -> PolygonMap.entityMap.get("stunGun"));
        // Steps the level for at most 600 rounds until the gun's x passes 499.9; then 150 more
        // frames, called directly, check that it holds at (500, 120) instead of turning back.
        LevelPlay.runUntil(driver, "the gun at the end of its rail", () -> gun.position.x > 499.9f, 600);
        driver.run(() -> {
            for (int i = 0; i < 150; i++) driver.game.updateFrame();
            assertEquals(500, gun.position.x, 0.01);
            assertEquals(120, gun.position.y, 0.01);
        });
    }

    /**
     * Level 5: the view holds on the field from the load, so a drag over it with no card held, during
     * the countdown, moves neither the camera nor the player.
     */
    @Test
    void aDragWithNoCardHeldLeavesTheViewOnTheField() {
        LevelPlay.openLevel(driver, 4);
        Entity player = driver.call(() -> ViewGameplay.playerQuery.getPlayer());
        float x = driver.call(() -> player.position.x), y = driver.call(() -> player.position.y);
        // A press at (300,480) is dragged in eight 30-pixel steps to (540,480), with two frames
        // after each event so the game handles it before the next one.
        driver.run(() -> driver.game.touchDown(300, 480, 0, 0));
        driver.frames(2);
        for (int step = 1; step <= 8; step++) {
            int at = 300 + 30 * step;
            driver.run(() -> driver.game.touchDragged(at, 480, 0));
            driver.frames(2);
        }
        driver.run(() -> driver.game.touchUp(540, 480, 0, 0));
        driver.frames(2);
        assertEquals(x, driver.call(() -> player.position.x), 0.5);
        assertEquals(y, driver.call(() -> player.position.y), 0.5);
        // The camera's left and top stay at 0, so the view did not scroll with the drag.
        assertEquals(0, driver.call(() -> com.taltavik.gamemanager.camera.CameraController.getLeft()), 0.01f);
        assertEquals(0, driver.call(() -> com.taltavik.gamemanager.camera.CameraController.getTop()), 0.01f);
    }

    /** Layers by name in registration order, unknown names on the default layer. */
    @Test
    void collisionLayers() {
        driver.run(() -> {
            assertEquals(0, CollisionManager.getLayerIndex("defaultLayer"));
            // A name that was never registered returns 0, so by index alone it cannot be told
            // apart from defaultLayer.
            assertEquals(3, CollisionManager.getLayerIndex("enemyLayer"));
            assertEquals(0, CollisionManager.getLayerIndex("noSuchLayer"));
        });
    }

    /** The UI camera maps screen points to the game's y-down coordinates unchanged at 1280x720. */
    @Test
    void cameraMapsScreenToGame() {
        driver.run(() -> {
            // At this size the UI viewport maps screen to game one to one, so (128,648) comes back
            // within half a pixel.
            Vector2 corner = GameManager.camera.uiViewport.unproject(new Vector2().set(128, 648));
            assertEquals(128, corner.x, 0.5);
            assertEquals(648, corner.y, 0.5);
        });
    }
}
