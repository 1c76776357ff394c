package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Logout result with ID 35, 12 bytes: the header plus one result word at offset 8. It is either
 * built for sending or parsed.
 */
public class CompanionUtilPacketLogoutResult extends CompanionUtilPacket {

	CompanionUtilPacketLogoutResult(int result) {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 12 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 12 );

		// put ID.
		buffer.putInt(35);

		// put result.
		buffer.putInt(result);
	}

	CompanionUtilPacketLogoutResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize( 12 );
		super.checkId( 35 );
	}

	// get result.
	int getResult() {
		// read int data from buffer at offset.
		return buffer.getInt(8);
	}
}
