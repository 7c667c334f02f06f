/*
 * Forms the base of every level object. The constructor hands out an increasing unique id and
 * parents the entity to the shared InvalidEntity, and subclasses fill the lifecycle, paint and
 * event hooks, which are empty here. Removal is two-staged: destroy and release only set a flag
 * for the map's removal pass, and destroy also unlinks the children first. Bounds come from the
 * collision shape, so after a move, refreshCollision and then updateBounds should run before
 * isInsideRect or collidesWith. dispose and deallocate free the animation and collision and drop
 * references at teardown.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Anything that lives in a level: identity, transform, health, map record, animation, collision,
 * parent/children, events and teardown. GameObject adds the map-entity behaviour on top.
 * Every hook has a body here (a no-op where nothing is owed), so subclasses override what they need.
 */
public class Entity implements AnimationEventListener {

    /** Bitmaps registered by loaders (fonts, sprites); the list is emptied by ListsToDisposeLists. */
    private static final ArrayList<Bitmap> registeredBitmaps = new ArrayList<>();

    static {
        // Registered once when the class loads, so ListsToDisposeLists knows the list before any
        // bitmap is added.
        ListsToDisposeLists.register(registeredBitmaps);
    }

    /** Next value handed out as uniqueId. */
    private static int nextUniqueId = 1;

    /** Type id given at construction: 100 player, 111 parachute, 353 bullet spawner, 9992 switch ... */
    public int type;
    /** Unique per entity; CollisionManager combines two of them into a pair key. */
    public Integer uniqueId;
    /** Map name, the key in the map's entity dictionaries. */
    public String name;
    /** The map record this entity was made from (null for entities made in code). */
    public EntityMapInfo entityMapInfo;
    /** The GameObject behind this entity (this itself for GameObjects). */
    public GameObject gameObject;

    /**
     * Each entity owns its Point, and callers such as the entity editor change x and y in place.
     */
    public Point position = new Point();
    public Point velocity = new Point();
    public float rotation;
    public float drawOrder;
    /** Per-frame movement factor (1 at the normal frame rate); scales velocities and timers. */
    public float deltaTime = 1.0f;

    /**
     * setMaxHP sets both this and maxHP; other writes to it are direct.
     */
    public float currentHP;
    public float maxHP;
    /** Damage this entity deals on a hit. */
    public float damage;
    /** Axis-aligned bounds in world units, refreshed by updateBounds (top is the smaller y). */
    public float left, right, top, bottom;
    public boolean hidden;
    public boolean isOnGround;
    /** Size handed to the sprite effects this entity spawns (SpriteVFX.spawn). */
    public float vfxSize;

    public Animation animation;
    public Collision collision;

    /** Never null: an entity without a parent points at InvalidEntity. */
    public Entity parent;
    public ArrayList<Entity> children = new ArrayList<>();
    /** The entity riding on or hanging from this one (a parachute's rider, a carrier's passenger). */
    public Entity attachedEntity;
    public PathWay pathWay;
    /** On reaching a path vertex, step back by one frame of the new segment's velocity. */
    public boolean stepBackAtVertex;

    /** Set on enemies (this), bullets (this) and so on, so code holding an Entity can reach them. */
    public Enemy enemy;
    /** The parachute this entity hangs from while it drops in (null otherwise). */
    public Parachute parachute;
    public Bullet bullet;
    public boolean isBullet;
    public boolean isProjectile;
    public boolean isBlast;
    public boolean canCollide = true;
    /** Side of the hits this entity deals: 1 a player's bullet (it can hit switches), 2 an enemy's. */
    public int collisionType;
    /** Mirror state handed to the skeleton when a child draws with its parent; null = untouched. */
    public Boolean flipState;

    /** Wave bookkeeping: the wave that spawns this entity, its slot and where it may spawn. */
    public Wave parentWave;
    public int orderInWave;
    public boolean scalesWithArea;
    public boolean spawnNearPlayer;
    public String[] spawnLocations;
    public WaveManagerSpawnPoint spawnParent;

    /**
     * Read through isRemoved and set by setRemove, destroy and release.
     */
    private boolean remove;
    /**
     * Private, so scale changes go through setScale and onScaleChanged always follows.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public Entity() {
        // Ids start at 1 and increase by one per construction, across all entity types.
        uniqueId = nextUniqueId++;
        // InvalidEntity parents itself, so building it never calls getInstance recursively. Every
        // other entity starts under the shared InvalidEntity, which keeps parent non-null from the
        // start.
        parent = this instanceof InvalidEntity ? this : InvalidEntity.getInstance();
    }

    /** Called once per frame while the entity is updated. */
    public void update() {
    }

    /** Called once after construction, before the first update. */
    public void initialize() {
    }

    /** The entity is switched on (spawned or woken up). */
    public void onActivate() {
    }

