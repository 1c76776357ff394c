/*
 * Implements the CryptoProvider HMAC-SHA1 and MD5 digests with the Java crypto APIs, and both
 * encode the raw bytes as lowercase hex through one shared helper. Instead of throwing, each
 * method returns null when the algorithm is unavailable, and HMAC also returns null when the key
 * is rejected.
 */
package com.ralverio.gtsport.core_spi;

import android.util.Log;

import com.ralverio.gtsport.core.CryptoProvider;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Subclass of CryptoProvider
public class CryptoProviderImpl extends CryptoProvider {

    private static final String md5 = "MD5";
    private static final String hmacSHA1 = "HmacSHA1";

    private static final char[] hexArray = "0123456789abcdef".toCharArray();
    private String bytesToString(byte[] bytes) {
        // Each byte takes two hex digits, so a 20-byte HMAC-SHA1 gives 40 characters and a 16-byte
        // MD5 gives 32.
        char[] hexChars = new char[bytes.length*2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps negative bytes to 0..255; byte -1 becomes 255, written as
            // "ff".
            int bin = bytes[i] & 0xff;
            hexChars[i*2] = hexArray[bin >>> 4];
            hexChars[i*2 + 1] = hexArray[bin & 0xf];
        }
        return new String(hexChars);
    }

    @Override
    public String hmacSha1(String message, String key){
        try {
            // Key and message bytes both come from the platform default charset.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), hmacSHA1);
            Mac mac = Mac.getInstance(hmacSHA1);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(message.getBytes());
            return bytesToString(rawHmac);
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("CryptoProviderImpl", "Error setting up HmacSHA1 / MD5", e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above was caught.
        return null;
    }

    @Override
    public String md5Digest(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance(md5);
            byte[] digest = md.digest(message.getBytes());
            return bytesToString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
