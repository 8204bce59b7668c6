/*
 * Stand-in for Play Games' players: the signed-in player is the one the client connected as.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getPlayer();
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.getPlayer().getPlayerId();
    }
}
