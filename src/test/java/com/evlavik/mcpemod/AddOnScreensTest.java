/*
 * Checks the mod3 and mod4 screens end to end under Robolectric, always reaching them through
 * SplashActivity's buttons so the static ad settings are filled first. Each download is served by
 * a MockWebServer that lives for one test, after pointAtServer has redirected the screen's URL.
 * Results are judged by view texts, the saved file, log lines and the intents the screen starts.
 * Main-looper time advances only through idleFor, while work on download threads is waited for by
 * await, which sleeps in real time and drains the looper between checks.
 */
package com.evlavik.mcpemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.ads.MaxAdView;
import com.glide.slider.library.SliderLayout;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AddOnScreensTest {

    /**
     * The body is 2100 bytes ('add-on ' is 7 bytes, repeated 300 times). Throttled to 10 bytes a
     * second it would take about 210 s, so the cancel test's download is surely still running at
     * the second tap.
     */
    private static final String BODY = "add-on ".repeat(300);

    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void splashOpensEachScreenWhichShowsItsViewsAndLoadingDialogAndClosesOnUp() {
        for (Class<? extends Activity> screen : List.of(mod3.class, mod4.class)) {
            Activity activity = open(screen, null);
            assertTrue(activity.findViewById(R.id.slider).isShown());
            assertEquals("Download", ((TextView) activity.findViewById(R.id.download_btn_start)).getText().toString());
            assertTrue(activity.findViewById(R.id.download_tv_speed0).isShown());
            // Taken straight after open and before any idling, so the latest dialog is the one the
            // screen showed while being created.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            idleFor(2000);
            assertFalse(loading.isShowing());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void downloadSavesTheFileThatRunHandsToTheImporter() throws Exception {
        // Granted up front, so the screen's permission check passes and the tap downloads instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> screen : List.of(mod3.class, mod4.class)) {
            File file = pointAtServer(screen);
            // 20 kb/s for 2.8 s: each progress report shows the speed since the one before.
            String body = "add-on ".repeat(8192);
            server.enqueue(new MockResponse().setBody(body).throttleBody(2048, 100, TimeUnit.MILLISECONDS));
            Activity activity = open(screen, null);
            TextView speed = activity.findViewById(R.id.download_tv_speed0);
            Set<String> shown = new HashSet<>();
            activity.findViewById(R.id.download_btn_start).performClick();
            await(() -> {
                // Each check lets 300 ms of looper time pass so that posted progress updates reach
                // the view. The set keeps every distinct text seen, not only the last one.
                idleFor(300);
                shown.add(speed.getText().toString());
                return speed.getText().toString().equals("Download finished");
            });
            // Keeps only the speed texts and strips every non-digit, so "Downloading: 20kb/s"
            // gives 20. "Download finished" and other texts fail the pattern and are dropped.
            List<Integer> speeds = shown.stream().filter(text -> text.matches("Downloading: \\d+kb/s"))
                    .map(text -> Integer.valueOf(text.replaceAll("\\D", ""))).collect(Collectors.toList());
            assertFalse(speeds.isEmpty());
            // Accepts 20 kb/s plus or minus 6, about 30%, because reports follow real time and
            // fall unevenly around the 100 ms chunks.
            assertTrue(speeds.toString(), speeds.stream().allMatch(kbps -> kbps >= 14 && kbps <= 26));
            assertEquals(body, new String(Files.readAllBytes(file.toPath())));

            TextView button = activity.findViewById(R.id.download_btn_start);
            // After a finished download the same button is relabelled to end in Run, and its next
            // click must start the import chooser.
            assertTrue(button.getText().toString().endsWith("Run"));
            button.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Import", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // getUriForFile with the provider authority named here must give the same content URI
            // the screen sent. It throws if that authority or the file's path is not declared.
            assertEquals(FileProvider.getUriForFile(activity, "com.free.mod.ff.minecraft.maps.addons.provider", file), view.getData());
            assertEquals("application/mcworld", view.getType());
            assertEquals("com.mojang.minecraftpe", view.getPackage());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void secondTapDuringADownloadCancelsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = pointAtServer(mod3.class);
        server.enqueue(new MockResponse().setBody(BODY).throttleBody(10, 1, TimeUnit.SECONDS));
        Activity activity = open(mod3.class, null);
        View button = activity.findViewById(R.id.download_btn_start);
        button.performClick();
        // The file exists once the first bytes are being written, so the second tap lands
        // mid-transfer.
        await(file::exists);
        button.performClick();
        // The cancelled download must remove its partial file. A single request in all shows that
        // it was neither retried nor started again.
        await(() -> !file.exists());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedDownloadLeavesNoFileAndReachesOnFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = pointAtServer(mod4.class);
        // On a 404, DownloadManager reports failure at once, without retrying and before any file
        // is opened.
        server.enqueue(new MockResponse().setResponseCode(404));
        Activity activity = open(mod4.class, null);
        activity.findViewById(R.id.download_btn_start).performClick();
        // A "fail: <id> 404 ..." line under this tag is what the test takes as proof that
        // onFailure got status 404.
        await(() -> ShadowLog.getLogsForTag("HttpDownloadManager").stream().anyMatch(log -> log.msg.matches("fail: \\d+ 404 .*")));
        assertFalse(file.exists());
    }

    @Test
    public void aTransferThatBreaksIsRetriedAndARequestOnANetworkOutsideTheMaskFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = pointAtServer(mod3.class);
        // The first response drops the connection mid-body. Reading it throws, so the partial file
        // is deleted and the request retried after its interval, and the second response then
        // serves the whole body.
        server.enqueue(new MockResponse().setBody(BODY).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody(BODY));
        Activity activity = open(mod3.class, null);
        activity.findViewById(R.id.download_btn_start).performClick();
        await(() -> ((TextView) activity.findViewById(R.id.download_tv_speed0)).getText().toString().equals("Download finished"));
        assertTrue(ShadowLog.getLogsForTag("HttpDownloadManager").stream().anyMatch(log -> log.msg.equals("retry downloadId: 1")));
        assertEquals(BODY, new String(Files.readAllBytes(file.toPath())));

        // allowedNetworkTypes(1) is the mobile network alone.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Now only Wi-Fi is active. TYPE_WIFI is 1 and 1 & (1 << 1) is 0, so the run fails with
        // status 0 before any request. The first download passed because Robolectric's default
        // active network is a connected mobile one: TYPE_MOBILE is 0 and 1 << 0 is 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(mod3.class, null).findViewById(R.id.download_btn_start).performClick();
        await(() -> ShadowLog.getLogsForTag("HttpDownloadManager").stream().anyMatch(log -> log.msg.startsWith("fail: 1 0 ")));
        // Two requests: the broken one and its retry. The Wi-Fi attempt never reached the server.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void withoutPermissionATapAsksAgainAndDownloadsNothing() throws Exception {
        pointAtServer(mod3.class);
        Activity activity = open(mod3.class, null);
        activity.findViewById(R.id.download_btn_start).performClick();
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void sliderShowsTwoDescribedSlidesAndMovesOnAfterItsDuration() {
        for (Class<? extends Activity> screen : List.of(mod3.class, mod4.class)) {
            SliderLayout slider = open(screen, null).findViewById(R.id.slider);
            ViewPager pager = (ViewPager) slider.getChildAt(0);
            assertEquals(2, pager.getAdapter().getCount());
            List<String> descriptions = new ArrayList<>();
            // Gathers the visible TextViews on the pages the pager holds, and expects one
            // description per slide.
            Start.collectShownTexts(pager, descriptions);
            assertEquals(2, descriptions.size());
            assertEquals(0, pager.getCurrentItem());
            // Four seconds of looper time must move the pager exactly one page on, from the first
            // slide to the second.
            idleFor(4000);
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void admobPutsItsAdViewIntoRelativeAdView() {
        for (Class<? extends Activity> screen : List.of(mod3.class, mod4.class)) {
            // "admob" is set after the splash's onCreate has read the resource, so it still holds
            // when the screen reads it.
            RelativeLayout adView = open(screen, "admob").findViewById(R.id.relative_adView);
            assertTrue(adView.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void applovinPutsItsBannerIntoFrameAndLoadsAgainWithBackoff() {
        for (Class<? extends Activity> screen : List.of(mod3.class, mod4.class)) {
            ShadowLog.clear();
            LinearLayout frame = open(screen, "applovin").findViewById(R.id.frame);
            assertTrue(frame.getChildAt(0) instanceof MaxAdView);
            // The first load already ran during open's setup, so it is counted as happening at the
            // starting uptime.
            List<Long> loads = new ArrayList<>(List.of(SystemClock.uptimeMillis()));
            // Steps 10 ms of looper time at a time, for up to 10 s, until two more loads appear.
            // Because before is the step's start, each recorded time is within 10 ms of its load.
            while (loads.size() < 3 && SystemClock.uptimeMillis() < loads.get(0) + 10000) {
                long before = SystemClock.uptimeMillis();
                idleFor(10);
                if (interstitialLoads() > loads.size()) {
                    loads.add(before);
                }
            }
            // MaxInterstitialAd here fails every load at once, so the gaps are the screen's reload
            // backoff: 2 s, then 4 s, each within 150 ms.
            assertEquals(2000, loads.get(1) - loads.get(0), 150);
            assertEquals(4000, loads.get(2) - loads.get(1), 150);
        }
    }

    @Test
    public void mod4ShowsTheRateDialogAfterTwoSecondsAndItsRateButtonOpensTheStore() {
        // Left or rotated within the two seconds: nothing is shown on the destroyed screen.
        open(mod4.class, null);
        // Index 1 is the screen and index 0 the splash. Removing the screen keeps the next open
        // from destroying it a second time.
        opened.remove(1).pause().stop().destroy();
        idleFor(2000);
        // Put in the background within the two seconds: the dialog waits for the screen's return.
        Activity activity = open(mod4.class, null);
        // Once state is saved, a plain fragment commit throws IllegalStateException, so this step
        // catches a dialog shown while the screen is in the background.
        opened.get(1).pause().stop().saveInstanceState(new Bundle());
        idleFor(2000);
        opened.get(1).restart().resume();
        // Drops intents started earlier, so the next one read is the store intent from the Rate
        // button.
        shadowOf(activity).clearNextStartedActivities();
        DialogFragment rate = (DialogFragment) activity.getFragmentManager().findFragmentByTag("plain-dialog");
        assertTrue(rate.getDialog().isShowing());
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks to its listener through a handler message, so the
        // looper must run once before the store intent exists.
        idleFor(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.evlavik.mcpemod"), store.getData());
    }

    /**
     * Opens the screen from SplashActivity, as a tap on its control does, with the ad network of the
     * settings or the one given. The screens opened before are closed first, so that their timers
     * stop.
     */
    private <T extends Activity> T open(Class<T> screen, String network) {
        opened.forEach(ActivityController::destroy);
        opened.clear();
        // setup runs onCreate through onResume, so the statics are filled before network is
        // overridden below.
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        if (network != null) {
            SplashActivity.network = network;
        }
        // Clicks the splash's real button so the screen gets the intent the splash builds.
        // Robolectric records the started intent instead of launching it.
        splash.findViewById(screen == mod3.class ? R.id.open_mod3 : R.id.open_mod4).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> screenController = Robolectric.buildActivity(screen, intent).setup();
        opened.add(splashController);
        opened.add(screenController);
        return screenController.get();
    }

    /**
     * Points the screen's download URL at the local server, keeping its file name, and gives the file
     * that the download is to save.
     */
    private File pointAtServer(Class<? extends Activity> screen) throws Exception {
        // Changes element 0 of the screen's static URL array in place, which works even where the
        // field itself is final.
        Field field = screen.getDeclaredField("URL");
        field.setAccessible(true);
        String[] url = (String[]) field.get(null);
        // Takes the text after the last '/', so ".../x.mcworld" gives "x.mcworld". DownloadManager
        // gives the saved file the same name.
        String name = url[0].substring(url[0].lastIndexOf('/') + 1);
        url[0] = server.url("/items/").toString() + name;
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/" + name);
    }

    private static long interstitialLoads() {
        return ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(log -> log.msg.startsWith("loading interstitial")).count();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that comes due, including
     * tasks that those tasks post.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 1000 checks 10 ms apart, about 10 s of real time. Each idle runs whatever
        // download threads have posted to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
