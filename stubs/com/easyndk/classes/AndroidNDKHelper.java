package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Java/Lua bridge of the cocos2d-x engine. Messages to the game are kept in
 * order in sentMessages and logged; ReceiveCppMessage is where the Lua game calls Java.
 */
public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    private static Object sReceiver;

    public static final List<Map.Entry<String, JSONObject>> sentMessages =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, JSONObject>>());

    public static void SetNDKReceiver(Object receiver) {
        sReceiver = receiver;
    }

    /** Hands a message to the game. */
    public static void SendMessageWithParameters(String methodName, JSONObject params) {
        // Nothing reaches native code here; the real helper passes the message as JSON text to the
        // engine through a native call.
        Log.d(TAG, "to game: " + methodName + " " + params);
        sentMessages.add(new AbstractMap.SimpleEntry<>(methodName, params));
    }

    /** The game calls the receiver's method of that name with its parameters, on the main thread. */
    public static void ReceiveCppMessage(final String methodName, final JSONObject params) {
        final Object receiver = sReceiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, params);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "no receiver for " + methodName, e);
                }
            }
        });
    }
}
