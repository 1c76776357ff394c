package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * On-screen keyboard start reply with ID 13: result, type and max at offsets 8, 12 and 16, then
 * the initial text in UTF-16LE from offset 20 up to the packet length.
 */
public class CompanionUtilPacketOSKStartResult extends CompanionUtilPacket {
	private String initialStr = null;

	CompanionUtilPacketOSKStartResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkMinSize( 20 );
		super.checkId( 13 );

		// set data
		int initialStrSize = this.getLength() - 20;
		// When the length is exactly 20, the initial text is empty.
		byte [] stringBuffer = new byte[initialStrSize];

		// バッファのデータをbyte[]にコピー
		((Buffer) buffer).position(20);
		// The relative get needs position 20; the clear below returns position to 0 for the
		// absolute getters.
		buffer.get(stringBuffer, 0, initialStrSize);
		((Buffer) buffer).clear();

		// UTF16にデコードし、初期文字列を設定
		try {
			this.initialStr = new String( stringBuffer, "UTF-16LE" );
		} catch (UnsupportedEncodingException e) {
			throw new CompanionUtilPacketCreateException( "UnsupportedEncodingException" + e.getMessage());
		}
	}

	// 結果値を返す
	int getResult() {
		return buffer.getInt(8);
	}
	/**
	 * Type bits: 0–1 and 8–9 language, 2 multiline, 3 password, 4–7 input mode, 10 disabled.
	 * Language example: type 0x301 gives 1 | (0x300 >>> 6) = 13.
	 */
	int getType() {
		return buffer.getInt(12);
	}
	int getMax() {
		return buffer.getInt(16);
	}
	String getInitialStr() {
		return this.initialStr;
	}

	// bit[4-7]: The InputMode Flag
	int getInputMode(){
		// 4bit
		int value = getType() & 0xF0; // 0xF0 = 0000 0000 -> 0000 0000 1111 0000b

		// 0 to 1111b
		value = value >>> 4; // the size of `value' is 32 bits, so >>> is ok.

		return value;
	}

	// if bit[3] of type (i.e. 0000 0000 -> 0000 0000 0000 1000b) is 1 (i.e. 0x0000 0008),
	// this function returns true, otherwize false.
	// bit[3]: PASSWORD flag
	// 0000 1000b
	boolean isPasswordMode() {

		if ( (getType() & 0x08/* 0x08 = 0000 0000b -> 0000 0000 0000 1000b */) != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	// if bit[2] of type (i.e. 0000 0000 -> 0000 0000 0000 0100b) is 1 (i.e. 0x0000 0004),
	// this function returns true, otherwize false.
	// bit[2]: MULTILINE flag
	// 0000 0100b
	boolean isMultiline() {

		if ( (getType() & 0x04/* 0x04 = 0000 0100b */) != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	// returns language code.
	// bit[0-1] are the low bits, bit[8-9] the high bits.
	int getLanguage() {
		// 0000 0011 0000 0011b
		int value = (getType() & 0x3) | ((getType() & 0x300) >>> 6); // 0x300 = 0000 0011 0000 0000b

		// 0 to 0000 1111b
		return value;
	}


	// if bit[10] of type (i.e. 0000 0000 -> 0000 0100 0000 0000b) is 1 (i.e. 0x0000 0400),
	// this function returns true, otherwize false.
	// 0000 0100 0000 0000b
	boolean isDisabled() {
		boolean value = false;

		if ( (getType() & 0x0400/* 0x0400 = 0000 0100 0000 0000b */) != 0 ) {
			value = true;
		}

		return value;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("result[" + this.getResult() + "],");
		result.append("type[" + this.getType() + "],");
		result.append("max[" + this.getMax() + "],");
		result.append("initialStr[" + this.getInitialStr() + "]");

		return result.toString();
	}
}
