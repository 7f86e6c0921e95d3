// Stand-in for the Mimo ad SDK's entry point: init answers later on the main looper, success for a
// non-empty app id and failure for an empty one. No ad server is reached.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    /** This stand-in never updates itself, so the switch has nothing to turn off. */
    public static void setEnableUpdate(boolean enableUpdate) {
    }

    public static void init(Context context, final String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onSdkInitFailed();
                } else {
                    listener.onSdkInitSuccess();
                }
            }
        });
    }
}
