// Stand-in for the mediation host's line item (com.we.sdk.core): only what the adapters call.
package com.we.sdk.core.api.model;

import java.util.Map;

public interface ILineItem {
    /** The network's settings for this line item, such as app_id and position_id. */
    Map<String, String> getServerExtras();
}
