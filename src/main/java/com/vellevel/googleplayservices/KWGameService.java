/*
 * Connects native game code to Google Play Games for sign-in, leaderboards, achievements and
 * real-time multiplayer rooms. Static JNI entry points check sign-in first. The matching _Int
 * method registers a KWMessageHandler once, keeps its id in a msgId_ field and posts a Message
 * through KWGameBox.instance.sendKWMessage; the _Handler method then makes the Games API call when
 * that message is dispatched. GameHelper, room and message listener callbacks flow back to native
 * code through the native ...JNI methods, with id lists joined as "a##b##". One shared instance in
 * mInstance, created by initJNI, backs every instance call, and room state lives in mRoomId, mRoom
 * and mParticipants until leaveRoom_Handler clears it.
 */
package com.vellevel.googleplayservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWGameBoxChild;
import com.vellevel.kwgamebox.KWMessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener itself, so the single mInstance can be handed to GameHelper.setup and
 * to RoomConfig.builder and the builder's listener setters.
 */
public class KWGameService extends KWGameBoxChild implements GameHelper.GameHelperListener, RealTimeMessageReceivedListener, 
 RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener {
	
	/**
	 * Native callbacks into the game library; the Java listener methods below forward their events
	 * through these, passing room and participant ids as strings.
	 */
	native void onSignInSucceededJNI();
	native void onSignInFailedJNI();
	native void onConnectedToRoomJNI(String szRoomId, String szPartId);
	native void onDisconnectedFromRoomJNI();
	native void onPeersConnectedJNI(String szIds);
	native void onPeersDisconnectedJNI(String szIds);
	native void onP2PConnectedJNI();
	native void onP2PDisconnectedJNI();
	native void onRoomConnectingJNI();
	native void onRoomAutoMatchingJNI();
	native void onPeerInvitedToRoomJNI();
	native void onPeerDeclinedJNI();
	native void onPeerJoinedJNI(String szIds);
	native void onPeerLeftJNI(String szIds);
	native void onRoomConnectedJNI();
	native void onJoinedRoomJNI();
	native void onLeftRoomJNI();
	native void onRoomCreatedJNI(String szRoomId, String szPartId);
	native void onRealTimeMessageReceivedJNI(String szPartId, byte[] data, int size);
	native void onRealTimeMessageSentJNI(int state, int tokenId, String szRecipParticipantId);
	native void onWaitingRoomReturnedJNI(int state);
	
    /**
     * Bit flags for the Play services clients a GameHelper should connect, combined with OR;
     * CLIENT_ALL is 1 | 2 | 4 = 7.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;
	
	 protected static KWGameService mInstance = null;
	 protected static GameHelper mHelper = null;
	 /**
	  * Passed to the GameHelper constructor in init_Handler, so changing it only has effect before
	  * the helper is first created.
	  */
	 protected static int mRequestedClients = CLIENT_GAMES;
	 protected static boolean mDebugLog = true;
	 
	 /**
	  * Each msgId_ value stays -1 until its _Int method first registers a handler; later calls
	  * reuse the stored id instead of registering a second handler.
	  */
	 private static int msgId_initInstance = -1;
	 private static int msgId_showAchievement = -1;
	 private static int msgId_authorizeUser = -1;
	 private static int msgId_showLeaderboard= -1;
	 private static int msgId_reportScore = -1;
	 private static int msgId_showInterstitial = -1;
	 private static int msgId_quickMatch = -1;
	 private static int msgId_leaveRoom = -1;
	 private static int msgId_showWaitingRoom = -1;
	 private static int msgId_sendReliableMessage = -1;
	 
    // Request codes for the UIs that we show with startActivityForResult:
    static final int RC_RESOLVE = 5000;
    /**
     * Used for the leaderboard and achievement screens; handleActivityResult marks it handled and
     * does nothing else.
     */
    static final int RC_UNUSED = 5001;
    /**
     * Request code for the multiplayer waiting room UI; its result is mapped to
     * onWaitingRoomReturnedJNI in handleActivityResult.
     */
    static final int RC_WAITING_ROOM = 5002;
    
	 /**
	  * Set in onRoomCreated from the current player id; broadcasts compare against it to skip
	  * sending to the local player.
	  */
	 private String mMyParticipantId;
	 /**
	  * Replaced wholesale from the latest Room snapshot by updateRoom, and shared by the static
	  * participant queries. Empty until the first room callback.
	  */
	 private static ArrayList<Participant> mParticipants = new ArrayList<Participant>();
	 /**
	  * Non-null only while in a room: sendReliableMessage_Int returns -1 when it is null, and
	  * leaveRoom_Handler resets it.
	  */
	 private String mRoomId;
	 /**
	  * Latest room snapshot from updateRoom; showWaitingRoom needs it, so it must be set before
	  * the waiting room is opened.
	  */
	 private static Room mRoom;
	 /**
	  * Remembers the useStandardUI choice from quickMatch_Handler until onRoomCreated, where it
	  * decides whether to open the waiting room.
	  */
	 private boolean mShowWaitingRoom;
	
	/**
	 * Every construction registers with KWGameBox; initJNI only constructs when mInstance is null,
	 * so normally one instance is registered.
	 */
	public KWGameService() {
		super();
		
		KWGameBox.registerKWGameBoxChild(this);
	}
	
	/**
	 * Any result other than ConnectionResult.SUCCESS, for example a missing or outdated services
	 * package, gives false.
	 */
	public static boolean isGooglePlayServicesAvailableJNI() {
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(KWGameBox.instance) == ConnectionResult.SUCCESS);
	}
	
	/**
	 * Does nothing at all when Play services are unavailable, so mInstance and mHelper stay null
	 * and every isSignedInJNI check fails. Calling it again reuses the instance but posts another
	 * init message.
	 */
	static public void initJNI() {	
		
		if (isGooglePlayServicesAvailableJNI()) {
			Log.i("KWGameCenter","init.......");
	        if (mInstance == null) {
	        	mInstance = new KWGameService();
	        }
	        
	        mInstance.init_Int();
		}
	}
	
	    /**
	     * Defers GameHelper creation to init_Handler through KWGameBox's message dispatch instead
	     * of doing it in the JNI call.
	     */
	    private void init_Int() {
	    Log.i("KWGameCenter","init_Int.......");
	    	if (msgId_initInstance < 0) {
				msgId_initInstance = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {
					
					init_Handler(msg);
				}
			});
	     }
	     
	     Message msg = new Message();
			msg.what = msgId_initInstance;						
			KWGameBox.instance.sendKWMessage(msg);
	}
	
		/**
		 * The helper is created only once, but setup and onStart run on every init message, so
		 * repeated initJNI calls repeat them.
		 */
		private void init_Handler(Message msg) {			
		Log.i("KWGameCenter","init_Handler.......");
		if (mHelper == null) {
			// Create the helper.
	        mHelper = new GameHelper(KWGameBox.instance, mRequestedClients);
	        
	        // enable debug logs (if applicable)
	        mHelper.enableDebugLog(mDebugLog);
		}
        
        mHelper.setup(KWGameService.mInstance);
        
        mHelper.onStart(KWGameBox.instance);
    }
	
	/**
	 * No effect before init has created the helper.
	 */
	static public void logout() {
		if (mHelper != null) {
			mHelper.signOut();
		}
	}
    
    /**
     * Returns false until init_Handler has run, because mHelper is created there and not in
     * initJNI.
     */
    static public boolean isSignedInJNI() {
		if (mInstance == null || mHelper == null) {
			return false;
    	}
		
		return mHelper.isSignedIn();
	}
    
    /**
     * Returns "id##name##", for example "123##Ann##", or "" when not signed in, so native code
     * splits on "##".
     */
    static public String getLocalPlayerJNI() {
		String szPlayInfo = "";
		
		if (isSignedInJNI()) {
			Player localPlayer = Games.Players.getCurrentPlayer(mHelper.getApiClient());
			szPlayInfo = szPlayInfo + localPlayer.getPlayerId() + "##" + localPlayer.getDisplayName() + "##";
			Log.i("KWGameService","getLocalPlayerJNI:" + szPlayInfo);
		}
		
		return szPlayInfo;
	}
    
    /**
     * Silently dropped when not signed in; native code gets no failure callback.
     */
    static public void showLeaderboardJNI(String szLeaderboardId) {
		if (isSignedInJNI()) {
			mInstance.showLeaderboard_Int(szLeaderboardId);	
		}
	}
	
	    /**
	     * The leaderboard id travels to the handler in the Bundle under the key "Category".
	     */
	    private void showLeaderboard_Int(String szCategory) {
	    	if (msgId_showLeaderboard < 0) {
				msgId_showLeaderboard = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					showLeaderboard_Handler(msg);
				}
			});
		}
	    
	    Log.i("KWGameCenter","showLeaderboard_Int:" + szCategory);
		
	    Message msg = new Message();
		msg.what = msgId_showLeaderboard;
		Bundle obj = new Bundle();
		obj.putString("Category", szCategory);
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	/**
	 * Opens the leaderboard screen under RC_UNUSED, so closing it produces no callback to native
	 * code.
	 */
	private void showLeaderboard_Handler(Message msg) {
		Log.i("KWGameCenter","showAchievements_Handler.......");
		KWGameBox.instance.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
				mHelper.getApiClient(), ((Bundle)msg.obj).getString("Category")), RC_UNUSED);			
	}
	
	//报告分数
	static public void reportScoreJNI(String szLeaderboardId, int nScore) {
		if (isSignedInJNI()) {
			mInstance.reportScore_Int(nScore, szLeaderboardId);
    	}
	}
	
	/**
	 * The score rides in msg.arg1 and the leaderboard id in the Bundle, so scores are limited to
	 * int range.
	 */
	private void reportScore_Int(int nScore, String szCategory) {
		if (msgId_reportScore < 0) {
			msgId_reportScore = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					reportScore_Handler(msg);
				}
			});
		}
		
		Message msg = new Message();
		msg.what = msgId_reportScore;
		Bundle obj = new Bundle();
		obj.putString("Category", szCategory);		
		msg.arg1 = nScore;
		msg.obj = obj;

		KWGameBox.instance.sendKWMessage(msg);
	}
	
	/**
	 * The submit call's outcome is never reported back to native code.
	 */
	private void reportScore_Handler(Message msg) {
		String szCategory = ((Bundle)msg.obj).getString("Category");
		int nScore = msg.arg1;
		Games.Leaderboards.submitScore(mHelper.getApiClient(), szCategory, nScore);
	}
	
	//显示成就页面
	static public void showAchievementsJNI() {
		if (isSignedInJNI()) {
			mInstance.showAchievements_Int();	
		}
	}
	
		/**
		 * Posts a message with no payload; the achievement list needs only the API client.
		 */
		private void showAchievements_Int() {
		if (msgId_showAchievement < 0) {
			msgId_showAchievement = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					showAchievements_Handler(msg);
				}
			});
		}
		
		Log.i("KWGameCenter","showAchievements_Int.......");
		
		Message msg = new Message();
		msg.what = msgId_showAchievement;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	/**
	 * Checks sign-in again because the state can change between posting the message and handling
	 * it.
	 */
	private void showAchievements_Handler(Message msg) {
		Log.i("KWGameCenter","showAchievements_Handler.......");
		if (isSignedInJNI()) {
			Log.i("KWGameCenter","showAchievements_Handler isSignedIn.......");
			KWGameBox.instance.startActivityForResult(Games.Achievements.getAchievementsIntent(
			mHelper.getApiClient()), RC_UNUSED);
		}
	}
	
	//帐号授权
	static public void authenticateLocalUserJNI() {
		if (mInstance != null) {
			mInstance.authenticateLocalUser_Int();
		}
	}
	
	/**
	 * Registers the handler on first use and posts an empty message; the sign-in outcome arrives
	 * later through onSignInSucceeded or onSignInFailed.
	 */
	private void authenticateLocalUser_Int() {
		if (msgId_authorizeUser < 0) {
			msgId_authorizeUser = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					authenticateLocalUser_Handler(msg);
				}
			});
		}
		
		Log.i("KWGameCenter","authenticateLocalUser_Int.......");		
		
		Message msg = new Message();
		msg.what = msgId_authorizeUser;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
		/**
		 * Starts the interactive sign-in flow only when not already signed in; otherwise the
		 * message is ignored.
		 */
		private void authenticateLocalUser_Handler(Message msg) {
		Log.i("KWGameCenter","authenticateLocalUser_Handler.......");
		if (!isSignedInJNI()) {
			Log.i("KWGameCenter","authenticateLocalUser_Handler not isSignedIn.......");
			mHelper.beginUserInitiatedSignIn();
		}
	}
	
	static public void resetAchievementJNI() {
		if (isSignedInJNI()) {

		}
	}	

	// 设置成就进度
	public void submitAchievementJNI(String identifier,
			int stepCompletedInc) {
		// A stepCompletedInc of 0 unlocks the achievement outright; any other value increments it,
		// for example 3 adds three steps. The call is made directly, not through the message
		// queue.
		if (isSignedInJNI()) {
			if (stepCompletedInc == 0) {
				Games.Achievements.unlock(mHelper.getApiClient(), identifier);				
			} else {	
				Games.Achievements.increment(mHelper.getApiClient(), identifier, stepCompletedInc);
			}			
		}
	}

	/**
	 * GameHelper listener callbacks, forwarded straight to native code.
	 */
	@Override
	public void onSignInFailed() {
		Log.i("KWGameService","onSignInFailed.......");		
		onSignInFailedJNI();		
	}

	@Override
	public void onSignInSucceeded() {
		Log.i("KWGameService","onSignInSucceeded.......");		
		onSignInSucceededJNI();		
	}
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	//快速对战
	static public void quickMatchJNI(int minOpponents, int maxOpponents, boolean useStandardUI) {
		// Ignored when not signed in.
		if (isSignedInJNI()) {
			mInstance.quickMatch_Int(minOpponents, maxOpponents, useStandardUI);			
		}
	}
	
	/**
	 * Min and max opponents go in arg1 and arg2 and useStandardUI in the Bundle; the message is
	 * posted only if the helper reports sign-in again.
	 */
	private void quickMatch_Int(int minOpponents, int maxOpponents, boolean useStandardUI) {
		Log.i("KWGameService","quickMatch_Int.......");
		if (msgId_quickMatch < 0) {
			msgId_quickMatch = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					quickMatch_Handler(msg);
				}
			});
		}
		
		if (mHelper.isSignedIn()) {
			Message msg = new Message();
			msg.what = msgId_quickMatch;
			msg.arg1 = minOpponents;
			msg.arg2 = maxOpponents;
			Bundle obj = new Bundle();
			obj.putBoolean("useStandardUI", useStandardUI);
			msg.obj = obj;
		
			KWGameBox.instance.sendKWMessage(msg);
		}
	}
	
	/**
	 * For example, quickMatchJNI(1, 3, true) creates an auto-match room seeking 1 to 3 opponents;
	 * the waiting room opens later in onRoomCreated.
	 */
	void quickMatch_Handler(Message msg) {
		Log.i("KWGameService","quickMatch_Handler.......");
		
		boolean useStandardUI = ((Bundle)msg.obj).getBoolean("useStandardUI");
		// The waiting room needs the room, so onRoomCreated shows it once the room arrives.
		mShowWaitingRoom = useStandardUI;
		
		// auto-match criteria for the requested range of opponents.
	    Bundle am = RoomConfig.createAutoMatchCriteria(msg.arg1, msg.arg2, 0);
	    
	    // build the room config:
	    RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
	    // RoomConfig.builder(this) already registers this as the room update listener; these lines
	    // add it for messages and room status too.
	    rtmConfigBuilder.setMessageReceivedListener(this);
	    rtmConfigBuilder.setRoomStatusUpdateListener(this);
	    rtmConfigBuilder.setAutoMatchCriteria(am);
	    
	    // create room:
	    Games.RealTimeMultiplayer.create(mHelper.getApiClient(), rtmConfigBuilder.build());
	    
	    // prevent screen from sleeping during handshake
	    KWGameBox.disableScreenSaver();
	}
	
	/**
	 * Integer.MAX_VALUE as the minimum asks the waiting room to wait until every participant has
	 * connected. It reads mRoom, so it must run after updateRoom; the result returns in
	 * handleActivityResult under RC_WAITING_ROOM.
	 */
	void showWaitingRoom() {
	    final int MIN_PLAYERS = Integer.MAX_VALUE;
	    Log.d("KWGameService", "To showWaitingRoom.");
	    Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(KWGameService.mHelper.getApiClient(), mRoom, MIN_PLAYERS);
	    KWGameBox.instance.startActivityForResult(i, RC_WAITING_ROOM);
	}
	
	//发送实时信息给其他玩家
	static public int sendReliableMessageToAllJNI(byte[] msg, int length) {
		// An empty player id selects the broadcast path in sendReliableMessage_Int; -1 means not
		// signed in.
		if (isSignedInJNI())
			return mInstance.sendReliableMessage_Int("", msg, length);
		else 
			return -1;
	}
	
	static public int sendReliableMessageToPlayerJNI(String szPlayerId, byte[] msg, int length) {
		if (isSignedInJNI())
			return mInstance.sendReliableMessage_Int(szPlayerId, msg, length);
		else 
			return -1;
	}
	
	/**
	 * Returns 0 on success and -1 when there is no room or a send returns -1. A failed broadcast
	 * send stops the loop, so earlier peers may already have the message. Broadcasts skip the
	 * local player and anyone not in STATUS_JOINED and pass no callback. A single-recipient send
	 * uses sendMsgCallback, so only it produces onRealTimeMessageSentJNI.
	 */
	private int sendReliableMessage_Int(final String szPlayerId, byte[] msg, int length) {
		if (mRoomId == null)
			return -1;
		
		Log.d("KWGameService", "sendReliableMessage_Int: " + msg);
		
        // send message to all peers
        if (szPlayerId.equals("")) {
        	for (Participant p : KWGameService.mParticipants) {
                if (!p.getParticipantId().equals(mMyParticipantId)) {
                	
                	if (p.getStatus() == Participant.STATUS_JOINED) {
                		int tokenID = Games.RealTimeMultiplayer.sendReliableMessage(mHelper.getApiClient(), null, msg,
                                mRoomId, p.getParticipantId());
                		Log.e("KWGameService", "sendReliableMessage: return " + tokenID);
                		if(tokenID == -1) {
                			return -1;
                		}
                	}
                }
            }
		}
		else {
			int tokenID = Games.RealTimeMultiplayer.sendReliableMessage(mHelper.getApiClient(), sendMsgCallback, msg,
                    mRoomId, szPlayerId);
			if(tokenID == -1) {
				return -1;
			}
		}
		
        return 0;
	}
	
    void sendReliableMessage_Handler(Message msg) {    
    }
    
    /**
     * Maps the send status to a small code for native code: 0 sent, 1 send failed, 2 room not
     * joined; any other status keeps 0. The token id matches the value sendReliableMessage
     * returned.
     */
    private RealTimeMultiplayer.ReliableMessageSentCallback sendMsgCallback= new RealTimeMultiplayer.ReliableMessageSentCallback() {
    	
    	@Override
		public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
			 int state = 0;
			 switch (statusCode) {
                case GamesStatusCodes.STATUS_OK:
                    Log.d("KWGameService", "onRealTimeMessageSent: STATUS_OK " + tokenId);
                    state = 0;
                    break;
                case GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED:
                    Log.e("KWGameService", "onRealTimeMessageSent: STATUS_REAL_TIME_MESSAGE_SEND_FAILED " + tokenId);
                    state = 1;
                    break;
                case GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED:
                    Log.e("KWGameService", "onRealTimeMessageSent: STATUS_REAL_TIME_ROOM_NOT_JOINED " + tokenId);
                    state = 2;
                    break;
            }
			 
			onRealTimeMessageSentJNI(state, tokenId, recipientParticipantId);
		}
    };
    
    //获取房间成员状态
    static public int getParticipantStatusJNI(String szParticipantId) {
    	// Returns the participant's Participant status constant, or 0 when not signed in or the id
    	// is not in the current snapshot.
    	if (isSignedInJNI()) {
    		for (Participant p : mParticipants) {
    			if (p.getParticipantId().equals(szParticipantId)) {
    				return p.getStatus();
    			}    			
    		}
    	}
    	
    	return 0;
    }
    
    //获取房间中指定ID的成员的名字
    static public String getParticipantNameJNI(String szParticipantId) {
    	// Prefers the linked Player's display name when it is non-empty, otherwise the
    	// participant's display name, and "" when the id is unknown. It does not check sign-in.
    	for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(szParticipantId)) {				
				Player play = p.getPlayer();				
				if (play != null) {
					String szName = play.getDisplayName();
					if (szName != null && !szName.isEmpty()) {
						return szName;
					} else {
						return p.getDisplayName();
					}
				} else {
					return p.getDisplayName();
				}
			}	
		}
    	
    	return "";
    }
    
    //获得房间中成员个数
    static public int getParticipantsNumberJNI() {
    	// Counts the last room snapshot, local player included; 0 before any room callback and
    	// after leaving.
    	return mParticipants.size();
    }
    
    //获得房间中所有成员的id
    static public String getParticipantIdsJNI() {
    	// Builds "p1##p2##" with a trailing separator for every participant, local player
    	// included; no participants gives "".
    	String szIds = "";
    	for (Participant p : mParticipants) {
    		szIds = szIds + p.getParticipantId() + "##";
		}
    	
    	return szIds;
    }
    
    //离开房间 
    static public void leaveRoomJNI() {	
    	// Only signed-in callers can leave; otherwise nothing is posted.
    	if (isSignedInJNI()) {
    		mInstance.leaveRoom_Int();
    	}
	}
    
    /**
     * Posts an empty message; the leave itself happens in leaveRoom_Handler.
     */
    private void leaveRoom_Int() {
		if (msgId_leaveRoom < 0) {
			msgId_leaveRoom = KWGameBox.registerMessageHandler(new KWMessageHandler() {
				
				@Override
				public void handleMessage(Message msg) {					
					leaveRoom_Handler(msg);
				}
			});
		}
		
		Message msg = new Message();
		msg.what = msgId_leaveRoom;	
	    KWGameBox.instance.sendKWMessage(msg);
	}
	
	/**
	 * Re-enables the screen saver, which quickMatch_Handler disabled, even when no room is active.
	 */
	void leaveRoom_Handler(Message msg) {    
		Log.d("KWGameService", "To leaving room.");
	    KWGameBox.enableScreenSaver();
	    if (mRoomId != null) {
	        // Room state is cleared right after requesting the leave, not in onLeftRoom, so sends
	        // fail with -1 from this point.
	        Games.RealTimeMultiplayer.leave(mHelper.getApiClient(), this, mRoomId);
	        mRoomId = null;
	        mRoom = null;
	        mParticipants.clear();
	    }
	}
	
    ///////////////////////////////////////////////////////////////////////
    //
    // NOTIFY CALLBACK, ROOM INITIATED OPERATIONS CALLBACK, AND ROOM UPDATE OPERATIONS CALLBACK.
    //
    ///////////////////////////////////////////////////////////////////////
    
    void updateRoom(Room room) {
        mRoom = room;
        // Replaces the list reference with the room's own participant list rather than copying
        // into the old list.
        mParticipants = room.getParticipants();
    }
	
	@Override
	public void onConnectedToRoom(Room room) {
		Log.i("KWGameService","onConnectedToRoom.......");
		// Uses mMyParticipantId as set by onRoomCreated; it is not recomputed here.
		mRoomId = room.getRoomId();
		updateRoom(room);
		
		onConnectedToRoomJNI(mRoomId, mMyParticipantId);
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		Log.i("KWGameService","onDisconnectedFromRoom.......");
		onDisconnectedFromRoomJNI();
	}
	
	@Override
	public void onRoomConnecting(Room room) {
		Log.i("KWGameService","onRoomConnecting.......");
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.i("KWGameService", "onRoomConnected.......");
		// On failure there is no room, and native code receives no callback.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.e("KWGameService", "*** Error: onRoomConnected, status " + statusCode);
			return;
		}
		updateRoom(room);
		onRoomConnectedJNI();
	}
	
	@Override
	public void onRoomAutoMatching(Room room) {
		Log.i("KWGameService", "onRoomAutoMatching.......");
	}
	
	/**
	 * Passes the raw payload and its length to native code unchanged, keyed by the sender's
	 * participant id.
	 */
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		Log.i("KWGameService","onRealTimeMessageReceived.......");
		
        byte[] buf = message.getMessageData();
        String sender = message.getSenderParticipantId();
        Log.d("KWGameService", "Message received: " + buf);
		
        onRealTimeMessageReceivedJNI(sender, buf, buf.length);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List identifier) {
		Log.i("KWGameService","onPeerInvitedToRoom.......");		
	}

	@Override
	public void onPeerDeclined(Room room, List identifier) {
		Log.i("KWGameService","onPeerDeclined.......");
	}

	@Override
	public void onPeerJoined(Room room, List<String> peersWhoJoined) {
		Log.i("KWGameService","onPeerJoined.......");
		// Every peer callback refreshes the snapshot first, so the participant queries agree with
		// the ids passed to native code.
		updateRoom(room);
		
		// Joins ids as "a##b##", for example peers ["a", "b"] give "a##b##" and an empty list
		// gives "".
		String ids = "";
		for (String pId : peersWhoJoined) {
    		ids = ids + pId + "##";
		}
		
        onPeerJoinedJNI(ids);				
	}

	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		Log.i("KWGameService","onPeerLeft.......");
		updateRoom(room);
		
		String ids = "";
		for (String pId : peersWhoLeft) {
    		ids = ids + pId + "##";
		}
		
        onPeerLeftJNI(ids);	
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		Log.i("KWGameService","onPeersConnected.......");
		updateRoom(room);
		
		String ids = "";
		for (String pId : peers) {
    		ids = ids + pId + "##";
		}
		
		onPeersConnectedJNI(ids);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		Log.i("KWGameService","onPeersDisconnected.......");
		updateRoom(room);
		
		String ids = "";
		for (String pId : peers) {
    		ids = ids + pId + "##";
		}
		
		onPeersDisconnectedJNI(ids);
	}

	@Override
	public void onP2PConnected(String identifier) {
		Log.i("KWGameService","onP2PConnected.......");
	}

	@Override
	public void onP2PDisconnected(String identifier) {
		Log.i("KWGameService","onP2PDisconnected.......");
	}

	/**
	 * On a failed status it returns before storing anything, so native code gets no
	 * onRoomCreatedJNI and no waiting room opens.
	 */
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.i("KWGameService","onRoomCreated.......");
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.e("KWGameService", "*** Error: onRoomCreated, status " + statusCode);
	        return;
	    }

	    // get room ID, participants and my ID:
	    mRoomId = room.getRoomId();
	    // Maps the signed-in player's id to this room's participant id, which broadcasts use to
	    // skip the local player.
	    mMyParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));
	    
	    // Must run before showWaitingRoom, which reads mRoom.
	    updateRoom(room);
	    
	    Log.i("KWGameService", "onRoomCreated: roomId=" +  mRoomId + " MyParticipantId=" + mMyParticipantId);
	    
	    onRoomCreatedJNI(mRoomId, mMyParticipantId);
	    
	    // show the standard waiting room UI
	    if (mShowWaitingRoom) {
	    	showWaitingRoom();
		}
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.i("KWGameService","KWGameService.......");
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		Log.i("KWGameService","onLeftRoom.......");
	}	
	
	@Override
	public void onInvitationReceived(Invitation invitation) {
		Log.i("KWGameService","onInvitationReceived.......");
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		Log.i("KWGameService","onInvitationRemoved.......");
	}
	
	/**
	 * Returns true for the three request codes owned here and false otherwise. Every other code
	 * goes to GameHelper, which receives sign-in resolution results. RC_RESOLVE is swallowed
	 * without forwarding.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bHandled = false;
		
		switch (requestCode) {
        case RC_RESOLVE:
        	bHandled = true;
            break;
        case RC_UNUSED:
            // We're coming back from a default UI that doesn't return any result. We have nothing to do.
        	bHandled = true;
            break;
        case RC_WAITING_ROOM:
            // The waiting room result maps to 0 ready, 2 left room and 1 cancelled; any other
            // result code sends nothing to native code but still counts as handled.
            if (resultCode == Activity.RESULT_OK) {
                // player indicated that they are ready to start playing
                Log.d("KWGameService", "waiting room returned OK.");
                onWaitingRoomReturnedJNI(0);
            } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // player wants to leave the room.
                Log.d("KWGameService", "waiting room returned left");
                onWaitingRoomReturnedJNI(2);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Dialog was cancelled (user pressed back key, for instance).
                Log.d("KWGameService", "waiting room returned cancel");
                onWaitingRoomReturnedJNI(1);
            }
        	bHandled = true;
            break;
        
		default:
			if (mHelper != null) {
				mHelper.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		
		return bHandled;		
	}

	
}
