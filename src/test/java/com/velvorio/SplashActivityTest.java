/*
 * Tests the splash screen: when the mode chooser (modeLayout) appears with and without an ad,
 * which screen the text and voice buttons open, the dictionary button's visibility and its two
 * outcomes, and the back key. Cases that need a loaded ad call MobileAds.deliverTestAds(true)
 * before the screen is set up, and AppTest turns this off after each test. Screen starts are read
 * through nextStarted, which returns null until an activity is started.
 */
package com.velvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;

public class SplashActivityTest extends AppTest {

    @Test
    public void modeChooserShowsAfterTheDelay_soonerWhenAnAdLoaded() throws Exception {
        SplashActivity plain = Robolectric.setupActivity(SplashActivity.class);
        // Ads are switched on only after plain is set up, so plain takes the path with no ad while
        // withAd gets one.
        MobileAds.deliverTestAds(true);
        SplashActivity withAd = Robolectric.setupActivity(SplashActivity.class);
        assertNotEquals(View.VISIBLE, withAd.modeLayout.getVisibility());
        waitFor(() -> withAd.modeLayout.getVisibility() == View.VISIBLE);
        // withAd's chooser is already visible while plain's is not. This is how the test shows
        // that a loaded ad shortens the wait.
        assertNotEquals(View.VISIBLE, plain.modeLayout.getVisibility());
        waitFor(() -> plain.modeLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void textAndVoiceButtonsOpenTheirScreens_afterTheInterstitialWhenOneLoaded() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.textButton.performClick();
        // With no ad loaded, each button opens its screen at once, with no looper work needed.
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        splash = Robolectric.setupActivity(SplashActivity.class);
        splash.voiceButton.performClick();
        assertEquals(VoiceActivity.class.getName(), nextStarted(splash));

        MobileAds.deliverTestAds(true);
        splash = Robolectric.setupActivity(SplashActivity.class);
        splash.voiceButton.performClick();
        // With an interstitial loaded, the click starts nothing right away. VoiceActivity opens
        // only once queued main-looper work has run.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoiceActivity.class.getName(), nextStarted(splash));
        splash = Robolectric.setupActivity(SplashActivity.class);
        splash.textButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void dictionaryButtonForVietnamesePairs_opensTheAppOrOffersTheStore() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With the default en to vi pair the dictionary button is visible.
        assertEquals(View.VISIBLE, splash.dictButton.getVisibility());
        splash.dictButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ứng dụng chưa được cài đặt!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Mở CHPlay và tải Từ điển Anh Việt", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=bluedict.net.english", store.getDataString());

        ComponentName dictionary = new ComponentName("com.ndmdict.trungviet", "com.ndmdict.trungviet.Main");
        // An activity registered with a MAIN/LAUNCHER filter lets the package manager report a
        // launch target. With zh_CN as the source, the button then starts that activity directly
        // instead of showing the dialog.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(dictionary);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(dictionary, launcher);
        AppPrefs.getInstance(context).setSourceLang("zh_CN");
        splash = Robolectric.setupActivity(SplashActivity.class);
        splash.dictButton.performClick();
        assertEquals(dictionary.getClassName(), nextStarted(splash));

        AppPrefs.getInstance(context).setSourceLang("ko");
        AppPrefs.getInstance(context).setTargetLang("en");
        splash = Robolectric.setupActivity(SplashActivity.class);
        // A ko to en pair has no Vietnamese side, so the button is GONE.
        assertEquals(View.GONE, splash.dictButton.getVisibility());
    }

    @Test
    public void backOpensTheTextScreen() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Back on the splash opens MainActivity.
        splash.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }
}
