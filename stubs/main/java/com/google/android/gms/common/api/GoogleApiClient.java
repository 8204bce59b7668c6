/*
 * Stand-in for Play services' client, with no server behind it. The stand-in device holds at
 * most one signed-in account. connect() answers at once: connected as that account, or failed
 * with SIGN_IN_REQUIRED and the sign-in screen as its resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

public class GoogleApiClient {
    /** The action of the sign-in screen that a failed connection offers. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN";

    private static Player deviceAccount;

    /** What the user does on the sign-in screen (a player) or by signing out (null). */
    public static void setDeviceAccount(Player player) {
        deviceAccount = player;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private Player player;

    GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        player = deviceAccount;
        if (player != null) {
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(
                    new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
        }
    }

    public void disconnect() {
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    /** The player this client is connected as, or null. */
    public Player getPlayer() {
        return player;
    }
}
