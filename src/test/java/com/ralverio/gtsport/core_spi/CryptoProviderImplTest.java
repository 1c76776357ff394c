/*
 * Checks CryptoProviderImpl against known test vectors: MD5 of abc, and HMAC-SHA1 of a message
 * (first argument) under a key (second), both as lowercase hex of 32 and 40 characters.
 */
package com.ralverio.gtsport.core_spi;

import static org.junit.Assert.assertEquals;

import com.ralverio.gtsport.core.CryptoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoProviderImplTest {
    private final CryptoProvider crypto = new CryptoProviderImpl();

    @Test
    public void digestsAreLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.md5Digest("abc"));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                crypto.hmacSha1("The quick brown fox jumps over the lazy dog", "key"));
    }
}
