/*
 * Turns map records into entities in two phases. During loading, createFromRecord builds each
 * entity with getGameObject, registers it by name and sorts it into instance lists. It places
 * ordinary entities into the map at once, while waves and wave members wait. onAllRecordsLoaded
 * then links parents, waves, spawn points and paths and sends onCreated. onMapInitialized must
 * come after it, because it clears the loaded list that parent linking reads. The static helpers
 * put bullets and spawned entities into a running map.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.TowerDefence.WaveManagerController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds the entities of a map from its records and puts entities into a map at run time.
 *
 * A record's "type" names the class: Player, PowerCellInfo, PlayerCell, Wave, WaveManager,
 * WaveManagerSpawnPoint, WaveManagerController, Switch_v2, BulletSpawner, DecorationTruck,
 * SpeechBubble, CustomVFX, LaserNode, SniperMarkerCreator, MusicNode, PowerUps, EnemyCustomAnim,
 * EnemyCustomAnimPlayer, EnemyCustomAnimPlayerSupport (the last three read their skeleton folder
 * from the attributes "skeleton" and "skeletonScale"), plus PathWay and CollisionPoly, which are
 * map shapes rather than entities. Waves, and entities with a "parentWave" attribute, are only
 * named at load: their wave manager and wave put them into the map when they spawn.
 */
public class EntityCreatorAlphaGuns2 {

    /** Entities of the load in progress, in record order, and those of them put into the map. */
    private final ArrayList<Entity> loaded = new ArrayList<>();
    /**
     * Holds only the entities that place put into the map, so onCreated reaches them and not
     * held-back waves or members.
     */
    private final ArrayList<Entity> placed = new ArrayList<>();
    /**
     * Keyed by record name for the linking steps in onAllRecordsLoaded; all three are cleared at
     * its end.
     */
    private final DictionaryKeyValue<String, Wave> loadedWaves = new DictionaryKeyValue<>();
    private final DictionaryKeyValue<String, Entity> loadedSpawnPoints = new DictionaryKeyValue<>();
    private final DictionaryKeyValue<String, Entity> loadedWaveMembers = new DictionaryKeyValue<>();

    public EntityCreatorAlphaGuns2() {
    }

    /**
     * One record of a map file being loaded: a path, a polygon, or an entity.
     */
    public void createFromRecord(PolygonMap map, DictionaryKeyValue<String, String> record) {
        // A record without a type reads as "", which matches no case and ends in the unknown-type
        // message.
        String type = record.getOrDefault("type", "");
        if (type.equals("PathWay")) {
            PathWay path = new PathWay(record);
            map.pathWays.put(path.name, path);
            return;
        }
        // Built before the polygon check because a CollisionPoly also needs the record's name,
        // position and attributes.
        EntityMapInfo info = createMapInfo(record);
        if (type.equals("CollisionPoly")) {
            // A record without vertices gives a polygon with no points.
            map.collisionPolys.add(createPoly(info, record.get("vertices")));
            return;
        }
        Entity entity = getGameObject(map, info);
        if (entity == null) {
            Debug.print("Map record of unknown type '" + type + "': " + info.name, (short) 2);
            return;
        }
        // Every entity, waves and wave members included, is kept so parent linking and
        // onAllObjectsCreated reach it.
        loaded.add(entity);
        if (info.name != null) {
            PolygonMap.entityMap.put(info.name, entity);
        }
        if (entity instanceof Wave) {
            loadedWaves.put(info.name, (Wave) entity);
            PolygonMap.waves.put(info.name, (Wave) entity);
        } else if (info.attributes.get("parentWave") != null) {
            loadedWaveMembers.put(info.name, entity);
        } else {
            if (entity instanceof WaveManagerSpawnPoint) {
                loadedSpawnPoints.put(info.name, entity);
            }
            // Placed now, but onCreated waits until all records are read, so it can find entities
            // of later records.
            place(map, entity, info.name, info.attributes);
            placed.add(entity);
        }
    }

    /** Once the map is initialised, every loaded entity resolves its names in onAllObjectsCreated. */
    public void onMapInitialized() {
        // Runs after onAllRecordsLoaded, whose parent linking also reads this list before it is
        // cleared here.
        for (int i = 0; i < loaded.size(); i++) {
            if (loaded.get(i) instanceof GameObject) {
                ((GameObject) loaded.get(i)).onAllObjectsCreated();
            }
        }
        loaded.clear();
    }

