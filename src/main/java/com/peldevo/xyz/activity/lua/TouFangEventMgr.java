/*
 * Posts single named events as a JSON body to an event endpoint without blocking the caller. Each
 * event carries the device id, the channel, the name, the value, the numeric id as a string, the
 * millisecond timestamp, and an MD5 signature of a fixed prefix plus that same timestamp. The
 * server URL is read from a system property on every post, with a built-in default, so tests can
 * redirect it.
 */
package com.peldevo.xyz.activity.lua;

import android.util.Log;

import com.peldevo.xyz.BaseApplicatioin;
import com.peldevo.xyz.base.MD5;

import org.OpenUDID.OpenUDIDManager;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Diagnostic events of the entry screen, posted to the event server. */
public class TouFangEventMgr {
    /**
     * One client is shared by every post, so connections and threads are reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static String getDeviceID() {
        return OpenUDIDManager.getDeviceOpenUDID();
    }

    /** Posts one event asynchronously, signed as the game activity signs its events. */
    public static void errEventPost(String event, String value, int id) {
        // The same string goes into et and into the signature, so a receiver can recompute sg from
        // et; for example, et 1000 gives the MD5 of bx1000.
        String strTime = "" + System.currentTimeMillis();
        JSONObject params = new JSONObject();
        try {
            params.put("uu", getDeviceID());
            params.put("ch", BaseApplicatioin.UMENG_CHANNEL);
            params.put("en", event);
            params.put("ev", value);
            params.put("ed", "" + id);
            params.put("et", strTime);
            params.put("sg", MD5.md5("bx" + strTime));
        } catch (JSONException e) {
            Log.e("TouFangEventMgr", "errEventPost", e);
            // Skips the post entirely rather than sending a partial body.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/text; charset=utf-8"), params.toString());
        Request request = new Request.Builder()
                .url(System.getProperty("peldevo.event.url", "https://ev.app-events.example/event/add"))
                .addHeader("Content-Type", "application/text").post(body)
                .build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; nothing retries.
                Log.e("TouFangEventMgr", event + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection; the reply body is never read.
                response.close();
            }
        });
    }
}
