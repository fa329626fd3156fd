/*
 * Adds a full-width, 50 dp high AppLovin banner to a given LinearLayout and starts its load. The
 * ad unit is read from SplashActivity.applovinbanner on each addTo call, so it is null until
 * SplashActivity.onCreate has run.
 */
package com.evlavik.mcpemod;

import android.app.Activity;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;

/**
 * Puts an AppLovin banner for SplashActivity.applovinbanner into a screen's layout.
 */
public class MaxBanner {

    private final Activity activity;

    private MaxBanner(Activity activity) {
        this.activity = activity;
    }

    public static MaxBanner forActivity(Activity activity) {
        return new MaxBanner(activity);
    }

    public void addTo(LinearLayout layout) {
        MaxAdView adView = new MaxAdView(SplashActivity.applovinbanner, activity);
        // Converts 50 dp to pixels, and the cast truncates: at density 2.75 this is 137.5, which
        // gives 137.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        adView.loadAd();
    }
}
