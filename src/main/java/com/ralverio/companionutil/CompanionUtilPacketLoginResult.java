package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Login result with ID 7, 16 bytes: result at offset 8, option at offset 12. It is either built
 * for sending or parsed from received bytes.
 */
public class CompanionUtilPacketLoginResult extends CompanionUtilPacket {

	CompanionUtilPacketLoginResult(int result, int option) {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 16 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 16 );

		// put ID.
		buffer.putInt(7);

		// put result.
		buffer.putInt(result);

    	// put option.
    	buffer.putInt(option);
	}

	CompanionUtilPacketLoginResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize( 16 );
		super.checkId( 7 );
	}

	// get result.
	int getResult() {
		// read int data from buffer at offset.
		return buffer.getInt(8);
	}

	// get option.
	int getOption() {
		// read int data from buffer at offset.
		return buffer.getInt(12);
	}

	// returns 0(0x0) or 1(0x1).
	// in short, it is 1bit-length, unsigned.
	int getOptionFlag(){

		// The flag is bit 2 of option. For example, option 0x6 gives (0x6 & 0x4) >>> 2 = 1.
		int value = getOption() & 0x4; // 0x4 = 0000 0100b

		value = value >>> 2; // the size of `value' is 32 bits, so >>> is ok.

		return value;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("result[" + this.getResult() + "],");
		result.append("option[" + this.getOption() + "],");

		return result.toString();
	}
}
