/*
 * Activity that records game and app events: every named event is sent to Adjust and logged to
 * Crashlytics, and a small allow-listed subset is also posted as JSON to an HTTP event endpoint.
 * Event names arrive through registerAppsFlyerEvent, which stores the Lua version and then hands
 * the name to PosetEventToServerFilter. That filter timestamps allowed events, pairs finish events
 * with their start to compute a duration, marks a first web load from a SharedPreferences flag,
 * and calls PosetEventToServerV2. The user ID, session ID and Lua version fields are shared by
 * these steps, so the values present when the first post is built end up in the cached session ID.
 * The class also handles runtime permission requests, Crashlytics user IDs and reports, Adjust
 * attribution export and back-key exit.
 */
package com.peldevo.xyz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.peldevo.xyz.BaseApplicatioin;
import com.peldevo.xyz.PeldeVoBaseApp;
import com.peldevo.xyz.base.BaseActivity;
import com.peldevo.xyz.base.MD5;
import com.peldevo.xyz.base.WebViewTools;
import com.peldevo.xyz.utils.GameLoader;
import com.peldevo.xyz.web.ZTHttpTools;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldeVoMainActivity extends BaseActivity {
    /**
     * Static, so the last login state set by setCurCustomUserID is shared across instances of this
     * activity.
     */
    private static String m_strLoginState;
    private ArrayList<StringBuffer> mDataStaticArrayList = new ArrayList<>();
    private ZTHttpTools mHttpManager = null;

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * True from creation; only changeCloseShenhe sets it to false, and getCurShenhe reads it.
     */
    private boolean m_bShenhe = true;
    /**
     * Stays "0" until setCurCustomUserID receives a non-empty ID; it is sent as "uid" and is also
     * part of the session ID.
     */
    private String m_sCurUserID = "0";
    /**
     * Empty until getCurSesstionID first builds it; after that the same string is reused for this
     * activity's lifetime.
     */
    private String m_sCurSessionID = "";
    /**
     * Overwritten on every registerAppsFlyerEvent call, and set to "" when the JSON has no
     * "lua_ver".
     */
    private String m_sCurLuaver = "";
    /**
     * These three maps are created lazily by PosetEventToServerFilter on its first call.
     */
    private HashMap<String, String> m_mapFilterMaidian = null;
    private HashMap<String, String> m_mapStartEndMaidian = null;
    private HashMap<String, String> m_mapCacheMaidian = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttpManager = new ZTHttpTools(this);
        // Sends a fixed Adjust token and then "10001_openapk"; that name is not in the filter map,
        // so it reaches Adjust and Crashlytics but is logged as rejected rather than posted.
        registerOpenAPKEvent();

        init_fcm();
        // Goes through the override below, so the token is also wrapped as JSON and routed through
        // registerAppsFlyerEvent.
        register_appsflyer_event("evqdqs");

        PeldeVoBaseApp.addActivity(this);
        testNetSeed();
        // The cast requires the shared application instance to be a PeldeVoBaseApp; any other type
        // throws ClassCastException here.
        PeldeVoBaseApp peldeVoBaseApp = (PeldeVoBaseApp) BaseApplicatioin.mPetsApplication;
        peldeVoBaseApp.initTalkingDataSDK();
        BaseApplicatioin.actType = "B";
        BaseApplicatioin.mPetsApplication.postConversionDataToC();
        BaseApplicatioin.mPetsApplication.syncAppConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("zhajinghua onResume");

    }

    @Override
    protected void initFireBase() {
        Log.e("Activity", "initFireBase======");
        // Turns Crashlytics collection on at runtime; the Analytics call only obtains the instance
        // for this activity.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(PeldeVoMainActivity.this);
    }

    //权限
    // List of Permissions required by app
    @Override
    public void requestAllPermiss() {
        Log.e("Permission", "SundayActiviy requestAllPermiss");
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        // Cleared first so the list holds only the permissions still missing at this call.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // A request is made only when at least one permission is missing, and the request names
        // both permissions.
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    List<String> mPermissionList = new ArrayList<>();
    /**
     * Used both to send the request and to recognise its answer in onRequestPermissionsResult.
     */
    private final int mRequestCode = 16;//权限请求码
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results carrying any other request code are left to the superclass.
        if (mRequestCode == requestCode) {
            // 检查结果直到遇到被拒绝的权限，结果未被使用
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
        }
    }

    /**
     * 显示提示对话框
     */
    private void showWaringDialog() {
        // The OK button has an empty handler, so pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Warn")
                .setMessage("Please go to Settings>Applications>Phone>Permissions to open the relevant permissions, otherwise the function will not function properly")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * 弹出Toast消息
     */
    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }


    private void testNetSeed() {
    }

    public void getNetSpeed() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the app's activity list drops this instance.
        PeldeVoBaseApp.removeActivity(this);
    }

    public void sendBuglyLogReport(JSONObject jsonObject) {
        String curBuglyReport = jsonObject.optString("stringBuglyReport");
        String userid = jsonObject.optString("userid");
        Log.e("lua_exception", "call sendBuglyLogReport");
        // An empty or absent report returns before the user ID is set, so nothing reaches
        // Crashlytics.
        if (TextUtils.isEmpty(curBuglyReport)) return;

        Log.e("lua_exception", curBuglyReport);
        FirebaseCrashlytics.getInstance().setUserId(userid);

        FirebaseCrashlytics.getInstance().log(curBuglyReport);
        // The report becomes both a log line and the message of a non-fatal exception, so it
        // appears as a recorded issue for the user set just above.
        Exception e = new Exception(curBuglyReport);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public void registerOpenAPKEvent() {
        register_adjust_event("rpik8o");

        JSONObject jsonObject = new JSONObject();
        String type = "10001_openapk";
        try {
            jsonObject.put("event_name", type);
            registerAppsFlyerEvent(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerAppsFlyerEvent(JSONObject jsonObject) {
        // A null object or an empty "event_name" is ignored, and m_sCurLuaver keeps its previous
        // value.
        if (jsonObject == null) return;
        String type = jsonObject.optString("event_name");
        if (TextUtils.isEmpty(type)) return;

        String strLuaVer = jsonObject.optString("lua_ver");
        if (TextUtils.isEmpty(strLuaVer)) strLuaVer = "";

        // getCurSesstionID reads this only while it first builds the session ID, so a Lua version
        // that arrives after the first post is not included.
        m_sCurLuaver = strLuaVer;
        // The tag prefix is at most five characters: "10001_openapk" gives "10001AppsFlyer", while
        // "ab" stays "ab" because of the Math.min guard.
        Log.e("AppsFlyer", type.substring(0, Math.min(5, type.length())) + "AppsFlyer" + "  event = " + type + " strLuaVer=" + strLuaVer);

        checkNeedPixelate(type);

        // Only allow-listed names go on to the HTTP endpoint; every other name is dropped at this
        // step.
        PosetEventToServerFilter(type);

        // Every non-empty name, allowed by the filter or not, is tracked as an Adjust event.
        register_adjust_event(type);



        FirebaseCrashlytics.getInstance().log(type);

    }

    public void registerAppsFlyerMM(JSONObject jsonObject) {
        if (jsonObject == null) return;
        String savemoney = jsonObject.optString("event_qian");
        String savemon_user_id = jsonObject.optString("event_userid");
        if (TextUtils.isEmpty(savemoney)) return;

        // Float.parseFloat throws NumberFormatException for non-numeric text, and nothing here
        // catches it.
        float realSave = Float.parseFloat(savemoney);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strTime = simpleDateFormat.format(calendar.getTime());


    }

    //CurCustomUserID
    public void setCurCustomUserID(JSONObject jsonObject) {
        if (jsonObject == null) return;
        String curuserid = jsonObject.optString("event_user_id");
        // An empty ID returns before any field changes, so the login state is not updated either.
        if (TextUtils.isEmpty(curuserid)) return;
        System.out.println("AppsFlyer: event userid " + curuserid);
        System.out.println("AppsFlyer: event setcustomuserid=" + curuserid);
        m_sCurUserID = curuserid;

        String curuser_login = jsonObject.optString("event_user_login");
        // A missing login flag is treated as "0".
        if (TextUtils.isEmpty(curuser_login)) curuser_login = "0";
        String curuser_logintype = jsonObject.optString("event_user_logintype");

        if (!TextUtils.isEmpty(m_strLoginState)) {
            if (curuser_login.equals(m_strLoginState)) {
            }
        }

        m_strUserid = curuserid;
        // Stored in the static field, so the next call on any instance compares against this
        // value.
        m_strLoginState = curuser_login;
        Log.e("Ativity", "设置用户ID userid = " + m_strUserid);

        FirebaseCrashlytics.getInstance().setUserId(m_strUserid);
    }

    @Override
    public void register_appsflyer_event(String event) {
        // A null event is logged and dropped before the superclass sees it.
        if (event == null) {
            System.out.println("AppsFlyer: event == nullptr");
            return;
        }
        super.register_appsflyer_event(event);
        System.out.println("AppsFlyer: event " + event);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", event);
            // Sending the name through registerAppsFlyerEvent means it also reaches Adjust,
            // Crashlytics and the server filter.
            registerAppsFlyerEvent(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register_adjust_event(String event)
    {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        // Sent as a plain Adjust event with no revenue or parameters.
        Adjust.trackEvent(adjustEvent);
    }



    // 会话ID结构: 日期, 包名, 版本, Lua版本, 时间戳, 用户ID
    private String getCurSesstionID() {
        // Builds the ID once and caches it, as "<dd-MM-yyyy HH:mm:ss>,<package>,<version
        // name>,<lua ver>,<millis>,<user id>". The user ID and Lua version are taken as they stand
        // at this moment.
        if (m_sCurSessionID == null || m_sCurSessionID == "") {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            m_sCurSessionID = String.format("%s,%s,%s,%s,%s,%s",
                    simpleDateFormat.format(new Date()), getPackageName(), getAppVersionName(), m_sCurLuaver,
                    "" + System.currentTimeMillis(), m_sCurUserID);
        }
        return m_sCurSessionID;
    }

    private boolean getCurShenhe() {
        return m_bShenhe;
    }

    public void changeCloseShenhe(JSONObject jsonObject) {
        Log.e("MainActivity", "changeCloseShenhe");
        // The flag is cleared before requestSystemNotice runs, so that call already sees the
        // changed value.
        m_bShenhe = false;
        requestSystemNotice();
    }

    public void jumoToRummyY8(JSONObject jsonObject) {
        System.out.println(" jumoToRummy Y8 1");
    }


    public void setZFuHfivelianjieconfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Creates mWebViewTools on first use; a null JSON object skips everything, including
            // creation.
            if (mWebViewTools == null)
                mWebViewTools = new WebViewTools(this);
            System.out.println("Debug zha " + jsonObject.toString());
            mWebViewTools.setZFuHfivelianjieconfig(jsonObject);
        }
    }

    public void tongzhiappupxinxi(JSONObject jsonObject) {
        System.out.println("zhuawa tongzhiappupxinxi");
    }

    //获取当前玩家首次进入的加载的WEB页面的统计点
    public boolean getCurFirstLoadWebV()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("XiBaWebV", Context.MODE_PRIVATE);

        // Returns true, meaning first load, unless "fristwebv" has been stored as exactly "1"; the
        // default "0" covers a fresh install.
        String fristwebv = sharedPreferences.getString("fristwebv", "0");  //默认为0
        if(fristwebv.equals("1"))
            return false;
        return true;
    }

    public void replaceFirstLoadWeb()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("XiBaWebV", Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString("fristwebv", "1"); ////更新已经出现过首次加载WEB页面
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getCurFirstLoadWebV sees "1" immediately.
        editor.apply();//提交修改
    }

    public static String GetAdjustInfo()
    {
        JSONObject adjustInfo = new JSONObject();


        AdjustAttribution adjustAttribution = Adjust.getAttribution();
        // Without an attribution yet, a blank one is used, so every field below is written as "".
        if (adjustAttribution == null) {
            // no attribution received yet: every field is missing
            adjustAttribution = new AdjustAttribution();
        }
        try {
            // TextUtils.isEmpty is true for null and "", so each key is always present and never
            // null.
            adjustInfo.put("trackerToken", TextUtils.isEmpty(adjustAttribution.trackerToken)?"":adjustAttribution.trackerToken);
            adjustInfo.put("trackerName", TextUtils.isEmpty(adjustAttribution.trackerName)?"":adjustAttribution.trackerName);
            adjustInfo.put("network", TextUtils.isEmpty(adjustAttribution.network)?"":adjustAttribution.network);
            adjustInfo.put("campaign", TextUtils.isEmpty(adjustAttribution.campaign)?"":adjustAttribution.campaign);
            adjustInfo.put("adgroup", TextUtils.isEmpty(adjustAttribution.adgroup)?"":adjustAttribution.adgroup);
            adjustInfo.put("creative", TextUtils.isEmpty(adjustAttribution.creative)?"":adjustAttribution.creative);
            adjustInfo.put("clickLabel", TextUtils.isEmpty(adjustAttribution.clickLabel)?"":adjustAttribution.clickLabel);
            adjustInfo.put("adid", TextUtils.isEmpty(adjustAttribution.adid)?"":adjustAttribution.adid);
            adjustInfo.put("costType", TextUtils.isEmpty(adjustAttribution.costType)?"":adjustAttribution.costType);
            // costAmount is not a String: unknown (null or NaN, which JSON refuses) is written as "".
            adjustInfo.put("costAmount", (adjustAttribution.costAmount==null || adjustAttribution.costAmount.isNaN())?"":adjustAttribution.costAmount);
            adjustInfo.put("costCurrency",!TextUtils.isEmpty(adjustAttribution.costCurrency)?adjustAttribution.costCurrency:"");
            adjustInfo.put("adjusttoken", "YOUR_ADJUST_APP_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the JSON text; on a JSONException, the keys added before the failure are still
        // returned.
        return adjustInfo.toString();
    }

    /**
     * Only events listed in m_mapFilterMaidian are posted to the server; every other name is
     * logged as rejected and dropped. The three maps are built lazily on the first call and kept
     * for the life of this activity.
     */
    private void PosetEventToServerFilter(String event) {
        //H5-Game-Web-Start-All H5-Game-web-Finished-All
        if (m_mapFilterMaidian == null) {
            m_mapFilterMaidian = new HashMap<String, String>();
            m_mapFilterMaidian.put("H5-Game-Web-Start-All", "1");
            m_mapFilterMaidian.put("H5-Game-web-Finished-All", "1");
        }

        if (m_mapStartEndMaidian == null) {
            m_mapStartEndMaidian = new HashMap<String, String>();
            m_mapStartEndMaidian.put("YSUO-END", "YSUO-START");
            m_mapStartEndMaidian.put("GYSUO_AB_END", "GYSUO_AB_START");
            m_mapStartEndMaidian.put("H5-Game-web-Finished-All", "H5-Game-Web-Start-All");
        }

        if (m_mapCacheMaidian == null) {
            m_mapCacheMaidian = new HashMap<String, String>();
        }


        // Example: "H5-Game-Web-Start-All" at 1000 ms is cached with ev "0".
        // "H5-Game-web-Finished-All" at 4500 ms then finds that start and posts ev "3500".
        if (m_mapFilterMaidian.containsKey(event)) {
            ////计算结束与开始的时间
            String curTime = "" + System.currentTimeMillis();
            // Stored before the pairing lookup, so a later finish event can find this start time
            // under its own name.
            m_mapCacheMaidian.put(event, curTime);
            String curEventTimeValue = "0";

            if (m_mapStartEndMaidian.containsKey(event)) {
                String strStartKey = m_mapStartEndMaidian.get(event);

                // Reads back the time just stored, so it cannot be null; only the start time can
                // be missing.
                curTime = m_mapCacheMaidian.get(event);
                String startTime = m_mapCacheMaidian.get(strStartKey);
                System.out.println(" h5:param:" + event + " startkey:=" + strStartKey);
                // If no start has been seen, ev stays "0" instead of a negative or undefined
                // duration.
                if (startTime != null &&
                        curTime != null) {
                    System.out.println(" h5:param3:" + curTime + " startkey:=" + startTime);
                    //计算时间差并上报
                    long longtime = Long.valueOf(curTime) - Long.valueOf(startTime);
                    curEventTimeValue = String.valueOf(longtime);
                    System.out.println(" h5:param4:" + curEventTimeValue);
                }
            }

            String strcurCustomevent = event;
            String curEventGameID = "0";
            if (event.equals("H5-Game-web-Finished-All") ||
                    event.equals("H5-Game-Web-Start-All")) {
                // Only the two H5 web events carry the current H5 game ID; other allowed events
                // send "0".
                curEventGameID = "" + WebViewTools.getH5GameShowGameID();
                //判断是首次
                if (getCurFirstLoadWebV()) {
                    if (event.equals("H5-Game-web-Finished-All"))
                        replaceFirstLoadWeb();
                    strcurCustomevent = event + "_first";
                }

            }
            PosetEventToServerV2(strcurCustomevent, curEventTimeValue, curEventGameID);
        } else {
            System.out.println(" reject post ." + event);
        }
    }

    @Override
    public void PosetEventToServerV2(String uniqueID, String strValue, String strConfigID) {
        // The device token, user ID, session ID and channel are collected here, when each post is
        // built.
        String uToken = getAppUdID();
        String uid = m_sCurUserID;
        String tId = getCurSesstionID();
        String chan = getBlChannel();
        String strTime = ("" + System.currentTimeMillis());

        // The signature is MD5 of "bx" followed by the same millisecond string sent as "et", so
        // the receiver can recompute it from the body.
        String strsign = MD5.md5("bx" + strTime);
        // A new client is created for each event post.
        OkHttpClient client = new OkHttpClient();

        Map<String, Object> params = new HashMap<>();
        params.put("uu", uToken);
        params.put("uid", uid);
        params.put("sid", tId);
        params.put("ch", chan);
        params.put("en", uniqueID);
        params.put("ev", strValue);
        params.put("ed", strConfigID);
        params.put("et", strTime);
        params.put("sg", strsign);
        // Built from the map, so all nine keys are always present in the body.
        JSONObject jsonRequsestMaidian = new JSONObject(params);

        RequestBody body = RequestBody.create(MediaType.parse("application/text; charset=utf-8"),
                jsonRequsestMaidian.toString());

        System.out.println("H5:Req" + jsonRequsestMaidian.toString());
        // The endpoint can be overridden with the "peldevo.event.url" system property; otherwise
        // the built-in default is used.
        Request request = new Request.Builder().url(
                System.getProperty("peldevo.event.url", "https://ev.app-events.example/event/add"))
                .addHeader("Content-Type", "application/text").post(body)
                .build();
        // Runs asynchronously; the callbacks run on an OkHttp worker thread and only print the
        // outcome, so a failed post is not retried.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("H5:Res:Fail" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String text = response.body().string();
                System.out.println("H5:Res:" + text);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onAppExit runs after the superclass has handled back.
        onAppExit(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down calls onAppExit and returns false without passing the event to the
        // superclass; key-ups and all other keys go through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //这个类里面是自定义的一个公共方法,发现apk退出时候使用
            onAppExit(null);
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLoadNativeLibraries() {
        // Native libraries are loaded through GameLoader with this activity as the context.
        GameLoader.loadLibs(this);
    }

    public void onPageStart(String s){}

    public void onPageEnd(String s){}

    private void init_fcm() {
    }

    private void handAdjustInfo() {
    }
}
