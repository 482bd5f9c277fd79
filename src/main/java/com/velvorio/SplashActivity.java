/*
 * Shows a splash screen that loads a full-screen interstitial ad and reveals the mode buttons once
 * a wait thread finishes. The text and voice buttons either show the loaded ad and navigate when
 * it is dismissed, or navigate at once when no ad is held. The wait thread and the ad callback
 * share adLoaded. selectedMode, set by the voice button, picks the destination when the ad is
 * dismissed. A dictionary button is revealed only for certain stored language pairs, and it opens
 * a matching companion app or its store listing.
 */
package com.velvorio;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import unnamed.AdInitListener;
import unnamed.AdInitStatus;
import unnamed.AppPrefs;
import unnamed.InterstitialAdCallback;
import unnamed.InterstitialAdHolder;

public class SplashActivity extends AppCompatActivity {

    LinearLayout modeLayout;
    LinearLayout textButton;
    LinearLayout voiceButton;
    LinearLayout dictButton;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the message the wait thread sends is handled on the UI thread, where changing view
     * visibility is allowed.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            modeLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set true in onAdLoaded; lets the wait loop end early once more than two seconds have passed.
     */
    boolean adLoaded = false;
    /**
     * Overwritten with 5000 in onCreate before the wait thread starts, so the thread reads 5000 ms
     * as its upper bound.
     */
    int splashDelay = 2000;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, moves on into MainActivity, so back from the splash
        // enters the app instead of only closing it.
        openMainActivity();
    }

    /**
     * Starts MainActivity without a transition animation and finishes the splash so it does not
     * stay on the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }


    /**
     * 0 means text (MainActivity) and 1 means voice (VoiceActivity); it is read only in
     * onAdDismissedFullScreenContent to choose where to go after the ad.
     */
    int selectedMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        modeLayout = findViewById(R.id.ll_mode);
        textButton = findViewById(R.id.bt_text);
        voiceButton = findViewById(R.id.bt_voice);
        dictButton = findViewById(R.id.bt_dict);

        // Runs before the click listeners are set; it reads the language prefs and may reveal the
        // dictionary button.
        setupDictButton();

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an ad held, navigation is left to onAdDismissedFullScreenContent, which
                // opens MainActivity for selectedMode 0. onAdShowedFullScreenContent clears the
                // field, so a later tap navigates directly.
                if (interstitialAd != null) {
                    interstitialAd.show(SplashActivity.this);
                } else {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }

            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd != null) {
                    interstitialAd.show(SplashActivity.this);
                    // Set after show(); the mode is read only when the ad is dismissed, which
                    // happens later, so the voice destination is still chosen.
                    selectedMode = 1;
                } else {
                    startActivity(new Intent(getApplicationContext(), VoiceActivity.class));
                    finish();
                }
            }
        });

        splashDelay = 1000 * 5;

        // The initialisation result is ignored, and the interstitial load starts right away
        // without waiting for this callback.
        MobileAds.initialize(this, new AdInitListener() {
            @Override
            public void onInitializationComplete(AdInitStatus a) {

            }
        });

        loadInterstitialAd();


        new Thread() {
            @Override
            public void run() {
                super.run();
                int sleep = 0;
                // Ticks in 100 ms steps. It stops at 5000 ms, or earlier once adLoaded is true and
                // more than 2000 ms have passed. An ad that loads at 800 ms ends the wait at 2100
                // ms; with no ad it runs 50 ticks.
                while (sleep < splashDelay && !(adLoaded && sleep > 1000 * 2)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sleep += 100;
                }

                // The what value is not read; any message makes the handler show the mode buttons.
                delayHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    final String logTag = "MainActivity";

    /**
     * Null until onAdLoaded, and null again after a failed load or once the ad has been shown; the
     * click handlers test it to choose between showing the ad and navigating at once.
     */
    private InterstitialAdHolder interstitialAd;

    private void loadInterstitialAd() {
        InterstitialAdHolder.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i(logTag, loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAdHolder ad) {
                interstitialAd = ad;
                Log.i(logTag, "onAdLoaded");
                // Lets the splash wait loop finish after its two-second minimum.
                adLoaded = true;

                // The dismissal callback performs the navigation that the click handlers skipped
                // when they showed the ad; each branch also finishes the splash.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adLoaded = true;
                        if (selectedMode == 0) {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), VoiceActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        });
    }


    /**
     * Picks a dictionary app from the stored language pair in either direction: "vi" paired with
     * an en-prefixed code, with "ko", or with a zh-prefixed code. The three tests cannot overlap,
     * so at most one assigns. For example, source "zh-CN" with target "vi" matches the third test
     * through startsWith. With no match the package stays empty, and the button keeps its layout
     * visibility with no listener.
     */
    private void setupDictButton() {

        String pkg = "";
        String label = "";
        if ((AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().equals("vi") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().startsWith("en")) || (AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().startsWith("en") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().equals("vi"))) {
            pkg = "bluedict.net.english";
            label = "Từ điển Anh Việt";
        }
        if ((AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().equals("vi") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().equals("ko")) || (AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().equals("ko") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().equals("vi"))) {
            pkg = "com.hana.dict.hanviet";
            label = "Từ điển Hàn Việt";
        }
        if ((AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().equals("vi") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().startsWith("zh")) || (AppPrefs.getInstance(getApplicationContext()).getSourceLanguage().startsWith("zh") && AppPrefs.getInstance(getApplicationContext()).getTargetLanguage().equals("vi"))) {
            pkg = "com.ndmdict.trungviet";
            label = "Từ điển Trung Việt";
        }

        // Stored in fields because the click listener runs later and reads the chosen package and
        // label from them.
        dictPackage = pkg;
        dictLabel = label;

        if (pkg.length() > 0) {
            dictButton.setVisibility(View.VISIBLE);
            dictButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Launches the installed app through its launcher intent; otherwise offers the
                    // store page in a cancelable dialog.
                    if(isPackageInstalled(dictPackage)){
                        Intent i = getPackageManager().getLaunchIntentForPackage(dictPackage);
                        startActivity(i);
                    } else {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                        dialog.setCancelable(true);
                        dialog.setTitle("Ứng dụng chưa được cài đặt!");
                        dialog.setMessage("Mở CHPlay và tải " + dictLabel);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Tries the market: scheme first; if no app handles it,
                                // ActivityNotFoundException falls back to the https store page for
                                // the same package.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dictPackage)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + dictPackage)));
                                }
                            }
                        });


                        dialog.setNegativeButton("Để sau", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                }
            });
        }

    }

    String dictPackage = "";

    String dictLabel = "";

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false;
     * flags 0 asks for no extra details.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
