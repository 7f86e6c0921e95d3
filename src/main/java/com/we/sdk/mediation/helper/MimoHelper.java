/*
 * Holds process-wide state for initializing the ad SDK and passing its init result to adapters
 * that want to load. init clears the failure flag and starts SDK initialization. The SDK callback
 * sets the success or failure flag, notifies the queued listeners and then empties the queue.
 * registerInitListener answers at once from those flags, or queues the listener until the callback
 * arrives. getAppId and getPositionId read a line item's server extras by fixed keys.
 */
package com.we.sdk.mediation.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MimoHelper {
    private static final String TAG = "MimoHelper";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_POSITION_ID = "position_id";
    /**
     * Set only on success. After a failure, later registrations fail at once until another init
     * starts.
     */
    private static boolean mHasInit;
    private static boolean mInitFailed;
    /**
     * Created on the first queued registration. A listener already in the list by equals is not
     * added again.
     */
    private static List<IMimoSdkListener> mInitListenerList;

    public static String getAppId(Map<String, String> params) {
        String appId = params.get(KEY_APP_ID);
        LogUtil.d(TAG, "app_id: " + appId);
        return appId;
    }

    public static String getPositionId(Map<String, String> params) {
        String positionId = params.get(KEY_POSITION_ID);
        LogUtil.d(TAG, "position_id: " + positionId);
        return positionId;
    }

    public static void init(Context context, String appId) {
        // From API 23 the phone-state permission is granted at runtime, so it is requested when an
        // Activity is available. The request does not wait for the user's answer, and init goes on
        // straight away.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
        // With this flag cleared, listeners registered from now on are queued instead of failing
        // at once, unless an earlier init already succeeded.
        mInitFailed = false;
        MimoSdk.setEnableUpdate(false);
        MimoSdk.init(context, appId, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                LogUtil.d(TAG, "onSdkInitSuccess");
                mHasInit = true;
                reportInitSuccess();
            }

            @Override
            public void onSdkInitFailed() {
                LogUtil.d(TAG, "onSdkInitFailed");
                mInitFailed = true;
                reportInitFailed();
            }
        });
    }

    /**
     * Synchronized with registerInitListener, so no listener can be added while the queue is
     * notified and cleared. Listeners run while that lock is held.
     */
    private synchronized static void reportInitSuccess() {
        if (mInitListenerList != null && !mInitListenerList.isEmpty()) {
            for (IMimoSdkListener initListener : mInitListenerList) {
                if (initListener != null) {
                    initListener.onSdkInitSuccess();
                }
            }
            mInitListenerList.clear();
        }
    }

    private synchronized static void reportInitFailed() {
        if (mInitListenerList != null && !mInitListenerList.isEmpty()) {
            for (IMimoSdkListener initListener : mInitListenerList) {
                if (initListener != null) {
                    initListener.onSdkInitFailed();
                }
            }
            mInitListenerList.clear();
        }
    }

    public synchronized static void registerInitListener(IMimoSdkListener initListener) {
        if (initListener != null) {
            // Success is checked first, so once any init has succeeded, a later failure flag no
            // longer affects new registrations.
            if (mHasInit) {
                initListener.onSdkInitSuccess();
            } else if (mInitFailed) {
                initListener.onSdkInitFailed();
            } else {
                if (mInitListenerList == null) {
                    mInitListenerList = new ArrayList<>();
                }
                if (!mInitListenerList.contains(initListener)) {
                    mInitListenerList.add(initListener);
                }
            }
        }
    }
}
