// Stand-in for the Mimo ad SDK's ad worker.
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void load(String positionId) throws Exception;

    void load(String positionId, int count) throws Exception;

    View updateAdView(View convertView, int position) throws Exception;

    boolean isReady() throws Exception;

    void show() throws Exception;

    void recycle() throws Exception;
}
