package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): it loads the
 * native libraries through onLoadNativeLibraries() and sets up Cocos2dxHelper; no renderer.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        Cocos2dxHelper.init(this);
    }

    /**
     * Empty here; the real engine loads the library named in the manifest's meta-data.
     */
    protected void onLoadNativeLibraries() {
    }
}
