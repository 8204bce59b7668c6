/*
 * Stand-in for a Play Games room: plain data, a snapshot of its participants.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Games declares Room an interface; here it is a class built from an id and participants.
 */
public class Room {
    private final String roomId;
    private final List<Participant> participants;

    public Room(String roomId, List<Participant> participants) {
        this.roomId = roomId;
        this.participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The id in this room of the participant who is that player, or null. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayer() != null && p.getPlayer().getPlayerId().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }
}
