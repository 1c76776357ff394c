/*
 * Writes packets to an output stream, and in encrypt mode zero-pads them to whole 16-byte blocks
 * and encrypts them with AES in CBC mode. It also offers a helper that shortens a string so that
 * its encoding fits a byte budget. init must run before encrypt mode is switched on, because only
 * init creates the cipher. The cipher then chains blocks across successive writePacket calls, so
 * packets form one continuous CBC stream in write order.
 */
package com.ralverio.companionutil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PacketSink {
    private OutputStream output;
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private boolean encryptMode;

    private PacketSink() {

    }

    PacketSink(OutputStream output) {
        encryptMode = false;
        this.output = output;
    }

    /**
     * Cut the string so that its encoded form fits into byteLimit bytes.
     */
    protected static String truncateToByteLimit(String source, int byteLimit, String charsetString)
            throws CharacterCodingException {
        // Fast path: if every character fits even at the encoder's widest size, the string is
        // returned whole. With UTF-8, whose maxBytesPerChar is 3.0, a 10-character string is kept
        // for any limit of 30 or more.
        CharsetEncoder charsetEncoder = Charset.forName(charsetString).newEncoder();
        if (byteLimit >= charsetEncoder.maxBytesPerChar() * source.length()) {
            return source;
        }

        // Each character takes at least one byte, so at most byteLimit characters can fit, and
        // only that many are copied.
        CharBuffer charBuffer = CharBuffer.wrap(new char[Math.min(source.length(), byteLimit)]);
        source.getChars(0, Math.min(source.length(), charBuffer.length()), charBuffer.array(), 0);
        if (byteLimit >= charsetEncoder.maxBytesPerChar() * (charBuffer.limit())) {
            return charBuffer.toString();
        } else {
            // Encodes into exactly byteLimit bytes. The encoder stops at the first character that
            // does not fit and leaves the char buffer position just past the last character it
            // encoded.
            ByteBuffer out = ByteBuffer.allocate(byteLimit);

            charsetEncoder.reset();

            // An empty buffer counts as fully encoded, and the encoder is not called.
            CoderResult result = (!charBuffer.hasRemaining()) ? CoderResult.UNDERFLOW :
                    charsetEncoder.encode(charBuffer, out, true);

            // Flush only when all input was consumed; on overflow the remaining characters are
            // dropped.
            if(result.isUnderflow()) {
                charsetEncoder.flush(out);
            }
            // keep only the characters that were encoded
            charBuffer.flip();
            // Example in UTF-8 with limit 4 and "aéé": a takes 1 byte and é takes 2, making 3, and
            // the second é would make 5, so the result is "aé".
            return charBuffer.toString();
        }
    }


    /**
     * Returns the byte count written. In encrypt mode, 20 bytes become ((20 - 1) / 16 + 1) << 4 =
     * 32. An empty packet becomes one 16-byte block, because (0 - 1) / 16 truncates to 0.
     */
    final int writePacket(byte[] byteArray) throws IOException {
        int length = byteArray.length;
        if (encryptMode) {
            // pad to a multiple of the AES block size
            int expandedSize = ((length - 1) / 16 + 1) << 4;
            // Arrays.copyOf fills the added tail with zeros before encryption.
            byte[] expandArray = Arrays.copyOf(byteArray, expandedSize);
            byteArray = cipher.update(expandArray);
            length = expandedSize;
        }
        output.write(byteArray);
        return length;
    }

    /**
     * Builds the AES/CBC/NoPadding encryptor in ENCRYPT_MODE. Key and IV must each be 16 bytes,
     * and the key is checked first. Provider exceptions are rethrown as
     * CompanionUtilCipherProcException carrying only the exception name.
     */
    final void init(byte[] iv, byte[] keyData) throws CompanionUtilCipherProcException {
        final String secretKeyType = "AES";
        if (keyData.length != 16) {
            throw new CompanionUtilCipherProcException("illegal Key length");
        }
        keySpec = new SecretKeySpec(keyData, secretKeyType);
        if (iv.length != 16) {
            throw new CompanionUtilCipherProcException("illegal iv length");
        }
        ivSpec = new IvParameterSpec(iv);
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new CompanionUtilCipherProcException("NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            throw new CompanionUtilCipherProcException("NoSuchPaddingException");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        } catch (InvalidKeyException e) {
            throw new CompanionUtilCipherProcException("InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            throw new CompanionUtilCipherProcException("InvalidAlgorithmParameterException");
        }
    }

    /**
     * Toggling does not reset the cipher, so later encrypted writes continue the existing CBC
     * chain.
     */
    final void setEncryptMode(boolean sw) {
        CompanionUtilLogger.logVerbose("CipherDataOutputStream : setEncryptMode[" + sw + "]");
        encryptMode = sw;
    }
}
