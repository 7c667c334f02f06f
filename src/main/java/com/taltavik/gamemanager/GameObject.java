/*
 * The base entity of a level map, built from its map record and then driven by the map and
 * collision passes. savePreviousPosition records where the entity stood, and moveWithParent and
 * updateChildren pass that movement down the child tree. pathWay and parentBone can drive the
 * position instead of the entity's own update. A static listener list hears of every creation and
 * destruction. Most hooks are empty defaults for subclasses; the concrete code reads attributes,
 * applies damage, does hit tests and draws debug output.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An entity of a level map. The map drives it each frame: shouldUpdate(rect) decides whether
 * updateObject() runs (preUpdate, then update), lateUpdate() runs after every entity moved,
 * shouldDraw(rect) decides whether paint(batch, cameraPos) runs. CollisionManager calls
 * beforeCollision() and onCollision(other) on touching pairs.
 */
public class GameObject extends Entity {

    /** Listeners told when an entity is created or destroyed (waves, views). */
    private static ArrayList<EntityLifecycleListener> lifecycleListeners = new ArrayList<>();

    // ---- movement and physics ----
    public float speed;
    public float movementSpeed;
    public float movementFactor = 1.0f;
    public float gravity;
    public float maxVelocityY;
    public float jumpSpeedX;
    public float jumpSpeedY;
    /** -1 faces left, 1 faces right. */
    public int facingDirection = 1;
    /** -1 moves left, 1 moves right, 0 stands. */
    public int movingDirection;
    public float depth;
    /** Previous position, kept by savePreviousPosition for movement deltas. */
    public final Point previousPosition = new Point();
    /** Movement limits (world units) of entities kept inside a box. */
    public float minX, maxX, minY, maxY;
    /** The polygon the entity stands on, if any. */
    public CollisionPoly groundPoly;
    /** Collision types the entity's polygon tests take (null = the default type). */
    public String collisionMask;
    public String polygonFilter;
    /**
     * What the path does at its end (PathWay.advance), from the map attribute "pathDirection": 0
     * loops, 1 turns back, 2 stops, 3 replays the last segment.
     */
    public int pathDirection = 1;

    // ---- health and damage ----
    public float damageMultiplier = 1.0f;
    public float initialHP;
    public float bodyDamage;
    public boolean hasBodyDamage;
    public float range;
    public float rangeY;
    public float rangeDistance;
    public Bullet.damageModifiers damageModifier = Bullet.damageModifiers.none;
    public boolean canBeHit = true;
    public boolean canBeHurt = true;
    public boolean isImmune;
    public boolean isTemporarilyImmune;
    public boolean isInvulnerable;
    public boolean ignoreHitReaction;
    public boolean immuneToCustomBullets;
    public boolean hurtsOnContact;
    public boolean killBulletsOnDie;
    public boolean isDying;
    public boolean isDisabled;
    public boolean dropsLootOnDeath;
    public boolean useDeathFx;
    public boolean shakeCameraOnDie;

    // ---- kind flags ----
    public boolean isEnemy;
    public boolean isTargetable = true;
    public boolean isInteractive = true;
    public boolean isRideable;
    public boolean canRide;
    public boolean isSolidBody;
    public boolean isEffectObject;
    public boolean isAdditive;
    public boolean isAdditiveAnim;
    public boolean isVisible = true;
    public boolean fixedSpawn;
    public boolean spawnedByWave;
    public boolean followPlayerX;
    public float followLerp;
    public boolean ignoreParentBone;
    public boolean insideRectChecked;
    public boolean bulletsDestroyed;
    public int waveNumber;
    public int flipLoopCount;
    public int waitLoopCount;
    public float soundVolume = 1.0f;

    // ---- drawing ----
    /** The colour the object is drawn with; white draws it as it is. */
    public Color tintColor = new Color(1f, 1f, 1f, 1f);
    public Point center = new Point();
    /** Debug text drawn by paintDebug: a label line and extra lines added during the frame. */
    public final DebugText debugLabel = new DebugText();
    /** Where a health bar attaches when the skeleton has no "hpBarBone". */
    public final BarSettings barSettings = new BarSettings();
    /** Riding state of an object that can ride (canRide) vehicles such as the decoration truck. */
    public final RideInfo rideInfo = new RideInfo();

    // ---- links ----
    /** The spine bone this entity follows (world x/y o()/p(), rotation h()/l(), scale i()/j()). */
    public Bone parentBone;
    /** The bone the collision box follows. */
    public Bone collisionBone;
    public TutorialPanel tutorialPanel;
    public Entity aimTarget;
    public Entity currentTarget;
    /** Spatial grid cells the map put this entity in (null while outside the grid). */
    public ArrayList<Object> gridCells;

