/*
 * Game activity that adds loading of the native icerunner library, when the class loads, to
 * KWGameBox.
 */
package com.vellevel.icerunner;

import com.vellevel.kwgamebox.KWGameBox;

public class IceRunner extends KWGameBox {
    static {
        System.loadLibrary("icerunner");
    }
}
