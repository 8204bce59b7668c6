/*
 * Stand-in for the result codes of Play Games' screens, beside Activity's own.
 */
package com.google.android.gms.games;

/**
 * RESULT_LEFT_ROOM is 3 in this stub, where Play Games gives it 10005.
 */
public final class GamesActivityResultCodes {
    /** The player left the room from the waiting room screen. */
    public static final int RESULT_LEFT_ROOM = 3;

    private GamesActivityResultCodes() {
    }
}
