/*
 * Drives Google Mobile Ads banners and interstitials through static entry points. Each public
 * static method creates the shared instance on first use, then calls its _Int method. That method
 * registers a handler with KWGameBox the first time its action is used, keeps the returned id in a
 * msgId field, and posts a Message with the arguments through KWGameBox.instance.sendKWMessage.
 * The matching _Handler method does the view and ad work when that message is dispatched. The
 * handlers share static state: m_bannerLayout holds the single wrapped AdView and bShowed records
 * whether it is attached to KWGameBox.rootLayout, so a banner must be loaded before any show call
 * takes effect.
 */
package com.vellevel.admob;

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
	private static KWAdmob instance = null;
	/**
	 * True while m_bannerLayout is attached to the root layout. Both show handlers skip when it is
	 * true and the hide handler skips when it is false, so repeated show calls never add the same
	 * view twice.
	 */
	private static boolean bShowed = false;
	
	/**
	 * Wrapper whose only child, at index 0, is the current AdView; the reload path relies on that
	 * index to find and destroy the old banner.
	 */
	private static RelativeLayout m_bannerLayout = null;
	private static PublisherInterstitialAd m_interstitialAd = null;
	
	/**
	 * -1 means no handler is registered yet. Each msgId field is set by the first call of its
	 * action and reused for every later message of that kind.
	 */
	private static int msgId_loadBanner = -1;
	private static int msgId_showBannerRel = -1;
	private static int msgId_showBannerAbs = -1;
	private static int msgId_hideBanner = -1;
	
	private static int msgId_loadInterstitial = -1;
	private static int msgId_showInterstitial = -1;
	
	public KWAdmob() {
		super();
	}
	
	//
	// Banner API
	//
	public static void loadBanner(final String adUnitId,
			final int bannerSize) {
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.loadBanner_Int(adUnitId, bannerSize);
	}
	
	//
	// Load Banner
	//
	void loadBanner_Int(final String adUnitId,
			final int bannerSize) {
		if(msgId_loadBanner < 0) {
			msgId_loadBanner = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
						@Override
						public void handleMessage(Message msg) {
							loadBanner_Handler(msg);
						}
					});
		}
		// Arguments travel as a Bundle in msg.obj; these keys must match the ones
		// loadBanner_Handler reads back.
		Message msg = new Message();
		msg.what = msgId_loadBanner;
		Bundle obj = new Bundle();
		obj.putString("adUnitId", adUnitId);
		obj.putInt("bannerSize", bannerSize);
		
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);
	}	
	private void loadBanner_Handler(Message msg) {
		Log.i("KWAdmob", "Load banner.......");
		Bundle para = (Bundle)msg.obj;
		String adUnitId = para.getString("adUnitId");
		int bannerSize = para.getInt("bannerSize");
		Log.i("KWAdmob", "adUnitID(" + adUnitId + ")");
		// Unknown size codes fall back to the default, e.g. 7 gives AdSize.BANNER.
		AdSize bannerS = getAdmobBannerSize(bannerSize);
		// Reloading detaches and destroys the previous banner and clears bShowed, so the next show
		// attaches the new one.
		if(m_bannerLayout != null) {
			KWGameBox.rootLayout.removeView(m_bannerLayout);
			((AdView)m_bannerLayout.getChildAt(0)).destroy();
			m_bannerLayout = null;
			bShowed = false;
		}
		
		// Create an ad.
		AdView admobView = new AdView(KWGameBox.instance);
		admobView.setAdUnitId(adUnitId);
		admobView.setAdSize(bannerS);
	    
	    // Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    
	    // The request starts here, but nothing is visible until a show message attaches
	    // m_bannerLayout to the root layout.
	    admobView.loadAd(adRequestBuilder.build());
		
		m_bannerLayout =  new RelativeLayout(KWGameBox.instance);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		m_bannerLayout.addView(admobView, layoutParams);
	}

	//
	// Show Banner (Rel Pos)
	//
	public static void showBannerRelPos(final int bannerPos) {
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.showBannerRelPos_Int(bannerPos);
	}

	void showBannerRelPos_Int(final int bannerPos) {
		if(msgId_showBannerRel < 0) {
			msgId_showBannerRel = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
						@Override
						public void handleMessage(Message msg) {
							showBannerRelPos_Handler(msg);
						}
					});
		}
		Message msg = new Message();
		msg.what = msgId_showBannerRel;
		// The position code travels in arg1 and is decoded by the switch in the handler.
		msg.arg1 = bannerPos;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	private void showBannerRelPos_Handler(Message msg){
		// Does nothing if no banner is loaded or it is already shown. To move a visible banner,
		// call hideBanner first, then show it again.
		if(m_bannerLayout != null && !bShowed) {
			Log.i("KWAdmob", "Show banner (Rel Pos).......");
			int bannerPos = msg.arg1;
			// Set position; any other value places the banner at top center
			switch(bannerPos) {
			case 1:
				m_bannerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				break;
			case 2:
				m_bannerLayout.setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case 3:
				m_bannerLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case 4:
				m_bannerLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				break;
			case 5:
				m_bannerLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				break;
			default:
				m_bannerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			}
			// The wrapper fills the root layout, so its gravity places the banner relative to the
			// whole root area; e.g. code 1 puts it at bottom center.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT);
			KWGameBox.rootLayout.addView(m_bannerLayout, layoutParams);
			bShowed = true;
		}
	}

	//
	// Show Banner (Abs Pos)
	//
	public static void showBannerAbsPos(final int bannerX,
									final int bannerY) {
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.showBannerAbsPos_Int(bannerX, bannerY);
	}

	/**
	 * Same message pattern as the relative show, with x in arg1 and y in arg2.
	 */
	void showBannerAbsPos_Int(final int bannerX,
							final int bannerY) {
		Log.i("KWAdmob", "Show banner (Abs Pos).......");
		if(msgId_showBannerAbs < 0) {
			msgId_showBannerAbs = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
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
		if(m_bannerLayout != null && !bShowed) {
			int bannerX = msg.arg1;
			int bannerY = msg.arg2;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			// Margins are in pixels from the root layout's top-left corner. The wrapper keeps any
			// gravity set by an earlier relative show, and the banner is positioned within the
			// area those margins leave.
			layoutParams.leftMargin = bannerX;
			layoutParams.topMargin = bannerY;
			KWGameBox.rootLayout.addView(m_bannerLayout, layoutParams);
			bShowed = true;
		}
	}

	//
	// Hide Banner
	//	
	public static void hideBanner() {
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.hideBanner_Int();
	}

	void hideBanner_Int() {
		if(msgId_hideBanner < 0) {
			msgId_hideBanner = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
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
		// Only detaches the wrapper and keeps the AdView, so a later show reattaches the same
		// banner without a new load.
		if(m_bannerLayout != null && bShowed) {
			KWGameBox.rootLayout.removeView(m_bannerLayout);
			bShowed = false;
		}
	}

	/**
	 * Maps codes 0 to 5 to BANNER, LARGE_BANNER, MEDIUM_RECTANGLE, FULL_BANNER, LEADERBOARD and
	 * SMART_BANNER; any other value yields BANNER.
	 */
	private AdSize getAdmobBannerSize(int nBannerSize) {
		AdSize bannerSize;
		switch(nBannerSize) {
		case 0:
			bannerSize = AdSize.BANNER;
			break;
		case 1:
			bannerSize = AdSize.LARGE_BANNER;
			break;
		case 2:
			bannerSize = AdSize.MEDIUM_RECTANGLE;
			break;
		case 3:
			bannerSize = AdSize.FULL_BANNER;
			break;
		case 4:
			bannerSize = AdSize.LEADERBOARD;
			break;
		case 5:
			bannerSize = AdSize.SMART_BANNER;
			break;
		default:
			bannerSize = AdSize.BANNER;
			break;
		}
		return bannerSize;
	}


	@Override
	public void onClick(View arg0) {
		
	}
	
	//
	// Interstitial API
	//
	public static void loadInterstitial(String adUnitId) {
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.loadInterstitial_Int(adUnitId);
	}

	void loadInterstitial_Int(String adUnitId) {
		if(msgId_loadInterstitial < 0) {
			msgId_loadInterstitial = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
						@Override
						public void handleMessage(Message msg) {
							loadInterstitial_Handler(msg);
						}
					});
		}
		Message msg = new Message();
		msg.what = msgId_loadInterstitial;
		// The ad unit ID is passed directly as msg.obj, with no Bundle.
		msg.obj = adUnitId;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	private void loadInterstitial_Handler(Message msg) {
		String adUnitId = (String)msg.obj;
	    // Create the interstitial.
		if(m_interstitialAd == null) {
			Log.i("KWAdmob", "load Interstitial.......");
	        m_interstitialAd = new PublisherInterstitialAd(KWGameBox.instance);
	        m_interstitialAd.setAdUnitId(adUnitId);
	
	        // Create ad listener.
	        m_interstitialAd.setAdListener(new AdListener() {
	          @Override
	          public void onAdLoaded() {
	          }
	
	          @Override
	          public void onAdFailedToLoad(int errorCode) {
	          }
	
	          @Override
	          public void onAdClosed() {
	            // Load the next interstitial.
	        	  PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
	        	  // Requesting the next ad as soon as one closes keeps an ad loading for the
	        	  // following showInterstitial.
	        	  m_interstitialAd.loadAd(request.build());
	          }
	        });
		}
	    // Create ad request.
		PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
	    // Begin loading your interstitial.
		m_interstitialAd.loadAd(request.build());
	}

	public static void showInterstitial()
	{
		if(KWAdmob.instance == null) {
			KWAdmob.instance = new KWAdmob();
		}
		KWAdmob.instance.showInterstitial_Int();
	}

	void showInterstitial_Int()
	{
		if(msgId_showInterstitial < 0) {
			msgId_showInterstitial = 
					KWGameBox.registerMessageHandler(new KWMessageHandler() {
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
		// If the ad is not loaded yet, the call is only logged and not queued, so the caller must
		// try again later.
		if(m_interstitialAd != null && m_interstitialAd.isLoaded()) {
			Log.i("KWAdmob", "show Interstitial.......");
			m_interstitialAd.show();
		} else {
			Log.i("KWAdmob", "Interstitial not ready.......");			
		}
	}
}
