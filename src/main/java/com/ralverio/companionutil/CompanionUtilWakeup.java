/*
 * Sends a text WAKEUP request over UDP to one address and port, repeating it from a background
 * thread. The constructor builds the request body once. start opens a socket with a one-second
 * timeout and launches the sender thread. stop raises the volatile stopped flag, waits for the
 * thread and closes the socket. The thread sends at most fifteen packets, two seconds apart, then
 * only sleeps until stopped.
 */
package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class CompanionUtilWakeup {
    /**
     * Each instance sends its own request, to its own address.
     */
    private byte[] requestBytes;
    private DatagramSocket socket = null;
    private WakeupSendThread sendThread = null;
    private volatile boolean stopped = false;
    private String address = null;
    private int port = 0;

    public CompanionUtilWakeup(String address, int port, String userCredential) {
        this.address = address;
        this.port = port;

        // The low four bits of the application type pick the app-type header: zero gives c and
        // anything else gives g. All other lines are identical.
        String body = (CompanionUtilStoreApplicationInfo.getInstance().getType() & 0xf) == 0 ?
                "WAKEUP * HTTP/1.1\n"
                        + "client-type:a\n"
                        + "auth-type:C\n"
                        + "model:a\n"
                        + "app-type:c\n"
                        + "user-credential:" + userCredential + "\n"
                        + "device-discovery-protocol-version:00020020" + "\n"
                :
                "WAKEUP * HTTP/1.1\n"
                        + "client-type:a\n"
                        + "auth-type:C\n"
                        + "model:a\n"
                        + "app-type:g\n"
                        + "user-credential:" + userCredential + "\n"
                        + "device-discovery-protocol-version:00020020" + "\n"
                ;
        try {
            // If encoding fails, the request becomes empty and each send carries zero bytes.
            requestBytes = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            CompanionUtilLogger.logError("responseString is UnsupportedEncoding");
            requestBytes = new byte[0];
        }
    }

    /* package */synchronized void start() {
        CompanionUtilLogger.logDebug("startWakeup");
        // If the socket cannot be opened, the thread still starts. On a first start socket is
        // still null, so the first send throws and ends the thread.
        try {
            this.socket = new DatagramSocket();
            this.socket.setSoTimeout(1000);
        } catch (SocketException e) {
            CompanionUtilLogger.logError("CompanionUtilWakeup.startWakeup() " + e.getClass());
        }
        this.stopped = false;
        this.sendThread = new WakeupSendThread();
        sendThread.start();
    }

    /* package */synchronized void stop() {
        CompanionUtilLogger.logDebug("stopWakeup called");
        // A second stop returns at once, so join and close run only once per start.
        if (stopped) {
            CompanionUtilLogger.logDebug("stopWakeup called twice (but no problem)");
            return;
        }
        stopped = true;
        try {
            // The thread checks the flag only after its two-second sleep, so join can block for
            // about that long.
            sendThread.join();
        } catch (InterruptedException e) {
        }
        if (socket != null) {
            socket.close();
        }
        // Cleared so that a later start opens a new socket.
        socket = null;
    }

    /* package */final class WakeupSendThread extends Thread {
        @Override
        public final void run() {
            // the packet is sent at most LIMIT times, the thread keeps polling until stopped
            final int LIMIT = 15;
            // With LIMIT 15 and a two-second sleep, the sends span about 28 seconds after start:
            // the first at 0 and the fifteenth at 28.
            int counter = LIMIT;
            try {
                while (!stopped) {
                    if (counter > 0) {
                        counter--;
                        // The address is resolved again before every send.
                        InetAddress inetAddress = InetAddress.getByName(address);
                        DatagramPacket packet = new DatagramPacket(requestBytes, requestBytes.length, inetAddress, port);
                        CompanionUtilLogger.logDebug("Send Wakeup");
                        socket.send(packet);
                    }
                    sleep(2000);
                }
            } catch (Exception e) {
                CompanionUtilLogger.logDebug("WakeupSendThread.run() " + e.getClass());
            }
            // Any exception ends the loop. The thread then closes the socket itself, and stop may
            // close it again.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
