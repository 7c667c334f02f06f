/*
 * Tracks a particle effect's placement and loop timing. Each update advances an internal clock by
 * one step of the shared frame rate and counts down loops, marking the effect complete when the
 * last loop ends. Effects are built by ParticleEffectManager, which also keeps them in its list.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;

/**
 * A running particle effect: where it is, how long one loop lasts and how many loops are left.
 * There is no renderer here, so only its timing and position are kept.
 */
public class ParticleEffect {

    /** Frames per second the effects step at; slow motion lowers it. */
    private static float frameRate = 60f;

    public final String name;
    public float x;
    public float y;
    public float rotation;
    public float scaleX;
    public float scaleY;
    /** Drawn with additive blending. */
    public final boolean additive;
    /** Sound sets of the effect (one is picked each time it plays); null when it has none. */
    public Integer[][] soundIds;
    /** Particles that leave this box are dropped; null means no bound. */
    public CollisionAABB boundsCollision;
    public final Entity owner;

    /**
     * Length of one loop in seconds, taken from the definition file.
     */
    private final float loopSeconds;
    /**
     * Counts down at each loop end; a value below 1 never changes.
     */
    private int loopsLeft;
    private float loopTime;
    private boolean running;
    private boolean complete;

    ParticleEffect(String name, float loopSeconds, float x, float y, float rotation, int loopCount,
                   float scaleX, float scaleY, boolean additive, Entity owner) {
        this.name = name;
        this.loopSeconds = loopSeconds;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.loopsLeft = loopCount;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.additive = additive;
        this.owner = owner;
    }

    /**
     * Sets how many steps make one second of effect time: 60 is normal speed, more is slower
     * (each update is one step).
     */
    public static void setFrameRate(float framesPerSecond) {
        frameRate = framesPerSecond;
    }

    /**
     * A level is being loaded: effects of the last level are dropped and a fresh store takes the
     * effects the new level creates.
     */
    public static void preload() {
        // Effects still held by their owners keep their state, but the old manager's list is no
        // longer reachable through instance.
        ParticleEffectManager.instance = new ParticleEffectManager();
    }

    public static void resetStatics() {
        frameRate = 60f;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setAngle(float degrees) {
        rotation = degrees;
    }

    /**
     * Resets the clock and the complete flag but not the loop count.
     */
    public void start() {
        running = true;
        complete = false;
        loopTime = 0;
    }

    /**
     * Pauses the clock without marking the effect complete.
     */
    public void stop() {
        running = false;
    }

    /** True once the last loop has ended. An effect that loops for ever never completes. */
    public boolean isComplete() {
        return complete;
    }

    /**
     * One step: the loop advances by 1/frameRate seconds. When the last loop ends the effect
     * stops; a loop count below 1 loops for ever.
     */
    public void update() {
        if (!running) {
            return;
        }
        // At 60 steps a second, a 0.5-second loop ends after about 30 updates. At 120 it takes
        // about 60, so effects run at half speed.
        loopTime += 1f / frameRate;
        if (loopTime >= loopSeconds) {
            // The overshoot is carried into the next loop rather than dropped, so loop lengths do
            // not drift. At most one loop ends per update.
            loopTime -= loopSeconds;
            // With loopCount 2, the first loop end leaves 1 and the second reaches 0 and stops the
            // effect. With 0 or less the test fails at once, and the effect keeps looping.
            if (loopsLeft > 0 && --loopsLeft == 0) {
                running = false;
                complete = true;
            }
        }
    }

    /**
     * Draws the particles relative to the camera. The effects carry no particle images in this
     * build, so only a running effect would be drawn, and there is nothing to draw it with.
     */
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
    }
}
