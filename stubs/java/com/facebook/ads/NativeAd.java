/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network: every request answers no fill, unless a test calls AdSettings.setTestFill(true), and
 * then a plain placeholder ad is delivered. Only the members the app calls are here.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.answer(this, listener);
    }
}
