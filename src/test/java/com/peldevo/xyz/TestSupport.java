/*
 * One MockWebServer on a random loopback port serves both the event endpoint and the download
 * paths. The constructor starts it, stores its URLs in the system properties the code under test
 * reads, and resets the static application, NDK and Crashlytics state so no test sees another's
 * leftovers. Acting as its own Dispatcher, it records each posted event's JSON in a queue, which
 * awaitEvent polls and drains by name. Static helpers build zip archives and JSON objects from
 * alternating arguments and find the last message of a given name sent to the game.
 */
package com.peldevo.xyz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The download and event servers on 127.0.0.1, reached through the address settings. */
public class TestSupport extends Dispatcher {
    /**
     * Port 0 lets the system pick a free port, and each test must shut the server down.
     */
    public final MockWebServer server = new MockWebServer();
    /** Download bodies by path; a path not listed answers 404. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * A thread-safe queue, since dispatch runs on server threads while the test thread reads the
     * queue.
     */
    public final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    public TestSupport() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before any request is made; TouFangEventMgr reads this property on every post.
        System.setProperty("peldevo.event.url", server.url("/event/add").toString());
        System.setProperty("peldevo.libs32.url", server.url("/libs.zip").toString());
        System.setProperty("peldevo.libs64.url", server.url("/libs.zip").toString());
        System.setProperty("peldevo.assets.url", server.url("/assets.zip").toString());
        // Static fields outlive a test in the same JVM, so they are reset here.
        BaseApplicatioin.actType = "A";
        BaseApplicatioin.bAForT = false;
        BaseApplicatioin.OPEN_STATUS = 0;
        BaseApplicatioin.mActivityList.clear();
        AndroidNDKHelper.sentMessages.clear();
        FirebaseCrashlytics.getInstance().exceptions.clear();
        FirebaseCrashlytics.getInstance().userId = null;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getPath().equals("/event/add")) {
            try {
                // A body that is not JSON gets a 400 and is not recorded.
                events.add(new JSONObject(request.getBody().readUtf8()));
            } catch (JSONException e) {
                return new MockResponse().setResponseCode(400);
            }
            // The sender closes the response without reading it, so the body text does not matter.
            return new MockResponse().setBody("ok");
        }
        byte[] body = files.get(request.getPath());
        // Unlisted paths answer 404, which DownloadUtil treats as a failure.
        return body == null ? new MockResponse().setResponseCode(404)
                : new MockResponse().setBody(new Buffer().write(body));
    }

    /** An event posted of that name and not yet awaited, waiting up to ten seconds. */
    public JSONObject awaitEvent(String name) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        do {
            for (JSONObject event : events) {
                // remove returns false if another caller already took the event, so each event is
                // returned at most once; iterating a LinkedBlockingQueue also tolerates concurrent
                // adds.
                if (name.equals(event.optString("en")) && events.remove(event)) {
                    return event;
                }
            }
            // Polls every 20 ms; for example, an event that arrives after 50 ms is found on the
            // third or fourth pass.
            Thread.sleep(20);
        } while (System.nanoTime() < deadline);
        // Lists what was received, which shows a misnamed event.
        throw new AssertionError("no event " + name + " in " + events);
    }

    /** Runs the main looper until the condition holds, up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the ten seconds, and the main looper is idled each
        // round so work posted to it runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Arguments alternate name and content; an odd count throws on the missing content.
     */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    public static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys must be strings; for example, json("a", 1, "b", "x") gives a:1 and b:"x".
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** The last message of that name sent to the game, or null. */
    public static JSONObject lastMessage(String name) {
        JSONObject found = null;
        // Locks the message list so that messages added from other threads cannot break the
        // iteration.
        synchronized (AndroidNDKHelper.sentMessages) {
            for (Map.Entry<String, JSONObject> message : AndroidNDKHelper.sentMessages) {
                if (message.getKey().equals(name)) {
                    // Keeps overwriting, so the latest match wins.
                    found = message.getValue();
                }
            }
        }
        return found;
    }
}