    /**
     * After the last record: children join their parents, waves join their managers, the
     * entities put into the map hear onCreated (waves and their members hear it when they are put
     * in later), spawn points their owners, wave members their waves and paths the entities they
     * belong to.
     */
    public void onAllRecordsLoaded(PolygonMap map) {
        // Children (a unit's bullet spawners) join the entity named by their "parent" attribute.
        for (int i = 0; i < loaded.size(); i++) {
            // Runs for every loaded entity, placed or held back, so bullet spawners inside waves
            // also find their parent.
            ChildParentManager.assignParent(loaded.get(i));
        }
        // Managers hold their waves before they hear onCreated (which counts them for the HUD).
        WaveManager.linkWaves(loadedWaves);
        for (int i = 0; i < placed.size(); i++) {
            if (placed.get(i) instanceof GameObject) {
                ((GameObject) placed.get(i)).onCreated();
            }
        }
        // Spawn points are linked after onCreated, so a manager's own onCreated runs before its
        // spawn points are attached.
        WaveManager.linkSpawnPoints(loadedSpawnPoints);
        Wave.restoreEntities(loadedWaveMembers);
        PathWay.attachWaysByName(map.pathWays);
        // loaded is not cleared here; onMapInitialized still needs it.
        placed.clear();
        loadedWaves.clear();
        loadedSpawnPoints.clear();
        loadedWaveMembers.clear();
    }

