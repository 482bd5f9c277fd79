/*
 * Speaks text in a background task. It builds a request URL from a decrypted prefix, the encoded
 * text and a language code, downloads the audio into a cache file named from the text and
 * language, and plays it with MediaPlayer. onPreExecute normalizes the language and shows the
 * focused play icon before doInBackground runs. onPostExecute restores the plain icon after a
 * fixed wait. Downloading and signature hashing are also exposed as static helpers.
 */
package unnamed;

import android.content.Context;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.ImageView;

import com.velvorio.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;

public class SpeakTask extends AsyncTask<Void, Void, Void> {
    Context context;
    ImageView imageView;
    String language;
    String text;

    public SpeakTask(Context context, ImageView imageView, String text, String language) {
        this.context = context;
        this.imageView = imageView;
        this.text = text;
        this.language = language;
    }

    /**
     * Copies the response body of audioUrl into destinationFile in chunks of 1024 bytes. It
     * returns true only after the whole body has been written and both streams have been closed,
     * and false on any IOException.
     */
    public static boolean downloadToFile(String audioUrl, File destinationFile) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(audioUrl).openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)");
            conn.connect();

            InputStream is = conn.getInputStream();
            DataInputStream dis = new DataInputStream(is);

            DataOutputStream dos = new DataOutputStream(
                    new FileOutputStream(destinationFile));

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop.
            while ((length = dis.read(buffer)) >= 0) {
                dos.write(buffer, 0, length);
            }

            dis.close();
            dos.flush();
            dos.close();
            return true;
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return false;
        } catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the Base64 SHA digest, without line wraps, of the app's first signing certificate.
     * If any step throws, it returns an empty string.
     */
    public static String getSignatureHash(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Flag 64 is PackageManager.GET_SIGNATURES, so the signatures array is filled in. Only
            // its first entry is hashed.
            Signature signature = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 64).signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Line breaks become periods, encoded spaces become plus signs, and an encoded newline is
        // appended. For example, "hi there" becomes "hi+there%0A".
        String strSearchReg = Uri.encode(this.text.replace('\n', '.').replace('\r', '.')).replace("%20", "+") + "%0A";
        try {
            // textlen is the length of the encoded string, not of the raw text. For "hi there" it
            // is 11.
            String detectLink = CipherUtil.decrypt(this.context, "qLw0+1tSk6ALyTZbCv5+2D55883SoVi5kBLnvLK4Sn3gEcnIzQvW2pKNG+nroeoXUb3rqTXWB8Fbn6y9zfjMnkjTEjF0mqBE3phcXhRkBheU0j9GLurG2ALTq8MHsbfy") + strSearchReg + "&tl=" + this.language + "&textlen=" + strSearchReg.length();
            // audio is cached per text and language
            File cacheDir = this.context.getCacheDir();
            // nameUUIDFromBytes yields the same name for the same encoded text and language, so a
            // repeated request reuses the file instead of downloading it again.
            File file = new File(cacheDir, UUID.nameUUIDFromBytes((strSearchReg + this.language).getBytes()) + ".mp3");
            // A path that resolves outside the cache directory throws here and falls into the
            // IOException catch, so playback is skipped.
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Cache file outside of cache directory");
            }
            // An existing file is played as it is. If the download fails, the new file is deleted
            // so a later call tries again.
            if (!file.exists()) {
                file.createNewFile();
                if (!downloadToFile(detectLink, file)) {
                    file.delete();
                }
            }
            // The first player is released and replaced. The new one releases itself when playback
            // completes.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            mediaPlayer.release();
        } catch (IOException e) {
            mediaPlayer.release();
        }
        // Delays completion by 3000 ms, so onPostExecute runs about three seconds after playback
        // starts or fails, whatever the audio's length.
        SystemClock.sleep(3000);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.imageView != null) {
            this.imageView.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The image view is optional, and each icon change is skipped when it is null.
        if (this.imageView != null) {
            this.imageView.setImageResource(R.drawable.ic_play_focus);
        }
        // "auto" maps to en, and a regional code is cut at its first underscore, so "pt_BR"
        // becomes "pt".
        if (this.language.equals("auto")) {
            this.language = "en";
        }
        if (this.language.contains("_")) {
            this.language = this.language.substring(0, this.language.indexOf("_"));
        }
    }
}
