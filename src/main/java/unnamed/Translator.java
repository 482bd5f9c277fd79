/*
 * Builds a GET request from the saved base address with source and target codes and the
 * URL-encoded text, then opens an HttpURLConnection. On a 200 answer it reads the whole body,
 * parses it as JSON and joins the first string of each sentence entry into translatedText. A
 * non-200 status or any exception leaves translatedText as "". The call blocks, so it must run off
 * the main thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Asks the translation web service, at the address the app's settings hold, for a translation.
public class Translator {
    private final Context context;

    public Translator(Context context) {
        this.context = context;
    }

    // Runs on the caller's thread; leaves translatedText empty when the translation fails.
    public void translate(TranslationData data) {
        // Reset first so a reused TranslationData never keeps an earlier result after a failure.
        data.translatedText = "";
        try {
            String address = AppPrefs.getInstance(context).getTranslateUrl()
                    + "?client=gtx&dt=t&sl=" + serviceCode(data.sourceLanguage)
                    + "&tl=" + serviceCode(data.targetLanguage)
                    + "&q=" + URLEncoder.encode(data.sourceText, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Timeouts are in milliseconds: 10 s each to connect and to wait for data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("Translator", "service answered " + connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream; 0-byte reads just loop again.
            while ((length = in.read(buffer)) >= 0) {
                body.write(buffer, 0, length);
            }
            in.close();
            // [[["translated sentence","source sentence",...],...],...]
            JSONArray sentences = new JSONArray(body.toString("UTF-8")).getJSONArray(0);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < sentences.length(); i++) {
                // For example, [[["Bonjour. ","Hello. "],["Au revoir","Bye"]]] gives "Bonjour. Au
                // revoir".
                result.append(sentences.getJSONArray(i).getString(0));
            }
            data.translatedText = result.toString();
        } catch (Exception e) {
            Log.w("Translator", "translation failed", e);
        }
    }

    // codes are stored as zh_CN; the service takes zh-CN
    private static String serviceCode(String language) {
        // A null code throws NullPointerException here, which translate catches, leaving the
        // result empty.
        return language.replace('_', '-');
    }
}
