/*
 * Encodes and decodes the on-screen keyboard change-strings packet (ID 14). It holds a 28-byte
 * fixed part, made of the header and five little-endian ints for the edit positions, followed by
 * the changed text as UTF-16LE with no terminator. Its total length is 28 plus the text's byte
 * count. The int getters read straight from the buffer, while the text is decoded once when a
 * packet is parsed.
 */
package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketOSKChangeStrings extends CompanionUtilPacket {
	private String changeString = null;

	/**
	 * Packet length is 28 plus the encoded text. For example, "ab" gives 4 UTF-16LE bytes and a
	 * 32-byte packet.
	 */
	CompanionUtilPacketOSKChangeStrings(
			int preEdIdx,  int preEdLen, int caretIdx,
			int edIdx, int edLenChg, String changeString ) {

		try {
			// 変更文字列をUTF-16LEに変換
			byte [] utf16string = changeString.getBytes("UTF-16LE");

			// バッファの確保
			this.buffer = ByteBuffer.allocate(
					28 + utf16string.length );

			// set little-endian.
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			// put length(size of packet).
			buffer.putInt( 28 + utf16string.length );

			// put ID.
			buffer.putInt( 14 );

			// put data.
			buffer.putInt( preEdIdx );
			// The order of the puts sets the offsets the getters read: 8, 12, 16, 20 and 24.
			buffer.putInt( preEdLen );
			buffer.putInt( caretIdx );
			buffer.putInt( edIdx    );
			buffer.putInt( edLenChg );
			buffer.put   ( utf16string );

		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Parses a received packet; 28 bytes is the least allowed, which means empty text.
	 */
	CompanionUtilPacketOSKChangeStrings(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkMinSize( 28 );
		super.checkId( 14 );

		// set data
		int changeStringSize = this.getLength() - 28;
		// The text size comes from the declared length, not from the buffer's capacity; for
		// example, a length of 34 leaves 6 bytes, which is 3 UTF-16 units.
		byte [] stringBuffer = new byte[changeStringSize];

		// バッファのデータをbyte[]にコピー
		((Buffer) buffer).position(28);
		// The relative get starts at offset 28 and moves the position. The clear that follows
		// returns the position to 0 and the limit to capacity, while the absolute reads in the
		// getters do not depend on them.
		buffer.get(stringBuffer, 0, changeStringSize);
		((Buffer) buffer).clear();

		// UTF16にデコードし、入力文字列を設定
		try {
			// UTF-16LE is read without a byte order mark, which matches how the encoding
			// constructor writes the text.
			this.changeString = new String( stringBuffer, "UTF-16LE" );
		} catch (UnsupportedEncodingException e) {
			throw new CompanionUtilPacketCreateException( "UnsupportedEncodingException" + e.getMessage());
		}
	}

	// 変化前のストリングの中に於いて、編集が開始された場所を表す
	int getPreEdIdx() {
		return buffer.getInt(8);
	}

	// 変化前のストリングの中に於いて、どれだけの範囲に編集が行われたかを表す
	int getPreEdLen() {
		return buffer.getInt(12);
	}

	// 変化後のストリングの中に於いて、キャレットがどこにあるかを表す
	int getCaretIdx() {
		return buffer.getInt(16);
	}

	// 変化前のストリングの中に於いて、編集された時に、編集が開始された場所を表す
	int getEdIdx() {
		return buffer.getInt(20);
	}

	// 編集された時に、それ以前のEdLenとどれだけの領域が変化したかを表す
	int getEdLenChg() {
		return buffer.getInt(24);
	}

	// 変化後の文字列
	String getChangeString() {
		// Only the parsing constructor sets this; on a packet built by the encoding constructor it
		// stays null.
		return this.changeString;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append( "preEdIdx[" + this.getPreEdIdx() + "]," );
		result.append( "preEdLen[" + this.getPreEdLen() + "]," );
		result.append( "caretIdx[" + this.getCaretIdx() + "]," );
		result.append( "edIdx[" + this.getEdIdx() + "]," );
		result.append( "edLenChg[" + this.getEdLenChg() + "]," );
		result.append( "changeString[" + this.getChangeString() +"]" );
		return result.toString();
	}
}
