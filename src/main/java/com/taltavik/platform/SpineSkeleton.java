/*
 * Wraps a Spine skeleton with its own single-animation clock instead of an animation state.
 * setAnimation resolves the id through PlatformService and resets the time and loop counters.
 * update advances that clock by a fixed frame scaled by timeScale and recomputes the world
 * transform, and advance reports event keys, loop ends and completion to the listener. The changes
 * counter is checked after every callback, so a listener that switches or clears the animation
 * stops the old play's remaining callbacks. The static draw methods go through GameGDX's shared
 * renderer and move a skeleton only for the length of one draw.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;

import java.util.HashMap;

/**
 * A Spine skeleton with the state of the one animation it plays. Animations are set by id (the
 * PlatformService id of the animation's name) or by name, which gives the same id. Each update
 * advances the animation by one frame and tells the listener of passed event keys, finished loops
 * and the end of a play. An id whose animation the skeleton data lacks still plays for
 * DEFAULT_DURATION, so flows that wait for completions go on with blank placeholder skeletons.
 */
public class SpineSkeleton {
    /** Seconds one update advances the animation (the game steps in fixed 16 ms frames). */
    public static final float FRAME_TIME = 0.016f;
    /** Seconds a missing or keyless animation lasts. */
    public static final float DEFAULT_DURATION = 1f;

    public Skeleton skeleton;
    /** The id last set, kept after the play ends; 0 when cleared. */
    public int currentAnimation;
    public String skeletonName;
    public AnimationEventListener listener;
    /** Whether event keys are sent to the listener (completions always are). */
    public boolean sendEvents = true;
    public float timeScale = 1;
    /** Crossfade time of the last change, from setMix (no bone timelines are played to blend). */
    public float mixDuration;

