/*
 * Plays short, pooled sprite effects. initPool creates a pool of 20 instances and fills static
 * tables of frame durations, position offsets and angle flags keyed by sprite id, and
 * preloadFrames loads frame arrays into frameCache under the same ids. spawn and spawnSized take a
 * pooled instance, set it up through initialize and add it to the map. Each update can follow a
 * source bone, advances the frame animation and counters the moving platform's motion. When the
 * animation completes, the owner is notified and the effect is flagged for removal, and onRemove
 * returns it to the pool. spawn dereferences pool, which is only created in initPool, so initPool
 * must run first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Pooled sprite effect. Instances come from spawn or spawnSized and go back to the pool in onRemove.
 */
public class SpriteVFX extends GameObject {

    public static ObjectPool pool;
    /**
     * Created in initPool; preloadFrames does nothing until then.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> frameCache;
    /**
     * Unlike the other tables, the offset tables exist from class load.
     */
    public static DictionaryKeyValue<Integer, Integer> yOffsets = new DictionaryKeyValue<Integer, Integer>();
    public static DictionaryKeyValue<Integer, Integer> xOffsets = new DictionaryKeyValue<Integer, Integer>();
    /**
     * Frame durations used when a spawn passes -1 as its duration.
     */
    public static DictionaryKeyValue<Integer, Integer> durations;
    /**
     * Only the presence of a key is checked: listed ids keep the angle given at spawn instead of a
     * random rotation.
     */
    public static DictionaryKeyValue<Integer, Integer> singleFrameFlags;

    public Entity owner;
    public Bone source;
    /** Id of the sprite effect playing (its frame set). */
    public int vfxId;
    /** True when the effect plays outside the gameplay views (500, 524). */
    public boolean outsideGameplay;
    /** Part of the frame that is drawn (x, y, width, height). */
    public final Rect slice = new Rect();
    /**
     * When true, update copies the source bone's world position each frame, so source must be
     * non-null.
     */
    public boolean followSource;
    public int loopCount;
    /**
     * Guard flag read and set only by release.
     */
    public boolean releasing = false;

    public SpriteVFX() {
        super(433);
        initState();
    }
    /**
     * Any exception is caught and logged, so a failure part-way leaves the tables only partly
     * filled.
     */
    public static void initPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(SpriteVFX.class, 20);
            frameCache = new DictionaryKeyValue<Integer, SpriteFrame[]>();
            durations = new DictionaryKeyValue<Integer, Integer>();
            singleFrameFlags = new DictionaryKeyValue<Integer, Integer>();
            
            // Keys are ids built from the same Utility.spritePath and PlatformService.getId conversion that
            // preloadFrames uses, so lookups by VFX_ID line up.
            durations.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast")),700);
            durations.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast1")),700);
            durations.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast2")),700);
            durations.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast3")),700);
            // smallBlast4 plays its frames faster than the other blasts, at 300 against 700.
            durations.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast4")),300);
            durations.put(PlatformService.getId(Utility.spritePath("medium/medium1")),700);
            durations.put(PlatformService.getId(Utility.spritePath("medium/medium2")),700);
            durations.put(PlatformService.getId(Utility.spritePath("medium/medium3")),700);
            durations.put(PlatformService.getId(Utility.spritePath("big/big1")),700);
            durations.put(PlatformService.getId(Utility.spritePath("gaint/gaint1")),700);
            durations.put(PlatformService.getId(Utility.spritePath("fire_smoke/fire_smoke")),700);

            xOffsets.put(PlatformService.getId(Utility.spritePath("fire_smoke/fire_smoke")), 0);
            yOffsets.put(PlatformService.getId(Utility.spritePath("fire_smoke/fire_smoke")), -55);

