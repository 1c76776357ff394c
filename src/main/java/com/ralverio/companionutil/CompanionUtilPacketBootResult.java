package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Boot result, ID 0x0b: header plus one result int, 12 bytes, either built for sending or parsed
 * from received data.
 */
public class CompanionUtilPacketBootResult extends CompanionUtilPacket {

	CompanionUtilPacketBootResult(int result){
		/* Packet Header */
		int packetSize = 8;
		/* Packet Param List */
		/* Result */
		packetSize += 4;

		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);

		/* Packet ID */
		buffer.putInt(0x0000000b);
		
		/* Set Payload */
		/* Result Value */
		buffer.putInt(result);
	}

	/**
	 * Takes over the received buffer and changes its byte order; anything other than exactly 12
	 * bytes with ID 0x0b throws.
	 */
	CompanionUtilPacketBootResult(ByteBuffer binaryData) throws CompanionUtilPacketCreateException{
		binaryData.order(ByteOrder.LITTLE_ENDIAN);
		buffer = binaryData;

		this.validateHeader();
		this.checkExactSize(12);
		this.checkId(0x0000000b);
	}

	int getResult(){ return buffer.getInt(8); }

	@Override
	public String toString() {
		// ダンプ用文字列
		StringBuffer retValue = new StringBuffer();
		retValue.append("result" + "[" + getResult() + "]" + ",");
		return retValue.toString();
	}
}