    /**
     * A new entity of the record's type, not yet in any map; null for an unknown type. The map's
     * PowerCellInfo becomes the map's player (getPlayer).
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo info) {
        // A null type falls through to default and gives null, like an unknown one.
        String type = info.type == null ? "" : info.type;
        switch (type) {
            case "PowerCellInfo":
                // PowerCellInfo is built from the attributes alone, so its map info, name and
                // position are set by hand here.
                PowerCellInfo powerCellInfo = new PowerCellInfo(info.attributes);
                powerCellInfo.entityMapInfo = info;
                powerCellInfo.name = info.name;
                powerCellInfo.setPosition(info.position);
                // Runs when the object is created, before it is placed, so the map has its player
                // while the later records are still being read.
                map.setPlayer(powerCellInfo);
                return powerCellInfo;
            case "Player":
                return new Player(info);
            case "PlayerCell":
                return new PlayerCell(info);
            case "Wave":
                return new Wave(info);
            case "WaveManager":
                return new WaveManager(info);
            case "WaveManagerSpawnPoint":
                return new WaveManagerSpawnPoint(info);
            case "WaveManagerController":
                return new WaveManagerController(info);
            case "Switch_v2":
                return new Switch_v2(info);
            case "BulletSpawner":
                return new BulletSpawner(info);
            case "DecorationTruck":
                return new DecorationTruck(info);
            case "SpeechBubble":
                return new SpeechBubble(info);
            case "CustomVFX":
                return new CustomVFX(info);
            case "LaserNode":
                return new LaserNode(info);
            case "SniperMarkerCreator":
                return new SniperMarkerCreator(info);
            case "MusicNode":
                return new MusicNode(info);
            case "PowerUps":
                return new PowerUps(info);
            case "EnemyCustomAnim":
                // skeletonOf reads the skeleton folder and scale from the record's attributes for
                // these three types.
                return new EnemyCustomAnim(skeletonOf(info), info);
            case "EnemyCustomAnimPlayer":
                return new EnemyCustomAnimPlayer(skeletonOf(info), info);
            case "EnemyCustomAnimPlayerSupport":
                return new EnemyCustomAnimPlayerSupport(skeletonOf(info), info);
            default:
                return null;
        }
    }

    /**
     * Puts an entity into the map at run time: the map's lists and grid, entityMap under the name
     * when it is the entity's own (callers such as waves pass their own name), the wave and
     * spawner dictionaries; then onCreated.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        // Registered only when the name is the entity's own: a wave passing "waveA" for an enemy
        // named "enemy1" keeps the enemy out of entityMap.
        if (name != null && name.equals(entity.name)) register(entity, name);
        place(map, entity, name, attributes);
        if (entity instanceof GameObject) {
            ((GameObject) entity).onCreated();
        }
    }

    /** An enemy-fired bullet: into the manager's bullets (tested against the units) and the map. */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        // The bullet joins the manager's list before the map, so it is already listed when
        // onCreated runs.
        manager.bullets.add(bullet);
        // Uses the current map instance, unlike addToPlayerCustomBulletList, which takes the map
        // as an argument.
        addToList(PolygonMap.getInstance(), bullet, name, null);
    }

    /** A unit-fired bullet: into the manager's enemyBullets (tested against the enemies) and the map. */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        CustomBulletManager.getInstance().enemyBullets.add(bullet);
        addToList(map, bullet, name, null);
    }

    private static void register(Entity entity, String name) {
        if (name != null) {
            PolygonMap.entityMap.put(name, entity);
            if (entity instanceof Wave) {
                PolygonMap.waves.put(name, (Wave) entity);
            }
        }
    }

    /** Into the map (the GUI layer for "layer=gui"), and spawners into bulletSpawnerMap. */
    private static void place(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        // Only the exact, case-sensitive value "gui" selects the GUI layer; every other value or
        // no attributes at all means the map itself.
        if (attributes != null && "gui".equals(attributes.get("layer"))) {
            map.addGuiEntity(entity);
        } else {
            map.addEntity(entity);
        }
        if (entity instanceof BulletSpawner && name != null) {
            // The key is name plus namespace: "spawner1" with namespace "B" gives "spawner1B", and
            // no namespace gives "spawner1".
            String namespace = attributes == null ? "" : attributes.getOrDefault("namespace", "");
            PolygonMap.bulletSpawnerMap.put(name + namespace, (BulletSpawner) entity);
        }
    }

    private static SkeletonResources skeletonOf(EntityMapInfo info) {
        String folder = info.attributes.get("skeleton");
        // The scale defaults to 1; a non-numeric value throws NumberFormatException.
        float scale = Float.parseFloat(info.attributes.getOrDefault("skeletonScale", "1"));
        return new SkeletonResources(folder, scale);
    }

    /**
     * The record's fields as an EntityMapInfo: numbers from comma lists, attributes from
     * "k=v;k=v"; missing fields take their neutral values.
     */
    public static EntityMapInfo createMapInfo(DictionaryKeyValue<String, String> record) {
        EntityMapInfo info = new EntityMapInfo();
        info.type = record.get("type");
        info.name = record.get("name");
        // Padded to the minimum length: "10,20" gives [10, 20, 0], and a missing position gives
        // [0, 0, 0].
        info.position = parseFloats(record.get("position"), 3);
        info.rotation = parseFloats(record.get("rotation"), 3);
        info.scale = parseFloats(record.get("scale"), 2);
        info.boundingBox = parseFloats(record.get("bounds"), 4);
        info.points = parseFloats(record.get("points"), 0);
        info.color = parseFloats(record.get("color"), 4);
        info.attributes = parseAttributes(record.get("attributes"));
        // An absent scale or colour reaches initialize as null, not as the all-zero array
        // parseFloats returns.
        if (record.get("scale") == null) {
            info.scale = null;
        }
        if (record.get("color") == null) {
            info.color = null;
        }
        // Called last, after every field is filled.
        info.initialize();
        return info;
    }

    /** "k=v;k=v" as a dictionary; a pair without '=' gets the value "true". */
    public static DictionaryKeyValue<String, String> parseAttributes(String text) {
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<>();
        if (text == null) {
            return result;
        }
        // "hp=5;boss; skin = red" gives hp=5, boss=true, skin=red; only the first '=' splits, so
        // "a=b=c" gives a="b=c".
        String[] pairs = text.split(";");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i].trim();
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                result.put(pair, "true");
            } else {
                result.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return result;
    }

    /** A comma list of numbers, padded with zeros to at least minLength. */
    private static float[] parseFloats(String text, int minLength) {
        // Blank text gives no parts, so the result is all zeros; more numbers than minLength keep
        // them all, and a non-numeric part throws NumberFormatException.
        String[] parts = text == null || text.trim().isEmpty() ? new String[0] : text.split(",");
        float[] result = new float[Math.max(minLength, parts.length)];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i].trim());
        }
        return result;
    }

    /**
     * A map polygon: vertices "(x,y,z),(x,y,z)" relative to the record's position.
     */
    private static CollisionPoly createPoly(EntityMapInfo info, String vertices) {
        // "(1,2,0), (3,4,0)" loses its spaces, splits on "),(" into "(1,2,0" and "3,4,0)", and
        // after the parentheses are stripped gives points [1,2] and [3,4]; z is dropped.
        String[] groups = vertices == null ? new String[0] : vertices.replace(" ", "").split("\\),\\(");
        float[][] points = new float[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            // A minimum length of 2 keeps xyz[1] in range; "(5)" gives [5, 0].
            float[] xyz = parseFloats(groups[i].replace("(", "").replace(")", ""), 2);
            points[i] = new float[]{xyz[0], xyz[1]};
        }
        CollisionPoly poly = new CollisionPoly(info.name, info.position, points, 0, 0, 0, 0, info.attributes);
        poly.update();
        return poly;
    }
}
