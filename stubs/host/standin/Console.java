package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the console on the local network that com.ralverio.companionutil connects to (a
 * device that can't be had), on 127.0.0.1 only:
 * - UDP 987: answers the search datagram ("SRCH * HTTP/1.1") with "HTTP/1.1 200 Ok" when running or
 *   "HTTP/1.1 620 Server Standby" in standby, then key:value lines (host-id, host-name,
 *   host-request-port, running-app-name, running-app-titleid, system-version, protocol version); a
 *   wake-up ("WAKEUP * HTTP/1.1") carrying {@link #credential} ends standby; launch datagrams are
 *   checked and noted.
 * - TCP (a free port, named in the answer): one session at a time as the library writes it. Hello
 *   with the server seed; the client seed encrypted under this console's RSA key pair (made once for
 *   the stand-in; the private key is below, the public key is CompanionUtilProcLogin.PUBLIC_KEY);
 *   then AES-CBC both ways (key: client seed, IV: server seed, one chain per direction, packets
 *   padded with zeros to 16 bytes). Answers login (result 20 to ask for {@link #pin}, a wrong one
 *   23; 22 to ask for {@link #passCode}, a wrong one 24;
 *   else {@link #loginResult}; a login that
 *   succeeds is followed by the HTTP server status when {@link #httpdPort} is set), app info,
 *   client status (server status {@link #serverStatus}, bit 2 while its keyboard is open), boot 2 (result 31 with dialog
 *   {@link #DIALOG_ID} first when {@link #obstruction} is set), dialog cancel and bye; standby
 *   (result 0, then answers searches as standby; none while {@link #standbyUnanswered} is set)
 *   and logout (result 0); the remote keyboard: start
 *   (type {@link #keyboardType}, up to 64 characters; none to the first when
 *   {@link #keyboardUnanswered} is set), its text and its done/cancel control; the
 *   comment viewer: start (result, then one comment from "friend" in each of its two forms) and the
 *   comments sent; the remote control status (answered with the same screen status).
 * Every packet is checked (id, length, fields, padding); what arrived is noted in {@link #events}
 * and every mismatch in {@link #faults}.
 */
public final class Console implements Closeable {
    public static final String HOST_ID = "00A0C1D2E3F4";
    public static final String NAME = "Living room";
    public static final String APP_NAME = "Racing";
    public static final String TITLE_ID = "TITLE0001_00";
    public static final int DIALOG_ID = 7;
    private static final int HELLO = 0x6f636370;
    private static final String VERSION_LINE = "device-discovery-protocol-version:00020020";
    private static final String PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDpWXoMFF88tUn2PtemHF0GP+oG"
            + "GIEtimMMY4C7rMLCPFMtrsuopl3Rpuxaftf1BOpyS32iCQsnwQytcHQm6fU+QFqYnPHDdKl9L3u7"
            + "mxjy1UUqQI4fQuHGAqkBkVkW0EpZVBviUAnzD32D0GZglCYpi1nCvO696gjQLxZnILdjAo4iYSkq"
            + "7z25ynJ67zTS2ZkAs+ROGTlupYwW5yjRLULJknd9W4uWbBFvJwlqapBkfhmoGuTlHeVjbS/egyoS"
            + "M7bmrwdUUfsYd2SBIqzoqinRIMqymiSqT/tJ73KpjnGcMFLUr98zwzbja7n95e2BWSPFO8D33eQ3"
            + "H3Z/Z0I8pFU1AgMBAAECggEACD4QcntIvD6kwMA1Aql8prMcwNTeQT3NZFtiaXP/gs1khxf7b8xa"
            + "mC8hfkvTNH9/3tl9nqWGTEPvKZ7agiJgTC/ek1vzKpCFHnEjhCZabKoYXJb1qN3brDsdUvsaRBTy"
            + "P11aHnXDIt+wnbaU2y34esiw5buh4jmb+0CNNceBJXaDyqLlqpSW8UtRsAFEWrDJ9DhCcht0X0aL"
            + "7x1zJhW7INTpNjseZuu+mCGCIIrWMkSrzgqM6dJsANKXg7Us0P7Tf5vVoC01mgCqV6fwHRQBv5Sp"
            + "zOpEdUFW5dLJeowITASF6vyVNMCCbtQwbgJHMXWzmufWcDz+C36ER/Rren+2AQKBgQD3f/17Yfdd"
            + "Zky1M91sQ/I1/b6V9ZX+hOVdL2jOpMecRLTvwFrBCE5RPpBL0QD4uLInSSpJ8AiCCQN25LFM3DmR"
            + "IUkf7mYoI+tq6ZXN0ZR2gm3jFwlHqSw1BJg3AgHAENssHWU9YumxEnoQYds6ZIfOKAYcZJlx3cgM"
            + "j/WKakSOAQKBgQDxXROSMi6a6vwrjW0k22oQ+4swR+FZ7P6PD3JhMR6aMNoGA1rxIJKaUXonKIaD"
            + "IueKFQdDIzwrEJ9WpjHoB4+UPuDJTthbizXte+jLekSi3cfdanBymUP5rQX95pVA7vIJEX5iTUE7"
            + "pgXOj4Nkcxi2FI7NdNq2Zf8zCC8t++DvNQKBgQDtq3TphPwcLt6+q12YV+9CNbdNHha54Ti4sYw9"
            + "1DLzN29hRCBiee1rS18Zz0zVi9dYroPzmJMy/CDdjWNNYbXOTl6AUVi8dzHc6w62JOoim8GWb0q0"
            + "DBqtlwns2PqBTC6MQHY16sRrDEk3biEuA9f9+qVToq9PjyBKH/w0vTO0AQKBgQC5ToiUGcsGTZtF"
            + "pNNDFOIeH8IBU26EqBvYojdiv1+Lai45p6HOtv9XU27BWa/MRqQVs4db2FV9ismKsRZn2kY1vwC+"
            + "Dba2se65YgSdFEZV9IhaSjoDAgDaVCjhgoLc05cntzKdLksDDLgwmqZ6HJPAV5A71ZeFqlGAUKxI"
            + "VbWgcQKBgCGVMttEoQOZWTrBTxHK0IGh2DZWBNvW73bVT5ernNRXh/qfbrU9YCtWSJlLplhzwLjY"
            + "oQVhwCVhqPKpJ7PRY8CQD3sl3lZeOyr7DLvz2+VoKZyvbVaIq29zTSOfvtfJoFDATzUCn3eRwbC9"
            + "npVUkl8VkeZO161w7yFUNBODusSF";

    /** When set, login asks for this 8-digit PIN. */
    public volatile String pin = null;
    /** When set, login asks for this 4-digit pass code. */
    public volatile String passCode = null;
    /** Answers searches as standby until a wake-up carries {@link #credential}. */
    public volatile boolean standby = false;
    public volatile String credential = "player";
    /** The first boot 2 request is answered with an application in the way (result 31). */
    public volatile boolean obstruction = false;
    /** The result of a login that needs no PIN or pass code. */
    public volatile int loginResult = 0;
    /** The keyboard's type word (bits 4-7: the input check, 2 digits only). */
    public volatile int keyboardType = 0;
    /** The first keyboard start is left unanswered. */
    public volatile boolean keyboardUnanswered = false;
    /** Standby requests are left unanswered, the console staying on. */
    public volatile boolean standbyUnanswered = false;
    /** The answer to each client status; -1 answers none. */
    public volatile int serverStatus = 2;
    /** When set, a login that succeeds is followed by the HTTP server status: running (1) on this port. */
    public volatile int httpdPort = 0;

    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final List<String> faults = new CopyOnWriteArrayList<String>();

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final SecureRandom random = new SecureRandom();
    private final Object writeLock = new Object();
    private volatile boolean closed = false;
    private volatile boolean keyboardOpen = false;
    private volatile Socket client = null;
    private volatile OutputStream output = null;
    private volatile Cipher outCipher = null;
    private final List<Thread> threads = new ArrayList<Thread>();

    public Console() throws IOException {
        udp = new DatagramSocket(null);
        // 987 is the port the library uses: wait (10 s at most) while another run holds it
        for (int i = 0; ; i++) {
            try {
                udp.bind(new InetSocketAddress("127.0.0.1", 987));
                break;
            } catch (BindException e) {
                if (i == 20) {
                    throw e;
                }
                sleep(500);
            }
        }
        udp.setSoTimeout(200);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress("127.0.0.1", 0));
        tcp.setSoTimeout(200);
        start(new Runnable() {
            public void run() {
                datagrams();
            }
        });
        start(new Runnable() {
            public void run() {
                sessions();
            }
        });
    }

    public int port() {
        return tcp.getLocalPort();
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void start(Runnable r) {
        Thread t = new Thread(r, "console");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void check(boolean ok, String fault) {
        if (!ok) {
            faults.add(fault);
        }
    }

    // ---- UDP 987 ----

    private void datagrams() {
        byte[] buf = new byte[2048];
        while (!closed) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(in);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                check(closed, "datagram socket " + e);
                break;
            }
            String[] lines = new String(buf, 0, in.getLength(), StandardCharsets.UTF_8).split("\n");
            Map<String, String> fields = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                check(colon > 0, "datagram line " + lines[i]);
                fields.put(lines[i].substring(0, Math.max(colon, 0)), lines[i].substring(colon + 1));
            }
            check(lines[lines.length - 1].equals(VERSION_LINE), "datagram without the version line");
            if (lines[0].equals("SRCH * HTTP/1.1")) {
                events.add("search");
                String answer = (standby ? "HTTP/1.1 620 Server Standby\n" : "HTTP/1.1 200 Ok\n")
                        + "host-id:" + HOST_ID + "\nhost-name:" + NAME + "\nhost-request-port:" + port() + "\n"
                        + (standby ? "" : "running-app-name:" + APP_NAME + "\nrunning-app-titleid:" + TITLE_ID + "\n")
                        + "system-version:05050001\n" + VERSION_LINE + "\n";
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                try {
                    udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (IOException e) {
                    faults.add("answer " + e);
                }
            } else if (lines[0].equals("WAKEUP * HTTP/1.1")) {
                check("a".equals(fields.get("client-type")) && "C".equals(fields.get("auth-type"))
                        && "a".equals(fields.get("model")), "wake-up fields " + fields);
                boolean known = String.valueOf(credential).equals(fields.get("user-credential"));
                check(known, "wake-up credential " + fields.get("user-credential"));
                events.add("wakeup");
                if (known) {
                    standby = false;
                }
            } else if (lines[0].equals("LAUNCH * HTTP/1.1")) {
                if (!events.contains("launch")) {
                    events.add("launch");
                }
            } else {
                faults.add("datagram " + lines[0]);
            }
        }
    }

    // ---- TCP session ----

    private void sessions() {
        while (!closed) {
            Socket s;
            try {
                s = tcp.accept();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                break;
            }
            client = s;
            try {
                if (standby) {
                    faults.add("session while in standby");
                } else {
                    session(new DataInputStream(s.getInputStream()), s.getOutputStream());
                }
            } catch (IOException e) {
                events.add("closed");
            } catch (GeneralSecurityException e) {
                faults.add("key exchange " + e);
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed already
                }
                outCipher = null;
                client = null;
            }
        }
    }

    private void session(DataInputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        ByteBuffer p = read(in, null);
        expect(p, HELLO, 28);
        check(p.getInt(8) == 0x20000, "hello version " + p.getInt(8));
        byte[] serverSeed = new byte[16];
        random.nextBytes(serverSeed);
        ByteBuffer hello = packet(36, HELLO);
        hello.putInt(8, p.getInt(8));
        hello.position(20);
        hello.put(serverSeed);
        write(out, null, hello);
        events.add("hello");

        p = read(in, null);
        expect(p, 32, 280);
        byte[] sealed = new byte[256];
        byte[] echo = new byte[16];
        p.position(8);
        p.get(sealed).get(echo);
        check(Arrays.equals(echo, serverSeed), "key packet without the server seed");
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(PRIVATE_KEY)));
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] clientSeed = rsa.doFinal(sealed);
        check(clientSeed.length == 16, "client seed of " + clientSeed.length + " bytes");
        events.add("key");
        Cipher inCipher = aes(Cipher.DECRYPT_MODE, clientSeed, serverSeed);
        synchronized (writeLock) {
            output = out;
            outCipher = aes(Cipher.ENCRYPT_MODE, clientSeed, serverSeed);
        }
        while (true) {
            p = read(in, inCipher);
            if (!answer(p)) {
                return;
            }
        }
    }

    /** Answers one encrypted packet; false ends the session. */
    private boolean answer(ByteBuffer p) throws IOException {
        int id = p.getInt(4);
        switch (id) {
            case 30: { // login request
                expect(p, 30, 384);
                String pass = text(p, 8, 4);
                String account = text(p, 16, 64);
                String pinField = text(p, 368, 16);
                check(!account.isEmpty(), "login without an account");
                check(!text(p, 80, 256).isEmpty(), "login without a device name");
                int result = loginResult;
                if (pin != null) {
                    result = pinField.isEmpty() ? 20 : pinField.equals(pin) ? 0 : 23;
                } else if (passCode != null) {
                    result = pass.isEmpty() ? 22 : pass.equals(passCode) ? 0 : 24;
                }
                events.add("login " + account + " " + result);
                ByteBuffer r = packet(16, 7);
                r.putInt(8, result);
                send(r);
                if (result == 0 && httpdPort != 0) {
                    ByteBuffer h = packet(20, 22);
                    h.putInt(8, 1);
                    h.putInt(12, httpdPort);
                    send(h);
                }
                return true;
            }
            case 38: // app info
                expect(p, 38, 168);
                check(!text(p, 8, 128).isEmpty(), "app info without a name");
                events.add("app-info " + text(p, 8, 128));
                return true;
            case 20: // client status
                expect(p, 20, 12);
                events.add("client-status " + p.getInt(8));
                if (serverStatus >= 0) {
                    ByteBuffer r = packet(12, 18);
                    r.putInt(8, serverStatus | (keyboardOpen ? 4 : 0));
                    send(r);
                }
                return true;
            case 36: { // boot request 2
                check(p.limit() >= 108 && (p.limit() - 92) % 16 == 0, "boot 2 of " + p.limit() + " bytes");
                int type = p.getInt(8);
                List<String> titles = new ArrayList<String>();
                for (int at = 92; at + 16 <= p.limit(); at += 16) {
                    titles.add(text(p, at, 16));
                }
                events.add("boot2 " + type + " " + titles);
                ByteBuffer r = packet(280, 37);
                if (obstruction && type != DIALOG_ID) {
                    r.putInt(8, 31);
                    r.putInt(12, 1);
                    r.putInt(16, DIALOG_ID);
                } else {
                    check(!obstruction || type == DIALOG_ID, "boot 2 type " + type);
                }
                put(r, 20, TITLE_ID);
                put(r, 32, APP_NAME);
                send(r);
                return true;
            }
            case 40: // boot dialog cancel 2
                expect(p, 40, 12);
                check(p.getInt(8) == DIALOG_ID, "dialog cancel " + p.getInt(8));
                events.add("dialog-cancel " + p.getInt(8));
                return true;
            case 12: { // keyboard start request
                expect(p, 12, 8);
                events.add("osk-start");
                keyboardOpen = true;
                if (keyboardUnanswered) {
                    keyboardUnanswered = false;
                    return true;
                }
                byte[] initial = "".getBytes(StandardCharsets.UTF_16LE);
                ByteBuffer r = packet(20 + initial.length, 13);
                r.putInt(12, keyboardType);
                r.putInt(16, 64);
                send(r);
                return true;
            }
            case 14: { // keyboard text
                check(p.limit() >= 28 && p.limit() % 2 == 0, "keyboard text of " + p.limit() + " bytes");
                byte[] text = new byte[p.limit() - 28];
                p.position(28);
                p.get(text);
                events.add("osk-text " + new String(text, StandardCharsets.UTF_16LE));
                return true;
            }
            case 16: // keyboard control (0 done, 1 cancel)
                expect(p, 16, 12);
                events.add("osk-control " + p.getInt(8));
                keyboardOpen = false;
                return true;
            case 42: { // comment viewer start: result 0, then a comment in each of the two forms (44, 46)
                expect(p, 42, 8);
                events.add("comment-start");
                ByteBuffer r = packet(20, 43);
                send(r);
                for (int form : new int[] {44, 46}) {
                    ByteBuffer c = packet(2440, form);
                    put(c, 1032, "friend");
                    put(c, 1584, "nice race");
                    c.putInt(2432, form);
                    send(c);
                }
                return true;
            }
            case 45: // comment sent to the viewer
                expect(p, 45, 848);
                events.add("comment-send " + text(p, 8, 840));
                return true;
            case 23: // remote control status: answered with the screen status
                expect(p, 23, 12);
                events.add("rc-status " + p.getInt(8));
                send(result(24, p.getInt(8)));
                return true;
            case 26: // standby request
                expect(p, 26, 8);
                events.add("standby");
                if (standbyUnanswered) {
                    return true;
                }
                standby = true;
                send(result(27, 0));
                return true;
            case 34: // logout request
                expect(p, 34, 8);
                events.add("logout");
                send(result(35, 0));
                return true;
            case 4: // bye
                expect(p, 4, 8);
                events.add("bye");
                return false;
            default:
                faults.add("unknown packet " + id);
                return true;
        }
    }

    private static ByteBuffer result(int id, int result) {
        ByteBuffer r = packet(12, id);
        r.putInt(8, result);
        return r;
    }

    /** Sends a packet on the open session. */
    public void send(ByteBuffer packet) throws IOException {
        synchronized (writeLock) {
            check(outCipher != null, "send without a session");
            if (outCipher != null) {
                write(output, outCipher, packet);
            }
        }
    }

    // ---- framing ----

    public static ByteBuffer packet(int length, int id) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, length);
        b.putInt(4, id);
        return b;
    }

    public static void put(ByteBuffer b, int at, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.position(at);
        b.put(bytes);
        b.position(0);
    }

    public static String text(ByteBuffer b, int at, int size) {
        int end = at;
        while (end < at + size && b.get(end) != 0) {
            end++;
        }
        byte[] bytes = new byte[end - at];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = b.get(at + i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void expect(ByteBuffer p, int id, int length) {
        check(p.getInt(4) == id && p.limit() == length,
                "packet " + p.getInt(4) + " of " + p.limit() + " bytes, expected " + id + " of " + length);
    }

    private static Cipher aes(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    /** Reads one packet: a little-endian length that counts itself, in 16-byte blocks when encrypted. */
    private ByteBuffer read(DataInputStream in, Cipher cipher) throws IOException {
        byte[] head = new byte[cipher == null ? 4 : 16];
        in.readFully(head);
        if (cipher != null) {
            head = cipher.update(head);
        }
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        if (length < 8 || length > 5120) {
            throw new IOException("packet length " + length);
        }
        int wire = cipher == null ? length : (length + 15) / 16 * 16;
        byte[] all = Arrays.copyOf(head, wire);
        in.readFully(all, head.length, wire - head.length);
        if (cipher != null && wire > 16) {
            byte[] rest = cipher.update(Arrays.copyOfRange(all, 16, wire));
            System.arraycopy(rest, 0, all, 16, rest.length);
        }
        for (int i = length; i < wire; i++) {
            check(all[i] == 0, "padding byte " + all[i]);
        }
        return ByteBuffer.wrap(Arrays.copyOf(all, length)).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void write(OutputStream out, Cipher cipher, ByteBuffer packet) throws IOException {
        byte[] bytes = packet.array();
        if (cipher != null) {
            bytes = cipher.update(Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16));
        }
        out.write(bytes);
        out.flush();
    }

    /** Closes the session, if one is open, from the console's side. */
    public void hangUp() throws IOException {
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        hangUp();
        udp.close();
        tcp.close();
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
