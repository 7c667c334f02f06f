/*
 * Plays one row of sprite frames in fixed 16 ms steps, reading frames and frameDurations from the
 * base Animation by currentAnimation. setAnimation picks a row and resets the counters. Each
 * update adds FRAME_MS and moves a frame once the row's duration is reached. At the end of a row
 * it either rewinds to frame 0 or stops on the last frame and tells the owner.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpriteFrame;

/**
 * Rows of sprite frames played one after another. A row that ends its loops stays on its last
 * frame and tells the owner onAnimationComplete with the row index.
 */
public class FrameAnimation extends Animation {
    /** Milliseconds one update lasts. */
    public static final int FRAME_MS = 16;

    private int elapsedMs;
    private int loops;
    private int loopCount;
    private boolean playing;

    public FrameAnimation(Entity owner) {
        super(owner);
    }

    @Override
    public void setAnimation(int animId, boolean restart, int loops) {
        // Asking again for the row that is already playing, without restart, keeps its frame, time
        // and loop progress.
        if (!restart && animId == currentAnimation && playing) return;
        currentAnimation = animId;
        currentFrame = 0;
        elapsedMs = 0;
        this.loops = loops;
        loopCount = 0;
        playing = true;
    }

    /** Moves to the next frame once the current one has shown its time. */
    @Override
    public void update() {
        if (!playing || currentAnimation < 0 || currentAnimation >= frames.length) return;
        SpriteFrame[] row = frames[currentAnimation];
        if (row.length == 0) return;
        elapsedMs += FRAME_MS;
        // Leftover time is dropped when the frame changes. With a 50 ms duration the counter reads
        // 16, 32, 48, 64, so the frame moves on the fourth update and counting starts again from
        // 0.
        if (elapsedMs < frameDurations[currentAnimation]) return;
        elapsedMs = 0;
        if (currentFrame + 1 < row.length) {
            currentFrame++;
            return;
        }
        loopCount++;
        // A negative loops plays forever, and 0 counts as one pass. With loops 2 the row stops
        // when loopCount reaches 2.
        if (loops >= 0 && loopCount >= Math.max(loops, 1)) {
            playing = false;
            if (owner != null) owner.onAnimationComplete(currentAnimation);
            return;
        }
        currentFrame = 0;
        if (owner != null) owner.onAnimationLoopComplete(0, loopCount);
    }

    @Override
    public void setLoopCount(int loops) {
        // The new count is added to the passes already done. After 2 passes, setLoopCount(3) makes
        // loops 5, so three more passes play.
        this.loops = loopCount + loops;
    }

    @Override
    public float getWidth() {
        SpriteFrame frame = frame();
        return frame == null ? 0 : frame.bitmap.getWidth();
    }

    @Override
    public float getHeight() {
        SpriteFrame frame = frame();
        return frame == null ? 0 : frame.bitmap.getHeight();
    }

    private SpriteFrame frame() {
        if (currentAnimation < 0 || currentAnimation >= frames.length) return null;
        SpriteFrame[] row = frames[currentAnimation];
        return currentFrame < row.length ? row[currentFrame] : null;
    }
}
