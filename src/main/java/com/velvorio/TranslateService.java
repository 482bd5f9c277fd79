/*
 * Runs a clipboard-watching service that keeps a foreground notification showing the stored
 * language flags. Notification taps open a floating overlay for translating text, or MainActivity
 * when overlay permission is missing. A clipboard change puts the copied text into lastClipText
 * and a high-priority notification; a delayed restart with ACTION_DEFAULT later rebuilds it on the
 * low channel. showPopup seeds the overlay from lastClipText and calls translate, which runs
 * Translator on a worker thread and returns through updateHandler to fill the target field. The
 * static MainActivity.inForeground flag suppresses clipboard handling while true.
 */
package com.velvorio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppPrefs;
import unnamed.SpeakTask;
import unnamed.TranslationData;
import unnamed.Translator;

public class TranslateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    WindowManager windowManager;
    View popupView;
    ImageView sourceFlag;
    ImageView targetFlag;

    ImageView progressButton;
    EditText sourceText;
    EditText targetText;
    ImageView sourcePlayButton;

    ImageView targetPlayButton;
    ImageView clearButton;
    ImageView copyButton;
    ImageView refreshButton;
    ImageView micButton;

    /**
     * Clears lastClipText and inForeground first, even when the source field is empty and nothing
     * is sent. Otherwise it restores three-line display and hides the keyboard. It then builds a
     * TranslationData from the field and the current prefs, and spins the target flag until
     * updateHandler receives the result.
     */
    private void translate() {

        // Re-enables clipboard handling that the copy button may have switched off.
        MainActivity.inForeground = false;
        lastClipText = "";

        if (sourceText.getText().toString().equals("")) return;

        sourceText.clearFocus();
        targetText.clearFocus();

        // Undoes the single-line mode the focus listeners set while a field is being edited.
        sourceText.setLines(3);
        sourceText.setSingleLine(false);
        targetText.setLines(3);
        targetText.setSingleLine(false);


        hideKeyboard(sourceText);
        hideKeyboard(targetText);

        // Kept in a field because updateHandler reads translatedText from it. A newer call
        // replaces it, so the handler shows whichever request was assigned last.
        translationRequest = new TranslationData();
        translationRequest.sourceLanguage = AppPrefs.getInstance(getApplicationContext()).getSourceLanguage();
        translationRequest.targetLanguage = AppPrefs.getInstance(getApplicationContext()).getTargetLanguage();

        translationRequest.sourceText = sourceText.getText().toString();
        startRotation(targetFlag);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The translation runs off the main thread; the empty message brings control back
                // to the handler's thread, which owns the overlay views.
                new Translator(getApplicationContext()).translate(translationRequest);
                updateHandler.sendEmptyMessage(0);
            }
        }
        ).start();
    }

    /**
     * Acts only when clipboard translation is enabled. It promotes the service with the
     * high-priority notification carrying the copied text. After 30000 ms it restarts itself with
     * ACTION_DEFAULT, which rebuilds the notification with empty text on the low channel.
     */
    private void startForegroundNotification(String text) {

        if (!AppPrefs.getInstance(getApplicationContext()).isClipboardTranslateEnabled()) return;
        startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), true, text));
        restartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), TranslateService.class);
                intent.setAction("ACTION_DEFAULT");
                startService(intent);
            }
        }, 1000 * 30);
    }

    // the delayed returns to the quiet notification, cancelled when the service is destroyed
    private final Handler restartHandler = new Handler();

    /**
     * One ID is reused by every startForeground call, so each rebuild replaces the single visible
     * notification instead of adding another.
     */
    static int NOTIFICATION_ID = 888;

    /**
     * Two channels let a clipboard hit use high importance while the resting notification stays
     * low.
     */
    public static final String APP_CHANNEL = "app_channel";
    public static final String APP_CHANNEL_HIGH = "app_channel_high";

    /**
     * Builds the custom-layout notification. The logo opens MainActivity; the close icon sends
     * ACTION_CLOSE; the text and source flag send ACTION_TRANSLATE_SL; the target flag sends
     * ACTION_TRANSLATE_TL. Each PendingIntent gets its own request code from 0 to 3, and the three
     * service ones are ONE_SHOT. The translate actions rebuild the notification in onStartCommand,
     * which creates fresh PendingIntents.
     */
    public static Notification buildNotification(final Context context, boolean highPrioritytyy, String text) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.iv_logo, pendingIntent);

        Intent quitIntent = new Intent(context, TranslateService.class);
        quitIntent.setAction("ACTION_CLOSE");
        pendingIntent = PendingIntent.getService(context, 1, quitIntent, PendingIntent.FLAG_ONE_SHOT);
        contentView.setOnClickPendingIntent(R.id.iv_close, pendingIntent);

        Intent translateSl = new Intent(context, TranslateService.class);
        translateSl.setAction("ACTION_TRANSLATE_SL");
        pendingIntent = PendingIntent.getService(context, 2, translateSl, PendingIntent.FLAG_ONE_SHOT);
        contentView.setOnClickPendingIntent(R.id.tv_text, pendingIntent);
        contentView.setOnClickPendingIntent(R.id.iv_sl, pendingIntent);
        Intent translateTl = new Intent(context, TranslateService.class);
        translateTl.setAction("ACTION_TRANSLATE_TL");
        pendingIntent = PendingIntent.getService(context, 3, translateTl, PendingIntent.FLAG_ONE_SHOT);
        contentView.setOnClickPendingIntent(R.id.iv_tl, pendingIntent);

        contentView.setTextViewText(R.id.tv_text, text);
        // Flag drawables are looked up by name, so source "vi" resolves to flag_vi; a code with no
        // matching drawable yields 0.
        int sl = context.getResources().getIdentifier("flag_" + AppPrefs.getInstance(context).getSourceLanguage(), "drawable", context.getPackageName());
        contentView.setImageViewResource(R.id.iv_sl, sl);
        int tl = context.getResources().getIdentifier("flag_" + AppPrefs.getInstance(context).getTargetLanguage(), "drawable", context.getPackageName());
        contentView.setImageViewResource(R.id.iv_tl, tl);

        String chanel = APP_CHANNEL;

        // true selects the high channel and IMPORTANCE_HIGH; false keeps the low channel and
        // IMPORTANCE_LOW.
        if (highPrioritytyy) {
            chanel = APP_CHANNEL_HIGH;
        }

        Notification.Builder notificationBuilder = new Notification.Builder(context);
        Notification notification;

        int importance = NotificationManager.IMPORTANCE_LOW;

        if (highPrioritytyy) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        // Channels exist only from API 26, and the channel is created before the notification
        // names it. There its importance governs, while setPriority only affects older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.translate_notification);
            NotificationChannel mChannel = new NotificationChannel(chanel, name, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            notification = notificationBuilder.setSmallIcon(R.drawable.ic_small_icon)
                    .setContent(contentView)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setChannelId(chanel)
                    .build();

        } else {
            notification = notificationBuilder.setSmallIcon(R.drawable.ic_small_icon)
                    .setContent(contentView)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .build();

        }
        return notification;
    }

    /**
     * Needs the view's window token, so it only has an effect once the overlay has been added to
     * the window manager.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rebuilds the overlay from scratch each time. Any previous popup view is removed first, and
     * exceptions are swallowed, for example when the close button already removed it. A new
     * bottom-anchored, full-width window is then inflated, wired, added, filled with lastClipText
     * and translated.
     */
    private void showPopup() {
        if (windowManager != null && popupView != null) {
            try {
                windowManager.removeView(popupView);
            } catch (Exception ee) {
            }
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that;
        // launchTranslator checks the draw-over-apps permission on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        popupView = View.inflate(getApplicationContext(), R.layout.layout_popup_tranlsate, null);

        ImageView close = popupView.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the window; the service and its notification stay.
                windowManager.removeView(popupView);
            }
        });

        ImageView expand = popupView.findViewById(R.id.iv_expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                windowManager.removeView(popupView);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Hands the current source text and language pair to MainActivity so the user can
                // continue there.
                intent.putExtra("TEXT", sourceText.getText().toString());
                intent.putExtra("SL", AppPrefs.getInstance(getApplicationContext()).getSourceLanguage());
                intent.putExtra("TL", AppPrefs.getInstance(getApplicationContext()).getTargetLanguage());
                startActivity(intent);
            }
        });

        progressButton = popupView.findViewById(R.id.iv_translate_progress);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the stored pair, so the change persists beyond this popup; the flags are
                // refreshed and the previous translation becomes the new source.
                AppPrefs.getInstance(getApplicationContext()).swapLanguages();
                int sl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getSourceLanguage(), "drawable", getPackageName());
                sourceFlag.setImageResource(sl);
                int tl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getTargetLanguage(), "drawable", getPackageName());
                targetFlag.setImageResource(tl);
                sourceText.setText(targetText.getText().toString());
                targetText.setText("");
                translate();
            }
        });


        sourceFlag = popupView.findViewById(R.id.iv_sl);
        targetFlag = popupView.findViewById(R.id.iv_tl);

        int sl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getSourceLanguage(), "drawable", getPackageName());
        sourceFlag.setImageResource(sl);
        int tl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(this).getTargetLanguage(), "drawable", getPackageName());
        targetFlag.setImageResource(tl);

        sourceText = popupView.findViewById(R.id.tv_sl);
        targetText = popupView.findViewById(R.id.tv_tl);


        // Done on the source field translates the typed text; returning false leaves the default
        // handling of the action in place.
        sourceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    translate();
                }
                return false;
            }
        });

        // Done on the target field treats the text typed there as new input: the pair is swapped,
        // the text is moved to the source field and it is translated in the other direction.
        targetText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    AppPrefs.getInstance(getApplicationContext()).swapLanguages();

                    int sl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getSourceLanguage(), "drawable", getPackageName());
                    sourceFlag.setImageResource(sl);
                    int tl = getResources().getIdentifier("flag_" + AppPrefs.getInstance(getApplicationContext()).getTargetLanguage(), "drawable", getPackageName());
                    targetFlag.setImageResource(tl);
                    sourceText.setText(targetText.getText().toString());
                    targetText.setText("");
                    translate();
                }
                return false;
            }
        });

        // Collapses the field to one line while it has focus; translate sets three lines again.
        sourceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    sourceText.setSingleLine(true);
                }
            }
        });

        targetText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    targetText.setSingleLine(true);
                }
            }
        });

        sourcePlayButton = popupView.findViewById(R.id.iv_sl_play);
        targetPlayButton = popupView.findViewById(R.id.iv_tl_play);

        // Speaks the field's text in the stored source language; empty text is skipped.
        sourcePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sourceText.getText().toString().equals("")) return;
                SpeakTask speakTask = new SpeakTask(getApplicationContext(), sourcePlayButton, sourceText.getText().toString(), AppPrefs.getInstance(getApplicationContext()).getSourceLanguage());
                speakTask.execute();
            }
        });

        // Same as the source button but with the translated text and the target language.
        targetPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetText.getText().toString().equals("")) return;
                SpeakTask speakTask = new SpeakTask(getApplicationContext(), targetPlayButton, targetText.getText().toString(), AppPrefs.getInstance(getApplicationContext()).getTargetLanguage());
                speakTask.execute();
            }
        });


        clearButton = popupView.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both fields without touching the stored languages or lastClipText.
                targetText.setText("");
                sourceText.setText("");
            }
        });

        copyButton = popupView.findViewById(R.id.iv_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", targetText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_clipboard), Toast.LENGTH_LONG).show();
                // The clipboard listener returns early while this flag is true, so copying a
                // result does not raise a new notification; the next translate call clears it.
                MainActivity.inForeground = true;
            }
        });

        refreshButton = popupView.findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                translate();
            }
        });

        micButton = popupView.findViewById(R.id.iv_micro);

        windowManager.addView(popupView, params);
        // translate clears lastClipText right after this, so reopening the popup without a new
        // clip starts with an empty source field.
        sourceText.setText(lastClipText);

        translate();
    }

    TranslationData translationRequest;

    /**
     * Created on the service's main thread, so handleMessage runs there and may touch the overlay
     * views; any message is treated as a finished translation.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            targetText.setText(translationRequest.translatedText);
            stopRotation(targetFlag);
        }
    };

    private void stopRotation(View targetButton) {
        targetButton.clearAnimation();
    }

    private void startRotation(View targetButton) {
        // Rocks the view from 0 to 180 degrees about its centre over 2000 ms and back, repeating
        // until stopRotation clears it.
        RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        targetButton.startAnimation(animation);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Called on every start; the guard inside means only the first successful call
            // registers. Failures are ignored so that the action below is still handled.
            registerClipboardListener();
        } catch (Exception e) {
        }
        if (intent == null) return Service.START_STICKY;
        String action = intent.getAction();
        switch (action == null ? "" : action) {
            case "ACTION_HIGH":
                startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), true, ""));
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), TranslateService.class);
                        intent.setAction("ACTION_DEFAULT");
                        startService(intent);
                    }
                }, 2000);
                break;
            case "ACTION_DEFAULT":
                startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), false, ""));
                break;
            case "ACTION_TRANSLATE_SL":
                startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), false, ""));
                launchTranslator(true);
                // Closes the notification shade so the popup or activity opened by the tap is
                // visible.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case "ACTION_TRANSLATE_TL":
                startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), false, ""));
                launchTranslator(false);
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case "ACTION_CLOSE":
                // Both prefs are cleared before stopping, recording that the user closed the
                // service from the notification.
                AppPrefs.getInstance(getApplicationContext()).setServiceEnabled(false);
                AppPrefs.getInstance(getApplicationContext()).setNotificationEnabled(false);
                stopSelf();
                break;

            default:
                startForeground(NOTIFICATION_ID, buildNotification(getApplicationContext(), false, ""));
        }
        return Service.START_STICKY;
    }

    /**
     * On API 23 and later without overlay permission, MainActivity is opened instead with
     * lastClipText. For a target-flag tap (sl false), the SL and TL extras are swapped, so the
     * text goes from the target language. With permission, a target tap swaps the stored pair
     * before the popup reads it. Example: prefs vi to en and a target tap gives an en-to-vi
     * translation, and prefs stay en to vi afterwards.
     */
    private void launchTranslator(boolean sl) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
            Intent i = new Intent(TranslateService.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (sl) {
                i.putExtra("TEXT", lastClipText);
                i.putExtra("SL", AppPrefs.getInstance(getApplicationContext()).getSourceLanguage());
                i.putExtra("TL", AppPrefs.getInstance(getApplicationContext()).getTargetLanguage());
                startActivity(i);
            } else {
                i.putExtra("TEXT", lastClipText);
                i.putExtra("TL", AppPrefs.getInstance(getApplicationContext()).getSourceLanguage());
                i.putExtra("SL", AppPrefs.getInstance(getApplicationContext()).getTargetLanguage());
                startActivity(i);
            }
        } else {
            if (!sl) AppPrefs.getInstance(getApplicationContext()).swapLanguages();
            showPopup();
        }
    }

    ClipboardManager clipboardManager;
    ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    String lastClipText;

    @Override
    public void onDestroy() {
        restartHandler.removeCallbacksAndMessages(null);
        // The listener field is set only when a ClipboardManager was obtained, so the manager is
        // non-null whenever this removal runs.
        if (clipboardListener != null) clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        super.onDestroy();
    }

    /**
     * Registers once: the listener field doubles as the guard and is only assigned when the
     * ClipboardManager exists.
     */
    private void registerClipboardListener() {
        if (clipboardListener != null) return;

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    if (MainActivity.inForeground) return;
                    Log.d("PGPClipperService", "Clipboard data change detected!");

                    if (clipboardManager.hasPrimaryClip()) {
                        try {
                            // getText() is null for clips without text, which makes toString
                            // throw; the catch below handles that case. The notification is raised
                            // before lastClipText is stored.
                            String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                            // Only the length is logged; clipboard content may be sensitive
                            Log.d("PGPClipperService", "length=" + text.length());
                            startForegroundNotification(text);
                            lastClipText = text;
                        } catch (NullPointerException ne) {
                            // coerceToText turns URI or intent items into text, so such clips
                            // still produce a notification and a stored clip.
                            String text = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(getApplicationContext()).toString();
                            Log.d("PGPClipperService_E", "length=" + text.length());
                            startForegroundNotification(text);
                            lastClipText = text;
                        }
                    }
                }
            });
        }
    }
}
