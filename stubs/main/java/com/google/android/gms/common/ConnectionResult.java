/*
 * Stand-in for Play services' connection outcome: a code and, where the user can mend the
 * failure, the screen that does it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    /**
     * SIGN_IN_REQUIRED is 1 in this stub; in Play services it is 4, and 1 there is
     * SERVICE_MISSING.
     */
    public static final int SIGN_IN_REQUIRED = 1;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution's screen; its result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
