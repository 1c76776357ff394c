package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * コメントビューアイベント受信パケット<br>
 * Received when commentviewer has changed.
 */
public class CompanionUtilPacketCommentViewerEvent extends CompanionUtilPacket {
	/**
	 * Contructor of CommentViewerEvent
	 * @param binaryData received packet data
	 * @throws CompanionUtilPacketCreateException
	 */
	public CompanionUtilPacketCommentViewerEvent(ByteBuffer binaryData) throws CompanionUtilPacketCreateException{
		binaryData.order(ByteOrder.LITTLE_ENDIAN);
		buffer = binaryData;
		// Exactly 16 bytes with ID 0x30: the type int at 8 and the info int at 12.
		this.validateHeader();
		this.checkExactSize(16);
		this.checkId(0x00000030);
	}
	/**
	 * Mode of comment viewer mode
	 * @return int Type
	 */
	public int getType() {
		return buffer.getInt(8);
	}
	/**
	 * Status of comment viewer mode
	 * @return info value; for type 5 only the lowest bit
	 */
	public int getInfo() {
		/* Comment Viewer Event [Offset 12] */
		if (getType() != 5) {
			return buffer.getInt(12);
		} else {
			// Type 5 keeps only bit 0 of the info value; e.g. 0x3 reads as 1.
			return buffer.getInt(12) & 0x1;
		}
	}

	@Override
	public String toString() {
		// ダンプ用文字列
		StringBuffer retValue = new StringBuffer();
		retValue.append("getType" + "[" + getType() + "]" + ",");
		retValue.append("getInfo" + "[" + getInfo() + "]");
		return retValue.toString();
	}
}
