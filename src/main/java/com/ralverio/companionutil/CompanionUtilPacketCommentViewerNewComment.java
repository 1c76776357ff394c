/*
 * Parses an incoming new-comment packet of 2440 to 5120 bytes into members for the icon URL, user
 * name, comment, post time, comment number, option and a speech comment. The constructor validates
 * the header, size and ID, reads every field, and then swaps the stored buffer for a copy of the
 * 8-byte header alone. Any bytes past 2440 form the speech comment, so it is empty at exactly 2440
 * and at most 2680 bytes long at the 5120 cap.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CompanionUtilPacketCommentViewerNewComment extends CompanionUtilPacket{

	/**
	 * The fixed part adds up as 8 (header) + 1024 + 552 + 840 = 2424 bytes of strings, then the
	 * 8-byte post time at 2424 and ints at 2432 and 2436, ending at 2440.
	 */
	private static final int PACKET_SIZE = 2440;
	private static final int MAX_PACKET_SIZE = 5120;
	private static final int ICON_URL_SIZE = 1024;
	private static final int USER_NAME_SIZE = 552;
	private static final int COMMENT_SIZE = 840;
	private int option;
	private String iconUrl = null;
	private String userName = null;
	private String comment = null;
	private long postTime;
	private int commentNo;
	private String speechComment = null;

	public CompanionUtilPacketCommentViewerNewComment(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		// The public constructor accepts ID 44; the package-private one lets the half variant
		// reuse this layout with its own ID.
		this(buffer, 44);
	}

	/**
	 * The same layout under another ID (46: CompanionUtilPacketCommentViewerNewCommentHalf).
	 */
	CompanionUtilPacketCommentViewerNewComment(ByteBuffer buffer, int id) throws CompanionUtilPacketCreateException {
		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// store buffer.
		this.buffer = buffer;

		// validate header specific values.
		super.validateHeader();

		super.checkMinSize(PACKET_SIZE);
		super.checkMaxSize(MAX_PACKET_SIZE);
		super.checkId(id);

		// set data
		// Icon URL
		this.iconUrl = super.readString(8, ICON_URL_SIZE);

		// Name
		this.userName = super.readString(8 + ICON_URL_SIZE, USER_NAME_SIZE);

		// Comment
		this.comment = super.readString(8
				+ ICON_URL_SIZE + USER_NAME_SIZE, COMMENT_SIZE);

		this.postTime             = buffer.getLong(2424);
		this.commentNo            = buffer.getInt (2432);
		this.option               = buffer.getInt (2436);

		// Speech comment
		this.speechComment = (this.getLength() > PACKET_SIZE) ?
			super.readString(PACKET_SIZE, this.getLength() - PACKET_SIZE) : "";

		// keep only the header (length and id) of the received packet
		ByteBuffer bb = ByteBuffer.allocate(8);
		// Only length and ID are copied, in the same little-endian order, so they read back
		// unchanged; the body is no longer held, and every other field lives in the members.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(buffer.getInt(0));//length
		bb.putInt(buffer.getInt(4));//id
		this.buffer = bb;
	}
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append("mOption[" + this.option + "],");
		result.append("IconUrl[" + this.iconUrl + "],");
		result.append("UserName[" + this.userName + "],");
		result.append("Comment[" + this.comment + "],");
		result.append("PostTime[" + this.postTime + "],");
		result.append("CommentNo[" + this.commentNo + "],");
		result.append("SpeechComment[" + this.speechComment + "]");

		return result.toString();
	}
}