    /** Refreshes left/right/top/bottom from the collision shape, else from the position alone. */
    public void updateBounds() {
        // The bounds follow the shape, so refreshCollision should run first after a move for them
        // to match.
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        } else {
            // Without a shape, the box is a single point at the position.
            left = right = position.x;
            top = bottom = position.y;
        }
    }

    /** The real cull test: true when the bounds overlap the rectangle. */
    public boolean isInsideRect(Rect r) {
        // Touching edges count as overlap: right 20 against a rectangle starting at x 20 passes.
        // Because top is the smaller y, bottom is compared with the rectangle's y and top with its
        // bottom.
        return right >= r.getX() && left <= r.getRight() && bottom >= r.getY() && top <= r.getBottom();
    }

    /** Draws the entity; cameraPos is the world point at the screen's origin. */
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
    }

    /** An event sent by another entity (10/12 contact, 604-607 waves, 621/622 tap and release ...). */
    public void onExternalEvent(int eventId, Entity from) {
    }

    /** A switch rule sets a numeric attribute of this entity. */
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
    }

    /** A switch rule sets a text attribute of this entity. */
    public void onSwitchStringEvent(Switch_v2 sw, String attribute, String value) {
    }

    /** Moves the entity to (x, y); a path snaps its owner to each vertex it reaches. */
    public void setPosition(float x, float y) {
        // Only the position changes; the collision shape and the bounds are refreshed separately.
        position.x = x;
        position.y = y;
    }

    /** A copy of a path was attached to this entity (pathWay already points at it). */
    public void onPathAssigned(PathWay path) {
    }

    /** The entity reached an end of its path (the path decides to loop, reverse or stop). */
    public void onPathEnd() {
    }

    public String getName() {
        return name;
    }

    /** True when HealthBar shows the HP icon next to the bar: bosses and mini-bosses. */
    public boolean hasHpIcon() {
        // Decided by the type id alone.
        return Constants.isBossType(type) || Constants.isMiniBossType(type);
    }

    /** Sets a new maximum and fills the health up to it. */
    public void setMaxHP(float hp) {
        // Always refills: maxHP 50 with currentHP 10, then setMaxHP(80), gives 80 of 80.
        maxHP = hp;
        currentHP = hp;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        // The hook runs only after both axes are set.
        onScaleChanged();
    }

    /** Hook run after setScale changed the scale. */
    public void onScaleChanged() {
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Marks the entity to be dropped by the map at its next safe point (false keeps it). */
    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean isRemoved() {
        return remove;
    }

    /** Brings the collision shape in line with the current position and pose. */
    public void refreshCollision() {
        if (collision != null) {
            collision.update();
        }
    }

    /** True when this entity's collision shape meets the other shape. */
    public boolean collidesWith(Collision other) {
        // Returns false when either shape is missing.
        return collision != null && other != null && collision.isIntersecting(other);
    }

    /** Drops the rider link: the attached entity no longer hangs from this one. */
    public void detach() {
        Entity rider = attachedEntity;
        attachedEntity = null;
        // The rider's parent is reset only if it still points here, so a rider that has moved to
        // another parent keeps that parent.
        if (rider != null && rider.parent == this) {
            rider.parent = InvalidEntity.getInstance();
        }
    }

    /** The entity leaves the level: marked for removal, unlinked from its children, then onDestroy. */
    public void destroy() {
        // The flag is set first, and then the children whose parent is still this entity go back
        // to InvalidEntity. The children themselves are neither destroyed nor flagged for removal.
        setRemove(true);
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            if (child != null && child.parent == this) {
                child.parent = InvalidEntity.getInstance();
            }
        }
        // Emptied only after the loop, so the list is not changed while it is walked.
        children.clear();
        // The hook sees the entity already flagged and without children.
        onDestroy();
    }

    /** Hook run when the entity is destroyed. */
    public void onDestroy() {
    }

    /** Releases what the entity holds (animation, collision). */
    public void dispose() {
        // Each part is nulled after it is released, so a second dispose does nothing.
        if (animation != null) {
            animation.deallocate();
            animation = null;
        }
        if (collision != null) {
            collision.deallocate();
            collision = null;
        }
    }

    /** Frees the entity's resources when the level is torn down. */
    public void deallocate() {
        // Leaves parent, children, position and the static counters as they are.
        dispose();
        pathWay = null;
        attachedEntity = null;
        entityMapInfo = null;
    }

    /** Lets the entity go: it leaves the level at the map's next removal pass (then onRemove runs). */
    public void release() {
        // Unlike destroy, the children stay linked and onDestroy does not run.
        setRemove(true);
    }

    /** Hook run when the map drops the entity (pooled entities go back to their pool here). */
    public void onRemove() {
    }

    /** A SpriteVFX this entity owns finished its loops. */
    public void onSpriteVFXComplete(SpriteVFX vfx, int vfxId) {
    }

    // ---- parachute ----

    /** Hangs this game object from a new parachute, which becomes its parent until landing. */
    public void spawnWithParachute() {
        // The cast throws ClassCastException on an entity that is not a GameObject. The parachute
        // replaces whatever parent was set before.
        Parachute chute = new Parachute((GameObject) this);
        parachute = chute;
        parent = chute;
    }

    /** Lets go of the parachute; the entity has no parent afterwards. */
    public void detachParachute() {
        Parachute chute = parachute;
        parachute = null;
        // Resets parent only if the parachute still holds that role.
        if (chute != null && parent == chute) {
            parent = InvalidEntity.getInstance();
        }
    }

    /** Remembers a bitmap; ListsToDisposeLists empties the list when a view is left. */
    public static void registerBitmap(Bitmap bitmap) {
        // Null bitmaps are ignored.
        if (bitmap != null) {
            registeredBitmaps.add(bitmap);
        }
    }

    /**
     * Clears the entity statics before a level is built. Unique ids keep counting, so an entity
     * that outlives the level never shares an id with a new one.
     */
    public static void resetStatics() {
        // Delegates to InvalidEntity.resetStatics; the registered bitmap list is not touched here.
        InvalidEntity.resetStatics();
    }
}
