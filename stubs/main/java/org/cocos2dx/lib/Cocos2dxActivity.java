/*
 * Stand-in for the cocos2d-x engine's Java activity. It only builds the GL view and the layout
 * holding it; no engine runs behind them.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateLayout(onCreateView()));
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public abstract ViewGroup onCreateLayout(Cocos2dxGLSurfaceView surfaceView);
}
