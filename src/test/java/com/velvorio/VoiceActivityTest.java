/*
 * Tests the voice screen: its start from the saved languages and mode, the four-step first-launch
 * tutorial, the microphone permission request, spoken and typed translation in both directions,
 * the language picker, and the auto-speak and mode toggles. open clears the first-launch flag
 * first, so only the tutorial test sees the prompts. recognitionAvailable makes speech recognition
 * available, and hear hands result words to the newest recognizer. Each translation adds two rows
 * to resultLayout, the source text then its translation, and item reads a row by index.
 */
package com.velvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppPrefs;

public class VoiceActivityTest extends AppTest {

    private VoiceActivity open() {
        AppPrefs.getInstance(context).setFirstLaunch(false);
        return Robolectric.setupActivity(VoiceActivity.class);
    }

    private static String item(VoiceActivity voice, int index) {
        // Every row keeps its text in tv_text_sl, including translation rows, where it holds the
        // translated text.
        return ((TextView) voice.resultLayout.getChildAt(index).findViewById(R.id.tv_text_sl)).getText().toString();
    }

    private void recognitionAvailable() throws Exception {
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(recognizer);
        // A service declared with the RecognitionService interface filter is what makes
        // recognition available. Before this call, the speak button only shows the error toast.
        shadowOf(context.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static void hear(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Results go to the newest recognizer, so hear must come after the click that started
        // listening.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void opensWithTheSavedLanguagesInItsMode_andShowsANativeAd() {
        // With ko and zh_CN saved, the labels show each language's own name, and the source speak
        // and text buttons and the target speak button carry the matching flags.
        AppPrefs.getInstance(context).setSourceLang("ko");
        AppPrefs.getInstance(context).setTargetLang("zh_CN");
        MobileAds.deliverTestAds(true);
        VoiceActivity voice = open();
        assertEquals("한국어", voice.sourceLabel.getText().toString());
        assertEquals("中文 (简体)", voice.targetLabel.getText().toString());
        assertEquals(R.drawable.flag_ko, imageOf(voice.sourceSpeakButton));
        assertEquals(R.drawable.flag_ko, imageOf(voice.sourceTextButton));
        assertEquals(R.drawable.flag_zh_CN, imageOf(voice.targetSpeakButton));
        // Text mode shows by default. Once speak mode is saved, the next screen shows
        // speakModeLayout instead.
        assertEquals(View.VISIBLE, voice.textModeLayout.getVisibility());
        assertEquals(View.GONE, voice.speakModeLayout.getVisibility());
        // With ads on, the native ad fills adLayout, and its headline reads "Test ad".
        assertEquals(View.VISIBLE, voice.adLayout.getVisibility());
        assertEquals("Test ad", ((TextView) voice.findViewById(R.id.ad_headline)).getText().toString());

        AppPrefs.getInstance(context).setSpeakMode(true);
        voice = open();
        assertEquals(View.VISIBLE, voice.speakModeLayout.getVisibility());
        assertEquals(View.GONE, voice.textModeLayout.getVisibility());
    }

    @Test
    public void firstLaunchWalksThroughTheFourTutorialPrompts() {
        // The screen is set up directly instead of through open, so the first-launch flag is still
        // true and the tutorial runs.
        VoiceActivity voice = Robolectric.setupActivity(VoiceActivity.class);
        View[] taps = {voice.sourceSpeakButton, voice.sourceLabel, voice.volumeButton, voice.deactiveModeIcon};
        String[] titles = {"Recognize voice", "Select the source language", "Auto speak", "Text mode"};
        for (int i = 0; i < taps.length; i++) {
            // Each prompt is shown through the main looper, so the looper is drained before the
            // newest PopupWindow is read.
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow prompt = shadowOf(context).getLatestPopupWindow();
            assertTrue(prompt.isShowing());
            // Each prompt's text starts with its title and a line break. A click on the
            // highlighted view itself moves the tutorial on and closes that prompt.
            assertTrue(((TextView) prompt.getContentView()).getText().toString().startsWith(titles[i] + "\n"));
            taps[i].performClick();
            assertFalse(prompt.isShowing());
        }
        assertFalse(voice.tutorialActive);
        // The last tap, on deactiveModeIcon, is a real mode switch, so speak mode ends up on. The
        // end of the tutorial also clears the first-launch flag.
        assertTrue(AppPrefs.getInstance(context).isSpeakMode());
        assertFalse(AppPrefs.getInstance(context).isFirstLaunch());
    }

    @Test
    public void asksForTheMicrophoneWhenItIsNotGranted() {
        VoiceActivity voice = open();
        // Without RECORD_AUDIO, the speak button shows a dialog. Only its positive button requests
        // the permission.
        voice.sourceSpeakButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(voice).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void speechInEitherLanguageIsTranslatedIntoTheOther_andSpokenWithAutoSpeak() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recognitionAvailable();
        AppPrefs.getInstance(context).setAutoSpeak(true);
        // auto-speak: SpeakTask goes as far as playing the translation's audio file
        DataSource audio = DataSource.toDataSource(new File(context.getCacheDir(), UUID.nameUUIDFromBytes("%5Bvi%5D+hello%0Avi".getBytes()) + ".mp3").getAbsolutePath());
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        List<Boolean> played = new CopyOnWriteArrayList<>();
        // The event 500 ms into the 1000 ms media is recorded only once playback has started and
        // run that far.
        info.scheduleEventAtOffset(500, (player, shadow) -> played.add(true));
        ShadowMediaPlayer.addMediaInfo(audio, info);
        VoiceActivity voice = open();

        voice.sourceSpeakButton.performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The source button asks the recognizer for the source code, en. The target button further
        // down asks for vi.
        assertEquals("en", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Of the two candidates only the first, hello, is used: row 0 shows it and row 1 its vi
        // translation.
        hear("hello", "yellow");
        waitFor(() -> voice.resultLayout.getChildCount() == 2 && item(voice, 1).equals("[vi] hello"));
        assertEquals("hello", item(voice, 0));
        waitFor(() -> !played.isEmpty());

        voice.targetSpeakButton.performClick();
        assertEquals("vi", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        hear("xin chào");
        // Speech on the target side adds rows 2 and 3, translated into en.
        waitFor(() -> voice.resultLayout.getChildCount() == 4 && item(voice, 3).equals("[en] xin chào"));
        assertEquals("xin chào", item(voice, 2));
    }

    @Test
    public void recognitionUnavailableOrFailing_addsNothing() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceActivity voice = open();
        voice.targetSpeakButton.performClick();
        // With no recognition service declared, the click shows the translate_error toast.
        assertEquals(context.getString(R.string.translate_error), ShadowToast.getTextOfLatestToast());
        recognitionAvailable();
        voice.sourceSpeakButton.performClick();
        // ERROR_NO_MATCH ends recognition without adding any row.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(0, voice.resultLayout.getChildCount());
    }

    @Test
    public void typedTextFromEitherSideIsTranslatedIntoTheOther() throws Exception {
        VoiceActivity voice = open();
        voice.inputField.setText("good morning");
        voice.sourceTextButton.performClick();
        // The input field is cleared as soon as the text is sent, before the translation comes
        // back.
        assertEquals("", voice.inputField.getText().toString());
        waitFor(() -> voice.resultLayout.getChildCount() == 2 && item(voice, 1).equals("[vi] good morning"));
        voice.inputField.setText("cảm ơn");
        // targetTextButton translates the typed text from vi into en and adds rows 2 and 3.
        voice.targetTextButton.performClick();
        waitFor(() -> voice.resultLayout.getChildCount() == 4 && item(voice, 3).equals("[en] cảm ơn"));
        assertEquals("cảm ơn", item(voice, 2));
    }

    @Test
    public void tappingALanguageOpensThePicker_andThePickedLanguageIsShownAndSaved() {
        VoiceActivity voice = open();
        voice.sourceLabel.performClick();
        // A click on the label starts SelectLanguageActivity for a result.
        ShadowActivity.IntentForResult request = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(SelectLanguageActivity.class.getName(), request.intent.getComponent().getClassName());

        SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class, request.intent).setup().get();
        ListView languages = picker.findViewById(R.id.lv_language);
        // Position 2 of the picker's list is ko, shown as 한국어. Clicking it sets RESULT_OK and
        // finishes the picker.
        assertEquals("한국어", languages.getItemAtPosition(2));
        languages.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The picker's result is passed back to the screen here. The screen saves the picked code,
        // then updates the label and the flag.
        shadowOf(voice).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("ko", AppPrefs.getInstance(context).getSourceLanguage());
        assertEquals("한국어", voice.sourceLabel.getText().toString());
        assertEquals(R.drawable.flag_ko, imageOf(voice.sourceSpeakButton));

        voice.targetLabel.performClick();
        request = shadowOf(voice).getNextStartedActivityForResult();
        // The result carries the picked code as the intent's data URI, here zh_CN for the target
        // side.
        shadowOf(voice).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("zh_CN")));
        assertEquals("zh_CN", AppPrefs.getInstance(context).getTargetLanguage());
        assertEquals("中文 (简体)", voice.targetLabel.getText().toString());

        picker = Robolectric.buildActivity(SelectLanguageActivity.class, request.intent).setup().get();
        // Back in the picker leaves RESULT_CANCELED.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void autoSpeakAndModeToggles_playButton_backAndHome() throws Exception {
        VoiceActivity voice = open();
        // Each click of volumeButton flips auto speak, its icon and the toast text.
        voice.volumeButton.performClick();
        assertTrue(AppPrefs.getInstance(context).isAutoSpeak());
        assertEquals(R.drawable.ic_volume_on, imageOf(voice.volumeButton));
        assertEquals("Auto speak is on", ShadowToast.getTextOfLatestToast());
        voice.volumeButton.performClick();
        assertFalse(AppPrefs.getInstance(context).isAutoSpeak());
        assertEquals(R.drawable.ic_volume_off, imageOf(voice.volumeButton));
        assertEquals("Auto speak is off", ShadowToast.getTextOfLatestToast());

        // Each click of deactiveModeIcon swaps between speakModeLayout and textModeLayout.
        // Switching to speak mode also saves it.
        voice.deactiveModeIcon.performClick();
        assertTrue(AppPrefs.getInstance(context).isSpeakMode());
        assertEquals(View.VISIBLE, voice.speakModeLayout.getVisibility());
        assertEquals(View.GONE, voice.textModeLayout.getVisibility());
        voice.deactiveModeIcon.performClick();
        assertEquals(View.GONE, voice.speakModeLayout.getVisibility());
        assertEquals(View.VISIBLE, voice.textModeLayout.getVisibility());

        voice.inputField.setText("hello");
        voice.sourceTextButton.performClick();
        ImageView play = voice.resultLayout.getChildAt(0).findViewById(R.id.iv_item_play_sl);
        // The row's play button shows ic_play_focus while speaking and goes back to ic_play
        // afterwards, so the test polls for the change back.
        play.performClick();
        assertEquals(R.drawable.ic_play_focus, imageOf(play));
        waitFor(() -> imageOf(play) == R.drawable.ic_play);

        // Both back and the home menu item open MainActivity.
        voice.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(voice));
        voice.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), nextStarted(voice));
    }
}
