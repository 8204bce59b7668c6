/*
 * Stand-in for Play Games' achievements: keeps those unlocked and the steps added to each.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public final Set<String> unlocked = new HashSet<>();
    /** Achievement id to the steps added to it in all. */
    public final Map<String, Integer> steps = new HashMap<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        // Steps add up without limit and never unlock here; Play Games caps them at the total and
        // unlocks the achievement.
        steps.merge(id, numSteps, Integer::sum);
    }
}
