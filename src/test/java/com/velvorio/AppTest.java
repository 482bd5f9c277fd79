/*
 * Base for the app's Robolectric tests. Before each test it starts a TranslationServer and saves
 * its URL under AppPrefs.TRANSLATE_URL, so the app's translation calls reach that server. After
 * each test it stops the server and calls MobileAds.deliverTestAds(false). Subclasses share its
 * helpers: polling while background threads work, reading which activity was started next, and
 * reading which drawable resource an image view was created from.
 */
package com.velvorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.TranslationServer;
import unnamed.AppPrefs;

// What the app's tests share: the translation service stand-in, which the app's setting points at.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application context;
    TranslationServer server;

    @Before
    public void pointTheAppAtTheStandInService() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new TranslationServer();
        prefs().edit().putString(AppPrefs.TRANSLATE_URL, server.url()).apply();
        // MainActivity.inForeground is static, so it outlives a test. Clearing it here keeps one
        // test's screen state out of the next.
        MainActivity.inForeground = false;
    }

    @After
    public void stopTheStandIns() {
        server.stop();
        // This is static state as well. Tests that call deliverTestAds(true) rely on this reset so
        // later tests start without it.
        MobileAds.deliverTestAds(false);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Turns the main looper while the app's background threads work, until the condition holds.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // It polls at most 200 times, 50 ms apart, so about ten seconds. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // This is null when the activity started nothing since the last read. Tests use that to
        // check that no screen has opened yet.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
