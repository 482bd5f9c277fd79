/*
 * Tests TranslateService, which runs the foreground notification and the clipboard popup. start
 * builds a new service through create and a first start command, while command sends later intents
 * to that same service. The helpers read the last foreground notification's channel and inflated
 * views, the next started service's action, and whether the popup view is attached to the window
 * manager. The tests cover the channels and flags, clipboard offers, popup translation and
 * controls, and ACTION_CLOSE.
 */
package com.velvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import unnamed.AppPrefs;

public class TranslateServiceTest extends AppTest {

    private TranslateService start(String action) {
        // The first start uses startId 1. command uses 2, so its intents arrive as further starts
        // of the running service.
        return Robolectric.buildService(TranslateService.class, new Intent(context, TranslateService.class).setAction(action)).create().startCommand(0, 1).get();
    }

    private static void command(TranslateService service, String action) {
        service.onStartCommand(new Intent(action), 0, 2);
    }

    private void copy(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private View notificationView(TranslateService service) {
        // Applying the notification's RemoteViews to a fresh FrameLayout inflates them, so the
        // test can check their views.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(context, new FrameLayout(context));
    }

    private String channel(TranslateService service) {
        return shadowOf(service).getLastForegroundNotification().getChannelId();
    }

    private String nextServiceAction() {
        return shadowOf(context).getNextStartedService().getAction();
    }

    private boolean popupShown(TranslateService service) {
        // The popup counts as shown while popupView is among the views added to the window
        // manager's shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(service.popupView);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void runsInTheForegroundWithTheLanguagesFlags_quietAgainAfterAHighStart() {
        TranslateService service = start("ACTION_DEFAULT");
        assertEquals(TranslateService.APP_CHANNEL, channel(service));
        // The default pair, en to vi, shows as the en and vi flags in iv_sl and iv_tl.
        assertEquals(R.drawable.flag_en, imageOf(notificationView(service).findViewById(R.id.iv_sl)));
        assertEquals(R.drawable.flag_vi, imageOf(notificationView(service).findViewById(R.id.iv_tl)));
        // A start with a null action also posts on the quiet APP_CHANNEL.
        assertEquals(TranslateService.APP_CHANNEL, channel(start(null)));

        service = start("ACTION_HIGH");
        assertEquals(TranslateService.APP_CHANNEL_HIGH, channel(service));
        // After a high-priority start, a restart with ACTION_DEFAULT follows within two seconds,
        // which moves the notification back to APP_CHANNEL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ACTION_DEFAULT", nextServiceAction());
    }

    @Test
    public void copiedTextIsOfferedInAHighNotification_unlessTheTextScreenIsInFrontOrItIsOff() {
        TranslateService service = start("ACTION_DEFAULT");
        command(service, "ACTION_DEFAULT");
        // A copy made while the text screen is in front, or while CLIPBOARD_TRANSLATE is false,
        // leaves the notification on APP_CHANNEL.
        MainActivity.inForeground = true;
        copy("from the app");
        MainActivity.inForeground = false;
        prefs().edit().putBoolean(AppPrefs.CLIPBOARD_TRANSLATE, false).apply();
        copy("while it is off");
        assertEquals(TranslateService.APP_CHANNEL, channel(service));

        prefs().edit().putBoolean(AppPrefs.CLIPBOARD_TRANSLATE, true).apply();
        copy("good morning");
        assertEquals(TranslateService.APP_CHANNEL_HIGH, channel(service));
        // The high notification shows the copied text in tv_text.
        assertEquals("good morning", text(notificationView(service).findViewById(R.id.tv_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("ACTION_DEFAULT", nextServiceAction());
        // Only one ACTION_DEFAULT restart happens within 30 seconds. The second read finds no
        // other started service.
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void translatingTheCopiedText_inAPopupOrOnTheTextScreen() throws Exception {
        TranslateService service = start("ACTION_DEFAULT");
        // Overlay permission decides the route. With it, the translate actions show the popup;
        // without it, they open MainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        copy("good morning");
        command(service, "ACTION_TRANSLATE_SL");
        assertTrue(popupShown(service));
        assertEquals("good morning", text(service.sourceText));
        // The translation arrives from background work, so the target field is polled.
        waitFor(() -> text(service.targetText).equals("[vi] good morning"));

        copy("thank you");
        command(service, "ACTION_TRANSLATE_TL");
        // ACTION_TRANSLATE_TL swaps the pair first, so vi becomes the source and the copied text
        // is translated into en.
        assertEquals("vi", AppPrefs.getInstance(context).getSourceLanguage());
        waitFor(() -> text(service.targetText).equals("[en] thank you"));

        ShadowSettings.setCanDrawOverlays(false);
        copy("see you");
        command(service, "ACTION_TRANSLATE_TL");
        Intent textScreen = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), textScreen.getComponent().getClassName());
        // Without overlays, the copied text and the swapped pair go to MainActivity as the TEXT,
        // SL and TL extras.
        assertEquals("see you", textScreen.getStringExtra("TEXT"));
        assertEquals("en", textScreen.getStringExtra("SL"));
        assertEquals("vi", textScreen.getStringExtra("TL"));
    }

    @Test
    public void popupControls() throws Exception {
        TranslateService service = start("ACTION_DEFAULT");
        ShadowSettings.setCanDrawOverlays(true);
        copy("hello");
        command(service, "ACTION_TRANSLATE_SL");
        waitFor(() -> text(service.targetText).equals("[vi] hello"));

        service.sourceText.setText("thank you");
        // IME_ACTION_DONE on the source field translates that field's current text.
        service.sourceText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(service.targetText).equals("[vi] thank you"));
        // progressButton swaps the pair and translates the current target text, "[vi] thank you",
        // into en. DONE on the target field swaps back and translates again, which gives the
        // nested brackets.
        service.progressButton.performClick();
        assertEquals("vi", AppPrefs.getInstance(context).getSourceLanguage());
        assertEquals(R.drawable.flag_vi, imageOf(service.sourceFlag));
        waitFor(() -> text(service.targetText).equals("[en] [vi] thank you"));
        service.targetText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("en", AppPrefs.getInstance(context).getSourceLanguage());
        waitFor(() -> text(service.targetText).equals("[vi] [en] [vi] thank you"));

        service.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyButton puts the target text on the clipboard and shows the "Added to clipboard"
        // toast.
        assertEquals("[vi] [en] [vi] thank you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Added to clipboard", ShadowToast.getTextOfLatestToast());
        // inForeground is true after the copy. The clipboard test shows that no high notification
        // is offered while it is set.
        assertTrue(MainActivity.inForeground);

        service.sourceText.setText("hello");
        service.refreshButton.performClick();
        waitFor(() -> text(service.targetText).equals("[vi] hello"));
        service.sourcePlayButton.performClick();
        // The source play button shows ic_play_focus while it speaks. After clear empties both
        // fields, the target button stays on ic_play.
        assertEquals(R.drawable.ic_play_focus, imageOf(service.sourcePlayButton));
        service.clearButton.performClick();
        assertEquals("", text(service.sourceText) + text(service.targetText));
        service.targetPlayButton.performClick();
        assertEquals(R.drawable.ic_play, imageOf(service.targetPlayButton));

        service.sourceText.setText("goodbye");
        // iv_expand removes the popup and opens the text screen with the field's current text. A
        // later translate action brings the popup back, and iv_close only removes it.
        service.popupView.findViewById(R.id.iv_expand).performClick();
        assertFalse(popupShown(service));
        assertEquals("goodbye", shadowOf(context).getNextStartedActivity().getStringExtra("TEXT"));
        copy("hello");
        command(service, "ACTION_TRANSLATE_SL");
        assertTrue(popupShown(service));
        service.popupView.findViewById(R.id.iv_close).performClick();
        assertFalse(popupShown(service));
    }

    @Test
    public void closeTurnsTheServiceOff_andNothingBringsItBack() {
        TranslateService service = start("ACTION_DEFAULT");
        copy("good morning");
        command(service, "ACTION_CLOSE");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(AppPrefs.getInstance(context).isServiceEnabled());
        // ACTION_CLOSE stops the service, clears isServiceEnabled and sets the
        // notification_enabled key to false.
        assertFalse(prefs().getBoolean("notification_enabled", true));
        service.onDestroy();
        copy("good night");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After onDestroy, a copy starts no service within 30 seconds, and a new MainActivity
        // starts none either.
        assertNull(shadowOf(context).getNextStartedService());
        Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(context).getNextStartedService());
    }
}
