package com.ralverio.companionutil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Hello packet, exactly 36 bytes: a value at offset 12 and a 16-byte payload at offsets 20–35.
 */
public class CompanionUtilPacketSHello extends CompanionUtilPacket {
	CompanionUtilPacketSHello(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize(36);
		super.checkId(1868784496);
	}

	// get value.
	int getValue() {
		// read int data from buffer at offset.
		return buffer.getInt(12);
	}

	// get payload.
	ByteBuffer getPayload() {
		// alloc buffer for payload.
		ByteBuffer bb = ByteBuffer.allocate(16);

		// read payload data from buffer at offset.
		((Buffer) buffer).position(20);
		// copy to bb from buffer at offset.
		bb.put(buffer);

		// prepare for bb.
		((Buffer) bb).clear();

		// reset buffer position.
		((Buffer) buffer).clear();

		// The payload copies from offset 20 to the limit, which is 16 bytes for a 36-byte buffer.
		// bb is returned at position 0.
		return bb;
	}
}
