/*
 * Keeps the level's statistics in static fields. initialize marks the score where a level begins
 * and clears the counters, the event methods bump them during play, and update, run once per
 * frame, advances the clock and recomputes accuracy. The score itself carries across levels until
 * resetStatics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;

/**
 * Score and statistics of the level being played: kills, hits the base took, time and accuracy.
 * Each kill is worth KILL_POINTS; an enemy that hits the base is a kill missed, so the best
 * score of a level is the kills plus the hits, and accuracy is the share of enemies stopped.
 */
public class ScoreManager {
    public static final int KILL_POINTS = 10;
    /** Length of one update, the game's fixed step. */
    public static final int FRAME_MS = 16;

    /** A statistic read at the end of a level. */
    public static class Stat {
        /**
         * The field is private, yet ScoreManager writes it directly, which Java allows the
         * enclosing class; other code can only read it.
         */
        private float value;

        public float getValue() {
            return value;
        }
    }

    /** Percent of the enemies that were stopped before they hit the base. */
    public static Stat accuracy = new Stat();

    private static int score;
    private static int levelStartScore;
    private static int enemyKills;
    private static int bossKills;
    private static int healthHits;
    private static int deaths;
    private static int immuneEnemies;
    private static long elapsedMs;
    /**
     * -1 means no wave timer is running.
     */
    private static long waveStartMs = -1;
    private static long lastWaveMs;

    /** Starts a level's statistics; the score carries on from the levels before. */
    public static void initialize() {
        levelStartScore = score;
        enemyKills = 0;
        bossKills = 0;
        healthHits = 0;
        deaths = 0;
        immuneEnemies = 0;
        elapsedMs = 0;
        waveStartMs = -1;
        lastWaveMs = 0;
        accuracy.value = 100;
    }

    /** Advances the level time by one frame and refreshes accuracy. */
    public static void update() {
        // This counts frames, not wall time: 60 updates add 960 ms.
        elapsedMs += FRAME_MS;
        int enemies = enemyKills + bossKills + healthHits;
        // Kills over all enemies met, so 8 kills and 2 hits give 80. Accuracy is refreshed only
        // here, so an event shows after the next update.
        accuracy.value = enemies == 0 ? 100 : (enemyKills + bossKills) * 100f / enemies;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static int getScore() {
        return score;
    }

    /** Points earned in the current level. */
    public static int getLevelScore() {
        return score - levelStartScore;
    }

    /** Most the score could be now: this level's kills plus the enemies that got through. */
    public static float getMaxScore() {
        // Example: 50 points at level start plus three kills and one hit give 50 + 4 * 10 = 90.
        // The floor of 1 keeps the result above zero for an empty level.
        return Math.max(1, levelStartScore + (enemyKills + bossKills + healthHits) * KILL_POINTS);
    }

    /** An enemy was killed by a bullet or a unit (killer). */
    public static void onEnemyKilled(Entity enemy, Entity killer) {
        if (Constants.isBossType(enemy.type) || Constants.isMiniBossType(enemy.type)) {
            bossKills++;
        } else {
            enemyKills++;
        }
        // Bosses and mini-bosses score the same KILL_POINTS as other enemies; they are only
        // counted apart.
        score += KILL_POINTS;
    }

    /** An enemy that cannot be killed appeared; it is left out of the kills to make. */
    public static void registerImmuneEnemy() {
        // The count only shows on the debug line; it enters neither the score, the maximum nor
        // accuracy.
        immuneEnemies++;
    }

    /** The base was hit and has hpLeft; at 0 the player has died once more. */
    public static void onHealthHit(int hpLeft) {
        healthHits++;
        // Any hit that leaves 0 or less counts as a death.
        if (hpLeft <= 0) {
            deaths++;
        }
    }

    public static int getHealthHits() {
        return healthHits;
    }

    public static int getDeaths() {
        return deaths;
    }

    public static int getEnemyKills() {
        return enemyKills;
    }

    public static int getBossKills() {
        return bossKills;
    }

    /** Seconds played in this level. */
    public static int getElapsedTime() {
        // Whole seconds, truncated, so 1999 ms reads as 1.
        return (int) (elapsedMs / 1000);
    }

    /** Time bonus: the level clock goes back by seconds (never below 0). */
    public static void addTime(float seconds) {
        // seconds * 1000 is truncated to whole milliseconds; at 3000 ms a 5-second bonus leaves 0.
        elapsedMs = Math.max(0, elapsedMs - (long) (seconds * 1000));
    }

    /** The wave timer of the HUD started counting a wave. */
    public static void onWaveTimerStarted() {
        waveStartMs = elapsedMs;
    }

    /** The wave timer stopped; the wave's length is kept for the debug display. */
    public static void onWaveTimerEnded() {
        if (waveStartMs >= 0) {
            // An end with no start keeps the previous lastWaveMs.
            lastWaveMs = elapsedMs - waveStartMs;
        }
        waveStartMs = -1;
    }

    /** Debug lines at the top left. */
    public static void paintDebug(PolygonSpriteBatch batch) {
        GameFont font = BitmapCacher.gameFont;
        if (font == null) {
            return;
        }
        String[] lines = {
                "score " + score + " / " + (int) getMaxScore(),
                "kills " + enemyKills + " boss " + bossKills + " immune " + immuneEnemies,
                "hits " + healthHits + " deaths " + deaths + " accuracy " + (int) accuracy.value + "%",
                "time " + com.taltavik.newgameproject.shop.Time.formatTime(getElapsedTime())
                        + " last wave " + (lastWaveMs / 1000) + "s"
        };
        for (int i = 0; i < lines.length; i++) {
            // The lines stack down from (10, 10), one font line height apart.
            font.draw(lines[i], batch, 10, 10 + i * font.getLineHeight());
        }
    }

    public static void resetStatics() {
        score = 0;
        initialize();
        // A new Stat replaces the old one, so code still holding the previous object keeps reading
        // its old value.
        accuracy = new Stat();
        accuracy.value = 100;
    }
}
