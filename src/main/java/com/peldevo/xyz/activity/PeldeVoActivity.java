/*
 * Loads the game's native libraries through GameLoader instead of the engine's default loading.
 */
package com.peldevo.xyz.activity;

import com.peldevo.xyz.utils.GameLoader;

/** The A activity that the application reopens when the attribution's network changes. */
public class PeldeVoActivity extends CommomActivity {

    @Override
    protected void onLoadNativeLibraries() {
        GameLoader.loadLibs(this);
    }
}
