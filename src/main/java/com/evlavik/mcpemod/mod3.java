/*
 * Runs one screen that shows an image slider, an ad slot and one button that downloads a single
 * pack file into the games folder on external storage. onCreate copies the ad settings from
 * SplashActivity, loads a banner and an interstitial for whichever network is set, creates a
 * download manager backed by OkHttp, and holds a two-second loading dialog. Clicks on the button
 * pass through the storage permission check, offer an interstitial, and then either cancel the
 * running download or queue a new one whose id is kept in ids. The inner Callback moves the
 * progress bar and speed text. On success it turns the button into a launcher that hands the file
 * to another app, and sometimes shows a refresh dialog, an interstitial and a rating dialog.
 */
package com.evlavik.mcpemod;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.androidsx.rateme.RateMeDialog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.request.RequestOptions;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.OkHttpClient;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own click, slider, page-change and MAX ad listener, so the handlers below
 * receive those events directly.
 */
public class mod3 extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, MaxAdListener {

    /**
     * Used as the log tag for download events and for admob interstitial load results.
     */
    private static final String TAG = "HttpDownloadManager";

    private TextView textSpeed;
    private RoundCornerProgressBar progressBar;
    private FancyButton downloadButton;

    private DownloadManager downloadManager;
    /**
     * Maps a slot index to the id the download manager returned. Only key INDEX_0 is written, and
     * queryIndex reads it in the other direction.
     */
    private SparseIntArray ids = new SparseIntArray();

    /**
     * onClick always downloads entry 0. The launcher built in onSuccess rebuilds the file's path
     * by hand under the same folder, so changing this entry means changing that path too.
     */
    private static final String[] URL = {
            "https://ia601507.us.archive.org/26/items/dragon-block/ytsksins.mcpack",
    };

    /**
     * Requested in onCreate and checked again on every click before any download starts.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Key of the only download slot in ids. It is also what queryIndex returns when no id matches.
     */
    private static final int INDEX_0 = 0;


    public String banner;
    public String inter;
    public String nativefb;
    public String idAd;

    /**
     * These static fields are filled from SplashActivity in onCreate and shared by every instance
     * of this class.
     */
    public static String applovininterstitial;
    public static String applovinbanner;
    public static String applovinreward;

    public static String adsType;
    public static String network;
    public static String bannerChoice;
    public static String interChoice;

    public static String idADMB;
    Dialog mDialog;
    ProgressDialog progress;
    /**
     * Stays 0 until the delayed runnable in onCreate sets it to 1. onSuccess reads it to decide
     * whether the refresh dialog may appear.
     */
    int Show;
    String VersionUpdate;
    public static String interstitialID;
    AdView AdView;
    com.google.android.gms.ads.AdView mAdView;
    InterstitialAd mInterstitialAd;
    String packName;




    /**
     * Built when the activity object is constructed. It ends with a slash and is passed to each
     * request as its destination directory.
     */
    String destPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";


    private LinearLayout adView;

