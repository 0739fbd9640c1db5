/*
 * Robolectric tests of EntryActivity, which fetches libs.zip and assets.zip from TestSupport's
 * mock server, unpacks them into GameLoader's directories and then starts PeldeVoMainActivity.
 * Each test puts the answers to serve into support.files or a custom dispatcher and starts the
 * activity. It then polls for the started game or awaits a posted event through
 * support.awaitEvent. Private timer fields are shortened by reflection so that the waits take
 * seconds.
 */
package com.peldevo.xyz.activity.lua;

import static com.peldevo.xyz.TestSupport.waitFor;
import static com.peldevo.xyz.TestSupport.zip;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

import com.peldevo.xyz.R;
import com.peldevo.xyz.TestSupport;
import com.peldevo.xyz.activity.PeldeVoMainActivity;
import com.peldevo.xyz.utils.GameLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    private final TestSupport support = new TestSupport();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Declared because the TestSupport field initializer throws a checked exception.
     */
    public EntryActivityTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        support.server.shutdown();
    }

    private static boolean opensGame(EntryActivity activity) {
        // peekNextStartedActivity does not remove the intent, so waitFor can call this repeatedly;
        // it gives null until some activity has been started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(PeldeVoMainActivity.class.getName());
    }

    /** An entry screen whose private timer setting is shortened to seconds before it starts. */
    private static ActivityController<EntryActivity> entryWith(String timerField, int seconds) throws Exception {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class);
        Field field = EntryActivity.class.getDeclaredField(timerField);
        field.setAccessible(true);
        // Set on the instance from get() before any lifecycle call, so onCreate already reads the
        // short value; the named field must be an int.
        field.setInt(controller.get(), seconds);
        return controller;
    }

    @Test
    public void downloadsUnzipsAndEntersTheGame() throws Exception {
        // The second entry's name climbs out of the target directory; the assertion on outside.txt
        // below checks that it is not written beside the libs directory.
        support.files.put("/libs.zip", zip("libcocos2dcpp.so", "elf", "../outside.txt", "x"));
        support.files.put("/assets.zip", zip("assets/main.lua", "print(1)"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the layout is in place for the progress bar
        // check.
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();

        // The game starts some time after setup() returns, so the test polls rather than asserting
        // at once.
        waitFor(() -> opensGame(activity));
        assertTrue(new File(GameLoader.getLibsDir(app), "libcocos2dcpp.so").isFile());
        assertTrue(new File(GameLoader.getAssetsDir(app), "assets/main.lua").isFile());
        assertFalse(new File(GameLoader.getLibsDir(app).getParentFile(), "outside.txt").exists());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        support.awaitEvent("client_so_download_begin");
        support.awaitEvent("client_so_download_ok");
    }

    @Test
    public void presentLibrariesAndResourcesAreNotDownloadedAgain() throws Exception {
        assertFalse(GameLoader.isLibsValid(app));
        assertFalse(GameLoader.isAssetsValid(app));
        // An empty library file and an empty assets directory are enough for the activity to treat
        // both as present.
        new File(GameLoader.getLibsDir(app), "libcocos2dcpp.so").createNewFile();
        new File(GameLoader.getAssetsDir(app), "assets").mkdirs();

        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).create().get();
        // Checked right after create() without polling, so the decision to skip the download is
        // made during onCreate.
        assertTrue(opensGame(activity));
        assertEquals(0, support.server.getRequestCount());
    }

    @Test
    public void aFailingLibraryDownloadIsRetriedFiveTimes() throws Exception {
        // Nothing is put into support.files here, so the mock server has no libs.zip to serve.
        Robolectric.buildActivity(EntryActivity.class).create();
        JSONObject error = support.awaitEvent("client_re_download_error");
        assertEquals("5", error.getString("ev"));
        assertEquals("official", error.getString("ch"));
    }

    @Test
    public void withoutNetworkItWarnsAndChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both wifi and mobile are reported as disconnected, so the activity sees no network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        // A networkcheckspeed of 1 second makes the activity check the network again within the
        // test's wait.
        entryWith("networkcheckspeed", 1).create();
        assertEquals("Your link has been disconnected, please check network", ShadowToast.getTextOfLatestToast());

        support.awaitEvent("client_so_download_begin");
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        support.awaitEvent("client_so_download_begin");
    }

    @Test
    public void aFailedOrBrokenResourceDownloadIsDownloadedAgain() throws Exception {
        // The library already counts as present, so only assets.zip is requested.
        new File(GameLoader.getLibsDir(app), "libcocos2dcpp.so").createNewFile();
        byte[] resources = zip("version.json", "{\"version\":1,\"files\":[\"assets/main.lua\"]}", "assets/main.lua", "print(1)");
        // These are the answers for assets.zip, in order: a 404, the first 45 bytes of the archive
        // as a cut-off zip, and then the whole archive.
        Queue<MockResponse> answers = new ConcurrentLinkedQueue<>(Arrays.asList(
                new MockResponse().setResponseCode(404),
                new MockResponse().setBody(new Buffer().write(Arrays.copyOf(resources, 45))),
                new MockResponse().setBody(new Buffer().write(resources))));
        support.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only assets.zip requests take from the queue. remove() throws
                // NoSuchElementException once the queue is empty, so a fourth request would make
                // the dispatcher throw.
                return request.getPath().equals("/assets.zip") ? answers.remove() : support.dispatch(request);
            }
        });

        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).create().get();
        waitFor(() -> opensGame(activity));
        // An empty queue shows that both the 404 and the cut-off archive led to another request.
        assertTrue(answers.isEmpty());
        assertTrue(new File(GameLoader.getAssetsDir(app), "assets/main.lua").isFile());
    }

    @Test
    public void aDownloadTimeOutIsPosted() throws Exception {
        entryWith("downloadtimeout", 1).create();
        assertEquals("1", support.awaitEvent("client_down_timeout").getString("ev"));
    }

    @Test
    public void coverOrInstallIsFalseOnlyTheFirstTime() {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).get();
        // The results depend on stored state. The first call with a value gives false and a repeat
        // gives true. A different value gives false, and null after that gives true.
        assertFalse(activity.checkCoverOrInstallDoubleOpen("v2"));
        assertTrue(activity.checkCoverOrInstallDoubleOpen("v2"));
        assertFalse(activity.checkCoverOrInstallDoubleOpen(""));
        assertTrue(activity.checkCoverOrInstallDoubleOpen(null));
    }
}
