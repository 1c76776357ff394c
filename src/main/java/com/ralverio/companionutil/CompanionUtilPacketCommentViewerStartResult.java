/*
 * Parses the 20-byte comment viewer start result (ID 43) and reads two little-endian ints from it,
 * the result at offset 8 and the info at offset 12.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketCommentViewerStartResult extends CompanionUtilPacket{
	public CompanionUtilPacketCommentViewerStartResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		// 20 bytes is the 8-byte header plus three ints, but only the first two are read; bytes 16
		// to 19 are never read.
		super.checkExactSize(20);
		super.checkId(43);
	}


	// Get data
	// Result
	public int getResult() { return buffer.getInt(8); }

	// Info
	public int getInfo() { return buffer.getInt(12); }

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("getResult[" + this.getResult() + "],");
		result.append("getInfo[" + this.getInfo() + "]");

		return result.toString();
	}
}