    private SliderLayout mDemoSlider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource3);

        if (!isFinishing()) {

            if (progress != null) {

                progress.dismiss();

            }

        }

        if (!isFinishing()) {

            if (mDialog != null) {

                mDialog.dismiss();
                ShowInterstitial();

                RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();

                rateMeDialog.show(getFragmentManager(), "plain-dialog");


            }

        }

        // sliderImg and sliderArray are parallel lists: image i is shown with caption i, so both
        // must keep the same length for the loop below.
        mDemoSlider = findViewById(R.id.slider);
        final ArrayList<String> sliderImg = new ArrayList<>();
        final ArrayList<String> sliderArray = new ArrayList<>();

        sliderImg.add("https://pbs.twimg.com/media/CE6ypDoW0AANzFr.jpg");
        sliderArray.add("Minecraft YouTubers");

        sliderImg.add("https://i.ytimg.com/vi/kmPA2-CGcm8/maxresdefault.jpg");
        sliderArray.add("Minecraft YouTubers");


        final RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();

        for (int i = 0; i < sliderImg.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(this);


            textSliderView.image(sliderImg.get(i)).description(sliderArray.get(i)).setRequestOption(requestOptions)
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(this);

            // Each slide carries its caption in a bundle under "extra", so a click on that slide
            // can read it back.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", sliderArray.get(i));

            mDemoSlider.addSlider(textSliderView);

        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.stopCyclingWhenTouch(false);
        mDemoSlider.addOnPageChangeListener(this);
        mDemoSlider.stopCyclingWhenTouch(false);


        // The values are read from SplashActivity's static fields. network must already be set
        // there, or the equals call below throws a NullPointerException.
        applovinreward = SplashActivity.applovinreward;
        applovininterstitial = SplashActivity.applovininterstitial;
        applovinbanner = SplashActivity.applovinbanner;

        network = SplashActivity.network;
        banner = SplashActivity.bannerID;
        inter = SplashActivity.interstitialID;
        idAd = SplashActivity.idADMB;
        // For "admob", a medium-rectangle banner goes into relative_adView, and the same AdRequest
        // then loads the interstitial that ShowInterstitial shows.
        if (network.equals("admob")) {


            relativeAdView = findViewById(R.id.relative_adView);
            mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(banner);
            relativeAdView.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            InterstitialAd.load(this,inter, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });

        } else if (network.equals("applovin")) {


            LinearLayout linearLayout = findViewById(R.id.frame);

            MaxBanner.forActivity(this).addTo(linearLayout);
            interstitialAd = new MaxInterstitialAd(applovininterstitial, this);
            interstitialAd.setListener(this);
            interstitialAd.loadAd();


        }


        // Asks once at startup with request code 1. If the user refuses, onClick asks again
        // instead of downloading.
        EasyPermissions.requestPermissions(this, "Download need external permission", 1, PERMISSIONS);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and this line would
        // then throw, so the theme must provide one.
        actionBar.setDisplayHomeAsUpEnabled(true);


        downloadButton = findViewById(R.id.download_btn_start);
        // Clicks go to onClick until onSuccess puts its own listener on the button.
        findViewById(R.id.download_btn_start).setOnClickListener(this);

        progressBar = findViewById(R.id.download_progress);
        textSpeed = findViewById(R.id.download_tv_speed0);




        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Up to three downloads can run at once. The manager's log lines use the literal tag
        // "TAG", not the TAG constant.
        downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("TAG", message);
                    }
                })
                .build();


        // A newly created activity has no dialog yet, so this builds it. It cannot be cancelled by
        // the user and closes only through the runnable below.
        if (progress == null) {


            progress = new ProgressDialog(this);
            progress.setTitle(R.string.load);
            progress.setCancelable(false);
            progress.setMessage(getText(R.string.wait));


        }

        progress.show();

        // After two seconds the runnable closes the loading dialog with cancel and marks the
        // screen ready through Show.
        final Runnable runnable = new Runnable() {
            public void run() {
                Show = 1;
                progress.cancel();
            }

        };

        // onCreate runs on the main thread, so this Handler and the runnable it posts belong to
        // the main looper.
        new Handler().postDelayed(runnable, 2000);


    }

    /**
     * Shows the interstitial of the current network only if one has loaded. Otherwise nothing
     * appears and the caller carries on. For "applovin", interstitialAd must already exist, and
     * only onCreate's applovin branch creates it.
     */
    public void ShowInterstitial() {

        if (network.equals("admob")) {


            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

        } else if (network.equals("applovin")) {

            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The manager is released first. Each dialog is then closed only if it exists and is showing,
     * so nulls are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadManager.release();
        dismissProgressDialog();
        dismissDialog();

    }

    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    /**
     * Handles the download button. Without the permission it asks again and returns before any ad
     * or download.
     */
    @Override
    public void onClick(View v) {


        if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, "Download need external permission", 1, PERMISSIONS);
            return;

        }

        // An interstitial is offered on every click that passes the permission check, before the
        // download starts or is cancelled.
        ShowInterstitial() ;
        switch (v.getId()) {
            case R.id.download_btn_start:
                findViewById(R.id.download_btn_start).setEnabled(true);
                downloadButton.setText(getString(R.string.loading));
                break;
        }

        // -1 is the default when no download has been queued yet. The same button starts a
        // download, and a second click while it runs cancels it.
        int downloadId = ids.get(INDEX_0, -1);
       if (downloadManager.isDownloading(downloadId)) {
                downloadManager.cancel(downloadId);
            } else {


                // The request retries up to three times, waits three seconds between tries,
                // reports progress once a second and saves into destPath.
                DownloadRequest request = new DownloadRequest.Builder()
                        .url(URL[0])
                        .downloadCallback(new Callback())
                        .retryTime(3)
                        .destinationDirectory(destPath)
                        .retryInterval(3, TimeUnit.SECONDS)
                        .progressInterval(1, TimeUnit.SECONDS)
                        .priority(Priority.NORMAL)
                        .allowedNetworkTypes(1)
                        .build();

                // The new id replaces the old one, so the next click and queryIndex refer to this
                // download.
                downloadId = downloadManager.add(request);
                ids.put(INDEX_0, downloadId);
            }


    }

    /**
     * A new Callback is made for each request. startTimestamp and startSize carry the previous
     * report between onStart and the onProgress calls.
     */
    private class Callback implements DownloadCallback {

        private long startTimestamp = 0;
        private long startSize = 0;

        @Override
        public void onStart(final int id, final long totalBytes) {
            Log.d(TAG, "start download: " + id);
            Log.d(TAG, "totalBytes: " + totalBytes);
            startTimestamp = System.currentTimeMillis();
            // The bar shows while downloading, and onProgress fills it.
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);


        }

        @Override
        public void onRetry(int id) {
            Log.d(TAG, "retry downloadId: " + id);
        }

        @Override
        public void onProgress(final int id, final long currentBytes, final long totalBytes) {
            // For example, 512000 of 1024000 bytes gives 50. A finished report of 100 is shown as
            // 0. A totalBytes of 0 makes the float division give NaN or Infinity, which the cast
            // turns into 0 or Integer.MAX_VALUE.
            int percent = (int) (currentBytes * 100f / totalBytes);
            if (percent == 100) {
                percent = 0;
            }
            long currentTimestamp = System.currentTimeMillis();

            Log.d(TAG, "progress: " + percent);

            // The +1 keeps the division below from dividing by zero when a report comes in the
            // same millisecond as the one before. This time is counted from the previous report,
            // or from onStart for the first one.
            int elapsedTime = (int) (currentTimestamp - startTimestamp + 1);
            // Bytes since the last report, scaled to per second and divided by 1024. Example:
            // 204800 new bytes after 999 ms gives elapsedTime 1000, so 204800 * 1000 / 1000 / 1024
            // = 200.
            int speed = (int) ((currentBytes - startSize) * 1000 / elapsedTime) / 1024;

            startSize = currentBytes;
            startTimestamp = currentTimestamp;

            // queryIndex returns 0 for unknown ids too, so any report lands on slot 0.
            int index = queryIndex(id);
            if (index == INDEX_0) {
                progressBar.setProgress(percent);

                textSpeed.setText(getString(R.string.loadkbps) + speed + "kb/s");


            }
        }

        /**
         * Resets the bar and the label. The new listener replaces the activity's, so later clicks
         * open the file instead of starting or cancelling a download.
         */
        @Override
        public void onSuccess(final int id, final String filePath) {
            Log.d(TAG, "success: " + id + " size: " + new File(filePath).length());
            textSpeed.setText(getString(R.string.finished));

            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setEnabled(true);
            downloadButton.setIconResource("\uf090");
            downloadButton.setText(getString(R.string.run));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This dialog is not the mDialog field. dismissDialog() in onDestroy therefore
                    // never reaches it, and only the delayed dismiss below closes it.
                    final Dialog waitDialog = new SpotsDialog.Builder()
                            .setContext(mod3.this)

                            .setMessage(R.string.instrun)

                            .setCancelable(false)
                            .build();
                    waitDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            waitDialog.dismiss();
                        }
                    }, 3000L);

                    try {
                        //Beginning of installation process

                        File externalDirect = Environment.getExternalStorageDirectory();
                        // This path must point at the file that the request saved under destPath.
                        File file = new File(externalDirect, "/games/com.mojang/ytsksins.mcpack");


                        Intent promptInstall = new Intent(Intent.ACTION_VIEW);

                        // The authority must match a FileProvider declared for the app.
                        // getUriForFile throws if the file is outside that provider's paths, and
                        // the catch below logs it.
                        Uri dataUri = FileProvider.getUriForFile(mod3.this, "com.free.mod.ff.minecraft.maps.addons.provider", file);


                        // The URI is readable only through the granted read permission, and
                        // setPackage limits the target to one package.
                        promptInstall.setDataAndType(dataUri, "application/mcworld");
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        promptInstall.setPackage("com.mojang.minecraftpe");


                        startActivity(Intent.createChooser(promptInstall, "Import"));


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });

            // nextInt(10) gives 0 to 9, so value > 5 passes for 6 to 9, four times in ten.
            Random random = new Random();
            int value = random.nextInt(10);

            Log.d(getClass().getName(), "value = " + value);


            // Show becomes 1 when the loading dialog closes, two seconds after onCreate, and is
            // never reset.
            if (Show == 1) {

                if (value > 5) {


                    // The field is created once and reused on later successes. It is also the
                    // dialog that dismissDialog() closes in onDestroy.
                    if (mDialog == null) {
                        mDialog = new SpotsDialog.Builder()
                                .setContext(mod3.this)
                                .setMessage(R.string.refr)
                                .setCancelable(false)
                                .build();
                    }
                    mDialog.show();

                    final Runnable runnable = new Runnable() {
                        public void run() {
                            ShowInterstitial() ;

                            mDialog.dismiss();
                            RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();

                            // As in mod4: none on a destroyed screen, and one put in the
                            // background shows it when it comes back.
                            if (!isDestroyed()) {
                                getFragmentManager().beginTransaction().add(rateMeDialog, "plain-dialog").commitAllowingStateLoss();
                            }

                        }

                    };

                    // 1200 ms later the runnable offers the interstitial, closes the refresh
                    // dialog and adds the rating dialog.
                    new Handler().postDelayed(runnable, 1200);
                }

            }

        }


        /**
         * Shows the failure text and puts the download label back. The bar keeps its last
         * visibility and value, and the button still goes to onClick for a new try.
         */
        @Override
        public void onFailure(final int id, final int statusCode, final String errMsg) {
            Log.d(TAG, "fail: " + id + " " + statusCode + " " + errMsg);
            textSpeed.setText(getString(R.string.failed));
            downloadButton.setText(getString(R.string.download));


        }
    }


    /**
     * A linear search over ids for the slot that holds this download id. A miss returns 0, which
     * is the same as INDEX_0.
     */
    private int queryIndex(int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == id) {
                return ids.keyAt(i);
            }
        }
        return 0;
    }

    /**
     * A successful load resets the backoff so the next failure starts again at two seconds.
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {

        retryAttempt = 0;

    }

    /**
     * The wait doubles with each failure: attempt 1 waits 2 s, attempt 2 waits 4 s, and attempt 6
     * and every later one waits 2^6 = 64 s.
     */
    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        retryAttempt++;
        // retry with exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {


    }

    /**
     * Starts a new load so that a later ShowInterstitial call can find an ad ready.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError adError) {

        interstitialAd.loadAd();


    }

    @Override
    public void onAdClicked(MaxAd maxAd) {


    }

    /**
     * The shown ad is used up once hidden, so a new one is requested for the next call.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        interstitialAd.loadAd();

    }

    /**
     * Returns true only the first time it is called for this activity's preferences. It stores the
     * flag with commit, which writes synchronously before returning.
     */
    private boolean isFirstTime() {

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Failures counted here set the backoff in onAdLoadFailed, and onAdLoaded sets the count back
     * to 0.
     */
    private int retryAttempt;
    RelativeLayout relativeAdView;
    private MaxInterstitialAd interstitialAd;
    private NativeAdLayout nativeAdLayout;


    /**
     * Slider clicks and page changes are received but do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
