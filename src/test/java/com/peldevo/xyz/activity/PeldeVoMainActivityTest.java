/*
 * Robolectric tests of the game activity as the Lua side sees it. Calls arrive through
 * AndroidNDKHelper.ReceiveCppMessage, and results are read back from several places: the messages
 * sent to the game, the Adjust, Firebase and Crashlytics test doubles, and the events the local
 * server receives. The constructor delivers an Organic attribution before creating the activity,
 * so every test starts in B mode with conversion data already sent. The tests cover start-up, H5
 * event timing and signing, user ids, bug reports, the H5 config game id, the back-key exit, and
 * the camera, gallery and cancel branches of image picking.
 */
package com.peldevo.xyz.activity;

import static com.peldevo.xyz.TestSupport.json;
import static com.peldevo.xyz.TestSupport.lastMessage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.peldevo.xyz.BaseApplicatioin;
import com.peldevo.xyz.PeldeVoBaseApp;
import com.peldevo.xyz.TestSupport;
import com.peldevo.xyz.base.MD5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeldeVoMainActivityTest {
    private final TestSupport support = new TestSupport();
    private final PeldeVoMainActivity activity;

    public PeldeVoMainActivityTest() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        // Delivered before creation, so the activity starts with a known network.
        Adjust.deliverAttribution(attribution);
        activity = Robolectric.buildActivity(PeldeVoMainActivity.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        support.server.shutdown();
    }

    /** The Lua game calls Java, as the engine does. */
    private static void gameCalls(String method, JSONObject params) {
        AndroidNDKHelper.ReceiveCppMessage(method, params);
        // Idling runs whatever the receiver posted to the main thread before the test checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) {
            tokens.add(event.eventToken);
        }
        return tokens;
    }

    @Test
    public void startSetsUpTheGameSide() {
        // Start-up tracks exactly these three Adjust tokens, in this order.
        assertEquals(Arrays.asList("rpik8o", "10001_openapk", "evqdqs"), adjustTokens());
        // The last permission request at start asks for storage and camera together.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
        assertTrue(BaseApplicatioin.mActivityList.contains(activity));
        // Creating the game activity switches actType to B and lists the activity.
        assertEquals("B", BaseApplicatioin.actType);
        assertNotNull(lastMessage("saveuserafconversionData"));
        android.content.SharedPreferences gameStore = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertEquals(PeldeVoBaseApp.class.getName(), gameStore.getString("tk_class", null));
        assertEquals("organic", gameStore.getString(BaseApplicatioin.Config_network_key, null));
    }

    @Test
    public void h5EventsArePostedTimedAndSigned() throws Exception {
        long before = System.currentTimeMillis();
        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-Web-Start-All"));
        // The 300 ms gap between start and finish sets a lower bound on the reported duration.
        Thread.sleep(300);
        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-web-Finished-All"));
        long elapsed = System.currentTimeMillis() - before;
        // A second start is posted under its plain name, without the _first suffix.
        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-Web-Start-All"));

        // The first start reports 0 as its value.
        assertEquals("0", support.awaitEvent("H5-Game-Web-Start-All_first").getString("ev"));
        JSONObject end = support.awaitEvent("H5-Game-web-Finished-All_first");
        long took = Long.parseLong(end.getString("ev"));
        // The finish value is in milliseconds since the first start, so it lies between 300 and
        // the total time measured around both calls.
        assertTrue("end minus start: " + took, took >= 300 && took <= elapsed);
        // The signature is the MD5 of bx plus the et field, the same scheme TouFangEventMgr uses.
        assertEquals(MD5.md5("bx" + end.getString("et")), end.getString("sg"));
        assertEquals("official", end.getString("ch"));
        assertEquals(activity.getAppUdID(), end.getString("uu"));
        support.awaitEvent("H5-Game-Web-Start-All");
        // The finished event also goes to Adjust as a token, to the Crashlytics log and to
        // Firebase analytics.
        assertTrue(adjustTokens().contains("H5-Game-web-Finished-All"));
        assertTrue(FirebaseCrashlytics.getInstance().logs.contains("H5-Game-web-Finished-All"));
        assertTrue(FirebaseAnalytics.getInstance(activity).loggedEvents.contains("H5-Game-web-Finished-All"));
    }

    @Test
    public void unlistedEventsAreNotPostedAndNamelessOnesDropped() throws Exception {
        int tracked = Adjust.trackedEvents.size();
        // A non-H5 name is tracked in Adjust only, and a call without event_name tracks nothing.
        gameCalls("registerAppsFlyerEvent", json("event_name", "level_up"));
        gameCalls("registerAppsFlyerEvent", json("lua_ver", "3"));
        assertEquals(Arrays.asList("level_up"), adjustTokens().subList(tracked, Adjust.trackedEvents.size()));

        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-Web-Start-All"));
        support.awaitEvent("H5-Game-Web-Start-All_first");
        // After the one awaited H5 event the queue is empty, and the server saw a single request
        // in all.
        assertTrue("only the H5 event is posted: " + support.events, support.events.isEmpty());
        assertEquals(1, support.server.getRequestCount());
    }

    @Test
    public void userIdGoesToCrashlyticsAndLaterEventsAndEmptyChangesNothing() throws Exception {
        gameCalls("setCurCustomUserID", json("event_user_id", "u42", "event_user_login", "1"));
        // An empty id does not replace the one already stored.
        gameCalls("setCurCustomUserID", json("event_user_id", ""));
        assertEquals("u42", FirebaseCrashlytics.getInstance().userId);

        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-Web-Start-All"));
        // Later events carry the stored id in their uid field.
        assertEquals("u42", support.awaitEvent("H5-Game-Web-Start-All_first").getString("uid"));
    }

    @Test
    public void bugReportsAreNonFatalsAndEmptyOnesIgnored() throws Exception {
        // Empty report text records nothing.
        gameCalls("sendBuglyLogReport", json("stringBuglyReport", "", "userid", "u1"));
        assertTrue(FirebaseCrashlytics.getInstance().exceptions.isEmpty());

        gameCalls("sendBuglyLogReport", json("stringBuglyReport", "lua error: nil", "userid", "u1"));
        // The report text becomes the message of a non-fatal exception, and userid becomes the
        // Crashlytics user.
        assertEquals("lua error: nil", FirebaseCrashlytics.getInstance().exceptions.get(0).getMessage());
        assertEquals("u1", FirebaseCrashlytics.getInstance().userId);
    }

    @Test
    public void closingReviewAsksForNotifications() throws Exception {
        // Reaches POST_NOTIFICATIONS through requestSystemNotice, which skips the request below
        // API 33.
        gameCalls("changeCloseShenhe", json());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void h5ConfigGivesTheGameIdOfH5Events() throws Exception {
        // The config's gameid is sent as the ed field of H5 events, as a string.
        gameCalls("setZFuHfivelianjieconfig", json("gameid", 77, "url", "https://h5.example/game"));
        gameCalls("registerAppsFlyerEvent", json("event_name", "H5-Game-Web-Start-All"));
        assertEquals("77", support.awaitEvent("H5-Game-Web-Start-All_first").getString("ed"));
    }

    @Test
    public void adjustInfoAndFirstWebLoadForTheGame() throws Exception {
        // Missing attribution fields come back as empty strings, not as absent keys.
        JSONObject info = new JSONObject(PeldeVoMainActivity.GetAdjustInfo());
        assertEquals("Organic", info.getString("network"));
        assertEquals("", info.getString("costAmount"));
        assertEquals("", info.getString("campaign"));
        // After Adjust.onCreate(null) the network reads as empty.
        Adjust.onCreate(null);
        assertEquals("", new JSONObject(PeldeVoMainActivity.GetAdjustInfo()).getString("network"));

        // The first-web-load flag starts true and replaceFirstLoadWeb clears it.
        assertTrue(activity.getCurFirstLoadWebV());
        activity.replaceFirstLoadWeb();
        assertFalse(activity.getCurFirstLoadWebV());
    }

    @Test
    public void backKeyEndsTheApp() {
        PeldeVoActivity aActivity = Robolectric.buildActivity(PeldeVoActivity.class).create().get();
        // The back key has the same effect as onAppExit: every listed activity finishes, the A
        // activity included, and the process is killed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(aActivity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void cameraPhotoIsCroppedAndReported() throws Exception {
        // Type 0 selects the camera, and the path is where the crop writes its output.
        JSONObject request = json("select_pic_type", "0", "temp_save_image_path", "/tmp/head.jpg");
        gameCalls("local_Choose_File_Start", request);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // An OK camera result chains into the crop, sized 512 and writing to a file URI built from
        // the path.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(512, crop.intent.getIntExtra("outputX", 0));
        assertEquals(Uri.parse("file:///tmp/head.jpg"), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // An OK crop result reports success 1 to the game.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("1", lastMessage("Local_Choose_File_Result").getString("success"));
    }

    @Test
    public void galleryPhotoIsCropped() throws Exception {
        // Type 1 opens the gallery picker.
        gameCalls("local_Choose_File_Start", json("select_pic_type", "1", "temp_save_image_path", "/tmp/head.jpg"));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The picked URI becomes the crop source.
        assertEquals(picked, crop.intent.getData());
    }

    @Test
    public void cancelledDialogOrResultReportsAnError() throws Exception {
        // Without select_pic_type a chooser dialog appears, and cancelling it reports error 1.
        gameCalls("local_Choose_File_Start", json("temp_save_image_path", "/tmp/head.jpg"));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", lastMessage("Local_Choose_File_Result").getString("error"));
        assertOtherResultsAreNotTaken();

        gameCalls("local_Choose_File_Start", json("select_pic_type", "1", "temp_save_image_path", "/tmp/head.jpg"));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker result also reports error 1.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", lastMessage("Local_Choose_File_Result").getString("error"));
        assertOtherResultsAreNotTaken();
    }

    private void assertOtherResultsAreNotTaken() {
        AndroidNDKHelper.sentMessages.clear();
        Intent other = new Intent("other.action");
        // After a pick has ended, the result of an unrelated request must not produce another
        // picking message.
        activity.startActivityForResult(other, 1);
        shadowOf(activity).receiveResult(other, Activity.RESULT_CANCELED, null);
        assertNull(lastMessage("Local_Choose_File_Result"));
    }
}
