package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Comment sent to the comment viewer, ID 45, 848 bytes: the comment in UTF-8 at offset 8, NUL
 * padded to 840 bytes as in the new-comment packet.
 */
public class CompanionUtilPacketCommentViewerSendComment extends CompanionUtilPacket{
	CompanionUtilPacketCommentViewerSendComment(String comment) throws CompanionUtilPacketCreateException {
		this.buffer = ByteBuffer.allocate( 848 );
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt( 848 );
		buffer.putInt(45);
		try {
			byte[] commentBytes = comment.getBytes("UTF-8");
			// A longer comment is refused, like the login request's fixed fields.
			if (commentBytes.length > 840) {
				throw new CompanionUtilPacketCreateException("comment is wrong");
			}
			buffer.put(commentBytes);
		} catch (UnsupportedEncodingException e) {
			throw new CompanionUtilPacketCreateException("comment is UnsupportedEncoding");
		}
	}
}
