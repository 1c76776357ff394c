package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Incoming status packet with ID 22, exactly 20 bytes. Option word bits: 0–1 code, 2–7 value, 8
 * enable, 9 flag A, 10 flag B, 11–12 flag C, 13–23 offset, 24 set flag.
 */
public class CompanionUtilPacketHttpdStatus extends CompanionUtilPacket {

	CompanionUtilPacketHttpdStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkExactSize( 20 /* header 8 + 3 words 12 */ );
		super.checkId( 22 );
	}

	public int getStatus() { return buffer.getInt( 8 ); }

	public int getPort()   { return buffer.getInt( 12 ); }

	public int getOption() { return buffer.getInt( 16 ); }


	// returns 0(0x0), 1(0x1), 2(0x2), or 3(0x3).
	// in short, it is 2bit-length, unsigned.
	public int getStatusCode(){ return (getStatus() & 0x3) ;/* 0x3 = 0000 0011b */ }

	// returns 0(0x0), 1(0x1), 2(0x2), or 3(0x3).
	// in short, it is 2bit-length, unsigned.
	public int getOptionCode(){ return (getOption() & 0x3) ;/* 0x3 = 0000 0011b */ }

	// returns 0(0x00) to 63(0x3f).
	// in short, it is 6bit-length, unsigned.
	public int getOptionValue() {
		// Value, flag and offset getters return 0 unless bit 8 is set; getOptionCode and
		// isOptionSet ignore that bit.
		if ( isOptionEnabled() == false ) {
			return 0;
		}

		// 6bit
		int value = getOption() & 0xFC; // 0xFC = 0000 0000 -> 1111 1100b

		// 0 to 111111b
		value = value >>> 2; // the size of `value' is 32 bits, so >>> is ok.

		// For example, option 0x1FC has bit 8 set and gives 0xFC >>> 2 = 63.
		return value;
	}


	// if 8'th bit (0000 0000b -> 0000 0001 0000 0000b) equals 1 (i.e. 0x100),
	// this function returns true, otherwize false.
	public boolean isOptionEnabled() {
		int isOptionEnabledBitMask = 0x100; // 0x100 = 0000 0000b -> 0000 0001 0000 0000b

		if ( (getOption() & isOptionEnabledBitMask) != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	// returns 0(0x0) or 1(0x1).
	// in short, it is 1bit-length, unsigned.
	public int getOptionFlagA(){
		if ( isOptionEnabled() == false ) {
			return 0;
		}

		// 1bit
		int value = getOption() & 0x200; // 0x200 = 0000 0010 0000 0000b

		// 0 or 1
		value = value >>> 9;

		return value;
	}


	// returns 0(0x0) or 1(0x1).
	// in short, it is 1bit-length, unsigned.
	public int getOptionFlagB(){
		if ( isOptionEnabled() == false ) {
			return 0;
		}

		// 1bit
		int value = getOption() & 0x400; // 0x400= 0000 0100 0000 0000b

		// 0 or 1
		value = value >>> 10;

		return value;
	}


	// returns 0(0x0), 1(0x1), 2(0x2), or 3(0x3).
	// in short, it is 2bit-length, unsigned.
	public int getOptionFlagC(){
		if ( isOptionEnabled() == false ) {
			return 0;
		}

		// 2bit
		int value = getOption() & 0x1800; // 0x1800 = 0001 1000 0000 0000b

		// 0 to 0000 0000 0000 0000 0000 0011b
		value = value >>> 11;

		// For example, option 0x1900 is enabled and gives 0x1800 >>> 11 = 3.
		return value;
	}


	// returns -1024 (0xfffffc00) to 1023 (0x000003ff), 11bit, signed value.
	public int getOptionOffset(){
		if ( isOptionEnabled() == false ) {
			return 0;
		}

		// 11bit
		int value = getOption() & 0xFFE000; // 0xFFE000 = 1111 1111 1110 0000 0000 0000b


		// The offset is 11-bit two's complement, so raw values at or above 0x400 have 2048
		// subtracted. 0x7FF gives -1 and 0x400 gives -1024.
		final int signedBit = 0x400/* 0x400 = 0000 0100 0000 0000b */;
		if ( (value >>> 13) >= signedBit ) {
			// 100 0000 0000b to 111 1111 1111b -> negative value

			value = value >>> 13; // the size of `value' is 32 bits, so >>> is ok.

			return value -= signedBit * 2; // 2048=2^11
		}

		value = value >>> 13; // the size of `value' is 32 bits, so >>> is ok.

		// 0 to 011 1111 1111b (= 1023)
		return value;
	}


	// if 25'th bit (0000 0000 0000 0000 0000 0000 0000 0000b -> 0000 0001 0000 0000 0000 0000 0000 0000b) equals 1 (i.e. 0x1000000),
	// this function returns true, otherwize false.
	public boolean isOptionSet() {
		int isOptionSetBitMask =
			// 0x1000000 = 0000 000 1 0000 0000 0000 0000 0000 0000b
			0x1000000;

		if ( (getOption() & isOptionSetBitMask) != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("status[" + this.getStatus() + "],");
		result.append("port[" + this.getPort() + "],");
		// Prints the raw words, not the decoded option fields.
		result.append("option[" + this.getOption() + "]");

		return result.toString();
	}
}
