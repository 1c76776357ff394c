package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Reuses the parent's layout and its ID 44 check unchanged.
 */
public class CompanionUtilPacketCommentViewerNewCommentHalf extends CompanionUtilPacketCommentViewerNewComment{
	public CompanionUtilPacketCommentViewerNewCommentHalf(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		super(buffer);
	}
}
