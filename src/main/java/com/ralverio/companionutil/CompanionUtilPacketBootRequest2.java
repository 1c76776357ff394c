package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * コンテンツ起動要求パケット2<br>
 * Sending when request boot content to RP.
 */
public class CompanionUtilPacketBootRequest2 extends CompanionUtilPacket{
	/**
	 * Contstuctor of request boot content packet
	 * @param request_type requested type
	 * @param option quick boot option
	 * @param title_ids title IDs from which the RemotePlay request will come
	 * @throws CompanionUtilPacketCreateException
	 */
	CompanionUtilPacketBootRequest2(final int request_type, final int option, final ArrayList<String> title_ids) throws CompanionUtilPacketCreateException {
		/* Packet Header and request type */
		int packetSize = 8 + 4;
		// 12 padding bytes and a 64-byte reserved block follow request_type. With the 4-byte
		// option, the fixed part is 8+4+12+64+4 = 92 bytes, so one title ID gives 108.
		packetSize += 12 + 64;
		/* Packet Param List */
		packetSize += 4;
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
		buffer.putInt(0x00000024);

		/* Set Payload */
		buffer.putInt(request_type);
		byte _padding_bytes[] = new byte[0xc];
		// These zero writes advance the position; dropping one would shift the option and the
		// title IDs.
		buffer.put(_padding_bytes);
		/* Reserved */
		byte _reserved_bytes[] = new byte[0x40];
		buffer.put(_reserved_bytes);
		/* Quick Boot Option */
		buffer.putInt(option);
		/* title IDs */
		for(String title_id : title_ids) {
			// Same 16-byte NUL-padded slot as in the first boot request; longer UTF-8 throws.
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
