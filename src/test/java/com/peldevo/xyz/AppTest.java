package com.peldevo.xyz;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.peldevo.xyz.activity.lua.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStarts() {
        PeldeVoBaseApp app = (PeldeVoBaseApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertTrue(prefs.getBoolean("keyjoinbpage0official", false));
        Robolectric.buildActivity(EntryActivity.class).create();
    }
}
