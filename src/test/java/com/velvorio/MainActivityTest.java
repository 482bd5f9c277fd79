/*
 * Tests the text screen and the Translator it uses against AppTest's TranslationServer. The
 * asserts expect replies as the target code in brackets, then the text. They cover translation of
 * the intent extras and of typed text, the static inForeground flag and the service start made
 * while the screen is in front, Translator's language codes, and its empty result when the service
 * fails.
 */
package com.velvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPrefs;
import unnamed.TranslationData;
import unnamed.Translator;

public class MainActivityTest extends AppTest {

    @Test
    public void translatesTheGivenAndTheTypedText_sendsNoEmptyText() throws Exception {
        Intent intent = new Intent(context, MainActivity.class).putExtra("TEXT", "hello").putExtra("SL", "en").putExtra("TL", "ko");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The TEXT, SL and TL extras are translated on start, so the result appears without any
        // click.
        waitFor(() -> main.resultText.getText().toString().equals("[ko] hello"));

        main.inputText.setText("good night");
        main.translateButton.performClick();
        waitFor(() -> main.resultText.getText().toString().equals("[vi] good night"));
        main.inputText.setText("");
        main.translateButton.performClick();
        // A request that must not happen can't be polled for. So the test sleeps, drains the
        // looper, then checks that the empty input added nothing to the two requests made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requestCount());
        assertEquals("[vi] good night", main.resultText.getText().toString());
    }

    @Test
    public void inForegroundWhileInFront_startsTheServiceWhileItIsEnabled() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.inForeground);
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(TranslateService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_DEFAULT", service.getAction());
        controller.pause();
        assertFalse(MainActivity.inForeground);

        // With the service disabled in prefs, a freshly set up screen starts no service.
        AppPrefs.getInstance(context).setServiceEnabled(false);
        Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void translatorSendsTheServiceItsLanguageCodes_andGivesNothingWhenTheServiceFails() {
        TranslationData data = new TranslationData();
        data.sourceText = "hello";
        data.sourceLanguage = "en";
        data.targetLanguage = "zh_CN";
        new Translator(context).translate(data);
        // The stored code zh_CN reaches the server as zh-CN, so the underscore is sent as a
        // hyphen.
        assertEquals("[zh-CN] hello", data.translatedText);

        // Replacing "single" in the URL sends the request to another path. The test expects an
        // empty translatedText there, as it does once the server has stopped.
        prefs().edit().putString(AppPrefs.TRANSLATE_URL, server.url().replace("single", "missing")).apply();
        new Translator(context).translate(data);
        assertEquals("", data.translatedText);
        prefs().edit().putString(AppPrefs.TRANSLATE_URL, server.url()).apply();
        server.stop();
        new Translator(context).translate(data);
        assertEquals("", data.translatedText);
    }
}
