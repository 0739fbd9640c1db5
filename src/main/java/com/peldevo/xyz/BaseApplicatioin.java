/*
 * Holds process-wide state for the activities and the game engine: static flags, the channel and
 * attribution strings, and the list of live activities. CommomActivity adds itself to that list
 * and BaseActivity.onAppExit finishes everything in it. onCreate records the instance in
 * mPetsApplication before calling the subclass's initChannel, so code reached from initChannel,
 * and every activity after it, can use the static. Config pairs are gathered in an
 * insertion-ordered map by setAppKeyValue and reach the engine's key store only when syncAppConfig
 * runs; initAppConfig empties the map first. String preferences are kept separately, in a private
 * file named after the package.
 */
package com.peldevo.xyz;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application base: the A/B state shared by the activities, the channel, the app config
 * handed to the game and the app's own preferences.
 */
public abstract class BaseApplicatioin extends Application {
    public static final String Config_AType_key = "app_config_atype";
    public static final String Config_AType_all_free = "all_free";
    public static final String Config_AExtra_1_key = "app_config_aextra_1";
    public static final String Config_AExtra_2_key = "app_config_aextra_2";
    public static final String Config_uc_addr_key = "app_config_uc_addr";
    public static final String Config_dl_addr_key = "app_config_dl_addr";
    public static final String Config_network_key = "app_config_network";
    public static final String Config_network_organic = "organic";
    public static final String Config_network_nonorganic = "nonorganic";
    public static final String Config_aifeedback_key = "app_config_aifeedback";
    public static final String Config_aifeedback_value_support = "1";

    /**
     * Null until the application's onCreate has run, so activities must read it only after that.
     */
    public static BaseApplicatioin mPetsApplication;
    public static String actType = "A";
    public static int OPEN_STATUS = 0;
    public static boolean bAForT = false;
    public static String UMENG_CHANNEL = "";
    public static String AF_APPSFLYER_UID = "";
    public static String AF_PACKAGENAME = "";
    /**
     * Static and final, so it outlives activity recreation; onAppExit iterates a copy of it rather
     * than the list itself.
     */
    public static final List<Activity> mActivityList = new ArrayList<>();

    public String update_source = "";
    public String source = "";

    private final Map<String, String> mAppConfig = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initChannel so that subclass setup reached from it can already use the
        // static instance.
        mPetsApplication = this;
        initChannel();
    }

    public abstract void initChannel();

    public abstract void postConversionDataToC();

    public abstract void setAActivity(Activity activity);

    public static void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public String getChannel() {
        return UMENG_CHANNEL;
    }

    public void initAppConfig() {
        // Clears only the map; keys an earlier sync wrote to the engine store stay there until a
        // later sync overwrites them.
        mAppConfig.clear();
    }

    /**
     * A repeated key replaces the value but keeps its first position in the LinkedHashMap.
     */
    public void setAppKeyValue(String key, String value) {
        mAppConfig.put(key, value);
    }

    public void syncAppConfig() {
        // Writes the pairs in insertion order; an empty map writes nothing.
        for (Map.Entry<String, String> entry : mAppConfig.entrySet()) {
            Cocos2dxHelper.setStringForKey(entry.getKey(), entry.getValue());
        }
    }

    public String getSharePreference(String key) {
        // Returns null for a key that was never saved.
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(key, null);
    }

    public void saveToSharePreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so a following getSharePreference
        // sees the new value.
        editor.commit();
    }

    /** The A side hands over to the game; subclasses open the game activity. */
    public void startActivity() {
        // Only sets the flag; nothing in the application resets it.
        bAForT = true;
    }
}
