/*
 * Holds one loaded level and drives it each frame. load turns text records into entities through
 * the creator and then sizes the spatial grid to them; initialize must follow, since it runs each
 * entity's initialize and then the creator hook that load saved. Each update refreshes the shared
 * view rects from CameraController, runs the entities, holds back additions made during the pass,
 * drops entities marked removed and picks the visible grid cells. postUpdate and paintOverlay work
 * from the activeObjects and paintOrder lists that update and paint build. The static rects, name
 * dictionaries and current map are shared by every map.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The loaded map: its entities (updated and painted each frame, culled by screenRect and dropped
 * once marked for removal), paths, collision polygons and spatial grid. Entity names are shared by
 * all maps in entityMap. The newest map made by createNew is the current one (getInstance).
 *
 * A map file is plain text: records of "key=value" lines, separated by blank lines; '#' starts a
 * comment line. Keys: type (the class), name, position "x,y,z", rotation "x,y,z", scale "sx,sy",
 * bounds "left,top,right,bottom" (offsets from position), points "x,y,x,y..." (blend points),
 * color "r,g,b,a", vertices and edges "(..),(..)" (paths and polygons), attributes "k=v;k=v".
 */
public class PolygonMap {

    /** Edge length of a spatial grid cell, in world units. */
    public static final int GRID_CELL_SIZE = 400;

    /**
     * Replaced by every createNew; deallocate clears it only when the map being freed is still the
     * current one.
     */
    private static PolygonMap instance;

    /** Every named entity of the maps, by name. */
    public static DictionaryKeyValue<String, Entity> entityMap = new DictionaryKeyValue<>();
    /** The waves of the level, by name. */
    public static DictionaryKeyValue<String, Wave> waves = new DictionaryKeyValue<>();
    /** Bullet spawners by name plus namespace attribute. */
    public static DictionaryKeyValue<String, BulletSpawner> bulletSpawnerMap = new DictionaryKeyValue<>();

    /** The camera's view in world units, refreshed every frame. */
    public static Rect cameraBounds = new Rect();
    /** Entities are updated and painted while they overlap it: the view with a quarter-view margin. */
    public static Rect screenRect = new Rect();
    /** Collisions and bullets are checked inside it: the view with a half-view margin. */
    public static Rect viewRect = new Rect();
    /** Leaving it starts an enemy's off-screen checks: the view with a 40% margin. */
    public static Rect innerCullRect = new Rect();
    /** Leaving it removes an enemy soon: the view with a full-view margin. */
    public static Rect outerCullRect = new Rect();
    /** Bounds of the player entity, if the level has one. */
    public static Rect playerBounds = new Rect();
    /** Grid cells overlapping viewRect, refreshed every frame. */
    public static int[] visibleGridIndices;

    /** Map id given to load (101 a level, 102 the player characters). */
    public int id;
    /** This map's entities in load order (runtime additions at the end). */
    public ArrayList<Entity> entities = new ArrayList<>();
    public DictionaryKeyValue<String, PathWay> pathWays = new DictionaryKeyValue<>();
    /** Ground, wall and kill-zone polygons of the map. */
    public ArrayList<CollisionPoly> collisionPolys = new ArrayList<>();
    /**
     * A single-cell placeholder until load calls buildGrid: getIndicesIn clamps every area into
     * cell 0, so all grid objects share that one cell.
     */
    public SpatialGrid grid = new SpatialGrid(0, 0, 1, 1);
    /** Enemies in this map; an enemy takes itself out when it is destroyed. */
    public ArrayList<Enemy> activeEnemies = new ArrayList<>();
    /** The world point at the screen's origin, passed to every paint. */
    public Point cameraOffset = new Point();
    /** Debug count of skeleton updates saved by bullets sharing a pose. */
    public int savedSkeletonUpdates;

