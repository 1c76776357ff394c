package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketStandbyRequest extends CompanionUtilPacket {

	/**
	 * Header only: 8 bytes with ID 26 and no payload.
	 */
	CompanionUtilPacketStandbyRequest() {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate(
				8 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 8 );

		// put ID.
		buffer.putInt(26);
	}
}
