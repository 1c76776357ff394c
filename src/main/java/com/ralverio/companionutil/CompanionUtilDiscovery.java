package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Finds consoles on the local network. A search datagram in the form of the wake-up and launch
 * messages goes to port 987 every two seconds; each answer ("HTTP/1.1 200 Ok" when running,
 * "HTTP/1.1 620 Server Standby" in standby, then key:value lines) becomes a ServerData reported
 * through the callback as found, changed or, after three silent searches, lost.
 */
public class CompanionUtilDiscovery {
    private static final int PORT = 987;
    /**
     * A server is lost on the fourth search without an answer. With no other traffic that is about
     * eight seconds after its last answer.
     */
    private static final int LOST_SEARCHES = 3;

    private final boolean debug;
    private final String address;
    /**
     * Must be set before start; the search thread calls it without a null check.
     */
    private ICompanionUtilDiscoveryCallback callback = null;
    private DatagramSocket socket = null;
    private SearchThread searchThread = null;
    /**
     * Volatile because the search thread reads stopped and state without the lock.
     */
    private volatile boolean stopped = true;
    // 0: searching, 1: waking a console, 2: connected (no searches are sent)
    private volatile int state = 0;
    // guid -> server, and guid -> searches since its last answer
    private final HashMap<String, CompanionUtilServerData> servers = new HashMap<>();
    /**
     * Both maps hold the same guids, and countSearch removes a guid from both together.
     */
    private final HashMap<String, Integer> silentSearches = new HashMap<>();

    CompanionUtilDiscovery(boolean debug, String address) {
        this.debug = debug;
        this.address = address;
    }

    void setCallback(ICompanionUtilDiscoveryCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect on the search thread's next pass; state 2 stops new searches.
     */
    void setState(int state) {
        CompanionUtilLogger.logDebug("Discovery setState[" + state + "]");
        this.state = state;
    }

    boolean isRunning() {
        return !stopped;
    }

    /**
     * Returns false when the socket cannot be opened. A second start while running does nothing.
     */
    synchronized boolean start(ArrayList<String> titleIds) {
        if (!stopped) {
            return true;
        }
        try {
            socket = new DatagramSocket();
            // A one-second timeout bounds each receive, so stop is seen within a second.
            socket.setSoTimeout(1000);
            socket.setBroadcast(true);
        } catch (SocketException e) {
            CompanionUtilLogger.logError("CompanionUtilDiscovery.start() " + e.getClass());
            return false;
        }
        // Set only after the socket opens, so a failed start leaves discovery stopped and able to
        // start again.
        stopped = false;
        // Every start begins by searching, even if the previous run ended while connected.
        state = 0;
        searchThread = new SearchThread();
        searchThread.start();
        return true;
    }

    synchronized void stop() {
        if (stopped) {
            return;
        }
        // Set first, so the search thread leaves its loop within one receive timeout.
        stopped = true;
        try {
            // A callback of the search thread may stop it: that thread is not joined by itself.
            if (searchThread != Thread.currentThread()) {
                searchThread.join();
            }
        } catch (InterruptedException e) {
            // Nothing to do
        }
        // When stop runs on another thread, the socket is closed only after the search thread has
        // ended.
        socket.close();
        servers.clear();
        silentSearches.clear();
    }

    /**
     * The target is the address given to the constructor; without one, the broadcast address of
     * the callback's "address,broadcast".
     */
    private String targetAddress() {
        if (address != null) {
            return address;
        }
        String name = (callback != null) ? callback.getDiscoveryName() : null;
        if (name == null) {
            // InetAddress.getByName resolves a null name to the loopback address.
            return null;
        }
        // For "host,bcast" the part after the last comma is used; a name with no comma is used
        // whole.
        String[] parts = name.split(",");
        return parts[parts.length - 1];
    }

    /**
     * Parses an answer; null when it is not one.
     */
    static CompanionUtilServerData parseAnswer(String text, String fromAddress) {
        // If an answer uses "\r\n" line ends, each value keeps a "\r", which trim removes.
        String[] lines = text.split("\n");
        int status;
        if (lines[0].startsWith("HTTP/1.1 200")) {
            // 1 means running and 2 means standby.
            status = 1;
        } else if (lines[0].startsWith("HTTP/1.1 620")) {
            status = 2;
        } else {
            return null;
        }
        HashMap<String, String> fields = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // A colon at index 0 or none skips the line. Only the first colon splits, so a value
            // may contain colons.
            if (colon > 0) {
                fields.put(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
            }
        }
        String guid = fields.get("host-id");
        if (guid == null) {
            return null;
        }
        int port;
        try {
            // A missing port makes parseInt(null) throw NumberFormatException too, so the port
            // reads 0.
            port = Integer.parseInt(fields.get("host-request-port"));
        } catch (NumberFormatException e) {
            port = 0;
        }
        CompanionUtilServerData server = new CompanionUtilServerData(guid, fields.get("host-name"),
                fromAddress, port, status);
        server.setRunningAppName(fields.get("running-app-name"));
        server.setNpTitleId(fields.get("running-app-titleid"));
        server.setSystemVersion(fields.get("system-version"));
        return server;
    }

    private static boolean sameState(CompanionUtilServerData a, CompanionUtilServerData b) {
        // String.valueOf makes two null app names compare equal. Title id and system version are
        // not compared, so a change to them alone is not reported.
        return a.getStatus() == b.getStatus() && a.getName().equals(b.getName())
                && a.getAddress().equals(b.getAddress()) && a.getPort() == b.getPort()
                && String.valueOf(a.getRunningAppName()).equals(String.valueOf(b.getRunningAppName()));
    }

    private void onAnswer(CompanionUtilServerData server) {
        // Every answer replaces the stored server and resets its silence count, even when nothing
        // changed.
        CompanionUtilServerData known = servers.put(server.getGuid(), server);
        silentSearches.put(server.getGuid(), 0);
        if (known == null) {
            callback.onServerFound(server.copy());
        } else if (!sameState(known, server)) {
            callback.onServerChanged(server.copy());
        }
    }

    /**
     * Counts one more search for every known server and reports those silent too long as lost.
     */
    private void countSearch() {
        // Removing through the iterator keeps the loop valid while lost servers are dropped.
        Iterator<String> it = silentSearches.keySet().iterator();
        while (it.hasNext()) {
            String guid = it.next();
            int count = silentSearches.get(guid) + 1;
            if (count > LOST_SEARCHES) {
                it.remove();
                callback.onServerLost(servers.remove(guid));
            } else {
                silentSearches.put(guid, count);
            }
        }
    }

    final class SearchThread extends Thread {
        @Override
        public final void run() {
            final String body = "SRCH * HTTP/1.1\n"
                    + "device-discovery-protocol-version:00020020" + "\n";
            byte[] requestBytes;
            try {
                requestBytes = body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Cannot happen, because every Java platform supports UTF-8.
                requestBytes = new byte[0];
            }
            // A datagram longer than 1024 bytes is cut off at the end of the buffer.
            byte[] buffer = new byte[1024];
            // Counts one-second receive timeouts; a search goes out every second timeout.
            int timeouts = 2;
            // The first search is not counted, because no server can have missed one yet.
            boolean searched = false;
            try {
                while (!stopped) {
                    // Since timeouts starts at 2, the first search goes out at once. While
                    // connected no searches are sent, but answers are still received and handled.
                    if (state != 2 && timeouts >= 2) {
                        if (searched) {
                            countSearch();
                        }
                        searched = true;
                        timeouts = 0;
                        // The address is resolved again on each send.
                        InetAddress inetAddress = InetAddress.getByName(targetAddress());
                        socket.send(new DatagramPacket(requestBytes, requestBytes.length, inetAddress, PORT));
                    }
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        // Answers do not advance this count, so steady traffic delays the next
                        // search.
                        timeouts++;
                        // The loop then checks stopped again.
                        continue;
                    }
                    String text = new String(answer.getData(), 0, answer.getLength(), "UTF-8");
                    if (debug) {
                        CompanionUtilLogger.logDebug("Discovery answer:" + text);
                    }
                    CompanionUtilServerData server = parseAnswer(text, answer.getAddress().getHostAddress());
                    if (server != null) {
                        onAnswer(server);
                    }
                }
            } catch (Exception e) {
                // Any other error, such as a failed send or name lookup, ends the search thread
                // and is only logged.
                CompanionUtilLogger.logError("SearchThread.run() " + e.getClass());
            }
        }
    }
}
