/*
 * Routes remote-control traffic: screen-status packets (id 24) go to the callback, and command 500
 * sends a caller-built status packet. Commands -1 and 0 toggle the inherited state, which neither
 * path checks.
 */
package com.ralverio.companionutil;

public final class RemoteControlProcessor extends CommandProcessor {

	@Override
	final void onPacket(CompanionUtilPacket packet) {
		switch (packet.getId()) {
		case 24: // screen status
			{
				CompanionUtilPacketScreenStatus p = (CompanionUtilPacketScreenStatus)packet;
				CompanionUtilLogger.logInfo("packetScreenStatus recv["+p+"]");
				callback.onScreenStatus(p);
			}
			break;
		default:
			break;
		}
	}

	@Override
	final void onCommand(int command, Object param) {
		switch (command) {
		case -1: // disable
			state = -1;
			CompanionUtilLogger.logInfo("ProcRemoteControl STATE_COMMAND_DISABLE");
			break;
		case 0: // enable
			if (state == -1) {
				state = 0;
				CompanionUtilLogger.logInfo("ProcRemoteControl STATE_COMMAND_ENABLE");
			}
			break;
		case 500: // remote control status
			{
				// param must be a CompanionUtilPacketRemoteControlStatus: another type throws
				// ClassCastException here, and null fails at getArray.
				CompanionUtilPacketRemoteControlStatus packetRemoteControlStatus = (CompanionUtilPacketRemoteControlStatus)param;
				sender.send(packetRemoteControlStatus.getArray());
				CompanionUtilLogger.logInfo("ProcRemoteControl packetRemoteControlStatus send");
			}
			break;
		default:
			break;
		}
	}
}
