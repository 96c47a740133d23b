/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network: every request answers no fill, unless a test calls AdSettings.setTestFill(true), and
 * then a plain placeholder ad is delivered. Only the members the app calls are here.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {
    private static boolean testFill = false;

    /**
     * For tests only: true makes later requests load the placeholder ad instead of failing.
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * Answers a request on the main thread, as the network would, after the caller returns.
     */
    static void answer(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (testFill) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
