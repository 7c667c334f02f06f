// Stand-in for the riextensions games-services SDK (achievements and leaderboards): nothing is
// sent; achievements and scores are recorded in memory so a test can read them.
package com.taltavik.riextensions.gpgs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GPGS {

    /** Achievements unlocked so far. */
    public static final Set<String> unlockedAchievements = new HashSet<String>();

    /** Steps added to each incremental achievement. */
    public static final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();

    /** Best score submitted to each leaderboard. */
    public static final Map<String, Long> scores = new HashMap<String, Long>();

    public static void incrementAchievement(String achievementId, int steps) {
        Integer current = achievementSteps.get(achievementId);
        achievementSteps.put(achievementId, (current == null ? 0 : current) + steps);
    }

    public static void unlockAchievement(String achievementId) {
        unlockedAchievements.add(achievementId);
    }

    /** A leaderboard keeps its highest score, as the service does. */
    public static void submitScore(String leaderboardId, long score) {
        Long best = scores.get(leaderboardId);
        if (best == null || score > best)
            scores.put(leaderboardId, score);
    }
}
