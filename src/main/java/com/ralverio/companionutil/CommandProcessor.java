/*
 * Base for processors that handle numbered commands and received packets, sharing a sender, a
 * callback, a list of sibling processors and an integer state.
 */
package com.ralverio.companionutil;

import java.util.ArrayList;

abstract class CommandProcessor
{
    SocketManager sender;
    ICompanionUtilSessionCallback callback;
    ArrayList<CommandProcessor> subProcesses;

    int state;

    // functions
    abstract void onCommand(int what, Object argument);

    abstract void onPacket(CompanionUtilPacket packet);
}
