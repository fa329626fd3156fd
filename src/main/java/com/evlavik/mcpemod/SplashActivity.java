/*
 * Loads the ad settings from string resources into public statics that every later screen reads,
 * and sends each of its two buttons to a new mod3 or mod4 screen. The statics are written on every
 * onCreate. A value set before a new splash is created is therefore overwritten, while one set
 * afterwards, as the tests do with network, holds until the next splash starts.
 */
package com.evlavik.mcpemod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen. It reads the ad settings that ship in res/values/settings.xml into the fields
 * that mod3 and mod4 copy in their onCreate, and opens either add-on screen.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    public static String network;
    public static String bannerID;
    public static String interstitialID;
    public static String idADMB;
    public static String applovinbanner;
    public static String applovininterstitial;
    public static String applovinreward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        network = getString(R.string.network);
        bannerID = getString(R.string.bannerID);
        interstitialID = getString(R.string.interstitialID);
        idADMB = getString(R.string.idADMB);
        applovinbanner = getString(R.string.applovinbanner);
        applovininterstitial = getString(R.string.applovininterstitial);
        applovinreward = getString(R.string.applovinreward);

        findViewById(R.id.open_mod3).setOnClickListener(this);
        findViewById(R.id.open_mod4).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id other than open_mod3 opens mod4. Only these two buttons are given this listener,
        // so no third case arises.
        startActivity(new Intent(this, view.getId() == R.id.open_mod3 ? mod3.class : mod4.class));
    }
}
