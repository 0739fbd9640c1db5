/*
 * Keeps only the context it is constructed with and has no other behaviour.
 */
package com.peldevo.xyz.web;

import android.content.Context;

/** The HTTP helper of the game activity; the game's requests go through OkHttp directly. */
public class ZTHttpTools {
    private final Context mContext;

    public ZTHttpTools(Context context) {
        mContext = context;
    }
}
