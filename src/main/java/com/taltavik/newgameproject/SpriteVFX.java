package com.taltavik.newgameproject;

import c.d.a.e_2;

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
 * Pooled sprite effect. Instances come from spawn or spawnSized and go back to the pool in d0.
 */
public class SpriteVFX extends GameObject {

    public static ObjectPool pool;
    public static DictionaryKeyValue<Integer, SpriteFrame[]> frameCache;
    public static DictionaryKeyValue<Integer, Integer> yOffsets = new DictionaryKeyValue<Integer, Integer>();
    public static DictionaryKeyValue<Integer, Integer> xOffsets = new DictionaryKeyValue<Integer, Integer>();
    public static DictionaryKeyValue<Integer, Integer> durations;
    public static DictionaryKeyValue<Integer, Integer> singleFrameFlags;

    public Entity owner;
    public e_2 source;
    public boolean followSource;
    public int loopCount;
    public boolean releasing = false;

    public SpriteVFX() {
        super(433);
        initState();
    }
    public static void initPool() {
        try {
            // Twenty instances are pooled. If any step here throws, the remaining tables stay
            // partly filled, and only a log line and a stack trace mark it.
            pool = new ObjectPool();
            pool.a(SpriteVFX.class, 20);
            frameCache = new DictionaryKeyValue<Integer, SpriteFrame[]>();
            durations = new DictionaryKeyValue<Integer, Integer>();
            singleFrameFlags = new DictionaryKeyValue<Integer, Integer>();
            
            // Keys are ids built from the same Utility.c and PlatformService.c conversion that
            // preloadFrames uses, so lookups by VFX_ID line up.
            durations.b(PlatformService.c(Utility.c("smallBlast/smallBlast")),700);
            durations.b(PlatformService.c(Utility.c("smallBlast/smallBlast1")),700);
            durations.b(PlatformService.c(Utility.c("smallBlast/smallBlast2")),700);
            durations.b(PlatformService.c(Utility.c("smallBlast/smallBlast3")),700);
            durations.b(PlatformService.c(Utility.c("smallBlast/smallBlast4")),300);
            durations.b(PlatformService.c(Utility.c("medium/medium1")),700);
            durations.b(PlatformService.c(Utility.c("medium/medium2")),700);
            durations.b(PlatformService.c(Utility.c("medium/medium3")),700);
            durations.b(PlatformService.c(Utility.c("big/big1")),700);
            durations.b(PlatformService.c(Utility.c("gaint/gaint1")),700);
            durations.b(PlatformService.c(Utility.c("fire_smoke/fire_smoke")),700);

            xOffsets.b(PlatformService.c(Utility.c("Ifire_smoke/fire_smoke")), 0);
            yOffsets.b(PlatformService.c(Utility.c("Ifire_smoke/fire_smoke")), -55);

            singleFrameFlags.b(PlatformService.c(Utility.c("gaint/gaint1")), 1);
            singleFrameFlags.b(PlatformService.c(Utility.c("fire_smoke/fire_smoke")), 1);
            singleFrameFlags.b(PlatformService.c(Utility.c("smallBlast/smallBlast4")), 1);
        } catch (Exception e) {
            Debug.c("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public static SpriteVFX spawn(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, e_2 source, Entity owner, int duration) {
        // Returns null when all 20 are in use, so callers must handle a null effect.
        SpriteVFX vfx = (SpriteVFX) pool.c(SpriteVFX.class);
        if (vfx == null) {
            Debug.c("Sprite Pool Empty");
            return null;
        }
        // The size is read from owner, so owner must be non-null for this variant. spawnSized
        // takes the size directly.
        vfx.initialize(VFX_ID, x, y, isTrackingEntity, numberOfLoops, angle, depth, animated, sliceX, sliceY, sliceW, sliceH, source, owner, duration, owner.k);
        vfx.n = null;
        PolygonMap.r().b(vfx);
        return vfx;
    }
    public static SpriteVFX spawnSized(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, e_2 source, Entity owner, int duration, float vfxSize) {
        SpriteVFX vfx = (SpriteVFX) pool.c(SpriteVFX.class);
        if (vfx == null) {
            Debug.c("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(VFX_ID, x, y, isTrackingEntity, numberOfLoops, angle, depth, animated, sliceX, sliceY, sliceW, sliceH, source, owner, duration, vfxSize);
        vfx.n = null;
        PolygonMap.r().b(vfx);
        return vfx;
    }
    public static void preloadFrames(String path) {
        path = Utility.c(path);
        int id = PlatformService.c(path);
        // Frames load once per id. Nothing loads before initPool has created frameCache.
        if (frameCache != null && frameCache.b(id) == null) {
            try {
                frameCache.b(id, SpriteFrame.a(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public final void initialize(int VFX_ID, float x, float y, boolean isTrackingEntity, int numberOfLoops, float angle, float depth, boolean animated, float sliceX, float sliceY, float sliceW, float sliceH, e_2 source, Entity owner, int duration, float vfxSize) {
        // A source overrides the given x and y. The table offset is added in both cases.
        if (source != null) {
            s.a = source.o() + getXOffset(VFX_ID);
            s.b = source.p() + getYOffset(VFX_ID);
        } else {
            s.a = x + getXOffset(VFX_ID);
            s.b = y + getYOffset(VFX_ID);
        }

        t.a(0, 0);
        followSource = isTrackingEntity;
        this.source = source;
        this.e = VFX_ID;
        e(depth);

        // sprites listed in singleFrameFlags keep the given angle, others get a random rotation
        if (singleFrameFlags.b(VFX_ID) != null) {
            v = angle;
        } else {
            v = PlatformService.c(360);
        }

        this.owner = owner;
        k = vfxSize;
        SpriteFrame frames[] = frameCache.b(VFX_ID);
        if (frames == null) {
            Debug.c("SPRITE NOT LOADED: " + PlatformService.b(VFX_ID));
        }
        b  = new FrameAnimation(this);
        b.a(frames, getDuration(VFX_ID, duration));
        b.a(0, true, numberOfLoops);
        z.b(sliceX, sliceY, sliceW, sliceH);

        K0();
        s0();
        b(false);
        if (GameManager.k.a != 500 && GameManager.k.a != 524) {
            l0 = true;
        } else {
            l0 = false;
        }
        loopCount = numberOfLoops;
        a = q();
    }
    public final int getDuration(int VFX_ID, int duration) {
        // A duration of -1 means use the table. The lookup tries the id first, then the id of the
        // same name under Images/Sprites/.
        if (duration == -1) {
            try {
                return durations.b(VFX_ID);
            } catch (Exception e) {
                // A missing entry unboxes null and throws, which moves the lookup on to the
                // fallback. If both lookups fail, -1 is returned unchanged.
                try {
                    return durations.b(PlatformService.c("Images/Sprites/" + PlatformService.b(VFX_ID)));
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
        if (xOffsets == null || xOffsets.b(VFX_ID) == null) {
            return 0;
        } else {
            return xOffsets.b(VFX_ID);
        }
    }

    public final float getYOffset(int VFX_ID) {
        if (yOffsets == null || yOffsets.b(VFX_ID) == null) {
            return 0;
        } else {
            return yOffsets.b(VFX_ID);
        }
    }

    @Override
    public void D0() {
        if (Z0) {
            k = 50.0f;
        }
        if (followSource) {
            // While following, the position is reset to the source every frame, so the spawn
            // offset from the tables no longer applies.
            s.a = source.o();
            s.b = source.p();
        }
        s.a += t.a * x0;
        b.d();
        if (SimpleObject.U0() != null) {
            s.a -= SimpleObject.U0().C1.a * x0;
            s.b -= SimpleObject.U0().C1.b * x0;
        }
    }

    @Override
    public void R0() {
        t.a(0, 0);
    }

    public final void recycle() {
        b(true);
    }

    @Override
    public void K0() {
        // The box is a fixed 20 by 20 around the position, e.g. 90 to 110 for s.a 100.
        o = s.a - 10;
        p = s.a + 10;
        r = s.b - 10;
        q = s.b + 10;
    }

    @Override
    public void d(c.b.a.s.s.e_2 batch, Point cameraPos) {
        // The current frame is drawn centred on the position and rotated by -v about its centre.
        Bitmap.a(batch, b.c[b.d][b.e], s.a - b.c() / 2 - cameraPos.a, s.b - b.b() / 2 - cameraPos.b, b.c() / 2, b.b() / 2, N(), O(), -v);
        if (Debug.b) {
            Bitmap.a(batch, b.c[b.d][b.e].a.b, (s.a - b.c() / 2) - cameraPos.a, (s.b - b.b() / 2) - cameraPos.b);
        }
    }

    @Override
    public void D() {
    }

    public void initState() {
    }

    @Override
    public boolean a(GameObject obj) {
        return false;
    }

    @Override
    public boolean a(Rect r) {
        return true;
    }

    @Override
    public boolean u0() {
        return false;
    }

    @Override
    public boolean c(Rect r) {
        return true;
    }

    @Override
    public void b(int collisionStatus) {
        // The owner is told of the collision before the effect is recycled.
        if (owner != null) {
            owner.a(this, collisionStatus);
        }
        recycle();
    }

    @Override
    public void b(int ID, float x, String message) {
    }

    @Override
    public void d0() {
        pool.a(this);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    @Override
    public void p() {
        // The guard stops re-entry while owner.p() runs. It is cleared at the end so a later
        // release works again.
        if (releasing) {
            return;
        }
        releasing = true;
        if (owner != null) {
            owner.p();
        }
        owner = null;
        source = null;
        if (b != null) {
            b.deallocate();
        }
        b = null;
        if (b != null) {
            b.deallocate();
        }
        b = null;
        super.p();
        releasing = false;
    }

    @Override
    public boolean v0() {
        return super.v0();
    }
}
