/*
 * Wraps AdMob banner and interstitial ads behind static calls. Each public static method lazily
 * creates the shared instance and calls a matching *_Int method. That method registers a KWGameBox
 * message handler once per action and posts a Message carrying the arguments, and the matching
 * *_Handler then does the real work on the views and ad objects. Banner state is shared through
 * m_bannerLayout and bShowed, so a banner must be loaded before a show call has any effect, and
 * hide only acts on a banner that is currently shown. After it is first loaded, the interstitial
 * starts loading a new ad each time one is closed.
 */
package com.vellevel.googleplayservices;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWMessageHandler;

public class KWAdmob implements View.OnClickListener {
	
	/**
	 * Shared instance created by whichever public static method runs first; the anonymous handlers
	 * registered from it call back into this same object.
	 */
	private static KWAdmob instance;
	
	/**
	 * True only while m_bannerLayout is attached to KWGameBox.rootLayout; show handlers skip when
	 * it is true and the hide handler skips when it is false, so the layout is never added or
	 * removed twice.
	 */
	private static boolean bShowed = false; 
	/**
	 * Wrapper whose single child at index 0 is the AdView; loadBanner_Handler depends on that
	 * position when destroying an old banner.
	 */
	private static RelativeLayout m_bannerLayout = null;
	private static PublisherInterstitialAd m_interstitialAd = null;
	
	/**
	 * Handler ids start at -1 to mean not registered; each *_Int method registers its handler only
	 * while its id is negative, so every handler is registered once and its id reused afterwards.
	 */
	private static int msgId_loadBanner = -1; 
	private static int msgId_showBannerRel = -1; 
	private static int msgId_showBannerAbs = -1; 
	private static int msgId_hideBanner = -1; 
	private static int msgId_loadInterstitial = -1; 
	private static int msgId_showInterstitial = -1; 

	//----------------------------------------------------------------------------------
	// Banner

	public static void loadBanner(String adUnitId, int bannerSize)  {
		// Lazy creation here and in the other static entry points means any of them may be called
		// first.
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.loadBanner_Int(adUnitId, bannerSize);
	}
	
