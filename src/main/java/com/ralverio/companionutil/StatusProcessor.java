/*
 * Keeps a server-status heartbeat. Every server-status packet (id 18) records its arrival time and
 * goes to the callback, whatever the state. Each command 10 in state 0 sends a client-status
 * packet built from the httpd and OSK store flags. It then closes the session if no server status
 * has arrived for over 60 s.
 */
package com.ralverio.companionutil;

public final class StatusProcessor extends CommandProcessor {

	/**
	 * Zero means no time recorded yet, so the first command 10 starts the clock instead of timing
	 * out at once.
	 */
	private long lastServerStatusTime = 0;
    @Override
    final void onPacket(CompanionUtilPacket packet) {
        switch (packet.getId()) {
        case 18: // server status
            {
                CompanionUtilPacketServerStatus p = (CompanionUtilPacketServerStatus)packet;
                lastServerStatusTime = System.currentTimeMillis();
                CompanionUtilLogger.logInfo("procCommand recv, ID_SERVER_STATUS:"+p.getStatus()+":"+lastServerStatusTime);
                callback.onServerStatus(p);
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
            CompanionUtilLogger.logInfo("ProcStatus STATE_COMMAND_DISABLE");
            break;
        case 0: // enable
            if (state == -1) {
                state = 0;
                CompanionUtilLogger.logInfo("ProcStatus STATE_COMMAND_ENABLE");
            }
            break;
        case 10: // client status
            if(0 == state){
                CompanionUtilLogger.logInfo("ProcStatus PacketClientStatus send");

				int status = CompanionUtilPacketClientStatus.buildFlags(
						CompanionUtilStoreHttpdStatus.getInstance().isReady(),
						CompanionUtilStoreOskStatus.getInstance().isActive());
				CompanionUtilPacketClientStatus packetClientStatus = new CompanionUtilPacketClientStatus(status);
				sender.send(packetClientStatus.getArray());

                // Example: status last seen at 1000 ms and command at 62000 ms gives 61000 >
                // 60000, so the session closes; at exactly 60000 ms elapsed it stays open.
                if(lastServerStatusTime == 0){
                    lastServerStatusTime = System.currentTimeMillis();
                } else if ((System.currentTimeMillis() - lastServerStatusTime) > 60000) {
                    CompanionUtilLogger.logInfo("Server Status Timeout");
                    // Passes the current thread so closeSession does not interrupt or join the
                    // thread running this command.
                    sender.closeSession(Thread.currentThread());
                }
            }
            break;
        default:
            break;
        }
    }
}
