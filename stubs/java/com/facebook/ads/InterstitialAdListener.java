/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network: every request answers no fill, unless a test calls AdSettings.setTestFill(true), and
 * then a plain placeholder ad is delivered. Only the members the app calls are here.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
