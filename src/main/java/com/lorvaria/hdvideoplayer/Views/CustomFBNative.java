/*
 * Shows a native ad inside this LinearLayout. Every constructor calls init, which starts loading
 * the ad right away with the ad unit id from string resources, so creating or inflating the view
 * is all a caller needs to do. When the ad loads, the listener renders it and adds it as a child.
 * When loading fails, the listener hides the whole layout with GONE, so it takes no space.
 */
package com.lorvaria.hdvideoplayer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.lorvaria.hdvideoplayer.R;

public class CustomFBNative extends LinearLayout {


    public CustomFBNative(Context context) {
        super(context);
        init();
    }

    public CustomFBNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFBNative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        loadNativeAd();
    }

    private void loadNativeAd() {
        final NativeAd nativeAd = new NativeAd(getContext(), getResources().getString(R.string.fb_native_ad_id2));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is rendered with the SDK's 100-height template and appended after any
                // children the layout already has.
                View adView = NativeAdView.render(getContext(), nativeAd, NativeAdView.Type.HEIGHT_100);
                addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
