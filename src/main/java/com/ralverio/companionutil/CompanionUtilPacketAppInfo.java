/*
 * Builds a fixed 168-byte little-endian packet: a 4-byte total size, a 4-byte id of 38, then the
 * companion name and the app version, each UTF-8 encoded into a zero-filled field of 128 and 32
 * bytes. A string too long for its field is cut by PacketSink.truncateToByteLimit and encoded
 * again before copying. Encoding or truncation failures become CompanionUtilPacketCreateException.
 * The inherited buffer is filled strictly in order, so the field layout follows the order of the
 * put calls.
 */
package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.UnsupportedCharsetException;

// application info
public class CompanionUtilPacketAppInfo extends CompanionUtilPacket
{
    private static final String LOG_TAG;

    static
    {
        LOG_TAG = "j";
    }

    /**
     * A null argument makes getBytes throw NullPointerException, which none of the catch blocks
     * here handle.
     */
    CompanionUtilPacketAppInfo(String companionName, String appVersion)
        throws CompanionUtilPacketCreateException // companionName, appVersion : CharacterSet UTF-8
    {
        final int CU_NAME_LEN = 128;
        final int CU_VERSION_LEN = 32;
        // The extra 8 bytes cover the size and id ints: 128 + 32 + 8 = 168, which the puts below
        // fill exactly.
        final int CU_APP_INFO_REQUEST_SIZE = CU_NAME_LEN + CU_VERSION_LEN + 8;

        buffer = ByteBuffer.allocate(CU_APP_INFO_REQUEST_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // size
        buffer.putInt(CU_APP_INFO_REQUEST_SIZE);

        // id
        buffer.putInt(38);

        // companion name
        {
            // The array starts zero-filled, so a shorter name is padded with zero bytes up to the
            // full 128-byte field.
            byte[] bufTitle = new byte[CU_NAME_LEN];

            byte[] temp;
            try
            {
                String charsetName = "UTF-8";
                temp = companionName.getBytes(charsetName);
                // Only an over-long name is re-encoded. For example, a name that encodes to 150
                // bytes is passed to truncation with a limit of 127 bytes and then encoded again.
                if (temp.length > CU_NAME_LEN)
                {
                    try
                    {
                        companionName = PacketSink.truncateToByteLimit(companionName,
                                CU_NAME_LEN - 1, "UTF-8");
                        temp = companionName.getBytes(charsetName);
                    }
                    catch (UnsupportedCharsetException ex)
                    {
                        // A truncation failure is logged with the tag and the exception class,
                        // then reaches the caller as a creation exception.
                        String errMsg = LOG_TAG + "(packageName) " + ex.getClass();
                        CompanionUtilLogger.logError(errMsg);
                        throw new CompanionUtilPacketCreateException("companionName is too long");
                    }
                    catch (CharacterCodingException ex)
                    {
                        String errMsg = LOG_TAG + "(packageName) " + ex.getClass();
                        CompanionUtilLogger.logError(errMsg);
                        throw new CompanionUtilPacketCreateException("companionName is too long");
                    }
                }
            }
            catch (UnsupportedEncodingException ex)
            {
                throw new CompanionUtilPacketCreateException("companionName is UnsupportedEncoding");
            }

            // The copy needs temp to be no longer than the field; a longer array makes arraycopy
            // throw IndexOutOfBoundsException.
            System.arraycopy(temp, 0, bufTitle, 0, temp.length);
            // put advances the buffer position, so the version field starts right after the name,
            // at offset 8 + 128 = 136.
            buffer.put(bufTitle);
        }

        // app version
        {
            byte[] bufVer = new byte[CU_VERSION_LEN];
            byte[] temp;
            try
            {
                String charsetName = "UTF-8";
                temp = appVersion.getBytes(charsetName);
                // A version of 32 bytes or more is cut with a limit of 31 bytes. A short version
                // such as "1.0.0" (5 bytes) is copied as it is and followed by 27 zero bytes.
                if (temp.length >= CU_VERSION_LEN)
                {
                    try
                    {
                        appVersion = PacketSink.truncateToByteLimit(appVersion,
                                CU_VERSION_LEN - 1, charsetName);
                        temp = appVersion.getBytes(charsetName);
                    }
                    catch (UnsupportedCharsetException ex)
                    {
                        String errMsg = LOG_TAG + "(appVersion) " + ex.getClass();
                        CompanionUtilLogger.logError(errMsg);
                        throw new CompanionUtilPacketCreateException("appVersion is too long");
                    }
                    catch (CharacterCodingException ex)
                    {
                        String errMsg = LOG_TAG + "(appVersion) " + ex.getClass();
                        CompanionUtilLogger.logError(errMsg);
                        throw new CompanionUtilPacketCreateException("appVersion is too long");
                    }
                }
            }
            catch (UnsupportedEncodingException ex)
            {
                String errMsg = LOG_TAG + "(appVersion) " + ex.getClass();
                CompanionUtilLogger.logError(errMsg);
                throw new CompanionUtilPacketCreateException("appVersion is UnsupportedEncoding");
            }

            System.arraycopy(temp, 0, bufVer, 0, temp.length);
            // The version field ends at offset 168, which is the buffer's capacity, so the packet
            // is completely filled.
            buffer.put(bufVer);
        }
    }
}
