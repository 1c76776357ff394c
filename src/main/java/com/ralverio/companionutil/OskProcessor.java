/*
 * Runs the on-screen keyboard exchange as a small state machine over the inherited state field: -1
 * disabled, 0 idle, 1 waiting for the start result, 2 active. Command 400 sends a start request
 * and moves to 1. Packet 13 moves to 2 and reports to the callback. Packets 14 and 16, and
 * commands 401 and 402, are only acted on in state 2. Command 402 sends a control packet and
 * returns the exchange to 0.
 */
package com.ralverio.companionutil;

public final class OskProcessor extends CommandProcessor {

	@Override
	final void onPacket(CompanionUtilPacket packet) {
		// Any other packet id falls through the switch with no effect, and a packet arriving in
		// the wrong state is logged and dropped rather than forwarded.
		switch (packet.getId()) {
		case 13: // OSK start result
			// state 1: waiting for the start result
			if (1 != state) {
				CompanionUtilLogger.logWarn("packetOSKStartResult recv, but state illegal["+state+"]");
				return;
			}
			{
				CompanionUtilPacketOSKStartResult p = (CompanionUtilPacketOSKStartResult)packet;
				CompanionUtilLogger.logInfo("packetOSKStartResult"+p);
				// State 2 is set before the callback, so a command issued from inside
				// onOskStartResult, such as 401 or 402, already passes its state check.
				state = 2;
				callback.onOskStartResult(p);
			}
			break;
		case 14: // OSK change strings
			if (2 != state) {
				CompanionUtilLogger.logWarn("packetOSKChangeStrings recv, but state illegal["+state+"]");
				return;
			}
			{
				CompanionUtilPacketOSKChangeStrings p = (CompanionUtilPacketOSKChangeStrings)packet;
				CompanionUtilLogger.logInfo("packetOSKChangeStrings"+p);
				callback.onOskChangeStrings(p);
			}
			break;
		case 16: // OSK control
			if (2 != state) {
				CompanionUtilLogger.logWarn("packetOSKControl recv, but state illegal["+state+"]");
				return;
			}
			{
				CompanionUtilPacketOSKControl p = (CompanionUtilPacketOSKControl)packet;
				CompanionUtilLogger.logInfo("packetOSKControl recv option ["+p.getControlValue()+"]");
				callback.onOskControl(p);
			}
			break;
		}
	}

	@Override
	final void onCommand(int command, Object param) {
		switch (command) {
		case -1: // disable
			state = -1;
			CompanionUtilLogger.logInfo("ProcOsk STATE_COMMAND_DISABLE");
			break;
		case 0: // enable
			// Enable only lifts a disable; from state 0, 1 or 2 it changes nothing, so an exchange
			// in progress is not reset.
			if (state == -1) {
				state = 0;
				CompanionUtilLogger.logInfo("ProcOsk STATE_COMMAND_ENABLE");
			}
			break;
		case 400: // OSK start
			// A disabled exchange sends no start and stays disabled.
			if (state == -1) {
				break;
			}
			{
				// The start request moves the state to 1, before the send: the result can arrive
				// before send returns.
				CompanionUtilPacketOSKStartRequest packetOSKStartRequest = new CompanionUtilPacketOSKStartRequest();
				state = 1;
				sender.send(packetOSKStartRequest.getArray());
				CompanionUtilLogger.logInfo("ProcOsk packetOSKStartRequest send");
			}
			break;
		case 401: // change string
			// Outgoing strings are sent only while the exchange is active, and in any other state
			// the command is silently ignored.
			if (2 == state) {
				CompanionUtilPacketOSKChangeStrings packetOSKChangeStrings = (CompanionUtilPacketOSKChangeStrings)param;
				CompanionUtilLogger.logInfo("COMMAND_CHANGE_STRING "+packetOSKChangeStrings);
				sender.send(packetOSKChangeStrings.getArray());
			}
			break;
		case 402: // OSK control
			if (2 == state) {
				CompanionUtilPacketOSKControl packetOSKControl = (CompanionUtilPacketOSKControl)param;
				sender.send(packetOSKControl.getArray());
				CompanionUtilLogger.logInfo("ProcOsk packetOSKControl send");
				// Sending a control packet ends the exchange: later 14 and 16 packets are dropped
				// until a new 400 and start result bring the state back to 2.
				state = 0;
			}
			break;
		default:
			break;
		}
	}
}
