/*
 * Builds and parses a fixed 280-byte little-endian packet with ID 0x25 that carries a boot result
 * and details of what blocked the boot. An outgoing packet gets only its length, ID and result
 * written, and every other byte stays zero. An incoming packet is checked against its length
 * header, its exact size and its ID before any field is read. Text fields are decoded once in the
 * parsing constructor and kept, while the integer getters read the buffer by absolute offset on
 * each call.
 */
package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketBootResult2 extends CompanionUtilPacket {
	/**
	 * Only the parsing constructor sets these, and each stays null when the first byte of its
	 * region is zero.
	 */
	private String obstruction_TitleName = null;
	private String obstruction_TitleName2 = null;
	private String obstruction_TitleId = null;
	private String obstruction_TitleName3 = null;
	
	/**
	 * The size adds up to 8 + 4 + 4 + 4 + 128 + 128 + 4 = 280, the same size the parser demands,
	 * so type, dialog, option and both 128-byte regions read as zero here.
	 */
	CompanionUtilPacketBootResult2(int result){
		/* Packet Header */
		int packetSize = 8;
		/* Packet Param List */
		/* Result */
		packetSize += 4;

		/* Obstruction Type */
		packetSize += 4;

		/* Obstruction Dialog */
		packetSize += 4;

		/* Obstruction Application Name */
		packetSize += 0x80;
		
		/* Content Url */
		packetSize += 0x80;
		
		/* Option */
		packetSize += 0x04;
		
		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);
		/* Packet ID */
		buffer.putInt(0x00000025);

		/* Set Payload */
		/* Result Value */
		buffer.putInt(result);
	}
	
	CompanionUtilPacketBootResult2(ByteBuffer binaryData) throws CompanionUtilPacketCreateException {
		binaryData.order(ByteOrder.LITTLE_ENDIAN);
		buffer = binaryData;

		// validateHeader also sets little-endian order and requires the length field at offset 0
		// to equal the limit, so a mismatched header is rejected before the size check.
		this.validateHeader();
		this.checkExactSize(280);
		this.checkId(0x00000025);

		// set params
		// result
		// [Offset 8]
		// Obstruction Type
		// [Offset 12]
		// Obstruction Dialog
		// [Offset 16]
		// Obstruction Application Name
		// [Offset 32]
		byte[] _obstruction_TitleName = new byte[128];
		((Buffer) buffer).position(0x20);
		buffer.get(_obstruction_TitleName,0,128); 
		((Buffer) buffer).clear();
		if(_obstruction_TitleName[0] != 0x00) {
			try {
				// The whole 128-byte array is decoded, so NUL padding after the text stays in the
				// string; only getTitleId trims it.
				obstruction_TitleName = new String(_obstruction_TitleName, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("UnsupportedEncodingException" + e.getMessage());
			}
		}
		
		// Obstruction TitleName2: 116 bytes at [Offset 160] followed by 12 bytes at [Offset 20]
		byte[] _obstruction_TitleName2 = new byte[128];
		((Buffer) buffer).position(0xa0);
		// Bytes 160 to 275 end exactly where the option at 276 begins, and the last 12 slots take
		// bytes 20 to 31, the same bytes read as the title id.
		buffer.get(_obstruction_TitleName2,0,116); 
		((Buffer) buffer).clear();
		((Buffer) buffer).position(0x14);
		buffer.get(_obstruction_TitleName2,116,12); 
		((Buffer) buffer).clear();
		if(_obstruction_TitleName2[0] != 0x00) {
			try {
				obstruction_TitleName2 = new String(_obstruction_TitleName2, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("UnsupportedEncodingException" + e.getMessage());
			}
		}

		// obstruction_TitleId
		// [Offset 20]
		byte[] _obstruction_TitleId = new byte[12];
		((Buffer) buffer).position(0x14);
		buffer.get(_obstruction_TitleId,0,12); 
		((Buffer) buffer).clear();
		if(_obstruction_TitleId[0] != 0x00) {
			try {
				obstruction_TitleId = new String(_obstruction_TitleId, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("UnsupportedEncodingException" + e.getMessage());
			}
		}

		// This reads the same 128 bytes at offset 32 as the first name, so the two fields hold
		// equal strings.
		byte[] _obstruction_TitleName3 = new byte[128];
		((Buffer) buffer).position(0x20);
		buffer.get(_obstruction_TitleName3,0,128); 
		((Buffer) buffer).clear();
		if(_obstruction_TitleName3[0] != 0x00) {
			try {
				obstruction_TitleName3 = new String(_obstruction_TitleName3, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("UnsupportedEncodingException" + e.getMessage());
			}
		}

		// option
		// [Offset 276]
	}
	int getResult(){ return buffer.getInt(8); }
	int getObstructionType(){ return buffer.getInt(12); }
	int getObstructionDialogId(){ return buffer.getInt(16); }
	String getTitleName() { return obstruction_TitleName; }
	String getTitleName2() { return obstruction_TitleName2; }
	String getTitleId() {
		if (obstruction_TitleId == null) {
			return null;
		}
		// trim drops leading and trailing characters at or below U+0020, which includes NUL, so a
		// 9-byte id padded with three zeros comes back as 9 characters.
		return obstruction_TitleId.trim();
	}
	String getTitleName3() { return obstruction_TitleName3; }
	/**
	 * Offset 276 holds the last 4 bytes of the 280-byte packet.
	 */
	int getOption(){ return buffer.getInt(276); }
	@Override
	public String toString() {
		// ダンプ用文字列
		StringBuffer retValue = new StringBuffer();
		// The dump leaves out the title id and the third name.
		retValue.append("result" + "[" + getResult() + "]" + ",");
		retValue.append("obstruction_type" + "[" + getObstructionType() + "]" + ",");
		retValue.append("obstruction_DialogId" + "[" + getObstructionDialogId() + "]" + ",");
		retValue.append("obstruction_TitleName" + "[" + getTitleName() + "]" + ",");
		retValue.append("obstruction_TitleName2" + "[" + getTitleName2() + "]" + ",");
		retValue.append("option" + "[" + getOption() + "]");
		return retValue.toString();
	}
}
