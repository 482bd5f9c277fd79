/*
 * Runs a two-way conversation translator screen where phrases are entered by speech or by typing
 * in either of two languages and appear as a chat-like column of bubbles. Each phrase adds a
 * bubble on its own side plus an empty bubble on the other side, and a background TranslateTask
 * later fills that empty bubble with the translation. AppPrefs is the shared state: the source and
 * target language codes, speak or text mode, auto-speak and the first-launch flag are read from it
 * every time rather than cached. On first launch a chain of tap-target prompts walks through four
 * controls in a fixed order, and while it runs those controls do not perform their normal actions.
 * A native ad is loaded once and placed into a placeholder frame.
 */
package com.velvorio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;
import java.util.Locale;

import unnamed.AdInitListener;
import unnamed.AdInitStatus;
import unnamed.AppPrefs;
import unnamed.CipherUtil;
import unnamed.PermissionCheck;
import unnamed.SpeakTask;
import unnamed.SpeechListener;
import unnamed.SpeechRecognizerHelper;
import unnamed.SpeechServiceException;
import unnamed.SpeechUnavailableException;
import unnamed.TapTargetBuilder;
import unnamed.TapTargetListener;
import unnamed.TapTargetOptions;
import unnamed.TapTargetPrompt;
import unnamed.TranslationData;
import unnamed.Translator;

/**
 * Activity behind the voice and text conversation screen, which also hosts the first-launch
 * tutorial and a native ad slot.
 */
public class VoiceActivity extends AppCompatActivity {

    /**
     * True only while the first-launch tutorial runs; the click handlers for the source speak
     * button, source label, volume button and mode icon check it and advance the tutorial instead
     * of acting.
     */
    boolean tutorialActive = false;
    /**
     * Request codes for the language picker; onActivityResult compares against these two values to
     * decide whether the returned language updates the source or the target side.
     */
    public int sourceLangRequest = 1001;
    public int targetLangRequest = 1002;

    ImageView volumeButton;
    LinearLayout speakModeLayout;

    LinearLayout textModeLayout;
    ImageView activeModeIcon;
    ImageView deactiveModeIcon;

    LinearLayout resultLayout;
    ScrollView resultScroll;

    EditText inputField;

    ImageView sourceSpeakButton;
    ImageView sourceTextButton;

    ImageView targetTextButton;
    ImageView targetSpeakButton;

    TextView targetLabel;
    TextView sourceLabel;

    RelativeLayout adLayout;

    final String TAG = MainActivity.class.getSimpleName();
    int count = 0;

    /**
     * Tutorial prompts in the order they are shown; only sourceTapTarget is attached in
     * setupTutorial, and each later one is attached by the click handler of the control before it.
     */
    TapTargetPrompt sourceTapTarget;
    TapTargetPrompt sourceLabelTapTarget;
    TapTargetPrompt volumeTapTarget;
    TapTargetPrompt textModeTapTarget;

    /**
     * Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP so that instances stacked above it are
     * removed; the super call then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The helper must be initialised here, before any button tap, because startSourceSpeech,
        // startTargetSpeech and onDestroy all go through its getInstance.
        SpeechRecognizerHelper.init(this, this.getPackageName());

        // Runs before initViews so that on first launch speak mode is already stored as true when
        // initViews reads it, and the first-launch flag is cleared at once so the tutorial shows
        // only on that first run.
        tutorialActive = AppPrefs.getInstance(getApplicationContext()).isFirstLaunch();
        if (tutorialActive) {
            AppPrefs.getInstance(getApplicationContext()).setSpeakMode(true);//enabling speak mode if first launch
            AppPrefs.getInstance(getApplicationContext()).setFirstLaunch(false);
        }
        initViews();
        initResultViews();

        adLayout = findViewById(R.id.rl_ad_layout);
        // The initialisation callback is empty; ad loading is started right after and does not
        // wait for it.
        MobileAds.initialize(this, new AdInitListener() {
            @Override
            public void onInitializationComplete(AdInitStatus status) {
            }
        });

        loadNativeAd();

        // Must come after initViews, because the first prompt attaches to sourceSpeakButton, which
        // is looked up there.
        if (tutorialActive) {
            setupTutorial();
        }

    }

    /**
     * Requests one native ad; on success the ad view is built and placed into the placeholder, and
     * the outer ad container is made visible only from onAdLoaded, so a failed load leaves its
     * visibility unchanged.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Show the ad.
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                // The layout is inflated with no parent; it is attached to the frame below after
                // being filled.
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_voice, null);
                populateAdView(unifiedNativeAd, adView);
                // Clears any earlier ad view so a second load replaces the first rather than
                // stacking on top of it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // This is the only place the ad container becomes visible.
                adLayout.setVisibility(View.VISIBLE);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the asset views with the ad view, fills them from the ad, and registers the ad
     * last so it is bound to views that are already filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide optional assets that are missing.
        if (nativeAd.getBody() == null) {
            // Missing body and call-to-action hide with INVISIBLE, which keeps their space in the
            // layout, while a missing icon uses GONE and gives up its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Attach the media content and register the native ad with the view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setMediaContent(nativeAd.getMediaContent());
        adView.setMediaView(mediaView);

        // Binds the ad to the view; it has to follow setMediaView and the other asset setters so
        // the registered views are in place.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Finds every control for both modes, sets flags and names from the stored languages, and
     * wires the click handlers, including the tutorial branches.
     */
    private void initViews() {

        speakModeLayout = findViewById(R.id.ll_speak_mode);
        CipherUtil.engine = SpeakTask.getSignatureHash(getApplicationContext());

        sourceSpeakButton = findViewById(R.id.iv_sl);
        targetSpeakButton = findViewById(R.id.iv_tl);
        // Flag drawables are looked up by the name "flag_" plus the stored language code, and the
        // display names by the code itself as a string resource name, so each language code must
        // match a resource name.
        int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getSourceLang(), "drawable", getPackageName());
        sourceSpeakButton.setImageResource(identifier);

        identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getTargetLang(), "drawable", getPackageName());
        targetSpeakButton.setImageResource(identifier);

        // During the tutorial this tap only moves the prompt on to the source label; otherwise it
        // starts recognition only once the microphone permission is already granted.
        sourceSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialActive) {
                    sourceTapTarget.dismiss();
                    sourceLabelTapTarget.attachTo(sourceLabel);
                } else {
                    if (checkMicPermission())
                        startSourceSpeech();
                }
            }
        });
        // Not gated by the tutorial, so this button works normally even while the prompts are
        // showing.
        targetSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMicPermission()) {
                    startTargetSpeech();
                }
            }
        });

        sourceLabel = findViewById(R.id.tv_sl);
        targetLabel = findViewById(R.id.tv_tl);

        identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getSourceLang(), "string", getPackageName());
        sourceLabel.setText(getText(identifier));
        identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getTargetLang(), "string", getPackageName());
        targetLabel.setText(getText(identifier));
        // During the tutorial the tap moves the prompt on to the volume button; otherwise it opens
        // the picker with sourceLangRequest, and the chosen code comes back through
        // onActivityResult.
        sourceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialActive) {
                    sourceLabelTapTarget.dismiss();
                    volumeTapTarget.attachTo(volumeButton);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SelectLanguageActivity.class);
                    startActivityForResult(intent, sourceLangRequest);
                }
            }
        });
        // Opens the same picker but tagged with targetLangRequest so the result updates the target
        // side.
        targetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectLanguageActivity.class);
                startActivityForResult(intent, targetLangRequest);
            }
        });

        // The icon reflects the stored auto-speak setting; TranslateTask reads that same setting
        // when it decides whether to speak a finished translation.
        volumeButton = findViewById(R.id.iv_volume);
        if (AppPrefs.getInstance(this).isAutoSpeak())
            volumeButton.setImageResource(R.drawable.ic_volume_on);
        else
            volumeButton.setImageResource(R.drawable.ic_volume_off);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialActive) {
                    volumeTapTarget.dismiss();
                    textModeTapTarget.attachTo(deactiveModeIcon);
                } else {
                    // Flips the stored setting first and then reads it back, so the icon and toast
                    // always show the value that was saved.
                    AppPrefs.getInstance(getApplicationContext()).setAutoSpeak(!AppPrefs.getInstance(getApplicationContext()).isAutoSpeak());
                    if (AppPrefs.getInstance(getApplicationContext()).isAutoSpeak()) {
                        volumeButton.setImageResource(R.drawable.ic_volume_on);
                        Toast.makeText(getApplicationContext(), getString(R.string.auto_speak_is_on), Toast.LENGTH_LONG).show();
                    } else {
                        volumeButton.setImageResource(R.drawable.ic_volume_off);
                        Toast.makeText(getApplicationContext(), getString(R.string.auto_speak_is_off), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //////Text Mode Views
        textModeLayout = findViewById(R.id.ll_text_mode);
        // The mode icons swap roles: the active icon shows the current mode and the deactive icon,
        // which is the tappable toggle, shows the other mode.
        activeModeIcon = findViewById(R.id.iv_active_mode);
        deactiveModeIcon = findViewById(R.id.iv_deactive_mode);
        inputField = findViewById(R.id.ed_enter);

        sourceTextButton = findViewById(R.id.iv_sl_text);
        targetTextButton = findViewById(R.id.iv_tl_text);

        // Sends the typed text as a source-language phrase and clears the field; an empty field
        // still produces a bubble pair and a translation request.
        sourceTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSourceItem(inputField.getText().toString(), null);
                inputField.setText("");

            }
        });
        // Sends the typed text as a target-language phrase, translated back into the source
        // language.
        targetTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTargetItem(inputField.getText().toString(), null);
                inputField.setText("");

            }
        });
        identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getSourceLang(), "drawable", getPackageName());
        sourceTextButton.setImageResource(identifier);

        identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getTargetLang(), "drawable", getPackageName());
        targetTextButton.setImageResource(identifier);

        // Sets the initial mode from prefs; on first launch this is speak mode because onCreate
        // set it before this call.
        if (AppPrefs.getInstance(getApplicationContext()).isSpeakMode()) {
            speakModeLayout.setVisibility(View.VISIBLE);
            textModeLayout.setVisibility(View.GONE);
            deactiveModeIcon.setImageResource(R.drawable.ic_text);
            activeModeIcon.setImageResource(R.drawable.ic_micro);

        } else {
            speakModeLayout.setVisibility(View.GONE);
            textModeLayout.setVisibility(View.VISIBLE);
            deactiveModeIcon.setImageResource(R.drawable.ic_micro);
            activeModeIcon.setImageResource(R.drawable.ic_text);
        }

        // Last tutorial step: the tap dismisses the final prompt and ends the tutorial without
        // switching mode; after that, each tap toggles the stored mode and swaps the two layouts.
        deactiveModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialActive) {
                    textModeTapTarget.dismiss();
                    tutorialActive = false;
                } else {
                    AppPrefs.getInstance(getApplicationContext()).setSpeakMode(!AppPrefs.getInstance(getApplicationContext()).isSpeakMode());
                    if (AppPrefs.getInstance(getApplicationContext()).isSpeakMode()) {
                        speakModeLayout.setVisibility(View.VISIBLE);
                        textModeLayout.setVisibility(View.GONE);
                        deactiveModeIcon.setImageResource(R.drawable.ic_text);
                        activeModeIcon.setImageResource(R.drawable.ic_micro);
                        // Leaving text mode hides the soft keyboard that may still be open for the
                        // input field.
                        hideKeyboard(inputField);
                    } else {
                        speakModeLayout.setVisibility(View.GONE);
                        textModeLayout.setVisibility(View.VISIBLE);
                        deactiveModeIcon.setImageResource(R.drawable.ic_micro);
                        activeModeIcon.setImageResource(R.drawable.ic_text);
                        // Text-mode flags are refreshed on entry because onActivityResult updates
                        // only the speak-mode flags and labels, so a language picked in speak mode
                        // would otherwise show stale flags here.
                        int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getSourceLang(), "drawable", getPackageName());
                        sourceTextButton.setImageResource(identifier);

                        identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getTargetLang(), "drawable", getPackageName());
                        targetTextButton.setImageResource(identifier);
                    }
                }
            }
        });
    }

    private void initResultViews() {
        resultLayout = findViewById(R.id.ll_result);
        resultScroll = findViewById(R.id.sv_result);
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it shows a confirm dialog
     * and returns false, so the tap that called it never starts recognition and the user has to
     * tap again after granting.
     */
    private boolean checkMicPermission() {
        if (PermissionCheck.check(VoiceActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.allow_micro));

            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Asks the system with request code 1000; this class does not override
                    // onRequestPermissionsResult, so the answer is not acted on here.
                    ActivityCompat.requestPermissions(
                            VoiceActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1000
                    );
                }
            });
            builder.setNegativeButton(getString(R.string.no_), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar up arrow takes the same path as the back button, returning to
        // MainActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the recognizer language from the source code and installs a listener that spins the
     * source button while listening and turns the result into a source bubble.
     */
    private void startSourceSpeech() {

        String language = AppPrefs.getInstance(this).getSourceLang();
        // Codes with a region part are cut to their first two characters for the Locale, e.g.
        // "pt_BR" becomes "pt"; this assumes a two-letter language prefix.
        if (language.contains("_"))
            language = language.substring(0, 2);
        Locale locale = new Locale(language);

        try {
            SpeechRecognizerHelper.getInstance().setLanguage(locale);
            SpeechRecognizerHelper.getInstance().setListener(new SpeechListener() {
                @Override
                public void onSpeechStart() {
                    Log.e("SPEECH", "START");
                    startSpinAnimation(sourceSpeakButton);
                }

                @Override
                public void onSpeechResult(String result) {
                    Log.e("SPEECH", "Result" + result);

                    stopSpinAnimation(sourceSpeakButton);
                    // Null or empty results only stop the spin and add no bubble.
                    if (result != null && result.length() > 0)
                        addSourceItem(result, null);

                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    Log.e("SPEECH", "RMS" + rmsdB);
                }

                @Override
                public void onPartialResults(List<String> mStgPartialResults) {
                    Log.e("SPEECH", "onSpeechPartialResults");
                }
            });
        } catch (SpeechServiceException e) {
            e.printStackTrace();
        } catch (SpeechUnavailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // The two speech exceptions above are only logged; any other failure shows the
            // translate_error toast.
            Toast.makeText(getApplicationContext(), getText(R.string.translate_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as startSourceSpeech but for the target language; here the speech-service and
     * unavailability exceptions also show the error toast.
     */
    private void startTargetSpeech() {

        String language = AppPrefs.getInstance(this).getTargetLang();
        if (language.contains("_"))
            language = language.substring(0, 2);
        Locale locale = new Locale(language);
        try {
            SpeechRecognizerHelper.getInstance().setLanguage(locale);
            SpeechRecognizerHelper.getInstance().setListener(new SpeechListener() {
                @Override
                public void onSpeechStart() {
                    Log.e("SPEECH", "START");


                    startSpinAnimation(targetSpeakButton);
                }

                @Override
                public void onSpeechResult(String result) {
                    Log.e("SPEECH", "Result" + result);

                    stopSpinAnimation(targetSpeakButton);
                    // A recognised target phrase goes through addTargetItem, which pairs it with
                    // an empty source bubble that receives the back-translation.
                    if (result != null && result.length() > 0)
                        addTargetItem(result, null);

                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    Log.e("SPEECH", "RMS" + rmsdB);
                }

                @Override
                public void onPartialResults(List<String> mStgPartialResults) {
                    Log.e("SPEECH", "onSpeechPartialResults");
                }
            });
        } catch (SpeechServiceException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getText(R.string.translate_error), Toast.LENGTH_LONG).show();

        } catch (SpeechUnavailableException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getText(R.string.translate_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getText(R.string.translate_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a left-aligned source bubble; with a null resultItem the text is a new phrase and a
     * translation pair is set up, and with a non-null one this bubble is the empty slot that
     * receives a translation.
     */
    private void addSourceItem(String text, TranslationData resultItem) {

        // Inflated with no parent; the layout params given to addView below decide its placement
        // in the column.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_voice_source, null);
        ImageView imageView = layout.findViewById(R.id.iv_item_sl);
        TextView label = layout.findViewById(R.id.tv_item_sl);
        TextView tvText = layout.findViewById(R.id.tv_text_sl);
        ImageView speak = layout.findViewById(R.id.iv_item_play_sl);
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bubble's current text when tapped, so it speaks the translation even
                // if that arrived after the bubble was created.
                SpeakTask task = new SpeakTask(getApplicationContext(), speak, tvText.getText().toString(), AppPrefs.getInstance(getApplicationContext()).getSourceLang());
                task.execute();
            }
        });
        int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getSourceLang(), "drawable", getPackageName());
        imageView.setImageResource(identifier);

        identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getSourceLang(), "string", getPackageName());
        label.setText(getText(identifier));

        tvText.setText(text);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Source bubbles hug the left with a 100 px right margin, mirroring target bubbles, which
        // hug the right with a 100 px left margin.
        layoutParams.gravity = Gravity.LEFT;

        layoutParams.rightMargin = 100;
        resultLayout.addView(layout, layoutParams);
        // Posted so the scroll runs after the new child has been laid out; scrolling at once would
        // stop short of the new bubble. In text mode, focus goes back to the input field for the
        // next phrase.
        resultScroll.post(new Runnable() {
            @Override
            public void run() {
                resultScroll.fullScroll(View.FOCUS_DOWN);
                if (!AppPrefs.getInstance(getApplicationContext()).isSpeakMode()) {
                    inputField.requestFocus();
                }
            }
        });
        // Recursion ends after one step: the new-phrase branch calls addTargetItem with a non-null
        // item, which takes its else branch and starts translation instead of calling back here.
        if (resultItem == null) {

            // The item is read as translating from source to target, e.g. text "hello" with source
            // "en" and target "fr" yields an item en→fr whose result fills the empty right-hand
            // bubble.
            resultItem = new TranslationData();
            resultItem.sourceText = text;

            resultItem.sourceLanguage = AppPrefs.getInstance(this).getSourceLang();
            resultItem.targetLanguage = AppPrefs.getInstance(this).getTargetLang();

            addTargetItem("", resultItem);
        } else {
            // The bubble's flag image is passed as the spinning indicator, so the flag rotates
            // until the translation arrives.
            runTranslation(resultItem, tvText, imageView);
        }

    }// End of addSourceItem

    /**
     * Mirror of addSourceItem for the target side: a right-aligned bubble, either a new target
     * phrase or the empty slot for a translation.
     */
    private void addTargetItem(String text, TranslationData resultItem) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_voice_translate, null);
        ImageView imageView = layout.findViewById(R.id.iv_item_sl);
        TextView label = layout.findViewById(R.id.tv_item_sl);
        TextView tvText = layout.findViewById(R.id.tv_text_sl);
        ImageView speak = layout.findViewById(R.id.iv_item_play_tl);
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakTask task = new SpeakTask(getApplicationContext(), speak, tvText.getText().toString(), AppPrefs.getInstance(getApplicationContext()).getTargetLang());
                task.execute();
            }
        });
        int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getTargetLang(), "drawable", getPackageName());
        imageView.setImageResource(identifier);

        identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getTargetLang(), "string", getPackageName());
        label.setText(getText(identifier));

        tvText.setText(text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.leftMargin = 100;
        resultLayout.addView(layout, layoutParams);

        resultScroll.post(new Runnable() {
            @Override
            public void run() {
                resultScroll.fullScroll(View.FOCUS_DOWN);
                if (!AppPrefs.getInstance(getApplicationContext()).isSpeakMode()) {
                    inputField.requestFocus();
                }
            }
        });

        if (resultItem == null) {
            resultItem = new TranslationData();
            resultItem.sourceText = text;

            // The languages are swapped on purpose: a phrase spoken or typed in the target
            // language is translated into the source language and shown in the left-hand bubble.
            resultItem.sourceLanguage = AppPrefs.getInstance(this).getTargetLang();
            resultItem.targetLanguage = AppPrefs.getInstance(this).getSourceLang();

            addSourceItem("", resultItem);
        } else {
            runTranslation(resultItem, tvText, imageView);
        }
    }

    /**
     * Starts one background translation per call; each task holds its own item and views, so
     * several can run at once and finish in any order.
     */
    private void runTranslation(TranslationData item, TextView resultTv, ImageView speakButton) {
        TranslateTask task = new TranslateTask(item, speakButton, resultTv);
        task.execute();
    }

    /**
     * Uses the given view's window token, so the view has to be attached to a window for the
     * keyboard to be hidden.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs Translator off the main thread and writes the result back to one bubble; the item is
     * filled in place by translate, and its translatedText is read after completion.
     */
    private class TranslateTask extends AsyncTask<Void, Void, Void> {

        TranslationData translation;
        TextView resultView;
        ImageView speakIcon;

        public TranslateTask(TranslationData tr, ImageView imageView, TextView tv) {
            this.translation = tr;
            this.resultView = tv;
            this.speakIcon = imageView;
        }


        /**
         * Runs on the main thread before the background work, starting the spin on the bubble's
         * flag.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startSpinAnimation(speakIcon);
        }

        /**
         * Background thread: translate is expected to set translatedText on the shared item, and
         * nothing else is returned.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Translator translator = new Translator(getApplicationContext());
            translator.translate(translation);
            return null;
        }

        /**
         * Main thread: stops the spin, writes the text and, if auto-speak is on, reads it aloud in
         * the item's target language.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            stopSpinAnimation(speakIcon);
            // An empty result is replaced by the localized error message, so the bubble never
            // stays blank and auto-speak reads the error text aloud.
            if (translation.translatedText.equals("")) {
                translation.translatedText = getString(R.string.translate_error);
            }
            resultView.setText(translation.translatedText);
            if (AppPrefs.getInstance(getApplicationContext()).isAutoSpeak()) {
                // A null view is passed because this speech is not tied to any bubble's play
                // button.
                SpeakTask speak = new SpeakTask(getApplicationContext(), null, translation.translatedText, translation.getTargetLang());
                speak.execute();
            }
        }
    }

    /**
     * Spins the given view about its own centre, turning it 180 degrees every 2000 ms at constant
     * speed with no repeat limit, until stopSpinAnimation clears it.
     */
    private void startSpinAnimation(View view) {

        RotateAnimation anim = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(2000);
        anim.setRepeatMode(0);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);

    }

    /**
     * Clearing the animation also snaps the view back to its unrotated position.
     */
    private void stopSpinAnimation(View view) {
        view.clearAnimation();
    }

    /**
     * Builds the four prompts with the same style and attaches only the first, to the source speak
     * button; the click handlers in initViews attach each next prompt to source label, volume
     * button and mode icon in turn.
     */
    private void setupTutorial() {
        sourceTapTarget = TapTargetPrompt.create(VoiceActivity.this).setTrigger(TapTargetPrompt.Trigger.CLICK)
                .setListener(new TapTargetListener())
                .setBuilder(new TapTargetBuilder()
                        .setTitle(getString(R.string.recognize_voice))
                        .setDescription(getString(R.string.tap_to_start_record))
                        .setRadius(48)
                        .setColor(getResources().getColor(R.color.colorPrimary)))
                .attachTo(sourceSpeakButton);

        sourceLabelTapTarget = TapTargetPrompt.create(VoiceActivity.this).setTrigger(TapTargetPrompt.Trigger.CLICK)
                .setListener(new TapTargetListener())
                .setBuilder(new TapTargetBuilder()
                        .setTitle(getString(R.string.select_source_language))
                        .setDescription(getString(R.string.select_source_language))
                        .setRadius(48)
                        .setColor(getResources().getColor(R.color.colorPrimary)));

        volumeTapTarget = TapTargetPrompt.create(VoiceActivity.this).setTrigger(TapTargetPrompt.Trigger.CLICK)
                .setListener(new TapTargetListener())
                .setBuilder(new TapTargetBuilder()
                        .setTitle(getString(R.string.auto_speak))
                        .setDescription(getString(R.string.tap_to_change_auto_speak))
                        .setRadius(48)
                        .setColor(getResources().getColor(R.color.colorPrimary)));

        textModeTapTarget = TapTargetPrompt.create(VoiceActivity.this).setTrigger(TapTargetPrompt.Trigger.CLICK)
                .setListener(new TapTargetListener())
                .setBuilder(new TapTargetBuilder()
                        .setTitle(getString(R.string.text_mode))
                        .setDescription(getString(R.string.tap_to_select_text_mode))
                        .setRadius(48)
                        .setColor(getResources().getColor(R.color.colorPrimary)));

        // Every prompt can be cancelled; cancelling does not reset tutorialActive, which only the
        // mode icon tap in the tutorial branch sets to false.
        sourceTapTarget.setOptions(new TapTargetOptions().setCancelable(true));
        sourceLabelTapTarget.setOptions(new TapTargetOptions().setCancelable(true));
        volumeTapTarget.setOptions(new TapTargetOptions().setCancelable(true));
        textModeTapTarget.setOptions(new TapTargetOptions().setCancelable(true));

    }

    /**
     * Releases the shared recognizer with this screen; failures here are ignored so teardown
     * always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            SpeechRecognizerHelper.getInstance().destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the language code returned by the picker and updates only the speak-mode flag and
     * label for that side; text-mode flags are refreshed when text mode is entered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == sourceLangRequest) {
            if (resultCode == RESULT_OK) {
                // The picker returns the language code as the intent's data URI, and its string
                // form is stored as-is and used as the resource name for the flag and label.
                String lang = data.getData().toString();
                AppPrefs.getInstance(getApplicationContext()).setSourceLang(lang);
                int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getSourceLang(), "drawable", getPackageName());
                sourceSpeakButton.setImageResource(identifier);

                identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getSourceLang(), "string", getPackageName());
                sourceLabel.setText(getText(identifier));
            }
        } else if (requestCode == targetLangRequest) {
            if (resultCode == RESULT_OK) {
                String lang = data.getData().toString();
                AppPrefs.getInstance(getApplicationContext()).setTargetLang(lang);
                int identifier = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getTargetLang(), "drawable", getPackageName());
                targetSpeakButton.setImageResource(identifier);

                identifier = getResources().getIdentifier(AppPrefs.getInstance(this).getTargetLang(), "string", getPackageName());
                targetLabel.setText(getText(identifier));
            }
        }
    }
}
