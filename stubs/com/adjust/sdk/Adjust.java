package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adjust attribution SDK (an ad service, not rebuilt): tracked events are kept
 * in trackedEvents; deliverAttribution plays the attribution server's answer.
 */
public class Adjust {
    private static AdjustConfig sConfig;
    private static AdjustAttribution sAttribution;

    public static final List<AdjustEvent> trackedEvents =
            Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /** A fresh start of the SDK: no attribution and no events yet. */
    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        sAttribution = null;
        trackedEvents.clear();
    }

    /** Session tracking of the real SDK; nothing is sent here. */
    public static void onResume() {
    }

    public static void onPause() {
    }

    /**
     * The event is only logged and kept; the real SDK queues it for sending to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event.eventToken);
        trackedEvents.add(event);
    }

    /** The last attribution the server gave, or null. */
    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    /** The attribution server's answer: kept, then handed to the configured listener. */
    public static void deliverAttribution(AdjustAttribution attribution) {
        sAttribution = attribution;
        if (sConfig != null && sConfig.listener != null) {
            sConfig.listener.onAttributionChanged(attribution);
        }
    }
}
