package unnamed;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Decrypts the app's service addresses with a key made from its signature: only the app as its
// maker signed it can read them.
public class CipherUtil {
    // the app's signature hash (SpeakTask.getSignatureHash)
    public static String engine;

    public static String decrypt(Context context, String text) {
        String hash = engine != null && !engine.isEmpty() ? engine : SpeakTask.getSignatureHash(context);
        if (hash.isEmpty()) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(hash.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
