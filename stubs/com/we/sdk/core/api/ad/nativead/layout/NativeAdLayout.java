// Stand-in for the mediation host's native ad layout (com.we.sdk.core): the layout the host asks
// a feed to be shown in.
package com.we.sdk.core.api.ad.nativead.layout;

public class NativeAdLayout {
}
