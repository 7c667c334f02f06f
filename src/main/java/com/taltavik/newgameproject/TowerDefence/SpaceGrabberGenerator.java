/*
 * Keeps one static pool of SpaceGrabber objects. generateGrabber builds the pool with 24 entries
 * on first use, then spawns. spawnGrabber fills a pooled grabber with the given data and adds it
 * to the map's entity list. releaseGrabber gives a grabber back to the pool. spawnGrabber and
 * releaseGrabber use the pool field directly, so createPool must have run before either is called.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.TowerDefence.GameObjects.SpaceGrabber;

public class SpaceGrabberGenerator {
    public static ObjectPool spaceGrabberPool;

    public static void generateGrabber(SpaceGrabberData spaceGrabberData) {
        // createPool returns at once while a pool exists, so repeated calls keep the same pool and
        // only the first call creates 24 objects.
        createPool(24);
        spawnGrabber(spaceGrabberData);
    }

    public static SpaceGrabber spawnGrabber(SpaceGrabberData spaceGrabberData) {
        SpaceGrabber grabber = (SpaceGrabber) spaceGrabberPool.getObject(SpaceGrabber.class);
        // A null result means no free grabber is left, so nothing is loaded or added to the map.
        if (grabber == null) {
            Debug.log("Space Grabber pool is empty...");
            return null;
        }
        grabber.loadData(spaceGrabberData);

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), grabber, null, null);
        return grabber;
    }

    public static void deallocate() {
        if (spaceGrabberPool != null) spaceGrabberPool.clear();
        // Nulling the field lets the next createPool build a fresh pool, because createPool skips
        // all work while the field is non-null.
        spaceGrabberPool = null;
    }

    //pool
    public static void createPool(int noOfObjects) {

        if (spaceGrabberPool != null) return;

        // The field is assigned before createObjects runs, so if that call throws, the pool stays
        // non-null and later createPool calls return early.
        try {
            spaceGrabberPool = new ObjectPool();
            spaceGrabberPool.createObjects(SpaceGrabber.class, noOfObjects);

        } catch (Exception e) {
            Debug.log("Error creating spaceGrabberPool");
            e.printStackTrace();
        }
    }

    public static void releaseGrabber(SpaceGrabber spaceGrabber) {
        spaceGrabberPool.returnObject(spaceGrabber);
    }

}
