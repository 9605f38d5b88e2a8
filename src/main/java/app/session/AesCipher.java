/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, carrying ciphertext
 * as Base64 text. The string methods turn the key string into 16 bytes through toKeyBytes, pass
 * those same bytes as both key and IV, and delegate to the byte-array methods. Those methods build
 * a fresh Cipher on each call, so no cipher state carries from one call to the next. Text from
 * encrypt decrypts only with the same key string.
 */
package app.session;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES Cipher class with encryption and decryption
 */

public class AesCipher {

    private final String charset = "UTF-8";
    private final String transformation = "AES/CBC/PKCS5Padding";
    private final String algorithm = "AES";

    /**
     * Fits the key string to exactly 16 bytes, the AES-128 key size: a shorter UTF-8 encoding is
     * padded with zero bytes and a longer one is cut off. Example: "abc" gives 3 bytes then 13
     * zeros, while a 20-byte string keeps its first 16. Length counts bytes, so a non-ASCII
     * character can use two or three of them.
     */
    private byte[] toKeyBytes(String toBytes) throws UnsupportedEncodingException {
        byte[] _keyBytes = toBytes.getBytes(charset);
        byte[] retKeyBytes = new byte[16];
        System.arraycopy(_keyBytes, 0,
                retKeyBytes, 0,
                Math.min(_keyBytes.length, retKeyBytes.length));
        return retKeyBytes;
    }

    public String decrypt(String toDecrypt, String keyStr) throws
            KeyException, GeneralSecurityException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException, IOException {
        // Base64.DEFAULT decoding also accepts the single-line NO_WRAP text that encrypt produces.
        byte[] toDecryptBytes = Base64.decode(toDecrypt, Base64.DEFAULT);

        byte[] keyBytes = toKeyBytes(keyStr);
        return new String(decryptBytes(toDecryptBytes, keyBytes, keyBytes), charset);
    }

    public byte[] decryptBytes(byte[] toDecrypt, byte[] key, byte[] iv) throws
            NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        Cipher _cipher = Cipher.getInstance(transformation);
        SecretKeySpec _secretKey = new SecretKeySpec(key, algorithm);
        // A key or IV of the wrong length fails here. Text encrypted under another key usually
        // fails in doFinal with BadPaddingException, and input whose length is not a multiple of
        // 16 fails with IllegalBlockSizeException.
        _cipher.init(Cipher.DECRYPT_MODE, _secretKey, new IvParameterSpec(iv));
        return _cipher.doFinal(toDecrypt);
    }

    public String encrypt(String toEncrypt,
                          String keyStr) throws
            UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        byte[] toEncryptBytes = toEncrypt.getBytes(charset);
        byte[] keyBytes = toKeyBytes(keyStr);
        return Base64.encodeToString(encryptBytes(toEncryptBytes, keyBytes, keyBytes), Base64.NO_WRAP);
    }

    public byte[] encryptBytes(byte[] toEncrypt, byte[] key, byte[] iv) throws
            NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        Cipher _cipher = Cipher.getInstance(transformation);
        SecretKeySpec _secretKey = new SecretKeySpec(key, algorithm);
        _cipher.init(Cipher.ENCRYPT_MODE, _secretKey, new IvParameterSpec(iv));
        // PKCS5 padding always adds 1 to 16 bytes, so 5 input bytes give 16 and 16 give 32; a
        // short string therefore comes back from encrypt as 24 Base64 characters.
        return _cipher.doFinal(toEncrypt);
    }
}
