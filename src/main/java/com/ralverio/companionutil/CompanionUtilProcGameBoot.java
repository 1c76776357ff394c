/*
 * Drives the boot request exchange. Command 200 builds a boot packet from an ArrayList argument,
 * and command 201 sends a packet the caller has already built. Each sets state to 1 until a result
 * packet with id 11 or 37 arrives and is passed to the callback. A failed send, or a socket close
 * (command -2) while waiting, produces a local result with code 2051. Command 203 drops a pending
 * wait without a callback, and command 204 sends a dialog cancel packet whatever the state.
 */
package com.ralverio.companionutil;

import java.util.ArrayList;

public final class CompanionUtilProcGameBoot extends CommandProcessor
{
    // states: -1 disabled, 0 enabled, 1 waiting for a boot result
    @Override
    final void onCommand(int what, Object argument)
    {
        // Only packet-construction failures are caught; they are logged as warnings and state
        // keeps its value. For command 200 the constructor runs before state is set, so a bad list
        // leaves state untouched and no result reaches the callback.
        try
        {
            switch (what)
            {
                case 0: // enable
                {
                    // Enable only moves from -1 to 0, so it can't cancel a pending wait in state
                    // 1.
                    if (state == -1)
                    {
                        state = 0;
                        CompanionUtilLogger.logDebug("ProcGameBoot STATE_COMMAND_ENABLE");
                    }
                    break;
                }

                case -1: // disable
                {
                    state = -1;
                    CompanionUtilLogger.logDebug("ProcGameBoot STATE_COMMAND_DISABLE");
                    break;
                }

                case 200:
                {
                    // The argument must be an ArrayList; a constructor failure lands in the catch
                    // at the end of onCommand.
                    CompanionUtilPacketBootRequest packet =
                        new CompanionUtilPacketBootRequest((ArrayList) argument);
                    // A send returning 0 or less counts as failure. The caller still receives a
                    // result with code 2051 instead of waiting for one.
                    // A result is expected only from here on. A result arriving in any other
                    // state is dropped. The state is set before the send: the result can arrive
                    // before send returns.
                    state = 1;
                    if (sender.send(packet.getArray()) > 0)
                    {
                        CompanionUtilLogger.logDebug("ProcGameBoot packetBootRequest send");
                    }
                    else
                    {
                        CompanionUtilLogger.logWarn("ProcGameBoot packetBootRequest send fail");
                        CompanionUtilPacketBootResult result =
                            new CompanionUtilPacketBootResult(2051);
                        callback.onBootResult(result);
                        // Setting state back to 0 after the local result means that a late result
                        // packet for this request is dropped as illegal by onPacket.
                        state = 0;
                    }
                    break;
                }

                case 201:
                {
                    // Unlike 200, the packet arrives prebuilt. The flow is otherwise the same,
                    // with a failed send reported through onBootResult2.
                    CompanionUtilPacketBootRequest2 packet =
                        (CompanionUtilPacketBootRequest2) argument;
                    state = 1;
                    if (sender.send(packet.getArray()) > 0)
                    {
                        CompanionUtilLogger.logDebug("ProcGameBoot packetBootRequest2 send");
                    }
                    else
                    {
                        CompanionUtilLogger.logWarn("ProcGameBoot packetBootRequest2 send fail");
                        CompanionUtilPacketBootResult2 result =
                            new CompanionUtilPacketBootResult2(2051);
                        callback.onBootResult2(result);
                        state = 0;
                    }
                    break;
                }

                case 204:
                {
                    CompanionUtilPacketBootDialogCancel2 packet =
                        (CompanionUtilPacketBootDialogCancel2) argument;
                    // The cancel is sent in any state and leaves state untouched; a failed send is
                    // only logged.
                    if (sender.send(packet.getArray()) > 0)
                    {
                        CompanionUtilLogger.logDebug("ProcGameBoot packetBootDialogControl send");
                    }
                    else
                    {
                        CompanionUtilLogger.logWarn("ProcGameBoot packetBootDialogControl send fail");
                    }
                    break;
                }

                case 203: // COMMAND_GAME_BOOT_RESET
                {
                    CompanionUtilLogger.logDebug("ProcGameBoot " +
                                                 "COMMAND_GAME_BOOT_RESET" +
                                                 "(" + state + ")");
                    // Reset clears a pending wait without any callback, so a result that arrives
                    // afterwards is dropped with a warning.
                    if (state == 1)
                    {
                        state = 0;
                    }
                    break;
                }

                case -2: // COMMAND_SOCKET_CLOSE
                {
                    CompanionUtilLogger.logDebug("ProcGameBoot " +
                                                 "COMMAND_SOCKET_CLOSE" +
                                                 "(" + state + ")");
                    // Only a pending wait is answered. In state 0 or -1 a socket close is just
                    // logged. The answer is an onBootResult with code 2051, whichever of the two
                    // request types was pending.
                    if (state == 1)
                    {
                        CompanionUtilPacketBootResult result =
                            new CompanionUtilPacketBootResult(2051);
                        callback.onBootResult(result);
                        state = 0;
                    }
                    break;
                }
            }
        }
        catch (CompanionUtilPacketCreateException ex)
        {
            String msg = ex.getClass() + ":" + ex.getMessage();
            CompanionUtilLogger.logWarn(msg);
        }
    }

    @Override
    final void onPacket(CompanionUtilPacket receivedPacket)
    {
        // Results are accepted only in state 1, so a duplicate or late result is logged and
        // dropped. Packets with other ids are ignored.
        switch (receivedPacket.getId())
        {
            case 11:
            {
                if (state == 1)
                {
                    // The cast assumes that id 11 always arrives as a
                    // CompanionUtilPacketBootResult; a mismatch throws ClassCastException out of
                    // onPacket.
                    CompanionUtilPacketBootResult packet =
                        (CompanionUtilPacketBootResult) receivedPacket;
                    CompanionUtilLogger.logDebug("packetBootResult recv[" +
                                                 packet.getResult() + "]");
                    // back to 0 before the callback, which may send the next request at once
                    state = 0;
                    callback.onBootResult(packet);
                }
                else
                {
                    CompanionUtilLogger.logWarn("packetBootResult recv, but state illegal[" +
                                                state + "]");
                }
                break;
            }

            case 37:
            {
                if (state == 1)
                {
                    // Id 37 is handled like id 11 but delivered through onBootResult2.
                    CompanionUtilPacketBootResult2 packet =
                        (CompanionUtilPacketBootResult2) receivedPacket;
                    CompanionUtilLogger.logDebug("packetBootResult2 recv[" +
                                                 packet.getResult() + "]");
                    // back to 0 before the callback, which may send the next request at once
                    state = 0;
                    callback.onBootResult2(packet);
                }
                else
                {
                    CompanionUtilLogger.logWarn("packetBootResult2 recv, but state illegal[" +
                                                state + "]");
                }
                break;
            }
        }
    }
}
