package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Firebase Crashlytics: what it is given is kept in memory and logged. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public boolean collectionEnabled;
    public String userId;
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        Log.d(TAG, "user " + id);
        userId = id;
    }

    public void log(String message) {
        Log.d(TAG, message);
        logs.add(message);
    }

    /**
     * The exception is kept in memory only; the real SDK stores non-fatal exceptions on the device
     * and uploads them with its reports.
     */
    public void recordException(Throwable throwable) {
        Log.d(TAG, "non-fatal", throwable);
        exceptions.add(throwable);
    }
}
