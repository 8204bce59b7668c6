/*
 * Stand-in for Play Games' entry points. No game server is reached: each part does its work
 * locally and keeps what it was sent, for a run to read.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    private Games() {
    }

    /** Signs the app out of Play Games: the next connection needs the sign-in screen again. */
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.setDeviceAccount(null);
    }
}
