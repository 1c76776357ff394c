package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * コンテンツ起動要求パケット<br>
 * Sending when request boot content to RP.
 */
public class CompanionUtilPacketBootRequest extends CompanionUtilPacket{
	/**
	 * Contstuctor of request boot content packet
	 * @param title_ids title IDs from which the RemotePlay request will come
	 * @throws CompanionUtilPacketCreateException
	 */
	CompanionUtilPacketBootRequest(final ArrayList<String> title_ids) throws CompanionUtilPacketCreateException {
		/* Packet Header */
		int packetSize = 8;
		/* Packet Param List */
		/* title IDs */
		packetSize += 0x10 * title_ids.size();
		/* Create Payloads */
		buffer = ByteBuffer.allocate(packetSize);
		/* Set Byte Order */
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/* Set Packet Header */
		/* Packet Length */
		buffer.putInt(packetSize);
		/* Packet ID */
		buffer.putInt(0x0000000a);

		/* Set Payload */
		for(String title_id : title_ids) {
			// Each title ID fills a fixed 16-byte slot, NUL-padded, and UTF-8 longer than 16 bytes
			// throws. E.g. two IDs give 8 + 2*16 = 40 bytes, and an empty list sends only the
			// header.
			byte title_id_bytes[] = new byte[0x10];
			try {
				byte array[] = title_id.getBytes("UTF-8");
				if (array.length <= 0x10) {
					System.arraycopy(array, 0, title_id_bytes, 0, array.length);
				} else {
					throw new CompanionUtilPacketCreateException("Title ID is wrong");
				}
			} catch (UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("Title ID is UnsupportedEncoding");
			}
			buffer.put(title_id_bytes);
		}

	}
}
