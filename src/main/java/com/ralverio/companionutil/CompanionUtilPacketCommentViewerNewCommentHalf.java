/*
 * Parses the same new-comment layout as its parent but requires ID 46 instead of 44.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Reuses the parent's layout under ID 46.
 */
public class CompanionUtilPacketCommentViewerNewCommentHalf extends CompanionUtilPacketCommentViewerNewComment{
	public CompanionUtilPacketCommentViewerNewCommentHalf(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
		super(buffer, 46);
	}
}
