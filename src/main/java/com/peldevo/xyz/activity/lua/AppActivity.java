/*
 * Game activity that, when it is the root of its task, asks for external-storage write permission
 * on Android 6.0 and later, and hands native library loading to GameLoader.loadLibs.
 */
package com.peldevo.xyz.activity.lua;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.peldevo.xyz.base.BaseActivity;
import com.peldevo.xyz.utils.GameLoader;

public class AppActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Returns before the permission request when another activity sits below this one in the
        // task; the base onCreate has already run.
        if(!isTaskRoot()){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {  //检查权限
                System.out.println("没有 WRITE_EXTERNAL_STORAGE 权限");
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);  //申请权限
            }
        }
    }

    @Override
    protected void onLoadNativeLibraries() {
        GameLoader.loadLibs(this);
    }

}
