package com.ralverio.companionutil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks one standby request; state 1 means a result is awaited and the timer, when it is set,
 * reports a timeout.
 */
public final class StandbyProcessor extends CommandProcessor {

	private Timer timer;

	/**
	 * Any failure from cancel is ignored, and the field is always cleared, so calling this twice
	 * does nothing.
	 */
	private void cancelTimer() {
		try {
			if (this.timer != null) {
				this.timer.cancel();
			}
		} catch (Exception e) {
		} finally {
			timer = null;
		}
	}

	/**
	 * A new task for each request: java.util.Timer refuses a task that was already scheduled.
	 */
	private TimerTask timerTask() { return new TimerTask() {
		public final void run() {
			CompanionUtilLogger.logWarn("packetStandbyResult standbyTimer is up.["+StandbyProcessor.this.state+"]");
			StandbyProcessor.this.cancelTimer();

			// still waiting for the standby result: report a timeout
			if(StandbyProcessor.this.state == 1){
				StandbyProcessor.this.state = 0;
				callback.onStandbyResult(new CompanionUtilPacketStandbyResult(2050));
			}
		}
	}; }

	@Override
	final void onPacket(CompanionUtilPacket packet) {
		switch (packet.getId()) {
		case 27: // standby result
			// The timer is cancelled before the state check, so a stray result still stops a
			// pending timeout.
			cancelTimer();
			if (1 == state) {
				CompanionUtilPacketStandbyResult p = (CompanionUtilPacketStandbyResult)packet;
				CompanionUtilLogger.logInfo("packetStandbyResult recv[" + p.getResult() + "]");
				state = 0;
				callback.onStandbyResult(p);

			} else {
				CompanionUtilLogger.logWarn("packetStandbyResult recv, but state illegal[" + state + "]");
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
			cancelTimer();
			state = -1;
			CompanionUtilLogger.logInfo("ProcStandby STATE_COMMAND_DISABLE");
			break;
		case 0: // enable
			if (state == -1) {
				state = 0;
				CompanionUtilLogger.logInfo("ProcStandby STATE_COMMAND_ENABLE");
			}
			break;
		case 600: // standby request
			{
				CompanionUtilPacketStandbyRequest p = new CompanionUtilPacketStandbyRequest();
				// A send returning zero or less counts as failure and is reported at once with
				// result 2051 instead of waiting.
				// set before the send: the result can arrive before send returns
				state = 1;
				if(sender.send(p.getArray()) > 0){
					CompanionUtilLogger.logInfo("ProcStandby packetStandbyRequest send");
					// The parameter must be a Long timeout in milliseconds; zero or a negative
					// value means no timeout is armed.
					long timeout = (Long)param;
					try {
						cancelTimer();
						if (timeout > 0) {
							timer = new Timer();
							timer.schedule(timerTask(), timeout);
						}
					} catch (Exception e) {
						// timer could not be scheduled; no timeout is reported
					}
				} else {
					CompanionUtilLogger.logWarn("ProcStandby packetStandbyRequest send fail");
					callback.onStandbyResult(new CompanionUtilPacketStandbyResult(2051));
					state = 0;
				}

			}
			break;
		case -2: // socket closed
			CompanionUtilLogger.logInfo("ProcStandby COMMAND_SOCKET_CLOSE("+state+")");
			cancelTimer();
			// A request in flight when the socket closes is reported as failed, using the same
			// code as a failed send.
			if (1 == state){
				callback.onStandbyResult(new CompanionUtilPacketStandbyResult(2051));
				state = 0;
			}
			break;
		case 601: // standby reset
			CompanionUtilLogger.logInfo("ProcStandby COMMAND_STANDBY_RESET("+state+")");
			cancelTimer();
			if (1 == state)
				state = 0;
			break;
		default:
			break;
		}
	}
}
