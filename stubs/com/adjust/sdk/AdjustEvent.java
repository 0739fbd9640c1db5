package com.adjust.sdk;

/** Stand-in for the Adjust SDK's event. */
public class AdjustEvent {
    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
