/*
 * Tests the feed list and interstitial adapters on a Robolectric activity by recording each
 * listener callback as a word in mEvents and comparing the whole list. Init and loads answer only
 * on the main looper, so a test calls runMainLooper after loadAd; a callback recorded without that
 * call shows the adapter answered synchronously. lineItem and runMainLooper are package-private so
 * MimoAdExample can reuse them.
 */
package com.we.sdk.core.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.mediation.feedlist.MimoFeedList;
import com.we.sdk.mediation.helper.MimoHelper;
import com.we.sdk.mediation.interstitial.MimoInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The adapters as the mediation host joins them: created, handed a listener, then called. */
@RunWith(RobolectricTestRunner.class)
public class MimoAdaptersTest {
    private final List<String> mEvents = new ArrayList<>();
    /**
     * A failure entry appends the AdError's text, so expected strings such as "failed
     * INVALID_REQUEST: Sdk Init Failed" depend on how AdError prints.
     */
    private final AdListener mListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            mEvents.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            mEvents.add("failed " + error);
        }

        @Override
        public void onAdShown() {
            mEvents.add("shown");
        }

        @Override
        public void onAdClicked() {
            mEvents.add("clicked");
        }

        @Override
        public void onAdClosed() {
            mEvents.add("closed");
        }
    };
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // MimoHelper keeps its init state in statics, which outlive a test in one sandbox.
        for (String name : new String[]{"mHasInit", "mInitFailed", "mInitListenerList"}) {
            Field field = MimoHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mInitListenerList") ? null : false);
        }
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A lambda serves as the ILineItem and returns the extras map; in these tests an empty app_id
     * makes init fail and an empty position_id makes the load fail.
     */
    static ILineItem lineItem(String appId, String positionId) {
        Map<String, String> extras = new HashMap<>();
        extras.put("app_id", appId);
        extras.put("position_id", positionId);
        return () -> extras;
    }

    private CustomFeedList<View> feedList(String appId, String positionId, int count) {
        CustomFeedList<View> feedList = new MimoFeedList(mActivity, lineItem(appId, positionId));
        feedList.setAdListener(mListener);
        feedList.setCount(count);
        return feedList;
    }

    /**
     * Takes any Context, so a test can pass the application context instead of an activity.
     */
    private CustomInterstitial interstitial(Context context) {
        CustomInterstitial interstitial = new MimoInterstitial(context, lineItem("app", "interstitial"));
        interstitial.setAdListener(mListener);
        return interstitial;
    }

    /**
     * Runs every task due on the paused main looper, including tasks posted while it runs, so the
     * init result and the load answered after it both arrive in one call.
     */
    static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAsksPhoneStateAndRunsQueuedLoadOnceItSucceeds() {
        // Just creating the feed list is expected to ask the activity for READ_PHONE_STATE.
        CustomFeedList<View> feedList = feedList("app", "feed", 1);
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions));

        feedList.loadAd();
        // Nothing is recorded before the looper runs, because the load waits for init.
        assertEquals(Collections.emptyList(), mEvents);
        runMainLooper();
        assertEquals(Collections.singletonList("loaded"), mEvents);

        // After success a registration runs at once.
        boolean[] ran = {false};
        MimoHelper.registerInitListener(new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                ran[0] = true;
            }

            @Override
            public void onSdkInitFailed() {
            }
        });
        assertTrue(ran[0]);
    }

    @Test
    public void failedInitFailsQueuedAndLaterLoads() {
        CustomFeedList<View> feedList = feedList("", "feed", 1);
        feedList.loadAd();
        runMainLooper();
        assertEquals(Collections.singletonList("failed INVALID_REQUEST: Sdk Init Failed"), mEvents);
        // A load after the failure, with no new init, fails at once instead of waiting forever.
        mEvents.clear();
        feedList.loadAd();
        assertEquals(Collections.singletonList("failed INVALID_REQUEST: Sdk Init Failed"), mEvents);
    }

    @Test
    public void feedListLoadsOneFeedPerAdAsked() {
        CustomFeedList<View> feedList = feedList("app", "feed", 3);
        feedList.loadAd();
        runMainLooper();
        assertEquals(Collections.singletonList("loaded"), mEvents);
        List<Feed<View>> feeds = feedList.getFeedList();
        assertEquals(3, feeds.size());
        // Three distinct ad objects, not one ad repeated three times.
        assertEquals(3, feeds.stream().map(Feed::getAd).distinct().count());
    }

    @Test
    public void feedListLoadFailures() {
        // An empty position id fails the load; only the INTERNAL_ERROR prefix is checked, because
        // the rest carries the worker's message.
        feedList("app", "", 1).loadAd();
        runMainLooper();
        assertTrue(mEvents.get(0), mEvents.get(0).startsWith("failed INTERNAL_ERROR"));

        // No ad delivered means no view for any position.
        mEvents.clear();
        // With a count of 0 the load succeeds with no ads, so asking for the view at position 0
        // throws, and the adapter is expected to report that as this failure.
        feedList("app", "feed", 0).loadAd();
        runMainLooper();
        assertEquals(Collections.singletonList("failed INTERNAL_ERROR: updateAdView Exception"), mEvents);
    }

    @Test
    public void feedViewReportsShownClickedClosed() {
        CustomFeedList<View> feedList = feedList("app", "feed", 1);
        feedList.loadAd();
        runMainLooper();
        View ad = feedList.getFeedList().get(0).getAd();
        FeedType feedType = feedList.getFeedType(ad);
        // These plain ads are expected to have type UNKNOWN, and getView hands back the ad itself
        // rather than a wrapping layout.
        assertEquals(FeedType.UNKNOWN, feedType);
        View view = feedList.getView(ad, feedType, new NativeAdLayout());
        assertSame(ad, view);

        FrameLayout screen = new FrameLayout(mActivity);
        // The screen must be the content view so that adding the ad attaches it to a window and
        // raises shown; removing it detaches it and raises closed.
        mActivity.setContentView(screen);
        screen.addView(view);
        view.performClick();
        screen.removeView(view);
        feedList.destroy();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), mEvents);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        CustomInterstitial interstitial = interstitial(mActivity);
        assertFalse(interstitial.isReady());
        interstitial.loadAd();
        runMainLooper();
        assertTrue(interstitial.isReady());

        interstitial.show();
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The shown ad is looked up as the decor view's last child and clicked.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        interstitial.destroy();
        // closed is expected only after destroy, since nothing else takes the shown ad off the
        // screen.
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), mEvents);
    }

    @Test
    public void interstitialNeedsAnActivity() {
        interstitial(mActivity.getApplicationContext()).loadAd();
        // No looper run happens here, so an application context must be refused at once.
        assertEquals(Collections.singletonList("failed INVALID_REQUEST: Context Is Not Activity"), mEvents);
    }

    @Test
    public void showWithNothingLoadedReportsClosedAndDestroyNeverThrows() {
        CustomInterstitial interstitial = interstitial(mActivity);
        // show with nothing loaded is expected to report closed instead of throwing, and neither
        // destroy may throw.
        interstitial.show();
        interstitial.destroy();
        feedList("app", "feed", 1).destroy();
        assertEquals(Collections.singletonList("closed"), mEvents);
    }
}
