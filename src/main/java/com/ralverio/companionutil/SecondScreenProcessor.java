/*
 * Forwards httpd-status packets (id 22) to the callback and handles only the disable and enable
 * commands; the state those commands set is never checked before forwarding.
 */
package com.ralverio.companionutil;

public final class SecondScreenProcessor extends CommandProcessor {

	@Override
	final void onPacket(CompanionUtilPacket packet) {
		switch (packet.getId()) {
		case 22: // httpd status
			{
				CompanionUtilPacketHttpdStatus p = (CompanionUtilPacketHttpdStatus)packet;
				CompanionUtilLogger.logInfo("packetHttpdStatus recv["+p+"]");
				callback.onHttpdStatus(p);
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
			CompanionUtilLogger.logInfo("ProcSecondScreen STATE_COMMAND_DISABLE");
			break;
		case 0: // enable
			if (state == -1) {
				state = 0;
				CompanionUtilLogger.logInfo("ProcSecondScreen STATE_COMMAND_ENABLE");
			}
			break;
		default:
			break;
		}
	}
}
