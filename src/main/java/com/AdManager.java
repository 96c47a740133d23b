package com;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

/**
 * Shared state of the list and player screens, and the interstitial ads they show.
 */
public class AdManager {
    private static final String INTERSTITIAL_ID = "interstitial_placeholder";

    /**
     * True while an interstitial is on screen.
     */
    public static boolean isAdShowing = false;
    public static boolean isSearchActive = false;
    /**
     * The folders of the list screen, read by the players for the "group" extras.
     */
    public static ArrayList<VideoFolder> folderGroups = new ArrayList<>();

    /**
     * Asks the ads SDK for an interstitial and shows it once it has loaded.
     */
    public static void showInterstitial(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, INTERSTITIAL_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                isAdShowing = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                isAdShowing = false;
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
