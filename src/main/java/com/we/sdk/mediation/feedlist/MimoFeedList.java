/*
 * Wraps the ad SDK's newsfeed worker as a CustomFeedList whose feeds are plain Views. The
 * constructor starts SDK init through MimoHelper. It also builds a listener that forwards show,
 * click and close events. loadAd waits for the helper's init result, creates a single worker
 * lazily and asks it for getCount() ads. When the worker reports a load, each ad is rendered into
 * a View and kept in mLoadedViewList, which getFeedList then wraps. A load callback has to arrive
 * before getFeedList has any views to return.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomFeedList;
import com.we.sdk.mediation.helper.MimoHelper;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.ArrayList;
import java.util.List;

public class MimoFeedList extends CustomFeedList<View> {
    private Context mContext;
    private ILineItem mLineItem;
    private MimoAdListener mAdListener;
    private IAdWorker mAdWorker;
    /**
     * Replaced as a whole on each load that yields at least one view. A load that yields no view
     * leaves it as it was.
     */
    private List<View> mLoadedViewList;

    public MimoFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.mContext = context;
        this.mLineItem = lineItem;
        // Init starts once per adapter instance. Each call clears the helper's failure flag, so a
        // new adapter gets another try after an earlier init failure.
        MimoHelper.init(mContext, MimoHelper.getAppId(mLineItem.getServerExtras()));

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

            // i is the number of ads the worker delivered, and each index from 0 to i-1 is
            // rendered with a null view to reuse. A position that throws or returns null is
            // skipped. For example, with i = 3 and position 1 failing, two views are kept and the
            // load still succeeds. Failure is reported only when no position yields a view, which
            // includes i = 0.
            @Override
            public void onAdLoaded(int i) {
                List<View> viewList = new ArrayList<>();
                for (int position = 0; position < i; position++) {
                    View view = null;
                    try {
                        view = mAdWorker.updateAdView(null, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (view != null) {
                        viewList.add(view);
                    }
                }
                if (!viewList.isEmpty()) {
                    mLoadedViewList = viewList;
                    getAdListener().onAdLoaded();
                } else {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("updateAdView Exception"));
                }


            }

            @Override
            public void onStimulateSuccess() {

            }
        };
    }

    @Override
    protected void loadAd() {
        // Runs at once if init already succeeded, and fails at once if it failed. Otherwise it is
        // queued until the SDK reports its init result.
        MimoHelper.registerInitListener(new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                try {
                    // The worker is created once and reused for later loads. If creation throws,
                    // the field is set back to null so the check below reports the failure.
                    if (mAdWorker == null) {
                        mAdWorker = AdWorkerFactory.getAdWorker(mContext.getApplicationContext(), null, mAdListener, AdType.AD_STANDARD_NEWSFEED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mAdWorker = null;
                }
                if (mAdWorker == null) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("getAdWorker Exception"));
                } else {
                    try {
                        // Releases the ads of an earlier load before the same worker requests new
                        // ones.
                        mAdWorker.recycle();
                        mAdWorker.load(MimoHelper.getPositionId(mLineItem.getServerExtras()), getCount());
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
    protected View getView(@NonNull View adView, FeedType feedType, NativeAdLayout layout) {
        // The SDK has already rendered the view, so it is returned unchanged and the feed type and
        // layout are ignored.
        return adView;
    }

    @Override
    public List<Feed<View>> getFeedList() {
        List<Feed<View>> feedList = new ArrayList<>();
        // Uses the views kept by the most recent load that produced at least one view.
        for (View view : mLoadedViewList) {
            feedList.add(new Feed<>(this, view));
        }
        return feedList;
    }

    @Override
    public FeedType getFeedType(@NonNull View view) {
        return FeedType.UNKNOWN;
    }

    @Override
    protected void destroy() {
        try {
            // If loadAd never created a worker, the resulting NullPointerException is caught by
            // this handler too.
            mAdWorker.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
