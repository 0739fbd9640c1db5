package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the cocos2d-x engine's helper: the game's key-value store, "Cocos2dxPrefsFile". */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static void setStringForKey(String key, String value) {
        sContext.getSharedPreferences(PREFS_NAME, 0).edit().putString(key, value).apply();
    }
}
