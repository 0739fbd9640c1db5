package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Firebase Analytics: logged event names are kept in memory and logged. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * params are ignored and only the name is kept, whereas the real SDK records the event's
     * parameters too.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("Analytics", name);
        loggedEvents.add(name);
    }
}
