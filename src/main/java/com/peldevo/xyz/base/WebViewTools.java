/*
 * Stores the latest config object and its game id; the id is static, so every instance shares the
 * last value set.
 */
package com.peldevo.xyz.base;

import android.app.Activity;

import org.json.JSONObject;

/** Keeps the H5 game config that the Lua game hands over. */
public class WebViewTools {
    private static int sH5GameShowGameID = 0;

    private final Activity mActivity;
    private JSONObject mConfig;

    public WebViewTools(Activity activity) {
        mActivity = activity;
    }

    public void setZFuHfivelianjieconfig(JSONObject jsonObject) {
        mConfig = jsonObject;
        // A missing gameid gives 0.
        sH5GameShowGameID = jsonObject.optInt("gameid", 0);
    }

    /** The game id of the last H5 config, 0 before any. */
    public static int getH5GameShowGameID() {
        return sH5GameShowGameID;
    }
}
