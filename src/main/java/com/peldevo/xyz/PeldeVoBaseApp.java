/*
 * Sets up the app process: it writes fixed preference flags, loads service hosts and config values
 * into the base class, starts Adjust attribution tracking and configures FileDownloader.
 * Attribution arrives through Adjust's listener, or is fetched on demand by
 * postConversionDataToC(). GetAdjustInfo flattens it into a JSON message, and the network is then
 * compared with the one last saved under "AdjustInfo". When actType is "A" and the network
 * changed, PeldeVoActivity is reopened. When actType is "B", the message goes to native code and
 * syncAppConfig() follows. mActivityList, OPEN_STATUS, actType and the config setters belong to
 * BaseApplicatioin and are shared with the activities.
 */
package com.peldevo.xyz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.peldevo.xyz.activity.CommomActivity;
import com.peldevo.xyz.activity.PeldeVoActivity;
import com.peldevo.xyz.activity.PeldeVoMainActivity;
import com.peldevo.xyz.base.MD5;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.util.Locale;

import org.OpenUDID.OpenUDIDManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PeldeVoBaseApp extends BaseApplicatioin {
    /**
     * Replaced in init_adjust() by a new object that holds only close_af = 1.
     */
    public JSONObject af_reffer_data = new JSONObject();
    public PeldeVoBaseApp()
    {
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before initAppConfig(), which reads preferences through
        // mPetsApplication.
        mPetsApplication = this;
        AF_PACKAGENAME = getPackageName();
        // Created on the main thread during onCreate, so the delayed task posted by updateSource()
        // runs on the main looper.
        mHandler = new Handler();
        // The key this writes depends on whatever UMENG_CHANNEL holds at this point.
        setRealB();
        Log.e("BaseApplication", "FCM AF_APPSFLYER_UID = " + AF_APPSFLYER_UID + " AF_PACKAGENAME = " + AF_PACKAGENAME);
        initAppConfig();
        init_adjust();
        init_AppFlyer();

        saveLogoImageToFile();
        // Must be set up before any download starts; each connection gives up after 15 000 ms
        // spent connecting or reading.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
    }
    public  void initChannel()
    {
        UMENG_CHANNEL = getString(R.string.app_channel);
    }
    /**
     * Writes two true flags into Cocos2dxPrefsFile, the store that Cocos2d-x preferences use. The
     * first key is "keyjoinbpage" + 0 + channel, so channel "gp" gives "keyjoinbpage0gp" and a
     * null channel gives "keyjoinbpage0null". commit() writes synchronously and its result is only
     * logged.
     */
    public  void setRealB()
    {
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("keyjoinbpage"+0+UMENG_CHANNEL,true);
        editor.putBoolean("keyjoinbpage"+0+"main",true);
        boolean ret = editor.commit();
        Log.e("TF" , "xxxxxx  ret = "  + ret);
    }
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * Runs the base defaults first, then overrides the type, the two extra values and the uc/dl
     * hosts. The hosts and type are replaced again below only when the stored expiry has passed.
     */
    public  void initAppConfig()
    {
        super.initAppConfig();

        setAppKeyValue(Config_AType_key, Config_AType_all_free);
        setAppKeyValue(Config_AExtra_1_key, "file:///android_asset/index.html");
        setAppKeyValue(Config_AExtra_2_key, "");
        setAppKeyValue(Config_uc_addr_key, "uc.service-a.example");
        setAppKeyValue(Config_dl_addr_key, "dl.service-a.example");

        SharedPreferences pref = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Goes to the same Cocos2dxPrefsFile store; commit() blocks until the value is written.
        editor.putString(Config_aifeedback_key,Config_aifeedback_value_support);
        synchronized (editor) {
            editor.commit();
        }
        // Switch to the fallback hosts once the stored expiry time (in seconds) has passed
        String addrexpire = mPetsApplication.getSharePreference("addrexpire");
        if(addrexpire != null)
        {
            // A non-numeric stored value makes parseInt throw NumberFormatException, which nothing
            // here catches, so it ends onCreate.
            int next = Integer.parseInt(addrexpire);
            // Zero or a negative value turns the switch off, so the primary hosts stay in use.
            if(next > 0)
            {
                // Whole seconds, to compare with the stored value. For example, next = 100 and cur
                // = 150 selects the service-b hosts, while cur = 100 does not, because the test is
                // strict.
                long cur = System.currentTimeMillis()/1000;
                if(cur > next)
                {
                    setAppKeyValue(Config_uc_addr_key, "uc.service-b.example");
                    setAppKeyValue(Config_dl_addr_key, "dl.service-b.example");
                    setAppKeyValue(Config_AType_key, Config_AType_all_free);
                }
            }
        }
    }
    /**
     * Starts Adjust in production mode with verbose logging, and pushes every attribution update
     * through postConversionDataToC(attribution). The lifecycle callbacks registered afterwards
     * feed resume and pause into Adjust's session tracking.
     */
    private void init_adjust()
    {

        af_reffer_data = new JSONObject();
        try {
            af_reffer_data.put("close_af",1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.e("TF" , attribution.toString());
                postConversionDataToC(attribution);
            }
        });
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }
    @Override
    public void startActivity()
    {
        super.startActivity();
        // Assumes mActivityList is non-empty; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        Activity aa = mActivityList.get(mActivityList.size() - 1);
        if(aa != null) {
            // Set before launching; GetAdjustInfo later reports it as open_status.
            BaseApplicatioin.OPEN_STATUS = 1;
            aa.startActivity(new Intent(aa,PeldeVoMainActivity.class));
        }
    }
    /**
     * Runs the base startActivity() as well. If any activity is tracked, it opens PeldeVoActivity
     * from the most recent one and sets OPEN_STATUS to 0.
     */
    public void recoverMainActivity()
    {
        super.startActivity();
        if(mActivityList.size() >0) {
            Activity aa = mActivityList.get(mActivityList.size() - 1);
            if (aa != null) {
                BaseApplicatioin.OPEN_STATUS = 0;
                aa.startActivity(new Intent(aa, PeldeVoActivity.class));
            }
        }
    }
    /**
     * Forwards only resume and pause to Adjust; the other lifecycle events are ignored.
     */
    static private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override
        public void onActivityStarted(Activity activity) { }
    }

    private void handAdjustInfo() {
    }
    @Override
    public void postConversionDataToC() {


        // Uses whatever attribution Adjust already holds; when there is none yet, nothing is sent.
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null) {
            postConversionDataToC(attribution);
        }
    }
    /**
     * Returns null when the referrer text is not valid JSON, so callers must check for null.
     */
    JSONObject extractFBInstallReferrerJSON(AdjustAttribution attribution) {
        try {
            return new JSONObject(attribution.fbInstallReferrer);
        } catch (JSONException e) {
            Log.d("example", e.getMessage());
            return null;
        }
    }
    private void init_AppFlyer()
    {

    }
    public void postConversionDataToC(AdjustAttribution attribution) {
        if (attribution != null) {
            JSONObject object = new JSONObject();
            try {
                // Built before the early return, so GetAdjustInfo still updates Config_network_key
                // even when mode A with bAForT stops here.
                object.put("afdata", GetAdjustInfo(attribution).toString());
                if(actType.equals("A"))
                {
                    if(bAForT)
                    {
                        return;
                    }
                }

                boolean isNetworkChanged = false;
                String old_network = null;
                // Holds the previous network, saved lowercase as {"network": ...}.
                String AdjustInfoStr = BaseApplicatioin.mPetsApplication.getSharePreference("AdjustInfo");
                if(!TextUtils.isEmpty(AdjustInfoStr))
                {
                    try {
                        JSONObject jsonObject = new JSONObject(AdjustInfoStr);
                        // If the saved JSON has no "network" key, get() throws, the exception is
                        // caught, and old_network stays null, which counts as a change.
                        if(jsonObject.get("network") != null)
                            old_network = (String)jsonObject.get("network");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String new_network = attribution.network;
                // The saved value is lowercase, so only the new one is lowercased. Saved "organic"
                // against new "Organic" is unchanged; a missing old value or a null new value
                // counts as changed.
                if(old_network == null || new_network == null || !old_network.equals(new_network.toLowerCase(Locale.ROOT)))
                {
                    isNetworkChanged = true;
                }
                // A null network leaves the earlier record in place.
                if(new_network != null)
                    BaseApplicatioin.mPetsApplication.saveToSharePreference("AdjustInfo", new JSONObject().put("network", new_network.toLowerCase(Locale.ROOT)).toString());

                if(isNetworkChanged)
                    object.put("isNetworkChanged","1");

                // In any actType other than "A" or "B", the attribution is only saved and nothing
                // is sent.
                if(actType.equals("A"))
                {
                    if(isNetworkChanged)
                    {
                        recoverMainActivity();
                    }
                }
                else if(actType.equals("B"))
                {
                    AndroidNDKHelper.SendMessageWithParameters("saveuserafconversionData", object);
                    syncAppConfig();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    Handler mHandler = null;
    public static void testcrash()
    {
        throw new  RuntimeException("Test Crash");
    }
    /**
     * Copies each attribution field, writing "" for null or empty ones, then adds fixed p_ fields.
     * As a side effect, it sets Config_network_key to organic or nonorganic, compared
     * case-insensitively.
     */
    public JSONObject GetAdjustInfo(AdjustAttribution attribution)
    {
        Log.e("Test",Double.valueOf("2.0").toString());
        JSONObject message = new JSONObject();
        try {
            message.put("trackerToken", TextUtils.isEmpty(attribution.trackerToken) ? "" : attribution.trackerToken);
            message.put("trackerName", TextUtils.isEmpty(attribution.trackerName) ? "" : attribution.trackerName);
            message.put("network", TextUtils.isEmpty(attribution.network) ? "" : attribution.network);
            message.put("campaign", TextUtils.isEmpty(attribution.campaign) ? "" : attribution.campaign);
            message.put("adgroup", TextUtils.isEmpty(attribution.adgroup) ? "" : attribution.adgroup);
            message.put("creative", TextUtils.isEmpty(attribution.creative) ? "" : attribution.creative);
            message.put("clickLabel", TextUtils.isEmpty(attribution.clickLabel) ? "" : attribution.clickLabel);
            message.put("adid", TextUtils.isEmpty(attribution.adid) ? "" : attribution.adid);
            message.put("costType", TextUtils.isEmpty(attribution.costType) ? "" : attribution.costType);
            // A NaN cost is sent as "0". Double.equals treats NaN as equal to NaN, so this test
            // works where == would not. A null costAmount throws NullPointerException, which the
            // JSONException catch does not handle.
            message.put("costAmount",(attribution.costAmount.equals(Double.NaN)) ? "0" : attribution.costAmount.toString());
            message.put("costCurrency", TextUtils.isEmpty(attribution.costCurrency) ? "" : attribution.costCurrency);
            message.put("adjusttoken", "YOUR_ADJUST_APP_TOKEN");
            message.put("p_idfa", OpenUDIDManager.m_strIDFA);
            message.put("p_app_token", "YOUR_ADJUST_APP_TOKEN");
            message.put("p_package", getPackageName());
            message.put("p_channel", getChannel());
            message.put("p_adgroup_id", 0);
            message.put("p_adset", "");
            message.put("p_adset_id", 0);
            message.put("p_af_siteid", 0);
            // Reads back the entries stored above, so these copies already have empty fields
            // replaced by "".
            message.put("p_af_status", message.getString("trackerName"));
            message.put("p_agency", "");
            message.put("p_campaign", message.getString("campaign"));
            message.put("p_campaign_id", 0);
            message.put("p_click_time", 0);
            message.put("p_install_time", 0);
            message.put("p_media_source", message.getString("trackerToken"));
            message.put("p_retargeting_conversion_type", "");
            message.put("p_af_channel", message.getString("network"));
            message.put("p_serialMachine", MD5.md5(OpenUDIDManager.getDeviceOpenUDID()));
            message.put("p_event_token", "YOUR_ADJUST_EVENT_TOKEN");
            // Holds whichever of startActivity (1) or recoverMainActivity (0) ran last in this
            // class.
            message.put("open_status",BaseApplicatioin.OPEN_STATUS);
            message.put("fbInstallReferrer", TextUtils.isEmpty(attribution.fbInstallReferrer) ? "" : attribution.fbInstallReferrer);
            if(attribution.network!= null)
            {
                if("organic".equals(attribution.network.toLowerCase(Locale.ROOT)))
                {
                    setAppKeyValue(Config_network_key, Config_network_organic);
                }
                else
                {
                    setAppKeyValue(Config_network_key, Config_network_nonorganic);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }
    public CommomActivity mCommomActivity = null;
    /**
     * Keeps only CommomActivity instances; any other activity leaves the earlier reference
     * unchanged.
     */
    @Override
    public void setAActivity(Activity activity)
    {
        if(activity instanceof CommomActivity)
        {
            mCommomActivity = (CommomActivity) activity;
        }
    }
    /**
     * After 10 000 ms on the main thread, copies update_source into source and calls AutoLogin on
     * the remembered CommomActivity. Both values are read when the task runs, so changes made
     * during the delay take effect; if either is missing then, nothing happens.
     */
    public void updateSource() {
        Log.e("TF" , "update_source 3333 =  updateSource");
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(mCommomActivity != null && !TextUtils.isEmpty(update_source))
                {
                    Log.e("TF" , "updateSource =====" + update_source);
                    source = update_source;
                    mCommomActivity.AutoLogin(update_source);
                }
            }
        }, 10000);
    }
    public void PostException(Exception e )
    {
        // Sends a caught exception to Crashlytics as a non-fatal report.
        FirebaseCrashlytics.getInstance().recordException(e);
    }
    private void saveLogoImageToFile()
    {

    }


    public void initTalkingDataSDK()
    {


        setTalkingDataMethodToLUA();

    }
    /**
     * Stores this class's name, plus the results of TKPageChange and TKEvent called with nulls,
     * under tk_class, tk_method_page and tk_method_event in Cocos2d-x storage. Both methods return
     * an empty string, so the last two keys hold "".
     */
    void setTalkingDataMethodToLUA()
    {
        Cocos2dxHelper.setStringForKey("tk_class",PeldeVoBaseApp.class.getName());
        Cocos2dxHelper.setStringForKey("tk_method_page",TKPageChange(null,null));
        Cocos2dxHelper.setStringForKey("tk_method_event",TKEvent(null,null,null));
    }
    public static String TKEvent(String eventName, String	eventId, String	eventLabel)
    {
        String message = "";

        return message;
    }
    public static String TKPageChange(String PageName, String method)
    {
        return "";
    }
}
