/*
 * Hashes text with a named MessageDigest algorithm and returns the digest as lowercase hex, two
 * characters per byte, so SHA-256 gives 64 characters. Loading the class also loads the native
 * library and copies two values from ConfigForAPIURL into constants.
 */
package app.session;

import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    static {
        System.loadLibrary("native-lib");
    }

    final public static String apiKey = ConfigForAPIURL.easebuzzSalt;
    static final public String apiUrl = ConfigForAPIURL.easebuzzKey;


    public static String hash(String algorithm, String text) {
        MessageDigest sha = null;
        // getBytes() uses the platform default charset.
        byte[] bytes = text.getBytes();
        StringBuffer hexString = new StringBuffer();

        try {
            sha = MessageDigest.getInstance(algorithm);
            sha.reset();
            sha.update(bytes);
            byte byteData[] = sha.digest();

            for (int i = 0; i < byteData.length; i++) {                                                //converting the byte code to format hashcode
                // The 0xff mask makes the byte unsigned; a single hex digit gets a leading zero,
                // so 0x0a becomes "0a".
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);

            }
        } catch (NoSuchAlgorithmException ignored) {
        }
        // An unknown algorithm name is caught silently and yields an empty string.
        return hexString.toString();

    }
}
