/*
 * Stand-in for Play Games' leaderboards: keeps the best score submitted to each one.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    /** Leaderboard id to the best score submitted to it. */
    public final Map<String, Long> scores = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra("leaderboardId", leaderboardId);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Always keeps the higher score, where a lower-is-better Play Games leaderboard keeps the
        // lower.
        scores.merge(leaderboardId, score, Math::max);
    }
}
