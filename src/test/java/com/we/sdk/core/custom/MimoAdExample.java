/*
 * Drives the feed list and interstitial adapters end to end on a Robolectric activity and prints
 * every listener callback instead of asserting, so the flow can be read from the output. It reuses
 * lineItem and runMainLooper from MimoAdaptersTest: a load only answers once the main looper is
 * idled, so each loadAd is followed by runMainLooper before results are read. The feed list goes
 * through load, view, click, remove and destroy, and the interstitial through load, show, click
 * and destroy.
 */
package com.we.sdk.core.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.mediation.feedlist.MimoFeedList;
import com.we.sdk.mediation.interstitial.MimoInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Plays the mediation host, with the Mimo SDK's stand-in behind the adapters:
 * mvn -q test -Dtest=MimoAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class MimoAdExample {

    /**
     * Listener that prints each callback with the ad's label in front, so the lines of the three
     * ads can be told apart.
     */
    private static AdListener printing(final String ad) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println(ad + ": loaded");
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                System.out.println(ad + ": failed to load, " + error);
            }

            @Override
            public void onAdShown() {
                System.out.println(ad + ": shown");
            }

            @Override
            public void onAdClicked() {
                System.out.println(ad + ": clicked");
            }

            @Override
            public void onAdClosed() {
                System.out.println(ad + ": closed");
            }
        };
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both adapters share this line item, whose non-empty app and position ids take the
        // success path.
        ILineItem lineItem = MimoAdaptersTest.lineItem("example_app", "example_position");

        CustomFeedList<View> feedList = new MimoFeedList(activity, lineItem);
        feedList.setAdListener(printing("feed list"));
        feedList.setCount(3);
        feedList.loadAd();
        MimoAdaptersTest.runMainLooper();
        List<Feed<View>> feeds = feedList.getFeedList();
        System.out.println("feed list: " + feeds.size() + " feeds");
        for (Feed<View> feed : feeds) {
            System.out.println("  " + feed.getAd() + ", type " + feedList.getFeedType(feed.getAd()));
        }
        // get(0) needs at least one delivered feed; setCount(3) asked for three.
        Feed<View> first = feeds.get(0);
        View view = first.getFeedList().getView(first.getAd(), feedList.getFeedType(first.getAd()), new NativeAdLayout());
        // Adding the view under the activity's content view puts it in a window, which raises
        // shown; the click and the removal then raise clicked and closed.
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        screen.addView(view);
        view.performClick();
        screen.removeView(view);
        feedList.destroy();

        CustomInterstitial interstitial = new MimoInterstitial(activity, lineItem);
        interstitial.setAdListener(printing("interstitial"));
        System.out.println("interstitial: ready before load " + interstitial.isReady());
        interstitial.loadAd();
        MimoAdaptersTest.runMainLooper();
        System.out.println("interstitial: ready after load " + interstitial.isReady());
        interstitial.show();
        // The shown interstitial is taken to be the decor view's last child, so that child is the
        // one clicked.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        interstitial.destroy();

        // The harmless mistake: an interstitial needs an Activity, not the application.
        CustomInterstitial misplaced = new MimoInterstitial(activity.getApplicationContext(), lineItem);
        misplaced.setAdListener(printing("interstitial in the application context"));
        // No looper run follows, because this load is reported as failed at once.
        misplaced.loadAd();
    }
}
