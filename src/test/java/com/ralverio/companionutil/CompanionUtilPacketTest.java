/*
 * Checks the little-endian byte layout of CompanionUtil packets, each of which starts with a
 * 4-byte length and a 4-byte id before its fields. Builders reject values that do not fit their
 * fixed fields with CompanionUtilPacketCreateException. The login result parser rejects a packet
 * whose id is not 7.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class CompanionUtilPacketTest {

    /**
     * Reads the packet bytes little-endian, the order all the length and id assertions assume.
     */
    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void clientStatusIsLengthIdAndFlags() {
        int status = CompanionUtilPacketClientStatus.buildFlags(false, true);
        assertEquals(0x3, status);
        // 12 bytes in all: length 12, id 20, then the flags value 3 from buildFlags(false, true).
        assertArrayEquals(new byte[] {12, 0, 0, 0, 20, 0, 0, 0, 3, 0, 0, 0},
                new CompanionUtilPacketClientStatus(status).getArray());
    }

    @Test
    public void helloCarriesVersionAndSixteenByteSeed() throws Exception {
        byte[] seed = new byte[16];
        seed[0] = 7;
        seed[15] = 9;
        ByteBuffer b = le(new CompanionUtilPacketCHello(0x20000, ByteBuffer.wrap(seed)).getArray());
        // 28 = 4 length + 4 id + 4 version + 16 seed, so the seed spans offsets 12 to 27, where
        // its first and last marker bytes 7 and 9 are found.
        assertEquals(28, b.getInt(0));
        assertEquals(0x6f636370, b.getInt(4));
        assertEquals(0x20000, b.getInt(8));
        assertEquals(7, b.get(12));
        assertEquals(9, b.get(27));
    }

    @Test
    public void encryptionKeyAndHelloTakeASixteenByteSeedOnly() throws Exception {
        try {
            new CompanionUtilPacketEncryptionKey(ByteBuffer.allocate(256), ByteBuffer.allocate(8));
            fail();
        } catch (CompanionUtilPacketCreateException expected) {
            // a shorter seed can't fill the 16-byte field
        }
        try {
            new CompanionUtilPacketCHello(0x20000, ByteBuffer.allocate(8));
            fail();
        } catch (CompanionUtilPacketCreateException expected) {
            // nor the hello's
        }
    }

    @Test
    public void loginRequestFieldsAndLimits() throws Exception {
        ByteBuffer b = le(new CompanionUtilPacketLoginRequest(3329, "acc", "dev", "15", "pkg", "1234", "").getArray());
        // The 384-byte packet puts the pass code "1234" at offsets 8 to 11, the number 3329 at
        // offset 12 and the first string at offset 16.
        assertEquals(384, b.getInt(0));
        assertEquals(30, b.getInt(4));
        assertEquals('1', b.get(8));
        assertEquals('4', b.get(11));
        assertEquals(3329, b.getInt(12));
        assertEquals('a', b.get(16));
        try {
            new CompanionUtilPacketLoginRequest(0, "acc", "dev", "15", "pkg", "12345", "");
            fail();
        } catch (CompanionUtilPacketCreateException expected) {
            // a pass code has at most 4 bytes
        }
    }

    @Test
    public void loginResultParsesAndChecksItsId() throws Exception {
        byte[] bytes = new byte[16];
        // Writes length 16, id 7, result 26 and 0 in the last field. Changing only the id to 8
        // makes the parser refuse the packet.
        le(bytes).putInt(0, 16).putInt(4, 7).putInt(8, 26).putInt(12, 0);
        assertEquals(26, new CompanionUtilPacketLoginResult(le(bytes)).getResult());
        le(bytes).putInt(4, 8);
        try {
            new CompanionUtilPacketLoginResult(le(bytes));
            fail();
        } catch (CompanionUtilPacketCreateException expected) {
            // wrong packet id
        }
    }
}
