/*
 * Engine activity base that the native game side talks to. onCreate registers the activity as the
 * NDK message receiver, hands it to the application through setAActivity, and then runs the
 * initFireBase and requestAllPermiss hooks, which are empty here. Image picking is delegated to a
 * CameraManager created for each activity, which also receives every activity result. Several
 * event hooks only log or do nothing, and checkNeedPixelate logs its type as a Firebase event.
 * onAppExit finishes every listed activity and then kills the process.
 */
package com.peldevo.xyz.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peldevo.xyz.BaseApplicatioin;
import com.peldevo.xyz.base.camera.CameraManager;

import org.OpenUDID.OpenUDIDManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The base of the game activities: receives the Lua game's calls, runs the image picker and
 * holds what the activities share (events, permissions, device and app details).
 */
public class BaseActivity extends Cocos2dxActivity {
    /**
     * Request code passed only with the notification permission request.
     */
    private static final int NOTICE_REQUEST_CODE = 17;

    protected CameraManager mCameraManager;
    protected WebViewTools mWebViewTools;
    protected String m_strUserid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidNDKHelper.SetNDKReceiver(this);
        mCameraManager = new CameraManager(this);
        // Requires the application's onCreate to have run, since mPetsApplication is read here.
        BaseApplicatioin.mPetsApplication.setAActivity(this);
        initFireBase();
        requestAllPermiss();
    }

    protected void initFireBase() {
    }

    public void requestAllPermiss() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so CameraManager must itself ignore
        // results that are not its own.
        mCameraManager.OnActivityResult(requestCode, resultCode, data);
    }

    public void local_Choose_File_Start(JSONObject jsonObject) {
        mCameraManager.local_Choose_File_Start(jsonObject);
    }

    public void register_appsflyer_event(String event) {
        Log.d("BaseActivity", "register_appsflyer_event " + event);
    }

    public void register_adjust_event(String event) {
    }

    public void PosetEventToServerV2(String uniqueID, String strValue, String strConfigID) {
    }

    public void checkNeedPixelate(String type) {
        FirebaseAnalytics.getInstance(this).logEvent(type, null);
    }

    public void requestSystemNotice() {
        // Below API 33 nothing is requested, since the permission only exists from Tiramisu on; a
        // permission that is already granted is not asked for again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTICE_REQUEST_CODE);
        }
    }

    public void onAppExit(JSONObject jsonObject) {
        // Iterates a copy, so changes to the shared list while activities finish cannot disturb
        // the loop.
        for (Activity activity : new ArrayList<>(BaseApplicatioin.mActivityList)) {
            activity.finish();
        }
        finish();
        // The process ends at once, so onDestroy of the finished activities may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package info cannot be found.
            return "";
        }
    }

    public String getAppUdID() {
        return OpenUDIDManager.getDeviceOpenUDID();
    }

    public String getChannel() {
        return BaseApplicatioin.mPetsApplication.getChannel();
    }

    /**
     * Returns the same channel as getChannel.
     */
    public String getBlChannel() {
        return BaseApplicatioin.mPetsApplication.getChannel();
    }
}
