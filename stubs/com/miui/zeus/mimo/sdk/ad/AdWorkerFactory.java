// Stand-in for the Mimo ad SDK's worker factory. Its worker answers a load later on the main
// looper with plain views as ads: failed for an empty position id, else loaded with the count asked.
// An ad view reports present when attached to a window, click when clicked, dismissed when removed.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives every caller the same kind of worker whatever ad type is asked for. The worker keeps
 * loaded views in a list until recycle detaches and drops them. Show adds only the first view to
 * the given container. UpdateAdView returns the stored view at an index, ignoring convertView, and
 * throws when nothing is loaded there.
 */
public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener,
                                        AdType adType) {
        return new AdWorker(context, container, listener);
    }

    private static class AdWorker implements IAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private final List<View> mAdViews = new ArrayList<>();

        AdWorker(Context context, ViewGroup container, MimoAdListener listener) {
            mContext = context;
            mContainer = container;
            mListener = listener;
        }

        @Override
        public void load(String positionId) {
            load(positionId, 1);
        }

        @Override
        public void load(final String positionId, final int count) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(positionId)) {
                        mListener.onAdFailed("no ad for an empty position id");
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        mAdViews.add(newAdView());
                    }
                    mListener.onAdLoaded(count);
                }
            });
        }

        private View newAdView() {
            View view = new View(mContext);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick();
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    mListener.onAdPresent();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mListener.onAdDismissed();
                }
            });
            return view;
        }

        @Override
        public View updateAdView(View convertView, int position) {
            if (position < 0 || position >= mAdViews.size()) {
                throw new IllegalStateException("no ad loaded at position " + position);
            }
            return mAdViews.get(position);
        }

        @Override
        public boolean isReady() {
            return !mAdViews.isEmpty();
        }

        @Override
        public void show() {
            if (mAdViews.isEmpty()) {
                throw new IllegalStateException("no ad loaded");
            }
            mContainer.addView(mAdViews.get(0));
        }

        @Override
        public void recycle() {
            for (View view : mAdViews) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
            mAdViews.clear();
        }
    }
}
