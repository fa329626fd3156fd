/*
 * Screen that shows a two-image slideshow, loads a banner and an interstitial ad from the network
 * the splash screen chose, and downloads one add-on file into a folder on external storage. The
 * start button runs onClick, which checks storage permission, tries an interstitial, then either
 * cancels the running download or queues a new one whose id is kept in ids. The inner Callback
 * reports back from the download manager: onProgress drives the bar and speed text, and onSuccess
 * rebinds the same button so the next tap opens the saved file in an import chooser. A progress
 * dialog opened in onCreate is cancelled 2 s later by a posted runnable that also sets Show, which
 * onSuccess reads before it may show a refresh dialog. The MaxAdListener methods reload the
 * AppLovin interstitial after it is hidden or fails, with growing delays after load failures.
 */
package com.evlavik.mcpemod;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * The activity is itself the listener for the button, every slide, the slider's page changes and
 * the AppLovin interstitial, so each of those passes "this".
 */
public class mod4 extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, MaxAdListener {

    AdView AdView;
    Dialog mDialog;
    /**
     * Starts at 0 and is set to 1 by the runnable posted in onCreate; onSuccess skips its refresh
     * dialog whenever it is 1.
     */
    int Show;

    private SliderLayout mDemoSlider;
    com.google.android.gms.ads.AdView mAdView;

    private DownloadManager downloadManager;
    private static final String TAG = "HttpDownloadManager";

    private RoundCornerProgressBar progressBar;
    private TextView textSpeed;

    private FancyButton downloadButton;
    RelativeLayout relativeAdView;

    /**
     * Counts AppLovin interstitial load failures since the last successful load; onAdLoadFailed
     * turns it into the retry delay and onAdLoaded resets it.
     */
    private int retryAttempt;
    private MaxInterstitialAd interstitialAd;

    public static String adsType;
    public static String interstitialID;
    /**
     * Static, so one value is shared by every instance of this screen; onCreate overwrites these
     * from SplashActivity each time it runs.
     */
    public static String applovinreward;
    public static String applovininterstitial;
    public static String applovinbanner;
    /**
     * Chooses the ad path in onCreate and ShowInterstitial: "admob" or "applovin". Any other value
     * skips both the ad setup and the interstitial display.
     */
    public static String network;
    public String nativefb;
    private InterstitialAd mInterstitialAd;
    public String banner;
    public String inter;
    public String idAd;

    /**
     * Only the first entry is used, as the download address in onClick.
     */
    private static final String[] URL = {"https://ia801502.us.archive.org/23/items/lucky-block-add-on-v-4/Lucky%20block%20add-on%20V4.mcaddon"};


    /**
     * Maps a slot key to the id the download manager returned for that slot, so a later tap can
     * find and cancel the running download.
     */
    private SparseIntArray ids = new SparseIntArray();

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Slot key under which the single download's id is stored in ids, and the index onProgress
     * requires before it updates the views.
     */
    private static final int INDEX_0 = 0;

