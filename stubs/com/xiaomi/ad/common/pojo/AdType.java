// Stand-in for the Mimo ad SDK's ad types: the two the adapters ask for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_STANDARD_NEWSFEED,
    AD_INTERSTITIAL
}
