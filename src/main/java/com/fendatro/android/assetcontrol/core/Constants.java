package com.fendatro.android.assetcontrol.core;

import android.util.Log;

/**
 * Shared constants and a log helper for the reader drivers.
 */
public class Constants {

    /**
     * Milliseconds a reader is given to report its disconnection before it is treated as
     * disconnected.
     */
    public static final long CONNECT_TIMEOUT = 5000;

    /**
     * Message type that logAsMessage logs as an error; callers pass 60 for trace lines.
     */
    private static final int TYPE_ERROR = 61;

    /**
     * Writes the message to the Android log: exceptions as errors, anything else as debug.
     */
    public static void logAsMessage(int type, String tag, String message) {
        if (type == TYPE_ERROR) {
            Log.e(tag, String.valueOf(message));
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }
}