    private PowerCellInfo player;
    private final GuiLayer guiLayer = new GuiLayer();
    private final CameraState camera = new CameraState();
    /**
     * Cleared at the start of each update and refilled with the GameObjects that ran; it is not
     * pruned on removal, which is why postUpdate tests isRemoved.
     */
    private final ArrayList<GameObject> activeObjects = new ArrayList<>();
    /**
     * Holds entities handed to addEntity while updating is true; they join the map after the
     * removal sweep of the same update.
     */
    private final ArrayList<Entity> addedWhileUpdating = new ArrayList<>();
    /**
     * Rebuilt from entities on every paint and read again by paintOverlay.
     */
    private final ArrayList<Entity> paintOrder = new ArrayList<>();
    private final ArrayList<FloatingText> floatingTexts = new ArrayList<>();
    /**
     * True only during the entity loop of update; addEntity checks it so the entities list does
     * not grow while it is being walked.
     */
    private boolean updating;
    /** The creator of the last load, until initialize has run the post-load hooks. */
    private EntityCreatorAlphaGuns2 loadedBy;

    /**
     * Makes a new, empty map and makes it the current one.
     */
    public static PolygonMap createNew() {
        instance = new PolygonMap();
        return instance;
    }

    /** The current map, or null before the first createNew. */
    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Reads the map files (dataFolder/path each) and builds their records through the creator,
     * then runs the post-load hooks once every entity exists. textureExtension is the extension of
     * map textures; the records of this format name none.
     */
    public void load(int id, String[] files, Object unused, String textureExtension, String dataFolder, EntityCreatorAlphaGuns2 creator) {
        this.id = id;
        for (int f = 0; f < files.length; f++) {
            // A null or empty folder uses the file name as the path; otherwise a slash joins the
            // two.
            String path = dataFolder == null || dataFolder.isEmpty() ? files[f] : dataFolder + "/" + files[f];
            String[] lines = ConfigrationAttributes.readLines(path);
            DictionaryKeyValue<String, String> record = null;
            // The loop runs one step past the last line with an empty string, so a record still
            // open at the end of a file reaches the creator without a trailing blank line.
            for (int i = 0; i <= lines.length; i++) {
                String line = i < lines.length ? lines[i].trim() : "";
                // A comment line is skipped without ending the record, so comments may sit between
                // a record's keys.
                if (line.startsWith("#")) {
                    continue;
                }
                int equals = line.indexOf('=');
                // A line with no '=' or starting with '=' (such as "=5") closes the current record
                // just as a blank line does.
                if (line.isEmpty() || equals <= 0) {
                    if (record != null) {
                        creator.createFromRecord(this, record);
                        record = null;
                    }
                    continue;
                }
                // The record is made on its first key, so runs of blank lines create no empty
                // records.
                if (record == null) {
                    record = new DictionaryKeyValue<>();
                }
                // Only the first '=' splits, so "attributes=hp=5;speed=2" gives the key
                // "attributes" and the value "hp=5;speed=2".
                record.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        // Runs once after every file has been read, so the creator has seen all records first.
        creator.onAllRecordsLoaded(this);
        loadedBy = creator;
        // The grid is built last, so its area covers every entity and polygon the records created.
        buildGrid();
    }

    /**
     * Runs initialize on every entity of the map, then the loaded entities' onAllObjectsCreated
     * (switches build their rules in initialize and resolve their actors after it).
     */
    public void initialize() {
        // size() is read on every pass, so entities added by an initialize call are initialized
        // here too.
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).initialize();
        }
        // The saved creator hook runs only after every entity has run initialize, and loadedBy is
        // cleared so a second initialize does not repeat it.
        if (loadedBy != null) {
            loadedBy.onMapInitialized();
            loadedBy = null;
        }
        // Fills the rects so they hold the camera's view before the first update.
        refreshRects();
    }

