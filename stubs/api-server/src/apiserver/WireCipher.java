// Stand-in for the app's backend (tests and the start command): the wire encryption of the API.
// It mirrors app/session/AesCipher and ApiRequestBuilder.encryptRequest/decryptResponse:
// AES/CBC/PKCS5Padding, key = first 16 UTF-8 bytes of the key text (zero-padded), IV = key, Base64.
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class WireCipher {
    /** Made-up key of this stand-in; the native-lib stand-in returns the same for encryptionKey. */
    static final String DEFAULT_KEY = "0123456789abcdef";

    private WireCipher() {
    }

    static String key() {
        String env = System.getenv("API_ENCRYPTION_KEY");
        return System.getProperty("api.encryption.key", env != null ? env : DEFAULT_KEY);
    }

    static String encrypt(String plain) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String base64) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(key().getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }
}
