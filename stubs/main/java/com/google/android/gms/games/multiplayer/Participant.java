/*
 * Stand-in for a participant of a Play Games room: plain data. The player is null for an
 * anonymous participant.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final int status;
    private final Player player;
    private final String displayName;

    public Participant(String participantId, int status, Player player, String displayName) {
        this.participantId = participantId;
        this.status = status;
        this.player = player;
        this.displayName = displayName;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }

    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        return displayName;
    }
}
