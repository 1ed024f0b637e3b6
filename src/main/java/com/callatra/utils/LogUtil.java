/*
 * Forwards error-level messages to android.util.Log under the caller's tag.
 */
package com.callatra.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
