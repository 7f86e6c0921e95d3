// Stand-in for the mediation host's logger (com.we.sdk.core): writes to Android's log.
package com.we.sdk.core.api.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
