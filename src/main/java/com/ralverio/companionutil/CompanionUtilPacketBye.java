package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bye packet<br>
 * Sending when terminating for closing socket.
 */
public class CompanionUtilPacketBye extends CompanionUtilPacket{
	/**
	 * Header-only packet: 8 bytes with ID 0x04 and no payload.
	 */
	CompanionUtilPacketBye() {
		/* Packet Header only */
		int packetSize = 8;
		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);
		/* Packet ID */
		/* Bye */
		buffer.putInt(0x00000004);
	}
}
