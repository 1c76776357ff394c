package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketOSKStartRequest extends CompanionUtilPacket {

	/**
	 * Header only: 8 bytes with ID 12 and no payload.
	 */
	CompanionUtilPacketOSKStartRequest() {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 8 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 8 );

		// put ID.
		buffer.putInt(12);
	}
}
