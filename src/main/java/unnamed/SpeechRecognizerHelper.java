/*
 * Keeps one process-wide instance: init builds it and getInstance returns it, or null before init.
 * setLanguage chooses the locale for the next session. setListener starts a session, creating the
 * SpeechRecognizer on first use and reusing it afterwards, and forwards speech start, loudness,
 * partial and final results. destroy releases the recognizer, and a later setListener creates a
 * fresh one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Listens through the device's speech recognition, in one language at a time.
public class SpeechRecognizerHelper {
    private static SpeechRecognizerHelper instance;

    private final Context context;
    private final String packageName;
    /**
     * The locale is read only when a session starts, so changing it mid-session affects the next
     * one.
     */
    private Locale locale = Locale.getDefault();
    private SpeechRecognizer recognizer;

    private SpeechRecognizerHelper(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static void init(Context context, String packageName) {
        // Each call replaces the instance, so code that kept the old one stops sharing state with
        // getInstance.
        instance = new SpeechRecognizerHelper(context, packageName);
    }

    public static SpeechRecognizerHelper getInstance() {
        return instance;
    }

    public void setLanguage(Locale locale) {
        this.locale = locale;
    }

    // Starts listening, and reports what is heard to the listener.
    public void setListener(final SpeechListener listener) throws SpeechUnavailableException, SpeechServiceException {
        // Checked first, so no recognizer is created on a device without recognition.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new SpeechUnavailableException();
        }
        try {
            // SpeechRecognizer methods must be called on the main thread, so setListener and
            // destroy must be too.
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            }
            // Setting a new RecognitionListener on every call means only the latest SpeechListener
            // receives callbacks.
            recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onBeginningOfSpeech() {
                    listener.onSpeechStart();
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    listener.onRmsChanged(rmsdB);
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int error) {
                    // Every error code becomes "", the same value as a result with no matches, so
                    // the listener cannot tell the two apart.
                    listener.onSpeechResult("");
                }

                @Override
                public void onResults(Bundle results) {
                    List<String> matches = matches(results);
                    // The recogniser orders matches by likelihood, so index 0 is its best guess.
                    listener.onSpeechResult(matches.isEmpty() ? "" : matches.get(0));
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    listener.onPartialResults(matches(partialResults));
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Locale.toString gives the underscore form; for example, Locale("en","US") becomes
            // "en_US".
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName);
            // Without this extra the service sends no partial results, and onPartialResults never
            // reaches the listener.
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizer.startListening(intent);
        } catch (RuntimeException e) {
            // Failures from creating the recognizer or from startListening become this checked
            // exception. recognizer may already be set, and it is reused next time.
            throw new SpeechServiceException(e);
        }
    }

    public void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
            // Clearing the field makes the next setListener build a new recognizer rather than use
            // a destroyed one.
            recognizer = null;
        }
    }

    private static List<String> matches(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing list becomes an empty one, so onResults and onPartialResults never pass null
        // on.
        return matches != null ? matches : new ArrayList<String>();
    }
}
