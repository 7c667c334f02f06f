/*
 * Adds seconds to elapsed and fires each time elapsed reaches duration, carrying the remainder
 * into the next interval. Time comes in one of two ways: syncWithClock adds the game clock's
 * progress since lastClock, or update(deltaTime) adds a fixed step per unit, and once the second
 * way has been used clock syncing stops for that timer. start, pause, resume and stop set enabled
 * and paused, which the reading methods check first.
 */
package com.taltavik.gamemanager;

/**
 * Measures seconds of game time against an interval (its duration).
 * <p>
 * Two ways of use are supported. Tick style: update() or update(deltaTime) returns true each time
 * the interval runs out and then starts the next interval, so it keeps firing until stopped.
 * Clock style: after start(), hasElapsed() and getCurrentTime() read the game clock
 * (GameManager.gameTimer) without any update call; hasElapsed() fires once per interval as well.
 * <p>
 * A timer that is advanced with update(deltaTime) counts only the time it is given (one 16 ms
 * step per unit of deltaTime); every other timer follows the game clock.
 */
public class Timer {

    /** Seconds one update step covers at deltaTime 1. */
    public static final float STEP_SECONDS = 0.016f;

    private float duration;
    private float elapsed;
    private float startTime;
    /**
     * The clock reading already counted; syncWithClock adds only what has passed since, and start
     * and resume reset it.
     */
    private float lastClock;
    private int tickCount;
    private boolean enabled;
    private boolean paused;
    /**
     * Set by update(deltaTime) and not cleared by start() or stop(), so from then on syncWithClock
     * adds nothing for this timer.
     */
    private boolean advancedByDelta;

    public Timer(float seconds) {
        duration = seconds;
    }

    /**
     * Timer lengths are given in seconds already; callers use this to state the unit.
     */
    public static float fromSeconds(float seconds) {
        return seconds;
    }

    private static float clock() {
        // With no game timer the clock reads 0, so timers driven by the clock stand still.
        return GameManager.gameTimer == null ? 0f : GameManager.gameTimer.getTime();
    }

    /**
     * Starts counting from zero. A running timer restarts.
     */
    public void start() {
        start(false);
    }

    /**
     * Starts counting from zero. With fireAtOnce the first update already fires.
     */
    public void start(boolean fireAtOnce) {
        enabled = true;
        paused = false;
        // With fireAtOnce, elapsed already equals duration, so the first update(),
        // update(deltaTime) or hasElapsed() returns true.
        elapsed = fireAtOnce ? duration : 0f;
        tickCount = 0;
        startTime = clock();
        lastClock = startTime;
    }

    public void stop() {
        enabled = false;
        paused = false;
    }

    /**
     * Holds the time counted so far until resume().
     */
    public void pause() {
        if (enabled && !paused) {
            syncWithClock();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Moving lastClock to now drops the paused span; otherwise the next sync would count
            // the pause as running time.
            lastClock = clock();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the interval. A running timer keeps the time it has counted in the current interval.
     */
    public void setDuration(float seconds) {
        // elapsed is left alone: cutting the interval below the time already counted makes the
        // next check fire.
        duration = seconds;
    }

    /**
     * How often the interval has run out since start.
     */
    public int getTickCount() {
        return tickCount;
    }

    /**
     * The timer's length: the seconds of its interval.
     */
    public float getTotalTime() {
        return duration;
    }

    /**
     * The timer's reading: it runs back from the end of the current interval (start time plus
     * interval) to the start time, so the reading less the start time is the seconds left.
     */
    public float getCurrentTime() {
        syncWithClock();
        // For example start time 10, duration 3 and 1 s counted give 12; once elapsed reaches
        // duration the reading stays at the start time.
        return startTime + Math.max(0f, duration - elapsed);
    }

    /**
     * The game clock when the timer was last started, in seconds.
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * Tick style on the game clock: true once per interval that has run out.
     */
    public boolean update() {
        if (!enabled || paused) {
            return false;
        }
        syncWithClock();
        return consumeInterval();
    }

    /**
     * Tick style with the caller's per-frame factor: deltaTime 1 counts one 16 ms step.
     */
    public boolean update(float deltaTime) {
        if (!enabled || paused) {
            return false;
        }
        advancedByDelta = true;
        elapsed += deltaTime * STEP_SECONDS;
        return consumeInterval();
    }

    /**
     * Clock style: true once each time the current interval has run out while the timer runs; the
     * next interval starts then (a blink every 0.07 s), as with update().
     */
    public boolean hasElapsed() {
        // paused is not checked here, but syncWithClock adds nothing while paused, so only time
        // counted before pause() can make this fire.
        if (!enabled) {
            return false;
        }
        syncWithClock();
        return consumeInterval();
    }

    /**
     * Teardown: the timer stops and forgets its counts.
     */
    public void deallocate() {
        stop();
        elapsed = 0f;
        tickCount = 0;
    }

    private void syncWithClock() {
        if (!enabled || paused || advancedByDelta) {
            return;
        }
        float now = clock();
        // The clock is reset to 0 when a level loads; time never runs backwards for a timer.
        float passed = Math.max(0f, now - lastClock);
        lastClock = now;
        elapsed += passed;
    }

    private boolean consumeInterval() {
        if (elapsed < duration) {
            return false;
        }
        // For example duration 1 with 1.3 s counted leaves 0.3 for the next interval; 2.5 s would
        // leave 1.5, which is reset to 0 so only one tick is reported. A duration of 0 fires on
        // every check.
        elapsed -= duration;
        // A long stall fires once, not once per missed interval.
        if (elapsed >= duration) {
            elapsed = 0f;
        }
        tickCount++;
        return true;
    }
}
