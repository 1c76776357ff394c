/*
 * Repeatedly sends a fixed LAUNCH request over UDP to one address from a background thread, every
 * two seconds, until stopped. start opens a socket with a one-second timeout and starts the
 * thread. stop raises the volatile flag, waits for the thread to end and closes the socket. Unlike
 * the wakeup sender, there is no limit on the number of sends, and the thread also closes the
 * socket when it exits.
 */
package com.ralverio.companionutil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SocketConnector {
    private volatile boolean stopped = false;
    private DatagramSocket socket = null;
    private LaunchSendThread sendThread = null;
    private String address = null;
    private int port = 0;

    public SocketConnector() {

    }

    public SocketConnector(String address, int port) {
        CompanionUtilLogger.logVerbose("Call Launch constructor");
        this.address = address;

        this.port = 987;
    }

    /**
     * stop must follow start, because it joins the sendThread that start creates.
     */
    public final void start() {
        try {
            this.socket = new DatagramSocket();
            this.socket.setSoTimeout(1000);
        } catch (SocketException e) {
            CompanionUtilLogger.logDebug("startLaunch Exception[" + e.getClass() + "]");
        }
        this.sendThread = new LaunchSendThread();
        this.sendThread.start();
    }

    public final void stop() {
        // The thread checks the flag once per pass, so join may wait through a full two-second
        // sleep.
        this.stopped = true;
        try {
            this.sendThread.join();
        } catch (InterruptedException e) {
            // Nothing to do
        }
        if (this.socket != null) {
            this.socket.close();
        }
    }


    final class LaunchSendThread extends Thread {
        @Override
        public final void run() {
            try {
                // Each pass rebuilds the same request bytes and resolves the address again before
                // sending.
                while (!SocketConnector.this.stopped) {
                    final byte[] requestBytes = {
                            'L', 'A', 'U', 'N', 'C', 'H', ' ', '*', ' ', 'H', 'T', 'T', 'P', '/', '1', '.', '1', '\n',
                            'd', 'e', 'v', 'i', 'c', 'e', '-', 'd', 'i', 's', 'c', 'o', 'v', 'e', 'r', 'y', '-', 'p', 'r', 'o', 't', 'o', 'c', 'o', 'l', '-', 'v', 'e', 'r', 's', 'i', 'o', 'n', ':', '0', '0', '0', '2', '0', '0', '2', '0', '\n'
                    };
                    InetAddress inetAddress = InetAddress.getByName(SocketConnector.this.address);
                    DatagramPacket packet = new DatagramPacket(requestBytes, requestBytes.length,
                            inetAddress, SocketConnector.this.port);
                    SocketConnector.this.socket.send(packet);
                    sleep(2000);
                }
            } catch (Exception e) {
                // Any failure, such as a missing socket or an address that cannot be resolved,
                // ends sending for good; a later stop still joins normally.
                CompanionUtilLogger.logError("LaunchSendThread.run() " + e.getClass());
            }
            if (SocketConnector.this.socket != null) {
                SocketConnector.this.socket.close();
            }
        }
    }
}
