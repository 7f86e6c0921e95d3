// Stand-in for the mediation host's interstitial plug-in base (com.we.sdk.core): the host creates
// the adapter, hands in its listener, then calls the protected methods from this package.
package com.we.sdk.core.custom;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

public abstract class CustomInterstitial {
    protected final String TAG = getClass().getSimpleName();
    private AdListener mAdListener;

    public CustomInterstitial(Context context, ILineItem lineItem) {
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    protected AdListener getAdListener() {
        return mAdListener;
    }

    protected abstract void loadAd();

    protected boolean isReady() {
        return false;
    }

    protected abstract void show();

    protected abstract void destroy();
}
