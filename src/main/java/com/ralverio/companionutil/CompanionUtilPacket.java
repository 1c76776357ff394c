package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of all packets: a little-endian int length at offset 0 and an int ID at offset 4, then the
 * payload.
 */
abstract class CompanionUtilPacket{
	ByteBuffer buffer;

	/* Functions for read string from buffer */
	/**
	 * Index of the first NUL byte, or the length when there is none.
	 */
	private static int findNulTerminator(byte[] buffer) {
    	for(int i = 0; i < buffer.length; i++)
    		if(buffer[i] == 0)
    			return i;
    	return buffer.length;
	}
	/**
	 * Read a NUL terminated UTF-8 string; null when the first byte is NUL.
	 * @param position
	 * @param size
	 * @return
	 * @throws CompanionUtilPacketCreateException
	 */
	protected String readString(int position, int size)
			throws CompanionUtilPacketCreateException {
		String result = null;
		// size must be at least 1, because stringBytes[0] is read; position + size past the limit
		// throws BufferUnderflowException.
		byte[] stringBytes = new byte[size];
		((Buffer) buffer).position(position);
		buffer.get(stringBytes, 0, size);
		if (stringBytes[0] != 0x00) {
			try {
				result = new String(stringBytes, 0, findNulTerminator(stringBytes), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new CompanionUtilPacketCreateException("UnsupportedEncodingException" + e.getMessage());
			}
		}
		((Buffer) buffer).clear();
		return result;
	}

	/* Functions for validate */
	/**
	 * Check the packet against its length header.
	 * @throws CompanionUtilPacketCreateException
	 */
	void validateHeader() throws CompanionUtilPacketCreateException {
		// The order must be set before getLength reads offset 0; e.g. length 12 is stored as bytes
		// 0C 00 00 00.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		//  Length check
		if (buffer.limit() < 8) {
			throw new CompanionUtilPacketCreateException("Packet is too short: less than 8 byte");
		} else if (buffer.limit() != this.getLength()) {
			throw new CompanionUtilPacketCreateException("Packet length differ to Length value");
		}
	}
	/**
	 *
	 * @param packetSize
	 * @throws CompanionUtilPacketCreateException
	 */
	void checkExactSize(int packetSize) throws CompanionUtilPacketCreateException {
		if (buffer.limit() != packetSize) {
			throw new CompanionUtilPacketCreateException(
					"Illegal packet size! correct=" + packetSize +
					" real=" + buffer.limit() );
		}
	}
	/**
	 *
	 * @param packetSize
	 * @throws CompanionUtilPacketCreateException
	 */
	void checkMaxSize(int packetSize) throws CompanionUtilPacketCreateException {
		if (buffer.limit() > packetSize) {
			throw new CompanionUtilPacketCreateException(
					"Packet is too long! max=" + packetSize +
					" real=" + buffer.limit() );
		}
	}
	void checkMinSize(int packetSize) throws CompanionUtilPacketCreateException {
		if (buffer.limit() < packetSize) {
			throw new CompanionUtilPacketCreateException(
					"Packet is too short! min=" + packetSize +
					" real=" + buffer.limit() );
		}
	}
	/**
	 *
	 * @param id
	 * @throws CompanionUtilPacketCreateException
	 */
	void checkId(int id) throws CompanionUtilPacketCreateException {
		// Reads in the buffer's current byte order, so little-endian must be set first.
		if (buffer.getInt(4) != id) {
			throw new CompanionUtilPacketCreateException(
					"Illegal packet ID! correct=" + id + " real=" + buffer.getInt(4));
		}
	}

	/* Accessors */
	/**
	 * Get Packet Length
	 * @return
	 */
	int getLength() {
		return buffer.getInt(0);
	}
	/**
	 * Get Packet ID
	 * @return
	 */
	int getId() {
		return buffer.getInt(4);
	}

	/**
	 * Get the backing array of the packet
	 * @return
	 */
	byte[] getArray() {
		return buffer.array();
	}
}
