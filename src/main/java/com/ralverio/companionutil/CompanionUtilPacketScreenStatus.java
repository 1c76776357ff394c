/*
 * Parses the 12-byte screen status packet (ID 24) and returns its one little-endian int from
 * offset 8 as the status.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketScreenStatus extends CompanionUtilPacket {
	CompanionUtilPacketScreenStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		// 12 bytes is the 8-byte header plus the single status int, so no other length is
		// accepted.
		super.checkExactSize(12);
		super.checkId(24);
	}

	// screen status.
	public int getStatus() { return buffer.getInt(8); }

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("status[" + this.getStatus() + "]");

		return result.toString();
	}
}
