/*
 * Stand-in for an invitation to a Play Games match. The stand-in server sends none.
 */
package com.google.android.gms.games.multiplayer;

public interface Invitation {
}
