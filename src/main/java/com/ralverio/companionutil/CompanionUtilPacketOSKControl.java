package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * On-screen keyboard control packet with ID 16, 12 bytes: the header plus one control value at
 * offset 8. It is either built for sending or parsed.
 */
public class CompanionUtilPacketOSKControl extends CompanionUtilPacket {
	CompanionUtilPacketOSKControl(int controlValue) {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 12 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 12 );

		// put ID.
		buffer.putInt(16);

		// put control value.
		buffer.putInt(controlValue);
	}

	CompanionUtilPacketOSKControl(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize( 12 );
		super.checkId( 16 );
	}

	// get control value.
	int getControlValue() {
		// read int data from buffer at offset.
		return buffer.getInt(8);
	}
}
