package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketLogoutRequest extends CompanionUtilPacket {

	/**
	 * Header only: 8 bytes holding length 8 and ID 34, with no payload.
	 */
	CompanionUtilPacketLogoutRequest() {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 8 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 8 );

		// put ID.
		buffer.putInt(34);
	}

}
