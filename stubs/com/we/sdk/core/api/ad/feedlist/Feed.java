// Stand-in for the mediation host's feed (com.we.sdk.core): one ad of a feed list.
package com.we.sdk.core.api.ad.feedlist;

import com.we.sdk.core.custom.CustomFeedList;

public class Feed<T> {
    private final CustomFeedList<T> mFeedList;
    private final T mAd;

    public Feed(CustomFeedList<T> feedList, T ad) {
        mFeedList = feedList;
        mAd = ad;
    }

    public CustomFeedList<T> getFeedList() {
        return mFeedList;
    }

    public T getAd() {
        return mAd;
    }
}
