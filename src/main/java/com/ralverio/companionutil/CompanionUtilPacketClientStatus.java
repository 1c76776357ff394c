package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ClientStatusパケット<br>
 * Sending when RP has changed.
 */
public class CompanionUtilPacketClientStatus extends CompanionUtilPacket {

	/**
	 * Contructor of ClientStatus packet
	 * @param status Property of status
	 * @see #buildFlags(boolean, boolean)
	 */
	CompanionUtilPacketClientStatus(int status) {
		/* Create Payloads */
		buffer = ByteBuffer.allocate(12);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(12);
		/* Packet ID */
		buffer.putInt(20);

		/* Set Payload */
		/* Status Value */
		/* [Offset 8] */
		buffer.putInt(status);
	}

	/**
	 * Build Property of status
	 * @param netw true - network available
	 * @param oauth true - signed in
	 * @return int property of status
	 */
	static int buildFlags(final boolean netw, final boolean oauth) {
		// Bit 0 set means no network, and bit 1 set means signed in. E.g. network up and signed in
		// gives 0x2; both false gives 0x1.
		int res = 0x0;
		res |= (netw ? 0x0 : 0x1);// network is false
		res |= (oauth ? 0x2 : 0x0);// oauth is true
		return res;
	}
}
