// Stand-in for the AppLovin SDK, which the registry does not serve: no ad network is reached here, so
// every load fails through the listener on the main thread and no ad is ever ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("AppLovinSdk", "loading interstitial " + adUnitId);
        // Every load fails in this stub. In AppLovin, a served ad reaches onAdLoaded, and isReady
        // then gives true.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(adUnitId, new MaxError() {
        }));
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        Log.d("AppLovinSdk", "no interstitial is ready");
    }
}
