package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SDK version <br>
 * Sending when initializing for connecting to RemotePlayServer.
 * version [Offset 8] and seed [Offset 12]
 */
public class CompanionUtilPacketCHello extends CompanionUtilPacket{
	/**
	 *Contsturctor of CompanionUtilPacketCHello
	 * @param version SDK version
	 * @param seed seed for encryption
	 * @throws CompanionUtilPacketCreateException
	 */
	CompanionUtilPacketCHello(int version, ByteBuffer seed) throws CompanionUtilPacketCreateException {
		/* Packet Header [Offset 0]*/
		int packetSize = 8;
		/* version */
		/* [Offset 8]*/
		packetSize += 4;
		/* Seed */
		/* [Offset 12]*/
		packetSize += 0x10;
		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);
		/* Packet ID */
		/* CHello */
		buffer.putInt(0x6f636370);

		/* Set Payload */
		/* version */
		/* [Offset 8]*/
		buffer.putInt(version);
		/* Seed */
		/* [Offset 12]*/
        byte[] seedArray = new byte[0x10];
        // The seed is read from its current position, which advances by 16. A limit other than 16
        // throws here; the packet is 28 bytes.
        if(seed.limit() == 0x10) {
			seed.get(seedArray);
			buffer.put(seedArray);
        } else {
			throw new CompanionUtilPacketCreateException("seedBuffer is wrong size");
        }
	}
}
