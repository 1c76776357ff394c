/*
 * Runs the login handshake and the session lifecycle over the shared sender. Command 300 sends a
 * client hello that carries serverSeed as it currently stands. The SHello reply refills
 * serverSeed, after which the client seed, RSA-encrypted with the embedded key, goes out in a key
 * packet. Both seeds then become the sender's input and output keys, encryption mode is switched
 * on and the login request is sent. The login result (id 7) moves to the logged-in state and
 * enables the sibling processors; a zero result also sends app info. Logout (304, answered by 35),
 * retry (303), bye (301) and socket close (-2) manage the later states, mostly reporting failures
 * with code 2051.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class CompanionUtilProcLogin extends CommandProcessor
{
    // states: 0 idle, 1 waiting for SHello, 2 waiting for the login result,
    // 3 logged in, 4 waiting for the logout result, 5 logged out
    private int clientVersion = 131072;
    /**
     * Written only when an SHello arrives and never reset, so a later hello and key packet reuse
     * the seed from the most recent SHello.
     */
    private final byte[] serverSeed = new byte[16];
    /**
     * Generated once per instance in the constructor and reused by every login on this instance.
     * Only its RSA-encrypted form is sent, while the raw bytes go to the sender as key material.
     */
    private final byte[] clientSeed = new byte[16];

    // X.509-encoded RSA public key used to encrypt the client seed: the stand-in console's key
    // (stubs/host/standin/Console.java holds its private key)
    private static final byte[] PUBLIC_KEY = {
        48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0,
        48, -126, 1, 10, 2, -126, 1, 1, 0, -23, 89, 122, 12, 20, 95, 60, -75, 73, -10, 62, -41, -90, 28, 93,
        6, 63, -22, 6, 24, -127, 45, -118, 99, 12, 99, -128, -69, -84, -62, -62, 60, 83, 45, -82, -53, -88, -90, 93,
        -47, -90, -20, 90, 126, -41, -11, 4, -22, 114, 75, 125, -94, 9, 11, 39, -63, 12, -83, 112, 116, 38, -23, -11,
        62, 64, 90, -104, -100, -15, -61, 116, -87, 125, 47, 123, -69, -101, 24, -14, -43, 69, 42, 64, -114, 31, 66, -31,
        -58, 2, -87, 1, -111, 89, 22, -48, 74, 89, 84, 27, -30, 80, 9, -13, 15, 125, -125, -48, 102, 96, -108, 38,
        41, -117, 89, -62, -68, -18, -67, -22, 8, -48, 47, 22, 103, 32, -73, 99, 2, -114, 34, 97, 41, 42, -17, 61,
        -71, -54, 114, 122, -17, 52, -46, -39, -103, 0, -77, -28, 78, 25, 57, 110, -91, -116, 22, -25, 40, -47, 45, 66,
        -55, -110, 119, 125, 91, -117, -106, 108, 17, 111, 39, 9, 106, 106, -112, 100, 126, 25, -88, 26, -28, -27, 29, -27,
        99, 109, 47, -34, -125, 42, 18, 51, -74, -26, -81, 7, 84, 81, -5, 24, 119, 100, -127, 34, -84, -24, -86, 41,
        -47, 32, -54, -78, -102, 36, -86, 79, -5, 73, -17, 114, -87, -114, 113, -100, 48, 82, -44, -81, -33, 51, -61, 54,
        -29, 107, -71, -3, -27, -19, -127, 89, 35, -59, 59, -64, -9, -35, -28, 55, 31, 118, 127, 103, 66, 60, -92, 85,
        53, 2, 3, 1, 0, 1
    };

    CompanionUtilProcLogin()
    {
        byte[] tmp;
        // Any exception from CompanionUtilRandom.generate falls back to 16 bytes from
        // SecureRandom, so a generator failure does not stop construction.
        try
        {
            tmp = CompanionUtilRandom.generate(16);
        }
        catch (Exception ex)
        {
            tmp = new byte[16];

            SecureRandom rand = new SecureRandom();
            rand.nextBytes(tmp);
        }

        // The copy length comes from tmp, so generate must return at most 16 bytes or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(tmp, 0, clientSeed, 0, tmp.length);
    }

    @Override
    final void onCommand(int what, Object argument)
    {
        switch (what)
        {
            case 302: // COMMAND_SET_VERSION
            {
                // Accepted in any state; the version only affects hellos sent after this command.
                // The argument must be an Integer, and a null makes the unboxing throw
                // NullPointerException.
                clientVersion = (Integer) argument;
                CompanionUtilLogger.logDebug("ProcLogin COMMAND_SET_VERSION:"
                                             +
                                             clientVersion);
                break;
            }

            case 300: // COMMAND_START_LOGIN
            {
                // A login starts only from state 0. In any other state, including 5 after a
                // logout, the command is ignored without logging.
                if (state == 0)
                {
                    try
                    {
                        // clear() resets the position to 0 and the limit to 16 after the put, so
                        // the hello constructor reads all 16 seed bytes from the start.
                        ByteBuffer bufString = ByteBuffer.allocate(16);
                        bufString.put(serverSeed);
                        bufString.clear();
                        CompanionUtilPacketCHello packet =
                            new CompanionUtilPacketCHello(clientVersion,
                                                          bufString);
                        if (sender.send(packet.getArray()) > 0)
                        {
                            CompanionUtilLogger.logDebug("packetCHello send");
                            // State 1 is what makes onPacket act on the SHello reply.
                            state = 1;
                        }
                        else
                        {
                            // A failed hello send reports 2051 with a second value of 0 and stays
                            // in state 0, so the caller can start again.
                            CompanionUtilPacketLoginResult res =
                                new CompanionUtilPacketLoginResult(2051, 0);
                            callback.onLoginResult(res);
                            state = 0;
                        }
                    }
                    catch (CompanionUtilPacketCreateException ex)
                    {
                        // A hello that can't be built is only logged: state stays 0 and no result
                        // reaches the callback.
                        CompanionUtilLogger.logError("ProcLogin COMMAND_START_LOGIN exception");
                    }
                }
                break;
            }

            case 304: // logout
            {
                // A logout is sent only from the logged-in state. In any other state the callback
                // immediately gets a logout result of 2051 and state is unchanged.
                if (state == 3)
                {
                    CompanionUtilPacketLogoutRequest packet =
                        new CompanionUtilPacketLogoutRequest();
                    // The state is set before the send: the result can arrive before send returns.
                    state = 4;
                    if (sender.send(packet.getArray()) <= 0)
                    {
                        // A failed send returns to 3 without a callback, leaving the session
                        // logged in.
                        state = 3;
                    }
                }
                else
                {
                    CompanionUtilPacketLogoutResult result =
                        new CompanionUtilPacketLogoutResult(2051);
                    callback.onLogoutResult(result);
                }
                break;
            }

            case 301: // COMMAND_BYE
            {
                // Bye does nothing in state 0. Otherwise the bye packet is sent without checking
                // the send result, every other processor is disabled with command -1, and state
                // returns to 0 so a new login can start.
                if (state != 0)
                {
                    CompanionUtilLogger.logDebug("COMMAND_BYE:" + state);

                    CompanionUtilPacketBye packet = new CompanionUtilPacketBye();
                    sender.send(packet.getArray());
                    CompanionUtilLogger.logDebug("packetBye send");

                    // subProcesses can contain this processor; skipping it keeps the -1 command
                    // from coming back to this method.
                    for (CommandProcessor p : subProcesses)
                    {
                        if (p != this)
                        {
                            p.onCommand(-1, null);
                        }
                    }

                    state = 0;
                }
                break;
            }

            case -2: // socket closed
            {
                // A socket close while the hello or login request is pending reports a login
                // failure of 2051, and one during a pending logout reports a logout failure of
                // 2051. In states 0, 3 and 5 nothing is reported and state is kept.
                if ((state == 1) ||
                    (state == 2))
                {
                    CompanionUtilPacketLoginResult res =
                        new CompanionUtilPacketLoginResult(2051, 0);
                    callback.onLoginResult(res);
                    state = 0;
                }
                else if (state == 4)
                {
                    CompanionUtilPacketLogoutResult result =
                        new CompanionUtilPacketLogoutResult(2051);
                    callback.onLogoutResult(result);
                    state = 0;
                }

                break;
            }

            case 303: // retry login
            {
                // A retry only resends the login request from the logged-in state; no new hello or
                // key exchange happens, and the seeds already given to the sender stay in place.
                if (state == 3)
                {
                    CompanionUtilStoreApplicationInfo aif = CompanionUtilStoreApplicationInfo
                        .getInstance();
                    CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
                    String accountInfo;
                    // Bit 4 of the application type chooses the account field. For example, type
                    // 16 gives (16 >>> 4) & 1 = 1, so the account id is sent; type 15 gives 0, so
                    // the account name is sent.
                    if (((aif.getType() >>> 4) & 0x01) > 0)
                    {
                        accountInfo = account.getAccountId();
                    }
                    else
                    {
                        accountInfo = account.getAccountName();
                    }

                    try
                    {
                        CompanionUtilPacketLoginRequest packet =
                            new CompanionUtilPacketLoginRequest(aif.getType(), accountInfo,
                                                                aif.getTitle(), aif.getUrl(),
                                                                aif.getPackageName(),
                                                                account.getAccessToken(),
                                                                account
                                                                    .getRefreshToken());
                        // A failed send stays in state 3 with no callback. The state is set
                        // before the send: the result can arrive before send returns.
                        state = 2;
                        if (sender.send(packet.getArray()) > 0)
                        {
                            CompanionUtilLogger.logDebug("packetLoginRequest send (retry)");
                        }
                        else
                        {
                            state = 3;
                        }
                    }
                    catch (CompanionUtilPacketCreateException ex)
                    {
                        // A request that can't be built reports 2051 and drops state to 0, so a
                        // fresh login from command 300 is needed afterwards.
                        String msg = ex.getClass() + ":" + ex.getMessage();
                        CompanionUtilLogger.logWarn(msg);
                        CompanionUtilPacketLoginResult res =
                            new CompanionUtilPacketLoginResult(2051, 0);
                        callback.onLoginResult(res);
                        state = 0;
                    }
                }
                break;
            }
        }
    }

    @Override
    final void onPacket(CompanionUtilPacket receivedPacket)
    {
        // Only CompanionUtilPacketCreateException is caught, and its handler reports a failure
        // only if state is still 1.
        try
        {
            switch (receivedPacket.getId())
            {
                case 1868784496: // SHello
                {
                    // An SHello is acted on only while the hello is pending; in any other state it
                    // is ignored without logging.
                    if (state == 1)
                    {
                        CompanionUtilPacketSHello packet = (CompanionUtilPacketSHello) receivedPacket;
                        {
                            int value = packet.getValue();
                            // A nonzero value aborts the login: state drops to 0, the value itself
                            // becomes the login result code, and the sender is asked to close the
                            // session.
                            if (value != 0)
                            {
                                CompanionUtilLogger.logError("shello error: "
                                                             + value);
                                state = 0;
                                CompanionUtilPacketLoginResult res =
                                    new CompanionUtilPacketLoginResult(
                                        value, 0);

                                callback.onLoginResult(res);
                                sender.closeSession(Thread.currentThread());

                                // This break leaves the whole switch, so the key exchange below is
                                // skipped.
                                break;
                            }
                        }

                        // Reads 16 bytes from the payload's current position. A payload with fewer
                        // remaining bytes throws BufferUnderflowException, which propagates out of
                        // onPacket.
                        packet.getPayload().get(serverSeed);

                        // send encryption key
                        {

                            // Parsing the embedded key and setting up the RSA/ECB/OAEPPadding
                            // cipher both happen on every SHello. Any exception reports 2051,
                            // returns to state 0, and the break below leaves the switch with no
                            // key packet sent.
                            byte[] enc = null;
                            try
                            {
                                KeyFactory fact = KeyFactory.getInstance("RSA");
                                PublicKey pubKey = fact
                                    .generatePublic(new X509EncodedKeySpec(PUBLIC_KEY));
                                Cipher cipher = Cipher
                                    .getInstance("RSA/ECB/OAEPPadding");
                                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                                enc = cipher.doFinal(clientSeed);
                            }
                            catch (Exception ex)
                            {
                                String msg = ex.getClass() + ":" + ex.getMessage();
                                CompanionUtilLogger.logError(msg);
                                CompanionUtilPacketLoginResult res =
                                    new CompanionUtilPacketLoginResult(2051, 0);
                                callback.onLoginResult(res);
                                state = 0;
                                break;
                            }

                            // The key packet needs exactly 256 bytes, which is the ciphertext size
                            // of a 2048-bit RSA key. Any other key size makes the packet
                            // constructor throw. The end of onPacket then reports 2051 and
                            // state returns to 0.
                            ByteBuffer bufKey = ByteBuffer.allocate(enc.length);
                            bufKey.put(enc);
                            bufKey.clear();

                            // The seed sent in the key packet is the server seed just received,
                            // rewound with clear() so that all 16 bytes are read.
                            ByteBuffer bufString = ByteBuffer.allocate(16);
                            bufString.put(serverSeed);
                            bufString.clear();
                            CompanionUtilPacketEncryptionKey keyPacket =
                                new CompanionUtilPacketEncryptionKey(bufKey,
                                                                     bufString);

                            // The sender's keys and encryption mode change only after this send
                            // succeeds, so the key packet goes out before encryption mode is
                            // turned on, and the login request is sent after it is on.
                            if (sender.send(keyPacket.getArray()) > 0)
                            {
                                // Both directions are given the same two seeds, in the same order:
                                // server seed first, client seed second.
                                sender.setOutputKeys(serverSeed, clientSeed);
                                sender.setInputKeys(serverSeed, clientSeed);
                                sender.setEncryptMode(true);

                                // Only the first StatusProcessor is enabled here. The
                                // others are enabled when the login result arrives.
                                for (CommandProcessor p : subProcesses)
                                {
                                    if (p instanceof StatusProcessor)
                                    {
                                        p.onCommand(0, null);
                                        break;
                                    }
                                }

                                CompanionUtilStoreApplicationInfo aif = CompanionUtilStoreApplicationInfo
                                    .getInstance();
                                CompanionUtilStoreAccount account = CompanionUtilStoreAccount
                                    .getInstance();
                                String accountInfo;
                                // Uses the same bit-4 rule as the retry command to choose between
                                // the account id and the account name.
                                if (((aif.getType() >>> 4) & 0x01) > 0)
                                {
                                    accountInfo = account.getAccountId();
                                }
                                else
                                {
                                    accountInfo = account.getAccountName();
                                }

                                CompanionUtilPacketLoginRequest loginRequest =
                                    new CompanionUtilPacketLoginRequest(aif
                                                                            .getType(),
                                                                        accountInfo, aif
                                                                            .getTitle(),
                                                                        aif
                                                                            .getUrl(),
                                                                        aif
                                                                            .getPackageName(),
                                                                        account
                                                                            .getAccessToken(),
                                                                        account
                                                                            .getRefreshToken());
                                // State 2 is set only after this send succeeds. A failed send
                                // reports 2051 and drops to state 0, while the encryption mode set
                                // above stays on.
                                if (sender.send(loginRequest.getArray()) > 0)
                                {
                                    CompanionUtilLogger.logDebug("packetLoginRequest send");
                                    state = 2;
                                }
                                else
                                {
                                    CompanionUtilPacketLoginResult res =
                                        new CompanionUtilPacketLoginResult(2051, 0);
                                    callback.onLoginResult(res);
                                    state = 0;
                                }
                            }
                            else
                            {
                                // A failed key-packet send leaves the sender's keys and encryption
                                // mode as they were, reports 2051 and returns to state 0.
                                CompanionUtilPacketLoginResult res =
                                    new CompanionUtilPacketLoginResult(2051, 0);
                                callback.onLoginResult(res);
                                state = 0;
                            }
                        }
                    }
                    break;
                }

                case 7: // login result
                {
                    // Login results are accepted only while state is 2; a result in any other
                    // state is dropped silently.
                    if (state == 2)
                    {
                        CompanionUtilPacketLoginResult packet =
                            (CompanionUtilPacketLoginResult) receivedPacket;
                        CompanionUtilLogger.logDebug("STATE_WAIT_LOGIN_RESULT["
                                                     +
                                                     packet.getResult() + "]");

                        // State becomes 3 and the other processors are enabled even when the
                        // result is an error. An error only skips the app-info send. Both happen
                        // before the callback, which may answer at once (a PIN retry).
                        state = 3;
                        for (CommandProcessor p : subProcesses)
                        {
                            if (p != this)
                            {
                                p.onCommand(0, null);
                            }
                        }
                        callback.onLoginResult(packet);

                        int result = packet.getResult();
                        if (result != 0)
                        {
                            break;
                        }

                        CompanionUtilStoreApplicationInfo aif =
                            CompanionUtilStoreApplicationInfo.getInstance();
                        // App info is built from aif.getIconUrl() and aif.getLabel(), and its send
                        // result isn't checked. A build failure is caught below, but state is
                        // already 3, so no login result is reported.
                        CompanionUtilPacketAppInfo aifPckt =
                            new CompanionUtilPacketAppInfo(aif.getIconUrl(),
                                                           aif.getLabel());
                        sender.send(aifPckt.getArray());
                    }
                    break;
                }

                case 35: // logout result
                {
                    // Only a pending logout accepts the result. Afterwards state is 5, and from
                    // there a new login needs bye first, because command 300 runs only in state 0.
                    if (state == 4)
                    {
                        CompanionUtilPacketLogoutResult packet =
                            (CompanionUtilPacketLogoutResult) receivedPacket;
                        CompanionUtilLogger.logDebug("STATE_WAIT_LOGOUT_RESULT["
                                                     +
                                                     packet.getResult() + "]");
                        callback.onLogoutResult(packet);
                        state = 5;
                    }
                    break;
                }
            }
        }
        catch (CompanionUtilPacketCreateException ex)
        {
            String msg = ex.getClass() + ":" + ex.getMessage();
            CompanionUtilLogger.logWarn(msg);
            // A key or login request that can't be built fails the login, as in the retry path.
            if (state == 1)
            {
                callback.onLoginResult(new CompanionUtilPacketLoginResult(2051, 0));
                state = 0;
            }
        }
    }

}
