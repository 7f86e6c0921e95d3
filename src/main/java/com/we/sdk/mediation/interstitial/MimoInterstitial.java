/*
 * Wraps the SDK's interstitial worker as a CustomInterstitial tied to the host Activity's window.
 * The constructor starts SDK init and builds an event-forwarding listener, but only when the
 * context is an Activity. loadAd rejects any other context before that listener would be used.
 * Once init succeeds, a single worker is created lazily and loaded with the line item's position
 * id. The SDK's load callback reports the ad as loaded, and isReady, show and destroy then
 * delegate to that worker.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.mediation.helper.MimoHelper;
import com.xiaomi.ad.common.pojo.AdType;

public class MimoInterstitial extends CustomInterstitial {
    private Context mContext;
    private ILineItem mLineItem;
    private MimoAdListener mAdListener;
    private IAdWorker mAdWorker;

    public MimoInterstitial(Context context, ILineItem lineItem) {
        super(context,lineItem);
        this.mContext = context;
        this.mLineItem = lineItem;
        MimoHelper.init(mContext, MimoHelper.getAppId(mLineItem.getServerExtras()));
        // The listener is built only for an Activity context, the same condition loadAd checks.
        // For any other context it stays null.
        if (context instanceof Activity) {
        mAdListener = new MimoAdListener() {
            @Override
            public void onAdPresent() {
                getAdListener().onAdShown();
            }

            @Override
            public void onAdClick() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdDismissed() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdFailed(String s) {
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(s));
            }

            @Override
            public void onAdLoaded(int i) {
                LogUtil.d(TAG,"onAdLoaded: "+i);
                // The ad count is only logged, and any load callback is reported as one loaded
                // interstitial.
                getAdListener().onAdLoaded();
            }

            @Override
            public void onStimulateSuccess() {

            }
        };}
    }

    @Override
    protected void loadAd() {
        if (!(mContext instanceof Activity)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
            return;
        }
        // Runs at once if the init result is already known, and is otherwise queued until the SDK
        // reports it.
        MimoHelper.registerInitListener(new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                try {
                    if (mAdWorker == null) {
                        // The Activity's decor view is handed to the worker as a ViewGroup. The
                        // worker is created once and reused for later loads, and an exception
                        // during creation leaves it null.
                        mAdWorker = AdWorkerFactory.getAdWorker(mContext, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), mAdListener, AdType.AD_INTERSTITIAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mAdWorker = null;
                }
                if (mAdWorker == null) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("getAdWorker Exception"));
                } else {
                    try {
                        // A single ad is requested for the position id taken from the server
                        // extras.
                        mAdWorker.load(MimoHelper.getPositionId(mLineItem.getServerExtras()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("load Exceprion"));
                    }
                }
            }

            @Override
            public void onSdkInitFailed() {
                getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Sdk Init Failed"));
            }
        });
    }

    @Override
    protected boolean isReady() {
        boolean ready;
        try {
            // If no worker exists yet, the NullPointerException is caught and the base class's
            // answer is returned instead.
            ready = mAdWorker.isReady();
        } catch (Exception e) {
            e.printStackTrace();
            ready = super.isReady();
        }
        return ready;
    }

    @Override
    protected void show() {
        try {
            mAdWorker.show();
        } catch (Exception e) {
            e.printStackTrace();
            // A show that throws is reported to the listener as a close, not as an error.
            getAdListener().onAdClosed();
        }
    }

    @Override
    protected void destroy() {
        try {
            // If loadAd never created a worker, the resulting exception is caught and only
            // printed.
            mAdWorker.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
