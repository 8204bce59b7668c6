/*
 * Wraps the Chartboost SDK behind static calls. init posts the app ID and secret through
 * KWGameBox's message handler. initHandler then gets the shared Chartboost object, configures it
 * with the delegate, starts a session and stores it in cb. The show and cache methods check cb and
 * do nothing until that handler has run; showInterstitial also logs an error. The delegate logs
 * interstitial events, allows interstitial requests and display, and declines more-apps requests,
 * display and the loading view.
 */
package com.vellevel.chartboost;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWMessageHandler;

public class KWChartBoost {
    // ChartBoost instance.
    static Chartboost cb;
    
    /**
     * Handler id from KWGameBox; init registers a new handler and replaces this value on each
     * call.
     */
    static int msgID_Init;

	/**
	 * Passed to onCreate in initHandler; its boolean answers decide which requests and displays
	 * the SDK goes ahead with.
	 */
	private static ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
	    private final String TAG = "KWCharBoost";

	    /*
	     * Chartboost delegate methods
	     */
	    
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        Log.i(TAG, "SHOULD DISPLAY INSTERSTITIAL '" + location + "'?");
	        // Allows every location to display; shouldRequestInterstitial below likewise allows
	        // every request.
	        return true;
	    }
	    
	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	        Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
	        return true;
	    }
	    
	    @Override
	    public boolean shouldRequestInterstitialsInFirstSession() {
	        Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL IN FIRST SESSION?");
	        return true;
	    }

	    @Override
	    public void didCacheInterstitial(String location) {
	        Log.i(TAG, "DID CACHE INTERSTITIAL");
	    }

	    @Override
	    public void didFailToLoadInterstitial(String location) {
	        Log.i(TAG, "DID FAILED TO LOAD INTERSTITIAL '" + location + "'");
	    }
	    
	    @Override
	    public void didDismissInterstitial(String location) {
	        Log.i(TAG, "DID DISMISS INTERSTITIAL");
	    }

	    @Override
	    public void didCloseInterstitial(String location) {
	        Log.i(TAG, "DID CLOSE INTERSTITIAL");
	    }

	    @Override
	    public void didClickInterstitial(String location) {
	        Log.i(TAG, "DID CLICK INTERSTITIAL");
	    }

	    @Override
	    public void didShowInterstitial(String location) {
	        Log.i(TAG, "DID SHOW INTERSTITIAL");
	    }

	    @Override
	    public boolean shouldDisplayMoreApps() {
	        // False here, together with shouldRequestMoreApps and
	        // shouldDisplayLoadingViewForMoreApps, means showMoreApps and cacheMoreApps lead to no
	        // more-apps request or display.
	        return false;
	    }

	    @Override
	    public void didFailToLoadMoreApps() {
	    }

	    @Override
	    public void didDismissMoreApps() {
	        Log.i(TAG, "DID DISMISS MORE APPS");
	    }

	    @Override
	    public void didCloseMoreApps() {
	    }

	    @Override
	    public void didClickMoreApps() {
	    }

	    @Override
	    public boolean shouldDisplayLoadingViewForMoreApps() {
	        return false;
	    }

	    @Override
	    public void didCacheMoreApps() {
	        Log.i(TAG, "DID CACHE MORE APPS");
	    }

	    @Override
	    public void didShowMoreApps() {
	    }
	    
	    @Override
	    public boolean shouldRequestMoreApps() {
	    	return false;
	    }
	    
	    @Override
	    public void didFailToLoadUrl(String url) {
	    }
	};

	public static void init(String strAppID, String strSecretKey) {
		Log.i("KWChartBoost","init.......");
		
		// The handler only forwards the message to initHandler; the credentials go in a Bundle
		// under the keys "appid" and "secret".
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				KWChartBoost.initHandler(msg);
			}
		});
		
		Message msg = new Message();
		msg.what = msgID_Init;
		Bundle obj = new Bundle();
		obj.putString("appid", strAppID);
		obj.putString("secret", strSecretKey);
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);
	    // wait KWChartBoost init Ok!
	    for(int i=0; i < 3; i++) {
	    	// Sleeps at most three times for 100 ms while cb is still null and skips the sleep
	    	// once it is set. init returns after that whether or not initHandler has run, so cb
	    	// can still be null right after init.
	    	if(KWChartBoost.cb == null) {
	    		try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	    }
	}
	
	public static void initHandler(Message msg)
	{
		Bundle para = (Bundle)msg.obj;
		String strAppID = para.getString("appid");
		String strSecret = para.getString("secret");
		
	    // Configure Chartboost
	    cb = Chartboost.sharedChartboost();
	    // Called with the app ID, secret and delegate; cb.startSession and cb.onStart must come
	    // after this call.
	    cb.onCreate(KWGameBox.instance, strAppID, strSecret, chartboostDelegate);
	    
	    // Notify the beginning of a user session
	    cb.startSession();
	    
	    cb.onStart(KWGameBox.instance);
	}
	
	public static void showInterstitial(String strLocation)
    {
    	if(cb == null) {
            Log.e("KWChartBoost", "showInterstitial: Chartboost not initialized!");
    	} else {
    		// A null or empty location uses the SDK overload with no location; otherwise the named
    		// location is passed.
    		if(strLocation == null || strLocation.length() == 0)
    			cb.showInterstitial();
    		else
    			cb.showInterstitial(strLocation);
    	}
    }

	public static void cacheInterstitial(String strLocation) {
    	// Quietly does nothing before init has finished, unlike showInterstitial, which logs an
    	// error.
    	if(cb != null) { 		
    		if(strLocation == null || strLocation.length() == 0)
    			cb.cacheInterstitial();
    		else
    			cb.cacheInterstitial(strLocation);
    	}
    }    
    
    public static void showMoreApps() {
    	if(cb != null) {
            cb.showMoreApps();
    	}
    }
    
    public static void cacheMoreApps() {
    	if(cb != null) {
            cb.cacheMoreApps();
    	}
    }

	
}
