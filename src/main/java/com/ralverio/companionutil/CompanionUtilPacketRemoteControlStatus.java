package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Remote control status sent to the console, ID 23, 12 bytes: the status at offset 8; the console
 * answers with its screen status (24).
 */
public class CompanionUtilPacketRemoteControlStatus extends CompanionUtilPacket{
	CompanionUtilPacketRemoteControlStatus(int status) {
		this.buffer = ByteBuffer.allocate( 12 );
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt( 12 );
		buffer.putInt(23);
		buffer.putInt(status);
	}
}
