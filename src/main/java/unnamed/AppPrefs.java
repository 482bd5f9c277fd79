/*
 * Gives one process-wide object over the "app_prefs" SharedPreferences file. Getters return
 * built-in defaults for keys never written: source "en", target "vi", service and clipboard
 * translation on, first launch true, speak modes off. Setters use apply(), which updates memory at
 * once and writes to disk in the background, so a getter called right after sees the new value.
 * getSourceLang and getTargetLang just forward to the longer-named getters.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

// The app's settings, kept in its SharedPreferences.
public class AppPrefs {
    public static final String PREFS_NAME = "app_prefs";
    // the translation web service's address
    public static final String TRANSLATE_URL = "translate_url";
    /**
     * This key is public and is read here only by isClipboardTranslateEnabled, with a default of
     * true. No setter for it is defined in this class.
     */
    public static final String CLIPBOARD_TRANSLATE = "clipboard_translate";
    private static final String SOURCE_LANGUAGE = "source_language";
    private static final String TARGET_LANGUAGE = "target_language";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String SPEAK_MODE = "speak_mode";
    private static final String AUTO_SPEAK = "auto_speak";
    private static final String SERVICE_ENABLED = "service_enabled";
    private static final String NOTIFICATION_ENABLED = "notification_enabled";

    /**
     * Replaced whenever a different application context is passed. Callers should not keep it
     * across such a change.
     */
    private static AppPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        // Keeping the application context rather than an Activity lets the singleton outlive any
        // one screen. The method is synchronized so two threads cannot each build their own
        // instance.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPrefs(appContext);
        }
        return instance;
    }

    public String getTranslateUrl() {
        // The built-in default holds until something stores a value under TRANSLATE_URL.
        return prefs.getString(TRANSLATE_URL, "https://translate.googleapis.com/translate_a/single");
    }

    public String getSourceLanguage() {
        return prefs.getString(SOURCE_LANGUAGE, "en");
    }

    public String getTargetLanguage() {
        return prefs.getString(TARGET_LANGUAGE, "vi");
    }

    public String getSourceLang() {
        return getSourceLanguage();
    }

    public String getTargetLang() {
        return getTargetLanguage();
    }

    public void setSourceLang(String language) {
        prefs.edit().putString(SOURCE_LANGUAGE, language).apply();
    }

    public void setTargetLang(String language) {
        prefs.edit().putString(TARGET_LANGUAGE, language).apply();
    }

    public void swapLanguages() {
        // Both getters run before the edit is applied, and one editor writes both keys. For
        // example, en→vi becomes vi→en in a single apply.
        prefs.edit().putString(SOURCE_LANGUAGE, getTargetLanguage()).putString(TARGET_LANGUAGE, getSourceLanguage()).apply();
    }

    public boolean isFirstLaunch() {
        // This stays true until setFirstLaunch(false) has been called.
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean isSpeakMode() {
        return prefs.getBoolean(SPEAK_MODE, false);
    }

    public void setSpeakMode(boolean speakMode) {
        prefs.edit().putBoolean(SPEAK_MODE, speakMode).apply();
    }

    public boolean isAutoSpeak() {
        return prefs.getBoolean(AUTO_SPEAK, false);
    }

    public void setAutoSpeak(boolean autoSpeak) {
        prefs.edit().putBoolean(AUTO_SPEAK, autoSpeak).apply();
    }

    public boolean isClipboardTranslateEnabled() {
        return prefs.getBoolean(CLIPBOARD_TRANSLATE, true);
    }

    public boolean isServiceEnabled() {
        return prefs.getBoolean(SERVICE_ENABLED, true);
    }

    public void setServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean(SERVICE_ENABLED, enabled).apply();
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(NOTIFICATION_ENABLED, enabled).apply();
    }
}
