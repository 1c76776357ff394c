/*
 * Reads length-prefixed packets from an input stream, optionally decrypting them with AES in CBC
 * mode, and offers static helpers that pass log text to the debug registry at a given Android
 * level. A packet starts with a four-byte little-endian length that counts those four bytes too.
 * In encrypted mode that length lies inside the first 16-byte block, so the whole block is
 * decrypted before the length is known. The cipher keeps its CBC chain across calls, so init must
 * run before encrypt mode is switched on, and blocks are decrypted strictly in stream order.
 */
package com.ralverio.companionutil;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CompanionUtilLogger {
    private InputStream input;
    /**
     * Set only by init; readPacket uses it only while encryptMode is true.
     */
    private Cipher cipher;
    private boolean encryptMode;

    public CompanionUtilLogger() {
    }

    CompanionUtilLogger(InputStream input) {
        encryptMode = false;
        this.input = input;
    }

    /**
     * Each log helper hands its level and text unchanged to the registry singleton.
     */
    public static void logVerbose(String log) {
        CompanionUtilDebugRegistry.getInstance().log(Log.VERBOSE, log);
    }

    public static void logDebug(String log) {
        CompanionUtilDebugRegistry.getInstance().log(Log.DEBUG, log);
    }

    public static void logInfo(String log) {
        CompanionUtilDebugRegistry.getInstance().log(Log.INFO, log);
    }

    public static void logWarn(String log) {
        CompanionUtilDebugRegistry.getInstance().log(Log.WARN, log);
    }

    public static void logError(String log) {
        CompanionUtilDebugRegistry.getInstance().log(Log.ERROR, log);
    }

    /**
     * Fills bytes from offset for bytesSize entries by repeated reads, because one read may return
     * fewer bytes than asked. Each pass reads into a fresh buffer sized to what is still missing.
     * Throws IOException if the stream ends first; bytes already copied stay in place.
     */
    private void readFully(byte[] bytes, final int bytesSize, final int offset) throws IOException {
        int leftSize = bytesSize;
        int intOffset = offset;
        while (leftSize > 0) {
            logDebug("LeftSize=" + leftSize);
            byte[] srcByteBuffer = new byte[leftSize];
            int readSize = input.read(srcByteBuffer);
            if (readSize < 0) {
                throw new IOException("read < 0");
            }
            System.arraycopy(srcByteBuffer, 0, bytes, intOffset, readSize);
            leftSize -= readSize;
            intOffset += readSize;
        }
    }

    /**
     * Reads one packet into bytes and returns its declared length. In encrypted mode bytes needs
     * at least 16 entries and receives data rounded up to whole blocks: a length of 40 reads the
     * first block and (40 - 1) / 16 = 2 more, filling 48 bytes.
     */
    final int readPacket(byte[] bytes) throws IOException {
        CompanionUtilLogger.logVerbose("CipherDataInputStream : read");
        readFully(bytes, 4, 0);
        int packetLength;
        if (encryptMode) {
            // the length field is inside the first encrypted block
            byte[] cipherBytes = new byte[16];
            System.arraycopy(bytes, 0, cipherBytes, 0, 4);
            readFully(cipherBytes, 12, 4);

            // update returns the plaintext of this block and advances the CBC chain for the blocks
            // that follow.
            byte[] decodedBytes = cipher.update(Arrays.copyOf(cipherBytes, 16));

            logDebug("");

            CompanionUtilDebugRegistry registry = CompanionUtilDebugRegistry.getInstance();
            // The hex dump of the decrypted block goes to standard output, eight bytes per row,
            // only when verbose logging is enabled in the registry.
            if (registry.isLoggable(Log.VERBOSE)) {
                CompanionUtilLogger.logVerbose("--------------START--------------");
                for (int count = 0; count < decodedBytes.length; count++) {
                    System.out.print(String.format(Locale.ENGLISH, "%02x ", decodedBytes[count]));
                    if (count % 8 == 7) {
                        CompanionUtilLogger.logVerbose("");
                    }
                }
                CompanionUtilLogger.logVerbose("");
                CompanionUtilLogger.logVerbose("--------------" + "decodedByte" + "--------------");
            }

            System.arraycopy(decodedBytes, 0, bytes, 0, 16);

            ByteBuffer wrappedBuffer = ByteBuffer.wrap(bytes, 0, 4);
            wrappedBuffer.order(ByteOrder.LITTLE_ENDIAN);
            packetLength = wrappedBuffer.getInt(0);
            logDebug("packetLength=" + packetLength);
            // The last check protects the block loop below, which writes whole 16-byte blocks: a
            // length of 20 with a 24-byte array passes the first two checks but needs 32 bytes.
            if (packetLength < 4 || packetLength > bytes.length
                    || ((packetLength - 1) / 16 + 1) * 16 > bytes.length) {
                throw new IOException("illegal packet length");
            }
            int count = 0;
            // Each further block is decrypted into the next 16-byte slot, at offset 16 * count.
            while (count < (packetLength - 1) / 16) {
                readFully(cipherBytes, 16, 0);
                byte[] decodedBuffer = cipher.update(Arrays.copyOf(cipherBytes, 16));
                count++;
                System.arraycopy(decodedBuffer, 0, bytes, 16 * count, 16);
            }
        } else {
            ByteBuffer wrappedBuffer = ByteBuffer.wrap(bytes, 0, 4);
            wrappedBuffer.order(ByteOrder.LITTLE_ENDIAN);
            packetLength = wrappedBuffer.getInt(0);
            logDebug("packetLength=" + packetLength);
            // Plain mode reads exactly packetLength - 4 more bytes after the header, with no
            // rounding to blocks.
            if (packetLength < 4 || packetLength > bytes.length) {
                throw new IOException("illegal packet length");
            }
            readFully(bytes, packetLength - 4, 4);
        }
        return packetLength;
    }

    /**
     * Builds the AES/CBC/NoPadding decryptor that readPacket uses. Key and IV must each be exactly
     * 16 bytes, and the key is checked first. Provider failures become
     * CompanionUtilCipherProcException carrying only the exception name.
     */
    final void init(byte[] iv, byte[] keyData) throws CompanionUtilCipherProcException {
        final String secretKeyType = "AES";
        if (keyData.length != 16) {
            throw new CompanionUtilCipherProcException("illegal Key length");
        }

        SecretKeySpec key = new SecretKeySpec(keyData, secretKeyType);

        if (iv.length != 16) {
            throw new CompanionUtilCipherProcException("illegal iv length");
        }

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new CompanionUtilCipherProcException("NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            throw new CompanionUtilCipherProcException("NoSuchPaddingException");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        } catch (InvalidKeyException e) {
            throw new CompanionUtilCipherProcException("InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            throw new CompanionUtilCipherProcException("InvalidAlgorithmParameterException");
        }
    }

    /**
     * Switching does not reset the cipher, so decryption continues the CBC chain from the last
     * block read.
     */
    final void setEncryptMode(boolean sw) {
        CompanionUtilLogger.logVerbose("CipherDataInputStream : setEncryptMode[" + sw + "]");
        encryptMode = sw;
    }
}
