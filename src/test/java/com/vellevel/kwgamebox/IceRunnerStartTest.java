/*
 * Launches the game as the launcher does and checks that the activity is IceRunner and runs
 * fullscreen. It also checks that it became KWGameBox's instance, registered five message handlers
 * and put the GL view first in the root layout.
 */
package com.vellevel.kwgamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellevel.icerunner.GameRun;
import com.vellevel.icerunner.IceRunner;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IceRunnerStartTest {
    @Test
    public void launcherStartsIceRunnerWithItsHandlersAndLayout() throws Exception {
        Activity game = GameRun.start();

        assertEquals(IceRunner.class, game.getClass());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(game, KWGameBox.instance);
        // Startup fills slots 0 to 4, so the next free handler id is 5.
        assertEquals(5, KWGameBox.m_msgHandlerId);
        for (int id = 0; id < 5; id++) {
            assertNotNull(KWGameBox.m_msgHandler[id]);
        }
        ViewGroup content = game.findViewById(android.R.id.content);
        // The root layout is the content view's first child and the GL view is its first child, so
        // other views are added after it.
        assertSame(KWGameBox.rootLayout, content.getChildAt(0));
        assertTrue(KWGameBox.rootLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }
}
