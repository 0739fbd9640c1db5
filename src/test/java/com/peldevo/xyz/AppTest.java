/*
 * Robolectric tests of the application class. They cover the channel and config written at start,
 * the address fallback after expiry, and how Adjust attribution deliveries behave before and after
 * the hand-over from the A activity to the game activity. Each test builds a fresh TestSupport,
 * whose constructor resets the static state and points URL properties at a local server; tearDown
 * shuts that server down. The engine's preferences file is read directly to check what
 * syncAppConfig wrote.
 */
package com.peldevo.xyz;

import static com.peldevo.xyz.TestSupport.lastMessage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.peldevo.xyz.activity.PeldeVoActivity;
import com.peldevo.xyz.activity.PeldeVoMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final TestSupport support = new TestSupport();
    private final PeldeVoBaseApp app = (PeldeVoBaseApp) RuntimeEnvironment.getApplication();
    /**
     * The engine's preferences file, which the tests read back to see the values syncAppConfig
     * wrote through Cocos2dxHelper.
     */
    private final SharedPreferences gameStore = app.getSharedPreferences("Cocos2dxPrefsFile", 0);

    /**
     * Declared to throw because the TestSupport field initializer starts a server.
     */
    public AppTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        support.server.shutdown();
    }

    private static AdjustAttribution attribution(String network) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.trackerName = network + "::tracker";
        return attribution;
    }

    @Test
    public void startConfiguresChannelAppConfigAndDownloader() {
        // The channel and these flags are already in place from application start, before any
        // activity exists.
        assertEquals("official", app.getChannel());
        assertTrue(gameStore.getBoolean("keyjoinbpage0official", false));
        assertTrue(gameStore.getBoolean("keyjoinbpage0main", false));
        assertEquals("1", gameStore.getString(BaseApplicatioin.Config_aifeedback_key, null));
        assertSame(app, FileDownloadHelper.getAppContext());

        // The service-a address, all_free and the asset page show up in the store only after the
        // activity is created and the config is synced.
        Robolectric.buildActivity(PeldeVoActivity.class).create();
        app.syncAppConfig();
        assertEquals("uc.service-a.example", gameStore.getString(BaseApplicatioin.Config_uc_addr_key, null));
        assertEquals("all_free", gameStore.getString(BaseApplicatioin.Config_AType_key, null));
        assertEquals("file:///android_asset/index.html", gameStore.getString(BaseApplicatioin.Config_AExtra_1_key, null));
    }

    @Test
    public void fallbackHostsOnlyOnceTheAddressExpiryHasPassed() {
        Robolectric.buildActivity(PeldeVoActivity.class).create();
        long now = System.currentTimeMillis() / 1000;
        // An expiry one hour ahead keeps the primary download host.
        app.saveToSharePreference("addrexpire", String.valueOf(now + 3600));
        app.initAppConfig();
        app.syncAppConfig();
        assertEquals("dl.service-a.example", gameStore.getString(BaseApplicatioin.Config_dl_addr_key, null));

        // Ten seconds past expiry, the next rebuild and sync switch both hosts to service-b.
        app.saveToSharePreference("addrexpire", String.valueOf(now - 10));
        app.initAppConfig();
        app.syncAppConfig();
        assertEquals("uc.service-b.example", gameStore.getString(BaseApplicatioin.Config_uc_addr_key, null));
        assertEquals("dl.service-b.example", gameStore.getString(BaseApplicatioin.Config_dl_addr_key, null));
    }

    @Test
    public void bModeSendsConversionDataAndReportsOnlyAChangedNetwork() throws Exception {
        Robolectric.buildActivity(PeldeVoMainActivity.class).create();
        // No conversion data is sent before any attribution arrives.
        assertNull(lastMessage("saveuserafconversionData"));

        Adjust.deliverAttribution(attribution("Organic"));
        JSONObject sent = lastMessage("saveuserafconversionData");
        // The first delivery counts as a change from no network at all.
        assertEquals("1", sent.getString("isNetworkChanged"));
        assertEquals("Organic", new JSONObject(sent.getString("afdata")).getString("network"));
        // The Organic network is stored in lower case as organic.
        assertEquals("organic", gameStore.getString(BaseApplicatioin.Config_network_key, null));

        AndroidNDKHelper.sentMessages.clear();
        // A repost without a new attribution omits isNetworkChanged entirely, rather than sending
        // 0.
        app.postConversionDataToC();
        sent = lastMessage("saveuserafconversionData");
        assertFalse(sent.has("isNetworkChanged"));

        // A non-organic network such as this one is stored as nonorganic.
        Adjust.deliverAttribution(attribution("Facebook Installs"));
        assertEquals("1", lastMessage("saveuserafconversionData").getString("isNetworkChanged"));
        assertEquals("nonorganic", gameStore.getString(BaseApplicatioin.Config_network_key, null));
    }

    @Test
    public void aModeReopensTheAActivityOnAChangedNetworkUntilHandedOver() {
        PeldeVoActivity aActivity = Robolectric.buildActivity(PeldeVoActivity.class).create().get();

        Adjust.deliverAttribution(attribution("Organic"));
        // In A mode a changed network restarts the A activity, leaves OPEN_STATUS at 0 and sends
        // no data to the game.
        Intent opened = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(PeldeVoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, BaseApplicatioin.OPEN_STATUS);
        assertNull(lastMessage("saveuserafconversionData"));

        Adjust.deliverAttribution(attribution("Google Ads"));
        // A second delivery, with a different network, starts no further activity.
        assertNull(shadowOf(aActivity).getNextStartedActivity());
    }

    @Test
    public void handOverOpensTheGameFromTheNewestActivity() {
        PeldeVoActivity aActivity = Robolectric.buildActivity(PeldeVoActivity.class).create().get();
        // The hand-over opens the game activity from the A activity, sets OPEN_STATUS to 1 and
        // sets bAForT.
        app.startActivity();
        Intent opened = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(PeldeVoMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, BaseApplicatioin.OPEN_STATUS);
        assertTrue(BaseApplicatioin.bAForT);
    }

    @Test
    public void updateSourceLogsTheAActivityInAgainTenSecondsLater() throws Exception {
        Robolectric.buildActivity(PeldeVoActivity.class).create();
        app.update_source = "push";
        app.updateSource();
        // After nine seconds AutoLogin has not been sent, and one more second delivers it, so the
        // delay is ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(lastMessage("AutoLogin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("push", lastMessage("AutoLogin").getString("source"));
        // The update source is copied into source as well.
        assertEquals("push", app.source);
    }

    @Test
    public void talkingDataKeysAndExceptionReports() {
        Robolectric.buildActivity(PeldeVoActivity.class).create();
        app.initTalkingDataSDK();
        // tk_class names the application class, and both method keys hold empty strings.
        assertEquals(PeldeVoBaseApp.class.getName(), gameStore.getString("tk_class", null));
        assertEquals("", gameStore.getString("tk_method_page", null));
        assertEquals("", gameStore.getString("tk_method_event", null));

        Exception crash = new IllegalStateException("lua");
        // The exception object itself reaches Crashlytics as a non-fatal.
        app.PostException(crash);
        assertTrue(FirebaseCrashlytics.getInstance().exceptions.contains(crash));
    }
}
