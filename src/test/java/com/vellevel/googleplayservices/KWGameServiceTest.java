/*
 * Drives KWGameService through its JNI entry points and checks the work it posts to the UI thread.
 * It also checks what reaches the native side, recorded in NativeCalls, and the screens it starts
 * for result. Sign-in success or failure depends on whether a device account is set on
 * GoogleApiClient. Room tests first sign in, then create a room and feed room events to the
 * listeners it registered. Leaderboard, achievement and message results are read back from the
 * Games objects, which record what they were given.
 */
package com.vellevel.googleplayservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Achievements;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Leaderboards;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.vellevel.icerunner.GameRun;

import java.util.Arrays;
import java.util.List;

import libicerunner.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class KWGameServiceTest {
    /**
     * This object records created rooms, sent messages and left rooms across all tests, so tests
     * read the last entry or compare with a count taken first.
     */
    private static final RealTimeMultiplayer server = Games.RealTimeMultiplayer;

    private Activity game;
    private ShadowActivity screen;

    @Before
    public void start() throws Exception {
        GameRun.resetStatics(KWGameService.class);
        // With no device account every connect fails, so each test signs in only by setting one.
        GoogleApiClient.setDeviceAccount(null);
        NativeCalls.calls.clear();
        game = GameRun.start();
        screen = shadowOf(game);
    }

    private void signedIn() {
        // With an account set, the connect that initJNI posts succeeds once the UI thread runs.
        GoogleApiClient.setDeviceAccount(new Player("player-1", "Ann"));
        KWGameService.initJNI();
        GameRun.idle();
    }

    private IntentForResult nextForResult() {
        // Screens are started from posted work, so the queue is run before looking.
        GameRun.idle();
        return screen.getNextStartedActivityForResult();
    }

    private int count(String method) {
        int n = 0;
        for (List<Object> call : NativeCalls.calls) {
            // The first element of each recorded call is the native method's name.
            n += call.get(0).equals(method) ? 1 : 0;
        }
        return n;
    }

    private boolean keepScreenOn() {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Once signed in, makes a room without the waiting room; returns my participant id. */
    private String inRoom() {
        // Sizes 1 and 1 with no waiting room; onRoomCreatedJNI gets the room id first and my
        // participant id second.
        KWGameService.quickMatchJNI(1, 1, false);
        GameRun.idle();
        return (String) NativeCalls.last("onRoomCreatedJNI").get(1);
    }

    private RoomConfig room() {
        // The room config from the most recent quickMatchJNI.
        return server.createdRooms.get(server.createdRooms.size() - 1);
    }

    private static Participant joined(String id, String playerId, String name) {
        // A joined participant whose display name is "shown-" plus its id, so name lookups can
        // tell the player's name from the display name.
        return new Participant(id, Participant.STATUS_JOINED, new Player(playerId, name), "shown-" + id);
    }

    @Test
    public void initReportsSignInOutcomeToNativeSide() {
        KWGameService.initJNI();
        GameRun.idle();
        // With no account, init reports one failure and leaves the player signed out.
        assertEquals(1, count("onSignInFailedJNI"));
        assertFalse(KWGameService.isSignedInJNI());

        GoogleApiClient.setDeviceAccount(new Player("player-1", "Ann"));
        KWGameService.initJNI();
        // Success is reported only after idling, because init does its work on the UI thread.
        assertEquals(0, count("onSignInSucceededJNI"));
        GameRun.idle();
        assertEquals(1, count("onSignInSucceededJNI"));
        assertTrue(KWGameService.isSignedInJNI());
    }

    @Test
    public void userSignInThroughSignInScreen() {
        KWGameService.initJNI();
        GameRun.idle();
        // The failure from init had a resolution, so asking for sign-in opens the sign-in screen.
        KWGameService.authenticateLocalUserJNI();
        IntentForResult signIn = nextForResult();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // The sign-in screen uses a request code distinct from all three of KWGameService's codes.
        assertFalse(Arrays.asList(KWGameService.RC_RESOLVE, KWGameService.RC_UNUSED, KWGameService.RC_WAITING_ROOM)
                .contains(signIn.requestCode));
        screen.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // Two failures: one from init, one from cancelling the screen.
        assertEquals(2, count("onSignInFailedJNI"));
        assertFalse(KWGameService.isSignedInJNI());

        KWGameService.authenticateLocalUserJNI();
        signIn = nextForResult();
        GoogleApiClient.setDeviceAccount(new Player("player-1", "Ann"));
        // OK makes it connect again, and this time the account is there, so sign-in succeeds.
        screen.receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(1, count("onSignInSucceededJNI"));
        assertTrue(KWGameService.isSignedInJNI());
        // The player is the id and the name, each followed by ##.
        assertEquals("player-1##Ann##", KWGameService.getLocalPlayerJNI());
    }

    @Test
    public void logoutSignsOut() {
        signedIn();
        assertTrue(KWGameService.isSignedInJNI());
        KWGameService.logout();
        assertFalse(KWGameService.isSignedInJNI());

        KWGameService.authenticateLocalUserJNI();
        IntentForResult signIn = nextForResult();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // After logout no failure is stored, so the new connect fails, and because the user asked,
        // it opens the screen instead of reporting failure: the count stays 0.
        assertEquals(0, count("onSignInFailedJNI"));
        GoogleApiClient.setDeviceAccount(new Player("player-1", "Ann"));
        screen.receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertTrue(KWGameService.isSignedInJNI());
    }

    @Test
    public void leaderboardsShownAndScoreSubmitted() {
        signedIn();
        KWGameService.showLeaderboardJNI("lb-1");
        IntentForResult shown = nextForResult();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARDS, shown.intent.getAction());
        // Leaderboard and achievement screens use RC_UNUSED, as no result is expected.
        assertEquals(KWGameService.RC_UNUSED, shown.requestCode);
        KWGameService.reportScoreJNI("lb-1", 420);
        GameRun.idle();
        // The score is stored by leaderboard id as a long.
        assertEquals(Long.valueOf(420), Games.Leaderboards.scores.get("lb-1"));
    }

    @Test
    public void achievementsShownUnlockedAndStepped() {
        signedIn();
        KWGameService.showAchievementsJNI();
        IntentForResult shown = nextForResult();
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
        assertEquals(KWGameService.RC_UNUSED, shown.requestCode);
        KWGameService.mInstance.submitAchievementJNI("ach-1", 0);
        KWGameService.mInstance.submitAchievementJNI("ach-2", 3);
        KWGameService.mInstance.submitAchievementJNI("ach-2", 2);
        assertTrue(Games.Achievements.unlocked.contains("ach-1"));
        assertFalse(Games.Achievements.unlocked.contains("ach-2"));
        // Zero steps unlocks; other values add steps: 3 then 2 give 5 steps and no unlock.
        assertEquals(Integer.valueOf(5), Games.Achievements.steps.get("ach-2"));
    }

    @Test
    public void quickMatchCreatesRoomAndShowsWaitingRoom() {
        signedIn();
        // With true, the waiting room opens after the room is created.
        KWGameService.quickMatchJNI(1, 3, true);
        IntentForResult waiting = nextForResult();
        assertEquals(1, room().getAutoMatchCriteria().getInt(RoomConfig.EXTRA_MIN_AUTOMATCH_PLAYERS));
        assertEquals(3, room().getAutoMatchCriteria().getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS));
        List<Object> created = NativeCalls.last("onRoomCreatedJNI");
        // Right after creation, only my own id is listed.
        assertEquals(created.get(1) + "##", KWGameService.getParticipantIdsJNI());
        // The screen is kept on while in a room.
        assertTrue(keepScreenOn());
        assertEquals(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, waiting.intent.getAction());
        assertEquals(created.get(0), waiting.intent.getStringExtra("roomId"));
        assertEquals(KWGameService.RC_WAITING_ROOM, waiting.requestCode);

        // Waiting-room results go to native as 0 for OK, 2 for left room and 1 for cancelled.
        int[][] results = {{Activity.RESULT_OK, 0}, {GamesActivityResultCodes.RESULT_LEFT_ROOM, 2},
            {Activity.RESULT_CANCELED, 1}};
        for (int[] r : results) {
            screen.receiveResult(waiting.intent, r[0], null);
            assertEquals(Arrays.asList(r[1]), NativeCalls.last("onWaitingRoomReturnedJNI"));
        }
    }

    @Test
    public void roomEventsRefreshParticipantsAndReachNativeSide() {
        signedIn();
        assertEquals(0, KWGameService.getParticipantsNumberJNI());
        // Before any room, counts and statuses are 0 and ids and names are empty.
        assertEquals("", KWGameService.getParticipantIdsJNI());
        assertEquals("", KWGameService.getParticipantNameJNI("p-bob"));
        assertEquals(0, KWGameService.getParticipantStatusJNI("p-bob"));
        String me = inRoom();
        Participant self = joined(me, "player-1", "Ann");
        Participant bob = joined("p-bob", "player-2", "Bob");
        // Invited with no player, to show that the name falls back to the display name.
        Participant guest = new Participant("p-guest", Participant.STATUS_INVITED, null, "Guest");
        // Joined but with an empty player name, which also falls back to the display name.
        Participant blank = joined("p-blank", "player-3", "");
        Room full = new Room("room-x", Arrays.asList(self, bob, guest, blank));
        Room two = new Room("room-x", Arrays.asList(self, bob));
        RoomStatusUpdateListener status = room().getRoomStatusUpdateListener();

        status.onConnectedToRoom(full);
        // Native gets the room id and my participant id.
        assertEquals(Arrays.asList("room-x", me), NativeCalls.last("onConnectedToRoomJNI"));
        room().getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_OK, full);
        // A non-OK status does not reach native, so the count stays at 1.
        room().getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
        assertEquals(1, count("onRoomConnectedJNI"));
        assertEquals(4, KWGameService.getParticipantsNumberJNI());
        // Ids come from the room's participant list in its order, each followed by ##.
        assertEquals(me + "##p-bob##p-guest##p-blank##", KWGameService.getParticipantIdsJNI());
        assertEquals(Participant.STATUS_INVITED, KWGameService.getParticipantStatusJNI("p-guest"));
        // An unknown id gives status 0.
        assertEquals(0, KWGameService.getParticipantStatusJNI("p-none"));
        assertEquals("Bob", KWGameService.getParticipantNameJNI("p-bob"));
        assertEquals("Guest", KWGameService.getParticipantNameJNI("p-guest"));
        assertEquals("shown-p-blank", KWGameService.getParticipantNameJNI("p-blank"));
        // An unknown id gives an empty name.
        assertEquals("", KWGameService.getParticipantNameJNI("p-none"));

        // Every peer event passes the ids joined with ## and refreshes the list from the room
        // given: two gives 2 participants, full gives 4.
        List<String> peers = Arrays.asList("p-guest", "p-blank");
        status.onPeerLeft(two, peers);
        assertEquals(Arrays.asList("p-guest##p-blank##"), NativeCalls.last("onPeerLeftJNI"));
        assertEquals(2, KWGameService.getParticipantsNumberJNI());
        status.onPeerJoined(full, peers);
        assertEquals(Arrays.asList("p-guest##p-blank##"), NativeCalls.last("onPeerJoinedJNI"));
        assertEquals(4, KWGameService.getParticipantsNumberJNI());
        status.onPeersDisconnected(two, peers);
        assertEquals(Arrays.asList("p-guest##p-blank##"), NativeCalls.last("onPeersDisconnectedJNI"));
        assertEquals(2, KWGameService.getParticipantsNumberJNI());
        status.onPeersConnected(full, peers);
        assertEquals(Arrays.asList("p-guest##p-blank##"), NativeCalls.last("onPeersConnectedJNI"));
        assertEquals(4, KWGameService.getParticipantsNumberJNI());
    }

    @Test
    public void reliableMessagesGoToJoinedPeersAndReportDelivery() {
        signedIn();
        byte[] data = {1, 2, 3};
        // With no room, both sends return -1.
        assertEquals(-1, KWGameService.sendReliableMessageToAllJNI(data, 3));
        assertEquals(-1, KWGameService.sendReliableMessageToPlayerJNI("p-bob", data, 3));
        String me = inRoom();
        Participant guest = new Participant("p-guest", Participant.STATUS_INVITED, null, "Guest");
        // The room holds me, Bob joined and the guest only invited.
        room().getRoomStatusUpdateListener().onConnectedToRoom(new Room("room-x",
                Arrays.asList(joined(me, "player-1", "Ann"), joined("p-bob", "player-2", "Bob"), guest)));
        int before = server.sentMessages.size();

        // Sending to all goes once, to Bob alone: not to me and not to the invited guest.
        assertEquals(0, KWGameService.sendReliableMessageToAllJNI(data, 3));
        assertEquals(before + 1, server.sentMessages.size());
        RealTimeMultiplayer.SentMessage toAll = server.sentMessages.get(before);
        assertEquals("p-bob", toAll.recipientParticipantId);
        assertEquals("room-x", toAll.roomId);
        assertArrayEquals(data, toAll.data);

        // Sending to one player goes even to an invited participant.
        assertEquals(0, KWGameService.sendReliableMessageToPlayerJNI("p-guest", data, 3));
        RealTimeMultiplayer.SentMessage toOne = server.sentMessages.get(before + 1);
        assertEquals("p-guest", toOne.recipientParticipantId);
        // Native has already been told status 0 with the message's token and recipient.
        assertEquals(Arrays.asList(0, toOne.tokenId, "p-guest"), NativeCalls.last("onRealTimeMessageSentJNI"));
        toOne.callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, toOne.tokenId, "p-guest");
        // A failed send is reported to native as 1.
        assertEquals(Arrays.asList(1, toOne.tokenId, "p-guest"), NativeCalls.last("onRealTimeMessageSentJNI"));
        toOne.callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, toOne.tokenId, "p-guest");
        // A room-not-joined status is reported to native as 2.
        assertEquals(Arrays.asList(2, toOne.tokenId, "p-guest"), NativeCalls.last("onRealTimeMessageSentJNI"));
    }

    @Test
    public void receivedMessageReachesNativeSide() {
        signedIn();
        inRoom();
        byte[] data = {9, 8};
        room().getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage("p-bob", data));
        List<Object> got = NativeCalls.last("onRealTimeMessageReceivedJNI");
        assertEquals("p-bob", got.get(0));
        assertArrayEquals(data, (byte[]) got.get(1));
        // The third value is the data's length, here 2.
        assertEquals(2, got.get(2));
    }

    @Test
    public void leaveRoomLeavesAndClearsRoomState() {
        signedIn();
        inRoom();
        String roomId = (String) NativeCalls.last("onRoomCreatedJNI").get(0);
        assertTrue(keepScreenOn());
        KWGameService.leaveRoomJNI();
        // Leaving is posted, so it takes effect only after idling.
        GameRun.idle();
        assertTrue(server.leftRooms.contains(roomId));
        assertFalse(keepScreenOn());
        assertEquals(0, KWGameService.getParticipantsNumberJNI());
        // Once left, the room state is cleared: no participants and sends return -1.
        assertEquals(-1, KWGameService.sendReliableMessageToAllJNI(new byte[] {1}, 1));
    }

    @Test
    public void callsBeforeSignInDoNothing() {
        // The server's room list persists across tests, so the count is taken first.
        int rooms = server.createdRooms.size();
        KWGameService.initJNI();
        GameRun.idle();
        KWGameService.showLeaderboardJNI("lb-2");
        KWGameService.reportScoreJNI("lb-2", 5);
        KWGameService.showAchievementsJNI();
        KWGameService.quickMatchJNI(1, 1, true);
        KWGameService.leaveRoomJNI();
        KWGameService.mInstance.submitAchievementJNI("ach-3", 0);
        GameRun.idle();
        // Signed out, none of these starts a screen, stores a score, unlocks, names a player or
        // creates a room.
        assertNull(screen.getNextStartedActivityForResult());
        assertNull(Games.Leaderboards.scores.get("lb-2"));
        assertFalse(Games.Achievements.unlocked.contains("ach-3"));
        assertEquals("", KWGameService.getLocalPlayerJNI());
        assertEquals(0, KWGameService.getParticipantStatusJNI("p1"));
        assertEquals(rooms, server.createdRooms.size());
    }
}
