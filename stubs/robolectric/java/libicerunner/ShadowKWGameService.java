/*
 * Stand-in for libicerunner's side of KWGameService: receives its native calls under Robolectric.
 */
package libicerunner;

import com.vellevel.googleplayservices.KWGameService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric this shadow stands in for KWGameService's native methods, so no libicerunner
 * code runs; each call is only recorded in NativeCalls, and the message bytes are kept by
 * reference, not copied.
 */
@Implements(KWGameService.class)
public class ShadowKWGameService {
    @Implementation
    protected void onSignInSucceededJNI() {
        NativeCalls.record("onSignInSucceededJNI");
    }

    @Implementation
    protected void onSignInFailedJNI() {
        NativeCalls.record("onSignInFailedJNI");
    }

    @Implementation
    protected void onConnectedToRoomJNI(String szRoomId, String szPartId) {
        NativeCalls.record("onConnectedToRoomJNI", szRoomId, szPartId);
    }

    @Implementation
    protected void onDisconnectedFromRoomJNI() {
        NativeCalls.record("onDisconnectedFromRoomJNI");
    }

    @Implementation
    protected void onPeersConnectedJNI(String szIds) {
        NativeCalls.record("onPeersConnectedJNI", szIds);
    }

    @Implementation
    protected void onPeersDisconnectedJNI(String szIds) {
        NativeCalls.record("onPeersDisconnectedJNI", szIds);
    }

    @Implementation
    protected void onP2PConnectedJNI() {
        NativeCalls.record("onP2PConnectedJNI");
    }

    @Implementation
    protected void onP2PDisconnectedJNI() {
        NativeCalls.record("onP2PDisconnectedJNI");
    }

    @Implementation
    protected void onRoomConnectingJNI() {
        NativeCalls.record("onRoomConnectingJNI");
    }

    @Implementation
    protected void onRoomAutoMatchingJNI() {
        NativeCalls.record("onRoomAutoMatchingJNI");
    }

    @Implementation
    protected void onPeerInvitedToRoomJNI() {
        NativeCalls.record("onPeerInvitedToRoomJNI");
    }

    @Implementation
    protected void onPeerDeclinedJNI() {
        NativeCalls.record("onPeerDeclinedJNI");
    }

    @Implementation
    protected void onPeerJoinedJNI(String szIds) {
        NativeCalls.record("onPeerJoinedJNI", szIds);
    }

    @Implementation
    protected void onPeerLeftJNI(String szIds) {
        NativeCalls.record("onPeerLeftJNI", szIds);
    }

    @Implementation
    protected void onRoomConnectedJNI() {
        NativeCalls.record("onRoomConnectedJNI");
    }

    @Implementation
    protected void onJoinedRoomJNI() {
        NativeCalls.record("onJoinedRoomJNI");
    }

    @Implementation
    protected void onLeftRoomJNI() {
        NativeCalls.record("onLeftRoomJNI");
    }

    @Implementation
    protected void onRoomCreatedJNI(String szRoomId, String szPartId) {
        NativeCalls.record("onRoomCreatedJNI", szRoomId, szPartId);
    }

    @Implementation
    protected void onRealTimeMessageReceivedJNI(String szPartId, byte[] data, int size) {
        NativeCalls.record("onRealTimeMessageReceivedJNI", szPartId, data, size);
    }

    @Implementation
    protected void onRealTimeMessageSentJNI(int state, int tokenId, String szRecipParticipantId) {
        NativeCalls.record("onRealTimeMessageSentJNI", state, tokenId, szRecipParticipantId);
    }

    @Implementation
    protected void onWaitingRoomReturnedJNI(int state) {
        NativeCalls.record("onWaitingRoomReturnedJNI", state);
    }
}