	void loadBanner_Int(String adUnitId, int bannerSize) {
		if(msgId_loadBanner < 0) {
			msgId_loadBanner = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					loadBanner_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_loadBanner; 
		// A Message has only two int slots and one obj slot, so the string id and the int size
		// travel together in a Bundle.
		Bundle obj = new Bundle();
		obj.putString("adUnitId", adUnitId);
		obj.putInt("bannerSize", bannerSize);
		msg.obj = obj; 
		// Nothing is built here; the handler registered under msg.what reads the Bundle and does
		// the work.
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void loadBanner_Handler(Message msg) {  
		Log.i("KWAdmob", "Load banner.......");
		
		Bundle para = (Bundle)msg.obj; 
		String adUnitId = para.getString("adUnitId");
		int bannerSize = para.getInt("bannerSize");
		Log.i("KWAdmob", "adUnitID(" +adUnitId + ")");
		
        AdSize bannerS = getAdmobBannerSize(bannerSize);
    	// Detach and destroy any earlier banner before replacing it, so the root layout never holds
    	// two banners.
    	if(m_bannerLayout != null) {
    		KWGameBox.rootLayout.removeView(m_bannerLayout); 
    		((AdView)m_bannerLayout.getChildAt(0)).destroy();
    		m_bannerLayout = null;
    		// Cleared so the next show call will attach the replacement layout.
    		bShowed = false;
    	}
        // The new AdView is built and starts loading at once but is not attached, so the banner
        // stays invisible until a show call adds m_bannerLayout to the root layout.
        AdView admobView = new AdView(KWGameBox.instance);  
        admobView.setAdUnitId(adUnitId); 
        admobView.setAdSize(bannerS); 
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder(); 
		admobView.loadAd(adRequestBuilder.build()); 

		m_bannerLayout = new RelativeLayout(KWGameBox.instance); 
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        m_bannerLayout.addView(admobView, layoutParams); 
	}

	public static void showBannerRelPos(int bannerPos)  {
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.showBannerRelPos_Int(bannerPos);
	}

	void showBannerRelPos_Int(int bannerPos) {
		if(msgId_showBannerRel < 0) {
			msgId_showBannerRel = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					showBannerRelPos_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_showBannerRel; 
		// The position code travels in arg1.
		msg.arg1 = bannerPos; 
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void showBannerRelPos_Handler(Message msg) {  
		// Returns early when nothing is loaded or the layout is already attached, since adding a
		// view that already has a parent would throw.
		if(m_bannerLayout == null || bShowed) {
			return; 
		}
		Log.i("KWAdmob", "Show banner (Rel Pos).......");
		
		int bannerPos = msg.arg1; 
        // Codes 1 to 5 pick bottom-center and the four corners; any other value, including 0,
        // gives top-center. Example: 4 sets BOTTOM|LEFT, so the banner sits in the lower-left
        // corner.
        switch(bannerPos) {
		case 1: m_bannerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); break; 
		case 2: m_bannerLayout.setGravity(Gravity.TOP| Gravity.LEFT); break; 
		case 3: m_bannerLayout.setGravity(Gravity.TOP| Gravity.RIGHT); break; 
		case 4: m_bannerLayout.setGravity(Gravity.BOTTOM| Gravity.LEFT); break; 
		case 5: m_bannerLayout.setGravity(Gravity.BOTTOM| Gravity.RIGHT); break; 
		default: m_bannerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); break; 
		}  

        // create layout params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 

        // The wrapper fills the whole root layout, which lets its gravity place the small banner
        // anywhere on screen.
        KWGameBox.rootLayout.addView(m_bannerLayout, layoutParams); 
        bShowed = true; 
	}

	public static void showBannerAbsPos(int bannerX, int bannerY)  {
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.showBannerAbsPos_Int(bannerX, bannerY);
	}
	
	void showBannerAbsPos_Int(int bannerX, int bannerY) {
		Log.i("KWAdmob", "Show banner (Abs Pos).......");
		
		if(msgId_showBannerAbs < 0) {
			msgId_showBannerAbs = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					showBannerAbsPos_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_showBannerAbs; 
		msg.arg1 = bannerX; 
		msg.arg2 = bannerY; 
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void showBannerAbsPos_Handler(Message msg) {  
		if(m_bannerLayout == null || bShowed) {
			return; 
		}
		
		int bannerX = msg.arg1; 
		int bannerY = msg.arg2;
		
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
        // Margins are in pixels. Example: bannerX 20 and bannerY 100 shift the filled wrapper 20
        // px right and 100 px down. Any gravity set by an earlier relative show on this same
        // layout still applies inside it.
        layoutParams.leftMargin = bannerX; 
        layoutParams.topMargin = bannerY; 
		KWGameBox.rootLayout.addView(m_bannerLayout, layoutParams); 
        bShowed = true; 
	}

	public static void hideBanner() {
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.hideBanner_Int();
	}

	void hideBanner_Int( ) {
		if(msgId_hideBanner < 0) {
			msgId_hideBanner = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					hideBanner_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_hideBanner; 
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void hideBanner_Handler(Message msg) {  
		if(m_bannerLayout == null || !bShowed) {
			return; 
		}
		// Only detaches the view; m_bannerLayout and its AdView are kept, so a later show
		// reattaches the same banner without reloading it.
		KWGameBox.rootLayout.removeView(m_bannerLayout);  
        bShowed = false; 
	}

	//----------------------------------------------------------------------------------
	// Interstitial

	public static void loadInterstitial(String adUnitId)  {
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.loadInterstitial_Int(adUnitId);
	}

	void loadInterstitial_Int( String adUnitId) {
		if(msgId_loadInterstitial < 0) {
			msgId_loadInterstitial = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					loadInterstitial_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_loadInterstitial;  
		// A single string fits directly in obj, so no Bundle is needed.
		msg.obj = adUnitId;
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void loadInterstitial_Handler(Message msg) {  
		String adUnitId = (String)msg.obj; 
		// The interstitial object is created only on the first load. Later calls reuse it and just
		// request a new ad, so a different adUnitId passed after the first call has no effect.
		if(m_interstitialAd == null) {
			Log.i("KWAdmob", "load Interstitial.......");
			
			m_interstitialAd = new PublisherInterstitialAd(KWGameBox.instance); 
			m_interstitialAd.setAdUnitId(adUnitId); 
			
			m_interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
				@Override
				public void onAdClosed() {
					// Load the interstitial ad.
					PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
					m_interstitialAd.loadAd(request.build());
				}
			});	
		}

		// Load the interstitial ad.
		PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
		m_interstitialAd.loadAd(request.build());
	}
	

	public static void showInterstitial()  {
		if(instance == null) {
			instance = new KWAdmob(); 
		}
		instance.showInterstitial_Int();
	}

	void showInterstitial_Int() {
		if(msgId_showInterstitial < 0) {
			msgId_showInterstitial = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					showInterstitial_Handler(msg);
				} 
			});
		}
		Message msg = new Message(); 
		msg.what = msgId_showInterstitial;  
		KWGameBox.instance.sendKWMessage(msg); 
	}

	private void showInterstitial_Handler(Message msg) {  
		// Shows only an ad that has finished loading; calling before loadInterstitial or before
		// loading completes just logs and does nothing, with no retry.
		if(m_interstitialAd != null && m_interstitialAd.isLoaded()) {
			Log.i("KWAdmob", "show Interstitial.......");
			m_interstitialAd.show();
		} else {
			Log.i("KWAdmob", "Interstitial not ready.......");
		}
	}
	//----------------------------------------------------------------------------------
	 

	@Override
	public void onClick(View v) {
	}

	/**
	 * Maps size codes 0 to 5 to AdMob sizes, and unknown codes fall back to BANNER. Example: 2
	 * gives MEDIUM_RECTANGLE, and 9 gives BANNER.
	 */
	private AdSize getAdmobBannerSize(int nBannerSize) {
		AdSize size; 
		switch(nBannerSize) {
		case 0: size = AdSize.BANNER; break; 
		case 1: size = AdSize.LARGE_BANNER; break; 
		case 2: size = AdSize.MEDIUM_RECTANGLE; break; 
		case 3: size = AdSize.FULL_BANNER; break; 
		case 4: size = AdSize.LEADERBOARD; break; 
		case 5: size = AdSize.SMART_BANNER; break; 
		default: size = AdSize.BANNER; break; 
		}
		return size; 
	}
	 
}
