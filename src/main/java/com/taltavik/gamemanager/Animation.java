/*
 * Defines the shared base for entity visuals. Subclasses implement playback, sizing and loop
 * control. This class keeps the frame rows and their durations as parallel arrays that addFrames
 * grows together, and deallocate drops everything at teardown.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * What an entity shows: a Spine skeleton (SkeletonAnimation) or rows of sprite frames
 * (FrameAnimation). currentAnimation is the id (or frame row) last set.
 */
public abstract class Animation {
    public Entity owner;
    /** The skeleton of a SkeletonAnimation; null for frame animations. */
    public SpineSkeleton spineSkeleton;
    public int currentAnimation;
    public int currentFrame;
    /** Frame rows, indexed [animation][frame]. */
    public SpriteFrame[][] frames = new SpriteFrame[0][];
    /** Milliseconds each frame of a row shows. */
    public int[] frameDurations = new int[0];
    /** Set by particle effects that ride on this animation. */
    public ParticleEffect particleEffect;

    protected Animation(Entity owner) {
        this.owner = owner;
    }

    /**
     * Plays animation animId loops times (-1 for ever). With restart false, an animation that is
     * already the current one and still playing goes on undisturbed.
     */
    public abstract void setAnimation(int animId, boolean restart, int loops);

    /** Advances one frame. */
    public abstract void update();

    /** Advances the given number of frames at once. */
    public void update(int frameCount) {
        // A count of zero or less advances nothing.
        for (int i = 0; i < frameCount; i++) update();
    }

    /** Width in world units of what is shown now. */
    public abstract float getWidth();

    /** Height in world units of what is shown now. */
    public abstract float getHeight();

    /** The current play ends after `loops` more loops (also one that would loop for ever). */
    public abstract void setLoopCount(int loops);

    /** Adds a frame row (the next animation index) whose frames show frameDuration ms each. */
    public void addFrames(SpriteFrame[] rowFrames, int frameDuration) {
        // Both arrays are rebuilt one slot longer. With two rows, the new row lands at index 2 and
        // its duration at frameDurations[2], so a row index also indexes its duration.
        SpriteFrame[][] rows = new SpriteFrame[frames.length + 1][];
        System.arraycopy(frames, 0, rows, 0, frames.length);
        rows[frames.length] = rowFrames;
        int[] durations = new int[frameDurations.length + 1];
        System.arraycopy(frameDurations, 0, durations, 0, frameDurations.length);
        durations[frameDurations.length] = frameDuration;
        // The fields are replaced only after both copies are built, so the two arrays always agree
        // in length.
        frames = rows;
        frameDurations = durations;
    }

    /** The same for plain bitmaps, one frame each. */
    public void addFrames(Bitmap[] bitmaps, int frameDuration) {
        SpriteFrame[] rowFrames = new SpriteFrame[bitmaps.length];
        // Each bitmap becomes its own one-frame SpriteFrame, so the row's length equals the bitmap
        // count.
        for (int i = 0; i < bitmaps.length; i++) rowFrames[i] = new SpriteFrame(bitmaps[i]);
        addFrames(rowFrames, frameDuration);
    }

    /** Drops references; what is shared (skeleton data, bitmaps) is not disposed. */
    public void deallocate() {
        // The skeleton instance itself is disposed here; later calls find it null and skip this
        // step.
        if (spineSkeleton != null) spineSkeleton.dispose();
        spineSkeleton = null;
        frames = new SpriteFrame[0][];
        frameDurations = new int[0];
        particleEffect = null;
        // The owner link is cut last, so afterwards the animation can no longer reach its entity.
        owner = null;
    }
}
