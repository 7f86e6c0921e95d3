// Stand-in for the mediation host's feed list plug-in base (com.we.sdk.core): the host creates the
// adapter, hands in its listener and count, then calls the protected methods from this package.
package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

import java.util.List;

public abstract class CustomFeedList<T> {
    protected final String TAG = getClass().getSimpleName();
    private AdListener mAdListener;
    private int mCount = 1;

    public CustomFeedList(Context context, ILineItem lineItem) {
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    void setCount(int count) {
        mCount = count;
    }

    protected AdListener getAdListener() {
        return mAdListener;
    }

    protected int getCount() {
        return mCount;
    }

    protected abstract void loadAd();

    public abstract List<Feed<T>> getFeedList();

    protected abstract View getView(T ad, FeedType feedType, NativeAdLayout layout);

    public abstract FeedType getFeedType(T ad);

    protected abstract void destroy();
}
