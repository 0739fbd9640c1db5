/*
 * Lists each instance in the application's shared activity list from creation to destruction, so
 * an app exit can finish it, and sends the engine an AutoLogin message carrying a source.
 */
package com.peldevo.xyz.activity;

import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.peldevo.xyz.BaseApplicatioin;
import com.peldevo.xyz.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The A side's activity: listed in the application while it lives, and can log the game in again. */
public class CommomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, so the base setup (NDK receiver, camera manager) is done
        // before the activity is listed.
        BaseApplicatioin.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplicatioin.removeActivity(this);
    }

    /** Tells the game to log in with the given source. */
    public void AutoLogin(String source) {
        JSONObject jsonObject = new JSONObject();
        try {
            // On a JSON error the message is still sent, with an empty object.
            jsonObject.put("source", source);
        } catch (JSONException e) {
            Log.e("CommomActivity", "AutoLogin", e);
        }
        AndroidNDKHelper.SendMessageWithParameters("AutoLogin", jsonObject);
    }
}