    public GameObject(int type) {
        // An entity built without a map record keeps every default: no name, position or
        // attributes are read, but listeners still hear of it.
        this(type, null);
    }

    /**
     * Builds the entity from its map record (name, position {x, y, z}, scale, rotation); the
     * lifecycle listeners hear of it at once.
     */
    public GameObject(int type, EntityMapInfo info) {
        this.type = type;
        gameObject = this;
        entityMapInfo = info;
        if (info != null) {
            name = info.name;
            if (info.position != null) {
                // A third value also sets drawOrder through setPosition.
                setPosition(info.position);
            }
            // Only the third value, rotation about z, is used; a shorter array leaves rotation
            // unchanged.
            if (info.rotation != null && info.rotation.length > 2) {
                rotation = info.rotation[2];
            }
            if (info.scale != null && info.scale.length > 1) {
                setScale(info.scale[0], info.scale[1]);
                // A negative x scale makes the entity face left: scale {-1, 1} gives
                // facingDirection -1.
                facingDirection = info.scale[0] < 0 ? -1 : 1;
            }
            DictionaryKeyValue<String, String> attributes = info.attributes;
            if (attributes != null) {
                // A missing key, or any text other than "true" in any letter case, gives false.
                scalesWithArea = "true".equalsIgnoreCase(attributes.get("scalesWithArea"));
                spawnNearPlayer = "true".equalsIgnoreCase(attributes.get("spawnNearPlayer"));
                // A missing key falls back to the current default of 1. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which aborts the constructor.
                pathDirection = Integer.parseInt(attributes.getOrDefault("pathDirection", "" + pathDirection));
            }
        }
        // The previous position starts equal to the start position, so the first movement delta is
        // 0.
        savePreviousPosition();
        // These calls run inside this constructor, before any subclass constructor body, so
        // listeners see subclass fields still at their defaults.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityCreated(this);
        }
    }

    // ---- per-frame ----

    /** The map's per-frame entry: preUpdate, update, then the bounds follow the new position. */
    public void updateObject() {
        // preUpdate runs first so previousPosition holds the frame's starting point for update.
        // Bounds are refreshed last so later collision and draw tests see the new place.
        preUpdate();
        update();
        updateBounds();
    }

    /** Work done at the start of each frame: the previous position is kept. */
    public void preUpdate() {
        savePreviousPosition();
    }

    /** Runs after every entity's update (the map's late pass). */
    public void lateUpdate() {
    }

    /** True when the entity runs this frame; by default only when its fresh bounds overlap the rect. */
    public boolean shouldUpdate(Rect r) {
        // The bounds are refreshed first, so an entity moved outside its own update (parent, path)
        // is tested where it now is.
        updateBounds();
        return isInsideRect(r);
    }

    /** True when the entity is drawn this frame; by default only when visible and inside the rect. */
    public boolean shouldDraw(Rect r) {
        // The bounds are not refreshed here; this relies on those set by shouldUpdate or
        // updateObject earlier in the frame.
        return !hidden && isInsideRect(r);
    }

    public void savePreviousPosition() {
        previousPosition.x = position.x;
        previousPosition.y = position.y;
    }

    /** Sets x, y and, when given, the draw order from position[2]. */
    public void setPosition(float[] xyz) {
        // Needs at least two values; a shorter array throws ArrayIndexOutOfBoundsException.
        position.x = xyz[0];
        position.y = xyz[1];
        if (xyz.length > 2) {
            position.z = xyz[2];
            drawOrder = xyz[2];
        }
    }

    public float getPositionX() {
        return position.x;
    }

    public float getPositionY() {
        return position.y;
    }

    public void setDrawOrder(float order) {
        // Keeps drawOrder and position.z equal, as setPosition does.
        drawOrder = order;
        position.z = order;
    }

    public void setRotationAndScale(float rotation, float scale) {
        this.rotation = rotation;
        // Both axes get the same value, so a negative x scale set earlier, and the mirroring it
        // gives, is overwritten.
        setScale(scale, scale);
    }

    /** True when (x, y) lies inside the bounds. */
    public boolean isTouched(float x, float y) {
        updateBounds();
        // Points on the edges count as inside. With top the smaller y, a point on the bottom edge
        // still touches.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /** Hit test used for taps; the bounds by default. */
    public boolean hitTest(float x, float y) {
        return isTouched(x, y);
    }

    public Integer getUID() {
        return uniqueId;
    }

    // ---- parent and children ----

    public void addChild(Entity child) {
        // A null child and a repeat add are ignored. The child is not taken out of a former
        // parent's list.
        if (child == null || children.contains(child)) {
            return;
        }
        children.add(child);
        child.parent = this;
    }

    /**
     * The parent moved by (dx, dy) and turned by dAngle about (pivotX, pivotY): this entity follows
     * rigidly, then its children follow it.
     */
    public void moveWithParent(float dx, float dy, float dAngle, float pivotX, float pivotY) {
        // Saved first, so updateChildren afterwards sees exactly this move, including the shift
        // from turning.
        savePreviousPosition();
        float x = position.x + dx;
        float y = position.y + dy;
        // This is the standard 2D rotation about the pivot. With dAngle 90, pivot (0, 0) and the
        // moved point (10, 0), cos is about 0 and sin 1, giving about (0, 10), and rotation grows
        // by 90.
        if (dAngle != 0) {
            double rad = Math.toRadians(dAngle);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            float rx = x - pivotX;
            float ry = y - pivotY;
            x = pivotX + rx * cos - ry * sin;
            y = pivotY + rx * sin + ry * cos;
            rotation += dAngle;
        }
        position.x = x;
        position.y = y;
        // Children get dAngle 0, so they shift by this entity's displacement without turning
        // around it.
        updateChildren();
    }

    /** Moves every child by this entity's movement since savePreviousPosition. */
    public void updateChildren() {
        // The delta runs from the latest savePreviousPosition, which is this frame's preUpdate
        // unless moveWithParent saved again since.
        float dx = position.x - previousPosition.x;
        float dy = position.y - previousPosition.y;
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            // Removed children and children that are plain Entity objects are not moved.
            if (child instanceof GameObject && !child.isRemoved()) {
                ((GameObject) child).moveWithParent(dx, dy, 0, position.x, position.y);
            }
        }
    }

    /** Moves along the path: the path turns the velocity toward its next vertex, then it is applied. */
    public void applyMovement() {
        // Without a path the entity does not move here.
        if (pathWay == null) {
            return;
        }
        // The path's returned velocity replaces the old one and is then integrated. A velocity of
        // (100, 0) with deltaTime 0.5 moves 50 units in x.
        velocity = pathWay.moveAlongPath(position, velocity, movementSpeed, pathDirection);
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
    }

    /** Takes the parent bone's world position, if the entity follows one. */
    public void updateFromParent() {
        // Only the bone's world x and y are copied; its rotation and scale are not.
        // ignoreParentBone keeps the bone link while the entity stays put.
        if (parentBone != null && !ignoreParentBone) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    // ---- map record ----

    /** The text value of a map attribute, or null. */
    public String getStringAttribute(String key) {
        if (entityMapInfo == null || entityMapInfo.attributes == null) {
            return null;
        }
        // Returns the stored text as it is, with no trimming.
        return entityMapInfo.attributes.get(key);
    }

    /** Reads the attributes every game object knows: hp, damage, speed, hidden, drawOrder. */
    public void readAttributes(DictionaryKeyValue<String, String> attributes) {
        if (attributes == null) {
            return;
        }
        // Each key is applied only when present, so missing keys keep the current values. A value
        // that is not a number makes parseFloat throw NumberFormatException. hp goes through
        // setMaxHP.
        if (attributes.get("hp") != null) {
            setMaxHP(Float.parseFloat(attributes.get("hp")));
        }
        if (attributes.get("damage") != null) {
            damage = Float.parseFloat(attributes.get("damage"));
        }
        if (attributes.get("speed") != null) {
            speed = Float.parseFloat(attributes.get("speed"));
        }
        if (attributes.get("hidden") != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // sets hidden to false.
            hidden = Boolean.parseBoolean(attributes.get("hidden"));
        }
        if (attributes.get("drawOrder") != null) {
            setDrawOrder(Float.parseFloat(attributes.get("drawOrder")));
        }
    }

    // ---- lifecycle hooks ----

    /** The entity is in the map (other entities may not exist yet). */
    public void onCreated() {
    }

    /** Every entity of the map exists: look other entities up by name here (the parent bone first). */
    public void onAllObjectsCreated() {
        initParentBone();
    }

    /** Finds the parent's bone named by the "parentBone" attribute, which the entity then follows. */
    public void initParentBone() {
        // Dereferences parent directly, so a parent must already be set, as addChild does, before
        // this runs.
        Animation parentAnimation = parent.animation;
        String boneName = getStringAttribute("parentBone");
        // The bone is looked up only once: an already set bone is kept. The parent must play a
        // SkeletonAnimation, and the name is trimmed, so " arm " finds "arm".
        if (parentBone == null && boneName != null && parentAnimation instanceof SkeletonAnimation) {
            parentBone = parentAnimation.spineSkeleton.skeleton.findBone(boneName.trim());
        }
    }

    /** The entity is switched off (opposite of onActivate). */
    public void onDisable() {
    }

    /** The entity stops (cinematic or level end). */
    public void onStop() {
    }

    /** The level restarts: put the entity back in its first state. */
    public void onReset() {
    }

    @Override
    public void destroy() {
        // Base destruction runs first, so listeners see the entity already destroyed.
        super.destroy();
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityDestroyed(this);
        }
    }

    /** Registers a listener told of entity creation and destruction. */
    public void addLifecycleListener(EntityLifecycleListener listener) {
        // The list is static, so registering through any object adds the listener for all
        // entities. Null and repeat listeners are ignored.
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    // ---- collisions and damage ----

    /** The entity moved by something other than its own update (parent, path); grids re-bin it here. */
    public void onPositionChanged() {
    }

    /** True while the entity takes part in collisions. */
    public boolean isCollisionActive() {
        // All three must hold: a shape exists, the entity is not removed, and canCollide is set.
        return collision != null && !isRemoved() && canCollide;
    }

    /** Brings the collision shape up to date right before a pair is tested. */
    public void beforeCollision() {
        refreshCollision();
    }

    /** This entity touches other; true when the contact was handled. */
    public boolean onCollision(GameObject other) {
        return false;
    }

    /** The other object stopped touching this one. */
    public void onCollisionExit(GameObject other) {
    }

    /** Takes damage from an attacker (null for the environment). */
    public void takeDamage(Entity attacker, float amount) {
        // Only isInvulnerable and isImmune block damage here; canBeHurt and isTemporarilyImmune
        // are not checked.
        if (isInvulnerable || isImmune) {
            return;
        }
        // 10 damage with damageMultiplier 1.5 removes 15 HP, and a multiplier of 0 removes none.
        currentHP -= amount * damageMultiplier;
        checkDeath();
    }

    /** Destroys the entity once its HP is gone. */
    public void checkDeath() {
        // maxHP > 0 keeps objects without a maximum HP from dying this way. isDying makes this run
        // once, so further hits at 0 HP do not call setRemove again.
        if (currentHP <= 0 && maxHP > 0 && !isDying) {
            isDying = true;
            setRemove(true);
        }
    }

    /** True for bodies other objects stand on or cannot pass. */
    public boolean isSolid() {
        return isSolidBody;
    }

    /** True when units may pick this entity as a target. */
    public boolean canBeTargeted() {
        // A dying entity stops being a target even while it is still in the map.
        return isTargetable && !isDying;
    }

    /** True when the entity can be hit at all. */
    public boolean isDamageable() {
        // canBeHurt and isImmune do not count here, so an entity can be hittable yet take no
        // damage from takeDamage.
        return canBeHit && !isInvulnerable;
    }

    public boolean isEnemy() {
        return isEnemy;
    }

    // ---- painting ----

    /** Debug drawing: the collision shape and the debug text lines. */
    public void paintDebug(PolygonSpriteBatch batch, Point cameraPos) {
        if (collision != null) {
            // The shape is drawn before the text, so the text lies on top.
            collision.paint(batch, cameraPos);
        }
        if (debugLabel.text != null) {
            // The label goes on row 0, and the added lines on rows 1 and below.
            paintDebugText(batch, debugLabel.text, 0, cameraPos);
        }
        for (int i = 0; i < debugLabel.lines.size(); i++) {
            paintDebugText(batch, debugLabel.lines.get(i), i + 1, cameraPos);
        }
        // Added lines are cleared after each draw, so addLine text shows for one frame only and
        // must be added again. The setText label stays until it is changed.
        debugLabel.lines.clear();
    }

    /** Debug drawing of the bounds rectangle. */
    public void paintBounds(PolygonSpriteBatch batch, Point cameraPos) {
        // Bounds are shifted by the camera position into screen space and drawn as an opaque
        // yellow rectangle the size of the bounds.
        Bitmap.drawRect(batch, left - cameraPos.x, top - cameraPos.y, right - left, bottom - top, 255, 255, 0, 255);
    }

    /** The map's overlay pass, after every entity was painted (trails, beams' glow, ...). */
    public void paintOverlay(PolygonSpriteBatch batch, Point cameraPos) {
    }

    /** Drawing over the entity, called by its own paint. */
    public void drawOverlay(PolygonSpriteBatch batch, Point cameraPos) {
    }

    /** Draws a debug text line at the entity, shifted down by line rows of 20 (negative: up). */
    public void paintDebugText(PolygonSpriteBatch batch, String text, int line, Point cameraPos) {
        // Each row moves the text 20 units in +y. Row 2 of an entity at (100, 50), with the camera
        // at (0, 0), is drawn at (100, 90).
        Bitmap.drawString(batch, text, position.x - cameraPos.x, position.y - cameraPos.y + line * 20);
    }

    // ---- switches, cinematics, effects ----

    /** A cinematic sends an event with parameters to this entity. */
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
    }

    public void onVFXEvent(VFX vfx, int eventId) {
    }

    /** An event key of a VFX this entity listens to: its id, float value and text. */
    public void onVFXEvent(VFX vfx, int eventId, float value, String text) {
    }

    public void onVFXComplete(VFX vfx, int animId) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int eventId) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int eventId, float value, String text) {
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animId) {
    }

    public void onFireVFXEvent(FireVFX vfx, int eventId, float value, String text) {
    }

    public void onFireVFXComplete(FireVFX vfx, int animId) {
    }

    public void onParticleCreated(ParticleFX particle) {
    }

    // ---- hooks of animated characters (enemies and units override them) ----

    /** Bones driven by code (aim, look-at) are set here each frame. */
    public void updateBones() {
    }

    public void rotateAimBone() {
    }

    /** Per-frame behaviour step (chase, patrol, dash ...). */
    public void updateBehaviour() {
    }

    /** Per-frame hit, flash and immunity timers. */
    public void updateTimers() {
    }

    /** Queues the animation to play when the current one ends. */
    public void setNextAnimation(String animationName) {
    }

    public boolean isBossEntity() {
        return false;
    }

    /** The effects played when the entity dies. */
    public void playDeathFx() {
    }

    /** The reaction to a hit that has no special handling. */
    public void playDefaultHit(Entity attacker) {
    }

    /** The entity was hit by attacker (before the damage is taken). */
    public void onHitBy(Entity attacker) {
    }

    /** The entity's HP reached 0 through takeDamage. */
    public void onHealthDepleted() {
    }

    /** A wave placed the entity at a spawn point and started it. */
    public void onSpawnedByWave() {
    }

    /** The entity's configuration (CSV defaults and map values) was read. */
    public void onConfigLoaded() {
    }

    /** A text animation event that no built-in handler took. */
    public void onEventString(String data) {
    }

    /** Around moveWithParent: before the parent's move is applied, and after it. */
    public void beforeParentUpdate() {
    }

    public void afterParentUpdate() {
    }

    /** The dying animation ended. */
    public void finishDying() {
    }

    /** The entity was switched on (true) or off (false) by its owner. */
    public void onActiveChanged(boolean active) {
    }

    /** A switch this object stands on landed (gravity switches). */
    public void onObjectLanded(Switch_v2 sw) {
    }

    /** A switch told this object that its state changed because of entity. */
    public void onStateChange(Entity entity) {
    }

    /** The game state changed (preparation, playing, paused ...). */
    public void onGameStateChange(int gameState) {
    }

    /** Damage from an attack: amount, angle of the hit and the attacker's id. */
    public void onDamage(int damage, float angle, String attackerId) {
    }

    /** The entity touched a map tile carrying the given attribute. */
    public void onTileCollision(int tileAttribute, Entity instance) {
    }

    /** A scripted sequence (cinematic) starts or ends for this object. */
    public void onStart() {
    }

    public void onEnd() {
    }

    /** True when this object may react to other (false makes it ignore every contact). */
    public boolean canInteract(GameObject other) {
        return true;
    }

    /** Clears the game-object statics when a level ends. */
    public static void clearStatics() {
        // Replacing the list drops every listener, so each must register again for the next level.
        lifecycleListeners = new ArrayList<>();
    }

    /** Text lines shown by paintDebug. */
    public static class DebugText {
        public String text;
        public final ArrayList<String> lines = new ArrayList<>();

        public void setText(String text) {
            this.text = text;
        }

        public void addLine(String line) {
            // Lines pile up until paintDebug draws and clears them.
            lines.add(line);
        }
    }

    /** Health-bar placement of an object. */
    public static class BarSettings {
        public Bone defaultHpBarBone;
    }

    /** Whether the object is riding something right now. */
    public static class RideInfo {
        public boolean isRiding;
    }
}