    /**
     * Null when the id has no name or the skeleton data lacks it; the play then only counts time
     * and sends no event keys.
     */
    private Animation animation;
    private boolean playing;
    private float time;
    /**
     * Length of one loop in seconds; DEFAULT_DURATION when the animation is missing or has zero
     * length.
     */
    private float duration;
    /**
     * Loops wanted: -1 plays for ever, and any other value ends the play once loopCount reaches
     * max(loops, 1), so 0 plays once just as 1 does.
     */
    private int loops;
    private int loopCount;
    /** Counts animation changes, so a listener that sets another animation stops the old one's callbacks. */
    private int changes;
    /**
     * Keyed by the from and to names joined by a newline.
     */
    private final HashMap<String, Float> mixes = new HashMap<>();

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this.listener = listener;
        SkeletonData data = resources.getData();
        skeleton = new Skeleton(data);
        skeleton.updateWorldTransform();
        skeletonName = resources.name;
    }

    /** sendEvents false keeps event keys from the listener. */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean sendEvents) {
        this(listener, resources);
        this.sendEvents = sendEvents;
    }

    /** Plays the animation loops times (1 once, -1 for ever), from its start. */
    public void setAnimation(int id, int loops) {
        String name = PlatformService.getName(id);
        Animation next = name == null ? null : skeleton.getData().findAnimation(name);
        // A mix applies only between two found animations, looked up under the same newline-joined
        // key that setMix stores.
        Float mix = animation == null || next == null ? null : mixes.get(animation.getName() + "\n" + next.getName());
        mixDuration = mix != null ? mix : 0;
        animation = next;
        // For example, a missing animation or one of length 0 lasts 1 s; a 0.8 s animation keeps
        // 0.8.
        duration = next != null && next.getDuration() > 0 ? next.getDuration() : DEFAULT_DURATION;
        currentAnimation = id;
        this.loops = loops;
        loopCount = 0;
        time = 0;
        playing = true;
        // Bumping the counter tells an advance that is still inside a callback that this play has
        // replaced the one it was running.
        changes++;
    }

    /** true loops for ever, false plays once. */
    public void setAnimation(int id, boolean loop) {
        setAnimation(id, loop ? -1 : 1);
    }

    public void setAnimation(String name, int loops) {
        setAnimation(PlatformService.getId(name), loops);
    }

    public void setAnimation(String name, boolean loop) {
        setAnimation(PlatformService.getId(name), loop ? -1 : 1);
    }

    /** The current play ends after `loops` more loops (also one that would loop for ever). */
    public void setLoopCount(int loops) {
        // Counts from the loops already done: after 3 loops, setLoopCount(2) ends the play when
        // loopCount reaches 5, and setLoopCount(0) ends it at the next loop end.
        this.loops = loopCount + loops;
    }

    /** Whether an animation is still running (a looping one always is). */
    public boolean isPlaying() {
        return playing;
    }

    /** Advances the animation by one frame, then poses the skeleton. */
    public void update() {
        // The world transform is recomputed even when stopped, so position changes made by callers
        // take effect.
        if (playing) advance(FRAME_TIME * timeScale);
        skeleton.updateWorldTransform();
    }

    private void advance(float delta) {
        // Remembers the change count so that a callback that starts or clears an animation is
        // noticed and the old play is left alone.
        int change = changes;
        float end = time + delta;
        // Within the loop, keys in [time, end) are sent, and time moves on only if no callback
        // changed the animation: at time 0.5 with a delta of 0.016, keys from 0.5 up to just
        // before 0.516 are sent.
        if (end < duration) {
            fireEvents(time, end, false, change);
            if (change == changes) time = end;
            return;
        }
        // The loop end is reached, so keys up to and including duration are sent first; if a
        // listener changed the animation, the new play's state stands and nothing more happens
        // here.
        if (!fireEvents(time, duration, true, change)) return;
        loopCount++;
        // With loops set to 2, the first loop end loops again and the second stops the play; with
        // -1 the play never stops here.
        if (loops >= 0 && loopCount >= Math.max(loops, 1)) {
            playing = false;
            // Time stays parked at the end, and update no longer advances it while playing is
            // false.
            time = duration;
            if (listener != null) listener.onAnimationComplete(currentAnimation);
            return;
        }
        // Carries the overshoot into the next loop: 0.99 plus 0.016 on a 1 s animation starts the
        // next loop at 0.006. A step longer than a whole loop still counts only one loop, keeping
        // the remainder modulo duration.
        time = (end - duration) % duration;
        // Track index 0 is passed every time.
        if (listener != null) listener.onAnimationLoopComplete(0, loopCount);
        // If the loop callback changed the animation, no keys are sent with the old time.
        if (change != changes) return;
        // Sends the keys that the overshoot crossed at the start of the new loop.
        fireEvents(0, time, false, change);
    }

    /**
     * Sends the event keys from start (inclusive) to end (inclusive only at the animation's end).
     * Returns false when a listener changed the animation meanwhile.
     */
    private boolean fireEvents(float start, float end, boolean endInclusive, int change) {
        // Having nothing to send counts as no change, so the caller goes on.
        if (animation == null || listener == null || !sendEvents) return true;
        for (com.esotericsoftware.spine.Event key : eventKeys(animation)) {
            // The keys are in time order, so earlier ones are skipped and the first key past end
            // stops the loop.
            if (key.getTime() < start) continue;
            if (key.getTime() > end || (key.getTime() == end && !endInclusive)) break;
            listener.onAnimationEvent(key.getInt(), key.getFloat(), key.getString());
            // Stops at once when the callback changed the animation, since the remaining keys
            // belong to the old play.
            if (change != changes) return false;
        }
        return true;
    }

    /** The animation's event keys in time order (none without an event timeline). */
    private static com.esotericsoftware.spine.Event[] eventKeys(Animation animation) {
        // Only the first event timeline found is used.
        for (Animation.Timeline timeline : animation.getTimelines())
            if (timeline instanceof Animation.EventTimeline)
                return ((Animation.EventTimeline) timeline).getEvents();
        return new com.esotericsoftware.spine.Event[0];
    }

    /** 0.5 halves the animation speed and 0 freezes it. */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Crossfade seconds when changing from one animation to the other, by name. */
    public void setMix(String from, String to, float duration) {
        mixes.put(from + "\n" + to, duration);
    }

    /** The same by ids; 0 is no animation and must not be passed. */
    public void setMix(int from, int to, float duration) {
        setMix(PlatformService.getName(from), PlatformService.getName(to), duration);
    }

    public void setMix(Animation from, Animation to, float duration) {
        setMix(from.getName(), to.getName(), duration);
    }

    /** Stops the animation; the skeleton keeps its pose. */
    public void clearAnimations() {
        animation = null;
        playing = false;
        currentAnimation = 0;
        changes++;
    }

    /** Stops the animation and drops the listener. */
    public void dispose() {
        clearAnimations();
        listener = null;
    }

    /** Draws the skeleton where it stands. */
    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        // Nothing is drawn before GameGDX exists or before its renderer is set.
        if (GameGDX.instance != null && GameGDX.instance.renderers != null) {
            GameGDX.instance.renderers.draw(batch, skeleton);
        }
    }

    /** Draws the skeleton shifted by minus the camera point. */
    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        // For example, a skeleton at (500, 300) with the camera at (100, 50) is drawn at (400,
        // 250).
        drawAt(batch, skeleton, skeleton.getX() - camera.x, skeleton.getY() - camera.y);
    }

    /** The same with the renderer's premultiplied alpha set for this draw. */
    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Point camera, boolean premultipliedAlpha) {
        if (GameGDX.instance == null || GameGDX.instance.renderers == null) return;
        // The renderer is shared by every skeleton, so its previous setting is put back after this
        // draw.
        boolean previous = GameGDX.instance.renderers.getPremultipliedAlpha();
        GameGDX.instance.renderers.setPremultipliedAlpha(premultipliedAlpha);
        draw(batch, skeleton, camera);
        GameGDX.instance.renderers.setPremultipliedAlpha(previous);
    }

    /**
     * Draws a skeleton posed at the origin (shared by several entities) at the entity's position.
     */
    public static void drawForEntity(PolygonSpriteBatch batch, Skeleton skeleton, Entity entity) {
        // Adds the entity's position to the skeleton's own offset: a skeleton at (10, 0) for an
        // entity at (300, 200) is drawn at (310, 210) and then put back at (10, 0).
        drawAt(batch, skeleton, skeleton.getX() + entity.position.x, skeleton.getY() + entity.position.y);
    }

    /**
     * Draws with additive (true) or normal alpha blending; the batch keeps that blend function, so
     * callers restore theirs.
     */
    public static void renderWithBlend(PolygonSpriteBatch batch, Skeleton skeleton, boolean additive) {
        // Additive blending adds the source onto the destination (GL_ONE) instead of weighting the
        // destination by one minus the source alpha.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
        draw(batch, skeleton);
    }

    /** Moves the skeleton to x, y for one draw and back. */
    private static void drawAt(PolygonSpriteBatch batch, Skeleton skeleton, float x, float y) {
        // The skeleton may be shared, so its position is restored and its world transform
        // recomputed after the draw; otherwise the next user would see the shifted pose.
        float oldX = skeleton.getX(), oldY = skeleton.getY();
        skeleton.setPosition(x, y);
        skeleton.updateWorldTransform();
        draw(batch, skeleton);
        skeleton.setPosition(oldX, oldY);
        skeleton.updateWorldTransform();
    }
}
