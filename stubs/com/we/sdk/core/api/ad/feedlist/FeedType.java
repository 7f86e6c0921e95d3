// Stand-in for the mediation host's feed types (com.we.sdk.core).
package com.we.sdk.core.api.ad.feedlist;

public enum FeedType {
    UNKNOWN
}
