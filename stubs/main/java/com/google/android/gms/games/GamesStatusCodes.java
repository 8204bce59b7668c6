/*
 * Stand-in for Play Games' status codes.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /**
     * Play Games numbers these real-time failures in the 7000s, not 10 and 11 as this stub does.
     */
    public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 10;
    public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 11;

    private GamesStatusCodes() {
    }
}