    /**
     * Built from the external storage root when the instance is created; the download request
     * saves its file into this folder.
     */
    String destPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource4);

        if (!isFinishing() && progress != null) {
            progress.dismiss();
        }


        if(!this.isFinishing()){
            if(mDialog != null){
                mDialog.dismiss();

                ShowInterstitial();
                RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                rateMeDialog.show(getFragmentManager(), "plain-dialog");
            }
        }




        // Each image URL pairs by index with the name at the same position in listName, so both
        // lists must stay the same length.
        mDemoSlider = findViewById(R.id.slider);
        ArrayList<String> listUrl = new ArrayList<>();
        ArrayList<String> listName = new ArrayList<>();

        listUrl.add("http://i.ytimg.com/vi/lurO5IB3fYU/maxresdefault.jpg");
        listName.add("Realislic Lucky Block Addon");
        listUrl.add("https://mc-addons.com/uploads/posts/2020-12/1608055863_rainbow-lucky-block_28.png");
        listName.add("Realislic Lucky Block Addon");


        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();

        for (int i = 0; i < listUrl.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.image(listUrl.get(i))
                    .description(listName.get(i))
                    .setRequestOption(requestOptions)
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(this);

            // The bundle carries the slide's name under "extra", so the name travels with the
            // slide.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", listName.get(i));
            mDemoSlider.addSlider(textSliderView);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays 4000 ms before the slider moves on.
        mDemoSlider.setDuration(4000);
        mDemoSlider.stopCyclingWhenTouch(false);
        mDemoSlider.addOnPageChangeListener(this);
        mDemoSlider.stopCyclingWhenTouch(false);

        // Copies the ad settings chosen by the splash screen; network must be non-null here
        // because equals is called on it next.
        applovinreward = SplashActivity.applovinreward;
        applovininterstitial = SplashActivity.applovininterstitial;
        applovinbanner = SplashActivity.applovinbanner;
        network = SplashActivity.network;
        banner = SplashActivity.bannerID;
        inter = SplashActivity.interstitialID;
        idAd = SplashActivity.idADMB;
        if(network.equals("admob")) {

            relativeAdView = findViewById(R.id.relative_adView);

            // The banner is created with the application context, sized as a medium rectangle and
            // added into relative_adView before its request is sent.
            mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(banner);

            relativeAdView.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The same AdRequest serves the banner and the interstitial. The interstitial arrives
            // asynchronously, so ShowInterstitial can run before mInterstitialAd is set and then
            // only logs.
            InterstitialAd.load(this,inter, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });

        }else if (network.equals("applovin")){

            //banner
            LinearLayout linearLayout = findViewById(R.id.frame);
            MaxBanner.forActivity(this).addTo(linearLayout);

            //inter
            interstitialAd = new MaxInterstitialAd( applovininterstitial, this );

            interstitialAd.setListener( this );
            interstitialAd.loadAd();

        }




        // Asked on entry, with the same request code onClick uses, so the first tap can find
        // permission already granted.
        EasyPermissions.requestPermissions(this, "Download need external permission", 0x01, PERMISSIONS);

        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.download_btn_start).setOnClickListener(this);

        progressBar = findViewById(R.id.download_progress);
        textSpeed = findViewById(R.id.download_tv_speed0);

        downloadButton = findViewById(R.id.download_btn_start);



        // One OkHttp client backs the manager, which gets a pool of 3 threads and writes its
        // messages to the log under the tag "TAG".
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Init download manager
        downloadManager = new DownloadManager.Builder().context(this).downloader(OkHttpDownloader.create(okHttpClient)).threadPoolSize(3).logger(new Logger() {
            @Override
            public void log(String message) {
                Log.d("TAG", message);
            }
        }).build();


        // progress is null on a fresh instance, so the dialog is built once and reused. It is not
        // cancelable, so it stays until the runnable below closes it.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle(R.string.load);
            progress.setCancelable(false);
            progress.setMessage(getText(R.string.wait));
        }
        progress.show();

        // Runs 2000 ms after onCreate through pdCanceller: it adds the rate dialog, sets Show to 1
        // and cancels the progress dialog, in that order.
        Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {
                RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                // A screen destroyed within the 2 s (left or rotated) gets no dialog; one put in the
                // background shows it when it comes back.
                if (!isDestroyed()) {
                    // commitAllowingStateLoss lets the add go through even after the activity's
                    // state has been saved, where a plain commit would throw.
                    getFragmentManager().beginTransaction().add(rateMeDialog, "plain-dialog").commitAllowingStateLoss();
                }
                Show = 1;
                progress.cancel();
            }
        };

        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 2000);


    }

    /**
     * Returns true only on the first call for this activity's private preferences: it reads
     * RanBefore (default false), writes true with a synchronous commit and returns the opposite of
     * the old value.
     */
    private boolean isFirstTime(){
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore){
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit(); // Apply change
        }
        return !ranBefore;
    }


    /**
     * Shows whichever network's interstitial is loaded. If none is ready it does nothing beyond a
     * log on the AdMob path, so callers may invoke it at any time.
     */
    public void ShowInterstitial() {

        if (network.equals("admob")) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show( this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

        }else if (network.equals("applovin")) {

            // interstitialAd is created only when network was "applovin" in onCreate, the same
            // condition that guards this branch.
            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up navigation was handled once the activity
        // finishes.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the download manager and closes any open dialog so no window outlives the
        // activity.
        downloadManager.release();
        dismissProgressDialog();
        dismissDialog();
    }

    /**
     * Shared by onCreate, the 2 s runnable and dismissProgressDialog.
     */
    ProgressDialog progress;

    /**
     * Both dismiss helpers check isShowing first, so calling them when a dialog never opened or
     * already closed does nothing.
     */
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

    @Override
    public void onClick(View view) {

        // Without storage permission a tap only asks again and returns: no ad is shown and no
        // download starts.
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, "Download need external permission", 0x01, PERMISSIONS);
            return;
        }

        // The interstitial is tried on every permitted tap, before the download is toggled.
        ShowInterstitial();

        // Button start
        if (view.getId() == R.id.download_btn_start) {


            // onSuccess later replaces this view's click listener, so this method only handles
            // taps made before a download finishes.
            findViewById(R.id.download_btn_start).setEnabled(true);
            downloadButton.setText(getString(R.string.loading));
        }

        // Yields -1 when no download has been queued yet.
        int id = ids.get(INDEX_0, -1);
        // The same button toggles: a tap while the stored download runs cancels it; otherwise a
        // new request is queued.
        if (downloadManager.isDownloading(id)) {
            // Cancel download
            downloadManager.cancel(id);
        } else {


            // Up to 3 retries 3 s apart, progress reported about once a second, and the file saved
            // into destPath.
            DownloadRequest downloadRequest = new DownloadRequest.Builder() //
                    // Set download url
                    .url(URL[0]) //
                    // Set download callback, you can set specific callback for download id
                    .downloadCallback(new Callback()) //
                    // Set retry time
                    .retryTime(3) //
                    // Set retry interval
                    .retryInterval(3, TimeUnit.SECONDS) //
                    // Set destination file path
                    .destinationDirectory(destPath) //
                    // Set progress interval
                    .progressInterval(1, TimeUnit.SECONDS) //
                    // Set priority
                    .priority(Priority.NORMAL) //
                    // Allow network
                    .allowedNetworkTypes(1) //
                    .build();
            // The new id replaces any earlier one under INDEX_0, so only the latest download can
            // be found and cancelled.
            id = downloadManager.add(downloadRequest);
            ids.put(INDEX_0, id);
        }
    }

    /**
     * Reverse lookup over ids: returns the key whose value equals downloadId. When nothing matches
     * it returns 0, the same value as INDEX_0.
     */
    private int queryIndex(int downloadId) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == downloadId) {
                return ids.keyAt(i);
            }
        }

        return 0;
    }

    /**
     * onClick makes a new Callback for each request, so the sampling fields below start fresh for
     * every download.
     */
    private class Callback implements DownloadCallback {

        /**
         * Time and byte count of the previous progress sample. onStart sets the time, and the byte
         * count starts at 0.
         */
        private long startTimestamp = 0;
        private long startSize = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d(TAG, "start download: " + downloadId);
            Log.d(TAG, "totalBytes: " + totalBytes);

            startTimestamp = System.currentTimeMillis();

            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d(TAG, "retry downloadId: " + downloadId);
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // Percent done, worked in float before the cast: 256000 of 1024000 bytes gives 25.
            int progress = (int) ((bytesWritten * 100.0f) / totalBytes);
            progress = progress == 100 ? 0 : progress;

            long timestamp = System.currentTimeMillis();
            Log.d(TAG, "progress: " + progress);
            // The extra millisecond keeps the divisor above zero when a callback lands in the same
            // millisecond as the one before.
            int diffTimestamp = (int) (timestamp - startTimestamp + 1);
            // Example: 204800 new bytes over a diffTimestamp of 1000 gives 204800 bytes per
            // second, and the next line's integer division by 1024 gives 200 kb/s.
            int bytesPerSecond = (int) ((bytesWritten - startSize) * 1000 / diffTimestamp);
            int speed = bytesPerSecond / 1024;
            // The next speed sample counts only bytes written, and time spent, after this callback.
            startSize = bytesWritten;
            startTimestamp = timestamp;

            // Only the download stored under INDEX_0 updates the bar and the speed text.
            int index = queryIndex(downloadId);
            if (index == INDEX_0) {
                progressBar.setProgress(progress);
                textSpeed.setText(getString(R.string.loadkbps) + speed + "kb/s");
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Log.d(TAG, "success: " + downloadId + " size: " + new File(filePath).length());

            // Success hides the bar and turns the button into a run button with a new icon and
            // label.
            textSpeed.setText(getString(R.string.finished));
            progressBar.setVisibility(View.INVISIBLE);

            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setEnabled(true);
            downloadButton.setIconResource("\uf090");
            downloadButton.setText(getString(R.string.run));

            // Replaces the activity's onClick on this same view, so later taps open the file
            // instead of downloading again.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog waitDialog = new SpotsDialog.Builder()
                            .setContext(mod4.this)
                            .setMessage(R.string.instrun)
                            .setCancelable(false)
                            .build();
                    waitDialog.show();

                    // The wait dialog closes itself 3 s later, whether or not the import intent
                    // starts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            waitDialog.dismiss();
                        }
                    }, 3 * 1000);


                    File sd = Environment.getExternalStorageDirectory();
                    // The path is built here rather than taken from the filePath that onSuccess
                    // receives.
                    File mcpack = new File(sd, "/games/com.mojang/Lucky%20block%20add-on%20V4.mcaddon");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FileProvider turns the file into a content URI under the given
                        // authority. The read grant flag lets the receiving app open it, and
                        // setPackage limits the intent to that one package.
                        intent.setDataAndType(FileProvider.getUriForFile( mod4.this , "com.free.mod.ff.minecraft.maps.addons.provider", mcpack), "application/mcworld");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage("com.mojang.minecraftpe");
                        startActivity(Intent.createChooser(intent, "Import"));
                    } catch (Exception e) {

                        // Any exception, such as the IllegalArgumentException getUriForFile throws
                        // for a file outside the provider's configured paths, is only printed, and
                        // the tap does nothing further.
                        e.printStackTrace();
                    }

                }
            });


            Random random = new Random();
            // nextInt(10) returns 0 to 9, so value > 5 holds for 6 through 9: four outcomes in
            // ten.
            int value = random.nextInt(10);


            Log.d(getClass().getName(), "value = " + value);

            // Show becomes 1 once the runnable posted in onCreate has run, so this branch is
            // reached only for a success reported before that 2 s delay ends.
            if(!(Show == 1)) {
                    if (value > 5) {

                        // This is the activity field. The dialog built in the Run click handler is
                        // a separate local and does not affect this check.
                        if(mDialog == null) {
                            mDialog = new SpotsDialog.Builder()
                                    .setContext(mod4.this)
                                    .setMessage(R.string.refr)
                                    .setCancelable(false)
                                    .build();
                        }
                        // Built on first need and reused for later shows.
                        mDialog.show();

                        Handler handler = new Handler();
                        // After 1200 ms the interstitial and the rate dialog are shown, then the
                        // refresh dialog is closed.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                ShowInterstitial();
                                RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                                rateMeDialog.show(getFragmentManager(), "plain-dialog");

                                mDialog.dismiss();
                            }
                        }, 1200);
                    }
            }
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
            textSpeed.setText(getString(R.string.failed));
            // Only the texts are reset. The bar stays visible and the button keeps the activity's
            // onClick, so the next tap queues a fresh request.
            downloadButton.setText(getString(R.string.download));

        }


    }



    /**
     * Required by the implemented interfaces; slide clicks and page events need no handling on
     * this screen.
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

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Interstitial ad is ready to be shown

        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay of 64 seconds

        retryAttempt++;
        // Example: the 1st failure waits 2 s, the 2nd 4 s, the 3rd 8 s, and the 6th and later 64 s
        // each, since the exponent is capped at 6.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each retry loads the same interstitialAd, whose results come back through these
                // same listener methods.
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Interstitial ad failed to display; load the next ad

        interstitialAd.loadAd();
    }

    /**
     * Display and click events change no state here.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        // Interstitial ad is hidden. Pre-load the next ad

        interstitialAd.loadAd();
    }

}
