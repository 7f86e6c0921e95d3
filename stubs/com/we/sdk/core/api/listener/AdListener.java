// Stand-in for the mediation host's ad listener (com.we.sdk.core): what getAdListener() returns.
package com.we.sdk.core.api.listener;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError error);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