    /** Runs onActivate on every entity of the map. */
    public void activateEntities() {
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).onActivate();
        }
    }

    /**
     * Adds an entity to this map's update and paint lists and to the grid. During the update pass
     * the entity joins after the pass, so it first runs in the next frame.
     */
    public void addEntity(Entity entity) {
        if (entity == null) {
            return;
        }
        // Clearing the removal mark lets an entity that was marked for removal be added again.
        entity.setRemove(false);
        // Deferred entities come back through this method after the pass, when updating is false,
        // so they go through the same checks.
        if (updating) {
            addedWhileUpdating.add(entity);
            return;
        }
        // An entity already listed is not appended again, and an enemy is not added twice to
        // activeEnemies.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        if (entity instanceof Enemy && !activeEnemies.contains((Enemy) entity)) {
            activeEnemies.add((Enemy) entity);
        }
        // CustomBullet objects never go into the grid, neither here nor in update or buildGrid.
        if (entity instanceof GameObject && !(entity instanceof CustomBullet)) {
            grid.updateEntity(entity);
        }
    }

    /** Adds an entity that draws in screen units above the world (see getGuiLayer). */
    public void addGuiEntity(Entity entity) {
        // No duplicate check and no reset of the removal mark here: an entity added twice is
        // updated and painted twice.
        guiLayer.entities.add(entity);
    }

    /**
     * Takes an entity out of every list of the map and runs its onRemove.
     */
    public void removeEntity(Entity entity) {
        // update's removal sweep calls this for marked entities; the removal mark itself stays
        // set.
        entities.remove(entity);
        if (entity instanceof Enemy) {
            activeEnemies.remove((Enemy) entity);
        }
        grid.removeEntity(entity);
        // An entity marked for removal (an escaped enemy, a used grabber) is torn down here.
        entity.onDestroy();
        // onRemove runs after onDestroy; the GUI layer, by contrast, calls only onRemove.
        entity.onRemove();
    }

    /** The map's power cell and base HP keeper (its PowerCellInfo record). */
    public PowerCellInfo getPlayer() {
        return player;
    }

    public void setPlayer(PowerCellInfo player) {
        this.player = player;
    }

    public GuiLayer getGuiLayer() {
        return guiLayer;
    }

    public CameraState getCamera() {
        return camera;
    }

    /** The game objects that ran in the latest update pass. */
    public ArrayList<GameObject> getActiveObjects() {
        return activeObjects;
    }

    /**
     * One frame: the view rects follow the camera, every entity inside screenRect runs
     * (GameObjects through shouldUpdate/updateObject), moved objects change grid cells, and the
     * entities marked for removal are dropped.
     */
    public void update() {
        // Rects come first, so shouldUpdate and the culling rects use this frame's camera
        // position.
        refreshRects();
        // Advances the timed camera state by one frame.
        camera.update();
        activeObjects.clear();
        updating = true;
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            // Entities marked during this pass are skipped for the rest of it and removed after
            // the loop.
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof GameObject) {
                GameObject gameObject = (GameObject) entity;
                // Only GameObjects are culled: they run, and enter activeObjects, when
                // shouldUpdate accepts screenRect.
                if (gameObject.shouldUpdate(screenRect)) {
                    gameObject.updateObject();
                    activeObjects.add(gameObject);
                    if (!(entity instanceof CustomBullet)) {
                        // Updated right after the object moved, so its grid cells match its new
                        // bounds.
                        grid.updateEntity(entity);
                    }
                }
            } else {
                // Other entities run every frame, wherever they are.
                entity.update();
            }
        }
        updating = false;
        // The sweep runs backward, so removing an entry does not shift the ones still to be
        // visited.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = entities.get(i);
            if (entity.isRemoved()) {
                removeEntity(entity);
            }
        }
        // Additions made during the pass join now, after the sweep, so they first run in the next
        // frame.
        for (int i = 0; i < addedWhileUpdating.size(); i++) {
            addEntity(addedWhileUpdating.get(i));
        }
        addedWhileUpdating.clear();
        // Taken from viewRect, half a view wider than the screen on every side, after every move
        // of this frame.
        visibleGridIndices = grid.getIndicesIn(viewRect.getX(), viewRect.getY(), viewRect.getRight(), viewRect.getBottom());
    }

    /**
     * The late pass, after every entity moved: lateUpdate of the objects that ran, and the
     * floating texts move on.
     */
    public void postUpdate() {
        for (int i = 0; i < activeObjects.size(); i++) {
            GameObject gameObject = activeObjects.get(i);
            // activeObjects still holds objects removed in this frame's sweep, whose mark stays
            // set, so those are skipped.
            if (!gameObject.isRemoved()) {
                gameObject.lateUpdate();
            }
        }
        // Backward, so removing a finished text does not skip the next one.
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            if (!floatingTexts.get(i).update()) {
                floatingTexts.remove(i);
            }
        }
    }

    /**
     * The world pass: entities inside screenRect, lowest drawOrder first.
     */
    public void paint(PolygonSpriteBatch batch) {
        // Rebuilt on each call, so a changed drawOrder shows at once; equal drawOrder keeps load
        // order.
        sortPaintOrder();
        for (int i = 0; i < paintOrder.size(); i++) {
            Entity entity = paintOrder.get(i);
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof GameObject) {
                // GameObjects cull themselves against screenRect; other entities are drawn
                // whenever they are not hidden, with no culling.
                if (((GameObject) entity).shouldDraw(screenRect)) {
                    entity.paint(batch, cameraOffset);
                }
            } else if (!entity.hidden) {
                entity.paint(batch, cameraOffset);
            }
        }
    }

    /**
     * The UI pass over the world: each drawn object's overlay (trails, indicators) and the
     * floating texts.
     */
    public void paintOverlay(PolygonSpriteBatch batch) {
        // Walks the paintOrder built by the latest paint, so this must come after paint in the
        // frame or it uses an older order.
        for (int i = 0; i < paintOrder.size(); i++) {
            Entity entity = paintOrder.get(i);
            if (entity instanceof GameObject && !entity.isRemoved() && ((GameObject) entity).shouldDraw(screenRect)) {
                ((GameObject) entity).paintOverlay(batch, cameraOffset);
            }
        }
        for (int i = 0; i < floatingTexts.size(); i++) {
            floatingTexts.get(i).paint(batch);
        }
    }

    /**
     * A text that drifts by velocity every frame and fades out over ms milliseconds; position is in
     * screen units.
     */
    public void addFloatingText(String text, int ms, Point screenPos, Point velocity, int r, int g, int b) {
        // The FloatingText constructor copies both points, so the caller may reuse them.
        floatingTexts.add(new FloatingText(text, ms, screenPos, velocity, r, g, b));
    }

    /**
     * Fills the list with the live enemies (not the player's units) that ran this frame and are on
     * screen: those the units may target and a freeze reaches.
     */
    public void collectFreezableEnemies(ArrayList<EnemyCustomAnim> list) {
        // Only objects that ran this frame are candidates, so enemies outside screenRect are never
        // added; the list is appended to, not cleared.
        for (int i = 0; i < activeObjects.size(); i++) {
            GameObject gameObject = activeObjects.get(i);
            if (isHostile(gameObject)) {
                EnemyCustomAnim enemy = (EnemyCustomAnim) gameObject;
                // A second, tighter test: the enemy must pass isInsideRect against cameraBounds,
                // the exact view.
                if (enemy.currentHP > 0 && enemy.isInsideRect(cameraBounds)) {
                    list.add(enemy);
                }
            }
        }
    }

    /**
     * Fills the list with every enemy released into the level (in the map, not the player's
     * units), dead or alive.
     */
    public void collectReleasedEnemies(ArrayList<EnemyCustomAnim> list) {
        // Reads activeEnemies, which holds enemies whether or not they ran this frame; the list is
        // appended to, not cleared.
        for (int i = 0; i < activeEnemies.size(); i++) {
            Enemy enemy = activeEnemies.get(i);
            if (isHostile(enemy) && !enemy.isRemoved()) {
                list.add((EnemyCustomAnim) enemy);
            }
        }
    }

    private static boolean isHostile(Entity entity) {
        // EnemyCustomAnimPlayer and EnemyCustomAnimPlayerSupport objects are also EnemyCustomAnim,
        // so they are excluded by type.
        return entity instanceof EnemyCustomAnim && !(entity instanceof EnemyCustomAnimPlayer) && !(entity instanceof EnemyCustomAnimPlayerSupport);
    }

    /** The first map polygon of the default kind under the point, or null. */
    public CollisionPoly getPolyAt(float x, float y) {
        return getPolyAt(x, y, CollisionPoly.DEFAULT_COLLISION_TYPE, null);
    }

    /** The first map polygon of the default kind whose layer the filter names, under the point. */
    public CollisionPoly getPolyAt(float x, float y, String filter) {
        return getPolyAt(x, y, CollisionPoly.DEFAULT_COLLISION_TYPE, filter);
    }

    /** The first map polygon of the kind whose layer the mask names (null: any), under the point. */
    public CollisionPoly getPolyAt(float x, float y, int type, String mask) {
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            // The first match in collisionPolys order wins, so where polygons overlap the one
            // loaded first is returned.
            if (poly.matches(type, mask) && poly.isInside(x, y)) {
                return poly;
            }
        }
        return null;
    }

    /**
     * The polygon whose outline is the nearest below (or at) y on the vertical line x, or null.
     * On a tie the previous ground polygon is kept.
     */
    public CollisionPoly findPolyBelow(float x, float y, CollisionPoly previous) {
        CollisionPoly best = null;
        // Example: point y 100, polygon A crossing x at 120 and 300, polygon B at 110: B wins with
        // 110.
        float bestY = Float.MAX_VALUE;
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            // y grows downward here, so a polygon whose bottom is above the point, or whose x
            // range leaves out x, cannot cross the line at or below it.
            if (x < poly.left || x > poly.right || poly.bottom < y) {
                continue;
            }
            float[] crossings = poly.getYIntersections(x);
            for (int k = 0; k < crossings.length; k++) {
                float cy = crossings[k];
                // On a tie only previous may replace the best, so it wins wherever it sits in the
                // list; between two other polygons the first in list order stays.
                if (cy >= y && (cy < bestY || (cy == bestY && poly == previous))) {
                    bestY = cy;
                    best = poly;
                }
            }
        }
        return best;
    }

    /**
     * Frees every entity of the map and empties its lists.
     */
    public void deallocate() {
        // Entities get deallocate only; onRemove and onDestroy are not called here.
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).deallocate();
        }
        entities.clear();
        activeEnemies.clear();
        activeObjects.clear();
        paintOrder.clear();
        // GUI entities are dropped without deallocate.
        guiLayer.entities.clear();
        pathWays.clear();
        collisionPolys.clear();
        floatingTexts.clear();
        grid = new SpatialGrid(0, 0, 1, 1);
        player = null;
        // entityMap, waves and bulletSpawnerMap are left as they are; only resetStatics clears
        // them.
        if (instance == this) {
            instance = null;
        }
    }

    /** Forgets the current map, the name dictionaries and the view rects. */
    public static void resetStatics() {
        instance = null;
        entityMap.clear();
        waves.clear();
        bulletSpawnerMap.clear();
        // The rects are zeroed in place, so the same Rect objects stay the shared ones.
        cameraBounds.set(0, 0, 0, 0);
        screenRect.set(0, 0, 0, 0);
        viewRect.set(0, 0, 0, 0);
        innerCullRect.set(0, 0, 0, 0);
        outerCullRect.set(0, 0, 0, 0);
        playerBounds.set(0, 0, 0, 0);
        visibleGridIndices = null;
    }

    /**
     * The view rects follow the camera; the player bounds follow the player.
     */
    private void refreshRects() {
        // Rect.set takes x, y, width, height (playerBounds passes right minus left as width).
        // Example: camera left 1000, top 500, size 800 by 480 gives screenRect (800, 380, 1200,
        // 720), viewRect (600, 260, 1600, 960), innerCullRect (680, 308, 1440, 864) and
        // outerCullRect (200, 20, 2400, 1440).
        float x = CameraController.getLeft();
        float y = CameraController.getTop();
        float w = CameraController.getWidth();
        float h = CameraController.getHeight();
        // cameraOffset is the camera's top-left corner, the offset every world paint gets.
        cameraOffset.set(x, y);
        cameraBounds.set(x, y, w, h);
        screenRect.set(x - w * 0.25f, y - h * 0.25f, w * 1.5f, h * 1.5f);
        viewRect.set(x - w * 0.5f, y - h * 0.5f, w * 2, h * 2);
        innerCullRect.set(x - w * 0.4f, y - h * 0.4f, w * 1.8f, h * 1.8f);
        outerCullRect.set(x - w, y - h, w * 3, h * 3);
        Entity p = ViewGameplay.playerQuery != null ? ViewGameplay.playerQuery.getPlayer() : null;
        // With no player, playerBounds keeps its last value.
        if (p != null) {
            playerBounds.set(p.left, p.top, p.right - p.left, p.bottom - p.top);
        }
    }

    /** Grid over the area of the loaded entities and polygons, with a margin of two cells. */
    private void buildGrid() {
        // Entities add only their positions, polygons their full bounds. With no entities the
        // bounds start at 0, so they always include the origin.
        float minX = 0, minY = 0, maxX = 0, maxY = 0;
        boolean any = false;
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!any) {
                minX = maxX = e.position.x;
                minY = maxY = e.position.y;
                any = true;
            }
            minX = Math.min(minX, e.position.x);
            maxX = Math.max(maxX, e.position.x);
            minY = Math.min(minY, e.position.y);
            maxY = Math.max(maxY, e.position.y);
        }
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            minX = Math.min(minX, poly.left);
            maxX = Math.max(maxX, poly.right);
            minY = Math.min(minY, poly.top);
            maxY = Math.max(maxY, poly.bottom);
        }
        // Example: positions from (0, 0) to (3000, 1000) and no polygons give a margin of 800,
        // ceil(4600 / 400) = 12 columns, ceil(2600 / 400) = 7 rows and origin (-800, -800).
        float margin = GRID_CELL_SIZE * 2;
        int columns = (int) Math.ceil((maxX - minX + margin * 2) / GRID_CELL_SIZE);
        int rows = (int) Math.ceil((maxY - minY + margin * 2) / GRID_CELL_SIZE);
        // At least one column and one row, so the cell array is never empty and clamp always has a
        // valid range.
        grid = new SpatialGrid(minX - margin, minY - margin, Math.max(1, columns), Math.max(1, rows));
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            // Only GameObjects that are not CustomBullet go into the grid, matching addEntity and
            // update.
            if (e instanceof GameObject && !(e instanceof CustomBullet)) {
                grid.updateEntity(e);
            }
        }
    }

    private void sortPaintOrder() {
        paintOrder.clear();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            int k = paintOrder.size();
            // Insertion sort: the new entity goes after every entity whose drawOrder is less or
            // equal. Example: drawOrders 2, 1, 2 give 1, then the first 2, then the second 2.
            while (k > 0 && paintOrder.get(k - 1).drawOrder > entity.drawOrder) {
                k--;
            }
            paintOrder.insert(k, entity);
        }
    }

    /**
     * Uniform grid of square cells; each collidable object is in every cell its bounds overlap
     * (objects beyond the grid sit in its border cells). CollisionManager tests pairs per cell.
     */
    public static class SpatialGrid {

        /**
         * Row-major: the cell at row r, column c is at index r * columns + c.
         */
        public GridCell[] cells;
        private final float originX;
        private final float originY;
        private final int columns;
        private final int rows;

        public SpatialGrid(float originX, float originY, int columns, int rows) {
            this.originX = originX;
            this.originY = originY;
            this.columns = columns;
            this.rows = rows;
            cells = new GridCell[columns * rows];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new GridCell();
            }
        }

        public GridCell getCell(int index) {
            return cells[index];
        }

        /**
         * Puts a moved object into the cells its bounds overlap now, and out of the others.
         */
        public void updateEntity(Entity entity) {
            // Only GameObjects carry gridCells, so other entities are ignored.
            if (!(entity instanceof GameObject)) {
                return;
            }
            GameObject gameObject = (GameObject) entity;
            int[] indices = getIndicesIn(entity.left, entity.top, entity.right, entity.bottom);
            // getIndicesIn lists cells in a fixed row-then-column order, so an unchanged set of
            // cells matches item by item and the object is left where it is.
            if (gameObject.gridCells != null && gameObject.gridCells.size() == indices.length) {
                boolean same = true;
                for (int i = 0; i < indices.length && same; i++) {
                    same = gameObject.gridCells.get(i) == cells[indices[i]];
                }
                if (same) {
                    return;
                }
            }
            // Out of all old cells first, so an object never stays in a cell its bounds have left.
            removeEntity(entity);
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < indices.length; i++) {
                cells[indices[i]].add(entity);
                list.add(cells[indices[i]]);
            }
            // The cells are stored as Object in gridCells; removeEntity casts them back.
            gameObject.gridCells = list;
        }

        /** Takes the object out of all its cells. */
        public void removeEntity(Entity entity) {
            if (!(entity instanceof GameObject)) {
                return;
            }
            GameObject gameObject = (GameObject) entity;
            if (gameObject.gridCells != null) {
                for (int i = 0; i < gameObject.gridCells.size(); i++) {
                    ((GridCell) gameObject.gridCells.get(i)).remove(entity);
                }
            }
            gameObject.gridCells = null;
        }

        /** Indices of the cells overlapping the area (clamped to the grid). */
        public int[] getIndicesIn(float left, float top, float right, float bottom) {
            // Example with origin (0, 0): left 0 and right 900 give columns 0 to floor(900 / 400)
            // = 2, so three columns. An area left of the grid clamps to column 0 and one past it
            // to the last column, so even a fully outside area yields at least one cell.
            int c0 = clamp((int) Math.floor((left - originX) / GRID_CELL_SIZE), columns);
            int c1 = clamp((int) Math.floor((right - originX) / GRID_CELL_SIZE), columns);
            int r0 = clamp((int) Math.floor((top - originY) / GRID_CELL_SIZE), rows);
            int r1 = clamp((int) Math.floor((bottom - originY) / GRID_CELL_SIZE), rows);
            int[] result = new int[(c1 - c0 + 1) * (r1 - r0 + 1)];
            int n = 0;
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    result[n++] = r * columns + c;
                }
            }
            return result;
        }

        private static int clamp(int value, int count) {
            // count must be at least 1; buildGrid and the placeholder grids ensure this.
            return Math.max(0, Math.min(count - 1, value));
        }
    }

    /**
     * The objects in one grid cell, by unique id and as a set.
     */
    public static class GridCell {

        private final DictionaryKeyValue<Integer, Entity> entityMap = new DictionaryKeyValue<>();
        private final HashSet<Entity> entities = new HashSet<>();

        public DictionaryKeyValue<Integer, Entity> getEntityMap() {
            return entityMap;
        }

        public HashSet<Entity> getEntities() {
            return entities;
        }

        void add(Entity entity) {
            // The entity is kept twice, by uniqueId in the map and in the set, and remove drops it
            // from both.
            entityMap.put(entity.uniqueId, entity);
            entities.add(entity);
        }

        void remove(Entity entity) {
            entityMap.remove(entity.uniqueId);
            entities.remove(entity);
        }
    }

    /**
     * Entities of the map drawn in screen units above the world (map records with the attribute
     * "layer=gui"); ViewGameplay updates and paints them after the world.
     */
    public static class GuiLayer {

        public ArrayList<Entity> entities = new ArrayList<>();

        public void updateGui() {
            // Backward, so removing entries by index skips none; removed entities get onRemove
            // only, not onDestroy.
            for (int i = entities.size() - 1; i >= 0; i--) {
                Entity entity = entities.get(i);
                if (entity.isRemoved()) {
                    entities.remove(i);
                    entity.onRemove();
                } else {
                    entity.update();
                }
            }
        }

        public void paintGui(PolygonSpriteBatch batch) {
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = entities.get(i);
                if (!entity.hidden) {
                    // Point.ZERO as the offset draws entities at their own coordinates, not
                    // shifted by the camera.
                    entity.paint(batch, Point.ZERO);
                }
            }
        }
    }

    /**
     * A timed camera state of the level: 0 free, 1 locked in place, 3 shaking. The state returns
     * to free when its duration (ms) has passed; 0 ms lasts until the next setState.
     */
    public static class CameraState {

        public static final int FREE = 0;
        public static final int LOCKED = 1;
        public static final int SHAKING = 3;

        public int state = FREE;
        public int stateDuration;
        private int elapsed;

        public void setState(int state) {
            // Leaving LOCKED always unlocks the controller, so a lock never outlives the state.
            if (this.state == LOCKED && state != LOCKED) {
                CameraController.unlockCamera();
            }
            this.state = state;
            elapsed = 0;
            // Setting SHAKING starts no shake; setStateDuration must follow to shake for its
            // length.
            if (state == LOCKED) {
                CameraController.lockCamera();
            }
        }

        public void setStateDuration(int ms) {
            stateDuration = ms;
            elapsed = 0;
            if (state == SHAKING) {
                CameraController.shake(ms, 30f, 10);
            }
        }

        /** One 16 ms frame. */
        void update() {
            // No timer runs while free or without a duration, so a state set with 0 ms lasts until
            // the next setState.
            if (state == FREE || stateDuration <= 0) {
                return;
            }
            // Counts a fixed 16 ms per call, not real time. Example: 100 ms ends on the seventh
            // call, with 96 after six and 112 after seven.
            elapsed += 16;
            if (elapsed >= stateDuration) {
                // setState(FREE) also unlocks the controller if the state was LOCKED.
                setState(FREE);
                stateDuration = 0;
            }
        }
    }

    /** A short text drifting over the world, in screen units, fading out. */
    private static class FloatingText {

        final String text;
        final int totalMs;
        int remainingMs;
        final Point position;
        final Point velocity;
        final int r, g, b;

        FloatingText(String text, int ms, Point position, Point velocity, int r, int g, int b) {
            this.text = text;
            // totalMs is at least 1, so the division in paint never divides by zero; remainingMs
            // keeps the raw value.
            this.totalMs = Math.max(1, ms);
            this.remainingMs = ms;
            // Both points are copied, so the caller's points can change without moving the text.
            this.position = new Point(position);
            this.velocity = new Point(velocity);
            this.r = r;
            this.g = g;
            this.b = b;
        }

        /** One 16 ms frame; false once the text has run out. */
        boolean update() {
            position.x += velocity.x;
            position.y += velocity.y;
            // Example: 500 ms lasts 31 updates, with 4 ms left after the last, and is dropped on
            // the 32nd, at -12.
            remainingMs -= 16;
            return remainingMs > 0;
        }

        void paint(PolygonSpriteBatch batch) {
            // With no HUD font the text still moves and runs out but draws nothing.
            if (HUDManager.hudFont != null) {
                // A linear fade in integer math: 250 of 500 ms left gives 255 * 250 / 500 = 127;
                // Math.max keeps it from going negative.
                int alpha = 255 * remainingMs / totalMs;
                HUDManager.hudFont.drawColorScaled(text, batch, position.x, position.y, r, g, b, Math.max(0, alpha), 1f);
            }
        }
    }
}
