/*
 * Shows an input box, a translate button and a result view. When the service setting is on,
 * onCreate starts TranslateService with the action "ACTION_DEFAULT". If the screen is opened with
 * a "TEXT" extra, it fills the box and translates that text at once. Each translation runs
 * Translator on a new thread and posts the outcome back to the UI thread. onResume and onPause
 * keep inForeground in step with whether this screen is showing.
 */
package com.velvorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppPrefs;
import unnamed.TranslationData;
import unnamed.Translator;

// The text screen: translates the text it is given, or typed.
public class MainActivity extends AppCompatActivity {

    // true while this screen is in front: TranslateService leaves the clipboard alone
    public static boolean inForeground = false;

    EditText inputText;
    Button translateButton;
    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputText = findViewById(R.id.ed_text);
        translateButton = findViewById(R.id.bt_translate);
        resultText = findViewById(R.id.tv_result);

        // This runs on every onCreate, rotations included. startService on a service that is
        // already running only delivers the intent again.
        if (AppPrefs.getInstance(this).isServiceEnabled()) {
            Intent intent = new Intent(getApplicationContext(), TranslateService.class);
            intent.setAction("ACTION_DEFAULT");
            startService(intent);
        }

        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The languages are read at click time, so a change saved elsewhere applies on the
                // next click without recreating the screen.
                translate(inputText.getText().toString(), AppPrefs.getInstance(getApplicationContext()).getSourceLanguage(),
                        AppPrefs.getInstance(getApplicationContext()).getTargetLanguage());
            }
        });

        String text = getIntent().getStringExtra("TEXT");
        if (text != null) {
            String sl = getIntent().getStringExtra("SL");
            String tl = getIntent().getStringExtra("TL");
            inputText.setText(text);
            // Each extra overrides its own preference. For example, TEXT="hi" with only TL="fr"
            // translates from the saved source language into "fr".
            translate(text, sl != null ? sl : AppPrefs.getInstance(this).getSourceLanguage(),
                    tl != null ? tl : AppPrefs.getInstance(this).getTargetLanguage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is static, so it is shared by every instance of this screen in the process.
        inForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    private void translate(String text, String sourceLanguage, String targetLanguage) {
        // Empty input returns before any thread or network call, and the previous result stays on
        // screen.
        if (text.isEmpty()) return;
        final TranslationData request = new TranslationData();
        request.sourceText = text;
        request.sourceLanguage = sourceLanguage;
        request.targetLanguage = targetLanguage;
        // Translator blocks on network I/O, and Android throws NetworkOnMainThreadException for
        // network use on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Translator(getApplicationContext()).translate(request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Translator resets translatedText to "" and fills it only on success, so
                        // "" means failure. Views may only be touched on the UI thread, hence
                        // runOnUiThread.
                        resultText.setText(request.translatedText.isEmpty() ? getString(R.string.translate_error) : request.translatedText);
                    }
                });
            }
        }).start();
    }
}
