/*
 * Round-trips messages through KWNativeMessageEncode and KWNativeMessageDecode under Robolectric,
 * then pins the decoder's rules with hand-written input strings. The hand-written cases show the
 * form the decoder accepts: "##", then the id, then alternating key and value fields, each field
 * closed by "##". Looking up a key that is not there gives a default for its type rather than
 * throwing.
 */
package com.vellevel.kwgamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KWNativeMessageTest {
    @Test
    public void packedMessageDecodesToSameIdAndValuesEvenWithHashes() {
        // The id, the keys and the values contain '#', the same character as the field marker, so
        // this round trip passes only if the encoder keeps such text apart from the markers.
        KWNativeMessageEncode out = new KWNativeMessageEncode("score#1");
        out.PackElementString("na#me", "a#");
        out.PackElementString("path", "#x##y#");
        out.PackElementBoolean("won", true);
        out.PackElementBoolean("lost", false);
        out.PackElementInt("level", -12);
        out.PackElementFloat("time", 3.25f);

        KWNativeMessageDecode in = new KWNativeMessageDecode(out.packedMessage);
        assertTrue(in.messageValid);
        assertEquals("score#1", in.messageId);
        assertEquals("a#", in.getElementString("na#me"));
        assertEquals("#x##y#", in.getElementString("path"));
        assertTrue(in.getElementBoolean("won"));
        assertFalse(in.getElementBoolean("lost"));
        assertEquals(-12, in.getElementInt("level"));
        // A delta of 0 demands the exact float back; 3.25 is exact in binary, so no rounding can
        // excuse a mismatch.
        assertEquals(3.25f, in.getElementFloat("time"), 0f);
    }

    @Test
    public void decoderRules() {
        // Each of these is rejected: the first lacks the leading "##", the next has an empty id,
        // and the last never closes its id with "##".
        assertFalse(new KWNativeMessageDecode("id##k##v##").messageValid);
        assertFalse(new KWNativeMessageDecode("####k##v##").messageValid);
        assertFalse(new KWNativeMessageDecode("##id").messageValid);

        // Parsing stops at an unterminated or empty field; earlier pairs stay.
        KWNativeMessageDecode cut = new KWNativeMessageDecode("##a##k##v##x");
        assertTrue(cut.messageValid);
        assertEquals("a", cut.messageId);
        assertEquals("v", cut.getElementString("k"));
        assertNull(cut.getElementString("x"));
        // Here the value for k is empty, so parsing stops at k itself: neither k nor the later j
        // pair is kept, though the id still makes the message valid.
        KWNativeMessageDecode empty = new KWNativeMessageDecode("##a##k####j##w##");
        assertTrue(empty.messageValid);
        assertNull(empty.getElementString("k"));
        assertNull(empty.getElementString("j"));

        // The first match wins, and more than five pairs are all kept.
        KWNativeMessageDecode many = new KWNativeMessageDecode("##m##k##1##a##2##b##3##c##4##d##5##e##6##k##7##");
        // k holds 1 in the first pair and 7 in the seventh, and 1 comes back; e sits in the sixth
        // pair.
        assertEquals(1, many.getElementInt("k"));
        assertEquals(6, many.getElementInt("e"));

        // An absent key gives null, false, 0 and 0.0f by type.
        assertNull(many.getElementString("none"));
        assertFalse(many.getElementBoolean("none"));
        assertEquals(0, many.getElementInt("none"));
        assertEquals(0.0f, many.getElementFloat("none"), 0f);
    }
}
