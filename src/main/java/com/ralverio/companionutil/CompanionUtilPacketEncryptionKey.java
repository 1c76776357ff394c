/*
 * Builds a 280-byte little-endian packet holding its size, an id of 32, a 256-byte key and a
 * 16-byte seed (8 + 256 + 16 = 280). Any input whose limit is not exactly 256 or 16 makes the
 * constructor throw CompanionUtilPacketCreateException. Each input is read with get from its
 * current position, so callers rewind it first; the login processor does this with clear().
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// encryption key
public final class CompanionUtilPacketEncryptionKey extends CompanionUtilPacket
{
    CompanionUtilPacketEncryptionKey(ByteBuffer key, ByteBuffer seed)
            throws CompanionUtilPacketCreateException
    {
        int CU_ENCRYPTION_KEY_REQUEST_SIZE = 280;

        buffer = ByteBuffer.allocate(CU_ENCRYPTION_KEY_REQUEST_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // size
        buffer.putInt(CU_ENCRYPTION_KEY_REQUEST_SIZE);

        // id
        buffer.putInt(32);

        // key
        {
            if (key.limit() != 256)
            {
                throw new CompanionUtilPacketCreateException("key is wrong size");
            }
            // get consumes 256 bytes starting at the key's position, so a buffer whose position is
            // past zero throws BufferUnderflowException here.
            byte[] tmp = new byte[256];
            key.get(tmp);
            buffer.put(tmp);
        }

        // seed
        {
            int maxSeedSize = 16;

            // The seed buffer's limit must be exactly 16: all 16 bytes are read into the field.
            if (seed.limit() != maxSeedSize)
            {
                throw new CompanionUtilPacketCreateException("seed is wrong size");
            }
            byte[] tmp = new byte[maxSeedSize];
            seed.get(tmp);
            buffer.put(tmp);
        }
    }
}
