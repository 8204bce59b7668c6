/*
 * Keeps one GoogleApiClient for the activity and turns its connection callbacks into a sign-in
 * outcome for the listener. onStart connects; the client calls back into this same object, where a
 * success clears the stored state and a failure is stored. A failure either reaches the listener
 * at once or, after a user-asked sign-in, starts its resolution screen, whose answer returns
 * through onActivityResult. setup must run before the first connection finishes, because the
 * callbacks call the listener with no null check.
 */
package com.vellevel.googleplayservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Owns the client's connection to Play Games and tells its listener whether sign-in succeeded.
 * A failed connection is kept, so that a sign-in the user asks for can start its resolution;
 * when none is kept, that sign-in connects and starts the resolution of the failure it meets.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Told the outcome of every connection attempt.
	 */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}
	
	/**
	 * Request code of the sign-in resolution; KWGameService and KWGameBox use none like it.
	 */
	static final int RC_RESOLVE = 9001;
	
	private Activity mActivity;
	private final GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	/**
	 * The last failed connection, or null once a connection succeeds; beginUserInitiatedSignIn
	 * reuses it instead of connecting again.
	 */
	private ConnectionResult mConnectionResult;
	private boolean mDebugLog;
	/**
	 * True only between a user-asked connect and the next onConnectionFailed or onConnected, both
	 * of which clear it.
	 */
	private boolean mUserInitiated;
	
	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		// This object is given as both callback kinds, so every connect() ends in onConnected or
		// onConnectionFailed below.
		mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this).build();
	}
	
	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}
	
	public void setup(GameHelperListener listener) {
		mListener = listener;
	}
	
	public void onStart(Activity activity) {
		// Replaced on each start, so resolutions open from the activity currently shown.
		mActivity = activity;
		debugLog("onStart: connecting");
		mGoogleApiClient.connect();
	}
	
	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}
	
	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}
	
	/**
	 * Starts the resolution of the last failed connection, such as the sign-in screen, or else
	 * connects again and starts the resolution of that connection's failure.
	 */
	public void beginUserInitiatedSignIn() {
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			debugLog("beginUserInitiatedSignIn: starting resolution");
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			// Marks this connect as user-asked, so its failure opens the resolution instead of
			// being reported.
			mUserInitiated = true;
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Takes the resolution's result: OK connects again, anything else fails the sign-in.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes belong to other screens the activity started, so they are left
		// alone.
		if (requestCode != RC_RESOLVE) {
			return;
		}
		debugLog("onActivityResult: resolution returned " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// The stored failure is kept, so asking for sign-in again opens the same resolution.
			mListener.onSignInFailed();
		}
	}
	
	public void signOut() {
		if (!isSignedIn()) {
			return;
		}
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		// Cleared so a later sign-in after sign-out connects anew instead of reusing an old
		// resolution.
		mConnectionResult = null;
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mConnectionResult = result;
		// For example, the connect from onStart fails with a resolution and only reports failure;
		// the same failure after beginUserInitiatedSignIn opens the sign-in screen, and the
		// outcome then comes through onActivityResult.
		boolean resolve = mUserInitiated && result.hasResolution();
		mUserInitiated = false;
		if (resolve) {
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}
	
	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d("GameHelper", message);
		}
	}
}
