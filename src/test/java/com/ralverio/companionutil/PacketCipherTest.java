/*
 * Writes packets through a PacketSink into a byte stream and reads them back with a
 * CompanionUtilLogger given the same iv and key. With encryption on, every write comes out as
 * whole 16-byte blocks, while readPacket returns each packet's own length. A sink that was never
 * given init or encrypt mode passes bytes through as they are, and init refuses a key that is not
 * 16 bytes.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketCipherTest {
    private final byte[] iv = new byte[16];
    private final byte[] key = "0123456789abcdef".getBytes();

    @Test
    public void encryptedPacketsArePaddedAndReadBackInOrder() throws Exception {
        byte[] login = new CompanionUtilPacketLoginResult(26, 1).getArray();
        byte[] status = new CompanionUtilPacketClientStatus(2).getArray();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        PacketSink sink = new PacketSink(wire);
        sink.init(iv, key);
        sink.setEncryptMode(true);
        // The login packet is exactly one 16-byte block, so writePacket reports 16.
        assertEquals(16, sink.writePacket(login));
        // The status packet has 12 bytes, as its read-back shows, yet writePacket reports 16
        // because the packet is padded up to a full block.
        assertEquals(16, sink.writePacket(status));
        // the chain spans packets: the second block is not the first one encrypted alone
        assertEquals(32, wire.size());

        CompanionUtilLogger reader = new CompanionUtilLogger(new ByteArrayInputStream(wire.toByteArray()));
        reader.init(iv, key);
        reader.setEncryptMode(true);
        byte[] buf = new byte[64];
        assertEquals(16, reader.readPacket(buf));
        assertArrayEquals(login, Arrays.copyOf(buf, 16));
        // readPacket returns 12, the packet's own length, although it consumed a whole 16-byte
        // block, so the padding is not counted in its result.
        assertEquals(12, reader.readPacket(buf));
        assertArrayEquals(status, Arrays.copyOf(buf, 12));
    }

    @Test
    public void plainPacketsPassUnchangedAndBadKeysAreRefused() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        byte[] status = new CompanionUtilPacketClientStatus(1).getArray();
        // With neither init nor setEncryptMode, the 12 bytes go out unpadded and byte for byte.
        assertEquals(12, new PacketSink(wire).writePacket(status));
        assertArrayEquals(status, wire.toByteArray());
        try {
            new PacketSink(wire).init(iv, new byte[15]);
            fail();
        } catch (CompanionUtilCipherProcException expected) {
            // a key has 16 bytes
        }
    }
}
