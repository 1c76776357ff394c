package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ダイアログキャンセル時に送信するパケット
 * Sending when dialog cancelled
 */
public class CompanionUtilPacketBootDialogCancel2 extends CompanionUtilPacket{
	/**
	 * Constructor of Dialog Cancel
	 * @param dialogId ID of dialog
	 */
	public CompanionUtilPacketBootDialogCancel2(int dialogId) {
		// 8-byte header plus the dialog ID int at offset 8; the length written into the header
		// must match this allocation.
		int packetSize = 12;
		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);
		/* Packet ID */
		buffer.putInt(0x00000028);

		/* Set Payload */
		/* Dialog ID */
		buffer.putInt(dialogId);
	}
}
