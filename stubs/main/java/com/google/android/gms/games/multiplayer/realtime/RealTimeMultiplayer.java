/*
 * Stand-in for Play Games' real-time multiplayer, with no game server behind it. A room is made
 * holding the local player alone and, as by the real service, reported later on the main thread;
 * other players and their events are for a run to play through the listeners of the kept configs.
 * Messages sent and rooms left are kept.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealTimeMultiplayer {
    public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /** A reliable message as the server took it. */
    public static final class SentMessage {
        public final int tokenId;
        public final byte[] data;
        public final String roomId;
        public final String recipientParticipantId;
        /** Where the server reports the delivery, or null. */
        public final ReliableMessageSentCallback callback;

        SentMessage(int tokenId, byte[] data, String roomId, String recipientParticipantId,
                ReliableMessageSentCallback callback) {
            this.tokenId = tokenId;
            this.data = data;
            this.roomId = roomId;
            this.recipientParticipantId = recipientParticipantId;
            this.callback = callback;
        }
    }

    /** The config of every room created, oldest first. */
    public final List<RoomConfig> createdRooms = new ArrayList<>();
    public final List<SentMessage> sentMessages = new ArrayList<>();
    public final List<String> leftRooms = new ArrayList<>();
    private int nextId = 1;

    public void create(GoogleApiClient client, RoomConfig config) {
        createdRooms.add(config);
        Player me = client.getPlayer();
        int id = nextId++;
        Participant self = new Participant("p" + id, Participant.STATUS_JOINED, me, me.getDisplayName());
        new Handler(Looper.getMainLooper()).post(() -> config.getRoomUpdateListener().onRoomCreated(
                GamesStatusCodes.STATUS_OK, new Room("room" + id, Collections.singletonList(self))));
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent(ACTION_SHOW_WAITING_ROOM)
                .putExtra("roomId", room.getRoomId())
                .putExtra("minParticipantsToStart", minParticipantsToStart);
    }

    /** Returns the message's token id. */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, String recipientParticipantId) {
        int tokenId = nextId++;
        sentMessages.add(new SentMessage(tokenId, messageData, roomId, recipientParticipantId, callback));
        // The callback hears STATUS_OK inside this call, before the token id is returned, where
        // Play Games reports delivery later; a caller that stores the token only after the call
        // returns gets the report before it.
        if (callback != null) {
            callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, tokenId, recipientParticipantId);
        }
        return tokenId;
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        leftRooms.add(roomId);
        // onLeftRoom comes within this call, not later as it does from Play Games.
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }
}
