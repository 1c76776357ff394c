package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Server status packet with ID 18, exactly 12 bytes, with one status word at offset 8.
 */
public class CompanionUtilPacketServerStatus extends CompanionUtilPacket {
	CompanionUtilPacketServerStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize(12);
		super.checkId(18);
	}

	// get status value.
	int getStatus() {
		// read int data from buffer at offset.
		return buffer.getInt(8);
	}

	boolean isServerReady() {
		// Ready only when the low two bits equal 2. For example, status 0x6 is ready and also has
		// flag bit 2 set.
		int value = getStatus() & 0x3; // 0x3 = 0000 0011b

		if(value == 2){
			return true;
		}else{
			return false;
		}
	}

	// 0: disable
	// 1: enable
	boolean isOskActive() {
		int flag = (getStatus() & 0x4) >>> 2; // 0000 0000b -> 0000 0100b

		if(flag == 1){
			return true;
		}else{
			return false;
		}
	}
}