            singleFrameFlags.put(PlatformService.getId(Utility.spritePath("gaint/gaint1")), 1);
            singleFrameFlags.put(PlatformService.getId(Utility.spritePath("fire_smoke/fire_smoke")), 1);
            singleFrameFlags.put(PlatformService.getId(Utility.spritePath("smallBlast/smallBlast4")), 1);
        } catch (Exception e) {
            Debug.log("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public static SpriteVFX spawn(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, Bone source, Entity owner, int duration) {
        // Returns null when no pooled instance is free, so callers must handle a null result.
        SpriteVFX vfx = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (vfx == null) {
            Debug.log("Sprite Pool Empty");
            return null;
        }
        // spawn reads the size from owner.vfxSize, so owner must be non-null here, while
        // spawnSized takes the size as an argument.
        vfx.initialize(VFX_ID, x, y, isTrackingEntity, numberOfLoops, angle, depth, animated, sliceX, sliceY, sliceW, sliceH, source, owner, duration, owner.vfxSize);
        // The instance is reused from the pool, so attachedEntity is cleared on each spawn.
        vfx.attachedEntity = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }
    public static SpriteVFX spawnSized(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, Bone source, Entity owner, int duration, float vfxSize) {
        SpriteVFX vfx = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (vfx == null) {
            Debug.log("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(VFX_ID, x, y, isTrackingEntity, numberOfLoops, angle, depth, animated, sliceX, sliceY, sliceW, sliceH, source, owner, duration, vfxSize);
        vfx.attachedEntity = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }
    public static void preloadFrames(String path) {
        path = Utility.spritePath(path);
        int id = PlatformService.getId(path);
        // Frames already cached are not loaded again. On a load error the id stays absent, and a
        // later initialize logs "SPRITE NOT LOADED".
        if (frameCache != null && frameCache.get(id) == null) {
            try {
                frameCache.put(id, SpriteFrame.load(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public final void initialize(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, Bone source, Entity owner, int duration, float vfxSize) {
        if (source != null) {
            // With a bone, the given x and y are ignored. The per-id offsets apply in both
            // branches: fire_smoke spawns 55 above its point.
            position.x = source.getWorldX() + getXOffset(VFX_ID);
            position.y = source.getWorldY() + getYOffset(VFX_ID);
        } else {
            position.x = x + getXOffset(VFX_ID);
            position.y = y + getYOffset(VFX_ID);
        }

        velocity.set(0, 0);
        followSource = isTrackingEntity;
        this.source = source;
        this.vfxId = VFX_ID;
        setDrawOrder(depth);

        // sprites listed in singleFrameFlags keep the given angle, others get a random rotation
        if (singleFrameFlags.get(VFX_ID) != null) {
            rotation = angle;
        } else {
            rotation = PlatformService.getRandom(360);
        }

        this.owner = owner;
        this.vfxSize = vfxSize;
        // A missing frame array is only logged and is still passed to addFrames.
        SpriteFrame frames[] = frameCache.get(VFX_ID);
        if (frames == null) {
            Debug.log("SPRITE NOT LOADED: " + PlatformService.getName(VFX_ID));
        }
        // A new FrameAnimation is made on each spawn because release deallocates the old one and
        // sets it to null.
        animation  = new FrameAnimation(this);
        animation.addFrames(frames, getDuration(VFX_ID, duration));
        animation.setAnimation(0, true, numberOfLoops);
        slice.set(sliceX, sliceY, sliceW, sliceH);

        updateBounds();
        savePreviousPosition();
        setRemove(false);
        // Views 500 and 524 count as gameplay. Any other current view marks the effect as playing
        // outside gameplay.
        if (GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524) {
            outsideGameplay = true;
        } else {
            outsideGameplay = false;
        }
        loopCount = numberOfLoops;
    }
    public final int getDuration(int VFX_ID, int duration) {
        // A duration of -1 means look up the table. An absent key unboxes null and throws, so the
        // lookup is retried with the id of "Images/Sprites/" plus the sprite's name. If that fails
        // too, -1 is returned. For smallBlast4, -1 gives 300, while an explicit 500 stays 500.
        if (duration == -1) {
            try {
                return durations.get(VFX_ID);
            } catch (Exception e) {
                try {
                    return durations.get(PlatformService.getId("Images/Sprites/" + PlatformService.getName(VFX_ID)));
                } catch (Exception e1) {
                    e.printStackTrace();
                    return duration;
                }
            }
        } else {
            return duration;
        }
    }

    public final float getXOffset(int VFX_ID) {
        // Ids without an entry get no offset, so only fire_smoke is shifted (x 0, y -55).
        if (xOffsets == null || xOffsets.get(VFX_ID) == null) {
            return 0;
        } else {
            return xOffsets.get(VFX_ID);
        }
    }

    public final float getYOffset(int VFX_ID) {
        if (yOffsets == null || yOffsets.get(VFX_ID) == null) {
            return 0;
        } else {
            return yOffsets.get(VFX_ID);
        }
    }

    @Override
    public void update() {
        if (followSource) {
            // Following replaces the position with the bone's world position, so the offsets added
            // in initialize are not re-applied while tracking.
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        }
        // Only horizontal velocity is applied, and initialize zeroes it.
        position.x += velocity.x * deltaTime;
        animation.update();
        if (SimpleObject.getMovingPlatform() != null) {
            // The moving platform's velocity is subtracted on both axes, scaled by deltaTime.
            position.x -= SimpleObject.getMovingPlatform().platformVelocity.x * deltaTime;
            position.y -= SimpleObject.getMovingPlatform().platformVelocity.y * deltaTime;
        }
    }

    @Override
    public void onReset() {
        velocity.set(0, 0);
    }

    public final void recycle() {
        // This only flags the effect for removal; onRemove then returns it to the pool.
        setRemove(true);
    }

    @Override
    public void updateBounds() {
        // The box is a fixed 20 by 20 around the position, e.g. 90 to 110 for x 100.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        // The current frame is drawn centred on the position and rotated by -rotation about its centre.
        Bitmap.drawFrame(batch, animation.frames[animation.currentAnimation][animation.currentFrame], position.x - animation.getWidth() / 2 - cameraPos.x, position.y - animation.getHeight() / 2 - cameraPos.y, animation.getWidth() / 2, animation.getHeight() / 2, -rotation, getScaleX(), getScaleY());
        if (Debug.debugDraw) {
            Bitmap.drawString(batch, animation.frames[animation.currentAnimation][animation.currentFrame].bitmap.name, (position.x - animation.getWidth() / 2) - cameraPos.x, (position.y - animation.getHeight() / 2) - cameraPos.y);
        }
    }

    public void initState() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean shouldUpdate(Rect r) {
        return true;
    }

    @Override
    public boolean isCollisionActive() {
        return false;
    }

    @Override
    public boolean shouldDraw(Rect r) {
        return true;
    }

    @Override
    public void onAnimationComplete(int animId) {
        // The owner is told the effect ended before it is recycled.
        if (owner != null) {
            owner.onSpriteVFXComplete(this, animId);
        }
        recycle();
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {
    }

    @Override
    public void onRemove() {
        // Returning here puts the instance back for the next spawn or spawnSized.
        pool.returnObject(this);
    }

    @Override
    public void deallocate() {
        // Only the owner link is cleared; source and animation are kept until release.
        owner = null;
    }

    @Override
    public void release() {
        // The guard stops re-entry while owner.release() runs. It is cleared at the end so a later
        // release works again.
        if (releasing) {
            return;
        }
        releasing = true;
        if (owner != null) {
            // Releasing an effect also releases its owner.
            owner.release();
        }
        owner = null;
        source = null;
        if (animation != null) {
            // The animation is deallocated and set to null, which is why initialize builds a new
            // one.
            animation.deallocate();
        }
        animation = null;
        super.release();
        releasing = false;
    }

    @Override
    public boolean isRemoved() {
        return super.isRemoved();
    }
}
