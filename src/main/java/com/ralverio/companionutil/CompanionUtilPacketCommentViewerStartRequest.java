package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Comment viewer start request, ID 42, header only (8 bytes); answered by the start result (43).
 */
public class CompanionUtilPacketCommentViewerStartRequest extends CompanionUtilPacket{
	CompanionUtilPacketCommentViewerStartRequest() {
		this.buffer = ByteBuffer.allocate( 8 );
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt( 8 );
		buffer.putInt(42);
	}
}
