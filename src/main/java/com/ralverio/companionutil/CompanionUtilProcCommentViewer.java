/*
 * Relays comment-viewer traffic. Commands 100, 101 and 102 cast their argument to a ready-made
 * packet and send its bytes. Received packets with ids 43, 48, 44 and 46 are cast to their packet
 * types and handed to the matching callback method. Commands 0 and -1 change state for enabling
 * and disabling, but neither method checks state before sending or dispatching. Unknown command or
 * packet ids are ignored.
 */
package com.ralverio.companionutil;

public class CompanionUtilProcCommentViewer extends CommandProcessor
{
    /**
     * Prefix for the debug lines written by onCommand; the lines logged in onPacket don't include
     * it.
     */
    private static final String LOG_TAG;

    static
    {
        LOG_TAG = "n";
    }

    @Override
    final void onCommand(int what, Object argument)
    {
        switch (what)
        {
            case 0: // enable
            {
                // Enable only moves from -1 to 0. From any other state it does nothing, so a
                // repeated enable leaves state unchanged.
                if (state == -1)
                {
                    state = 0;
                    CompanionUtilLogger.logDebug(LOG_TAG
                                                 + " STATE_COMMAND_ENABLE");
                }
                break;
            }

            case -1: // disable
            {
                // Disable sets -1 unconditionally and logs, even if the processor is already
                // disabled.
                state = -1;
                CompanionUtilLogger.logDebug(LOG_TAG
                                             + " STATE_COMMAND_DISABLE");
                break;
            }

            case 100:
            {
                // The caller must pass a packet of exactly this type; any other argument makes the
                // cast throw ClassCastException out of onCommand.
                CompanionUtilPacketCommentViewerStartRequest packet =
                    (CompanionUtilPacketCommentViewerStartRequest) argument;
                // The value that send returns isn't examined here, and no result is reported to
                // the callback for this command.
                sender.send(packet.getArray());
                CompanionUtilLogger
                    .logDebug(LOG_TAG
                              + " packetCommentViewerStartRequest send");
                break;
            }

            case 101:
            {
                CompanionUtilPacketCommentViewerEvent packet =
                    (CompanionUtilPacketCommentViewerEvent) argument;
                sender.send(packet.getArray());
                CompanionUtilLogger
                    .logDebug(LOG_TAG
                              + " packetCommentViewerEvent send");
                break;
            }

            case 102:
            {
                CompanionUtilPacketCommentViewerSendComment packet =
                    (CompanionUtilPacketCommentViewerSendComment) argument;
                sender.send(packet.getArray());
                CompanionUtilLogger
                    .logDebug(LOG_TAG
                              + " packetCommentViewerSendComment send");
                break;
            }
        }
    }

    @Override
    final void onPacket(CompanionUtilPacket receivedPacket)
    {
        // Dispatch relies on the id matching the packet's class; a packet whose id and class
        // disagree makes the cast throw ClassCastException.
        switch (receivedPacket.getId())
        {
            case 43:
            {
                CompanionUtilPacketCommentViewerStartResult packet =
                    (CompanionUtilPacketCommentViewerStartResult) receivedPacket;
                CompanionUtilLogger.logDebug("packetCommentViewerStartResult:"
                                             + packet);
                // String concatenation uses the packet's toString for the log line; the same
                // object is then passed to the callback.
                callback.onCommentViewerStartResult(packet);

                break;
            }

            case 48:
            {
                CompanionUtilPacketCommentViewerEvent packet =
                    (CompanionUtilPacketCommentViewerEvent) receivedPacket;
                CompanionUtilLogger.logDebug("packetCommentViewerEvent:"
                                             + packet);
                callback.onCommentViewerEvent(packet);
                break;
            }

            case 44:
            {
                CompanionUtilPacketCommentViewerNewComment packet =
                    (CompanionUtilPacketCommentViewerNewComment) receivedPacket;
                CompanionUtilLogger
                    .logDebug("packetCommentViewerNewComment:"
                              + packet);
                callback.onCommentViewerNewComment(packet);
                break;
            }

            case 46:
            {
                CompanionUtilPacketCommentViewerNewCommentHalf packet =
                    (CompanionUtilPacketCommentViewerNewCommentHalf) receivedPacket;
                CompanionUtilLogger
                    .logDebug("packetCommentViewerNewCommentHalf:"
                              + packet);
                callback.onCommentViewerNewCommentHalf(packet);
                break;
            }
        }
    }

}
