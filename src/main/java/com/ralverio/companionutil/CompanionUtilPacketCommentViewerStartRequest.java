package com.ralverio.companionutil;

/**
 * Declares nothing of its own; only base class members apply.
 */
public class CompanionUtilPacketCommentViewerStartRequest extends CompanionUtilPacket{}
