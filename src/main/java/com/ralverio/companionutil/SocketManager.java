/*
 * Owns the TCP connection of one session. connect opens it with bounded retries and wraps its
 * streams in the inputCipher and outputCipher objects that receive, send and the key and mode
 * setters all use, so connect must succeed before any of those. closeSession tears everything down
 * once SessionState allows it. It interrupts the worker threads, closes the socket, joins the
 * threads, sends command -2 to every processor and then calls onClosed. setSessionState,
 * setThreads and the processors list must be filled before closeSession runs.
 */
package com.ralverio.companionutil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public final class SocketManager {

    private CompanionUtilDebugSetting debugSetting;
    private ICompanionUtilSessionCallback sessionCallback;
    private SessionState sessionState;
    private String host;
    private int port;
    /**
     * Null before connect and after a failed connect; connect and isAlive test it to decide
     * whether a connection exists.
     */
    private Socket socket = null;
    private SocketConnector connector;
    /**
     * closeSession interrupts and joins each thread in this list except the calling one, and
     * dereferences the list, so setThreads must run before a close.
     */
    private ArrayList<Thread> threads = null;

    /**
     * Package-visible and not assigned in this class; closeSession sends command -2 to each entry.
     */
    ArrayList<CommandProcessor> processors;

    /**
     * Read side of the connection, created by connect over the socket input stream; receive and
     * setInputKeys go through it.
     */
    private CompanionUtilLogger inputCipher = null;
    private PacketSink outputCipher = null;

    private byte[] outputKey;
    private byte[] outputIv;
    private byte[] inputKey;
    private byte[] inputIv;
    /**
     * Lets connect make its attempt only once per instance; later calls just report whether socket
     * is set.
     */
    private boolean connectCalled = false;

    SocketManager(String host, int port) {
        this.host = host;
        this.port = port;
        outputKey = null;
        outputIv = null;
        inputKey = null;
        inputIv = null;
        connectCalled = false;
        // The connector is started here and stopped by connect, whether connect succeeds or gives
        // up.
        connector = new SocketConnector(host, 987);
        connector.start();
    }

    /**
     * Returns what readPacket returns, or -1 when anything is thrown; every exception is logged
     * and swallowed, so callers see failure only as -1.
     */
    final int receive(byte[] buf) {
        try {
            return inputCipher.readPacket(buf);
        } catch (CompanionUtilCipherProcException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        } catch (IOException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        } catch (Exception e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
        return -1;
    }

    final void setDebugSetting(CompanionUtilDebugSetting debugSetting) {
        this.debugSetting = debugSetting;
    }

    final void setSessionCallback(ICompanionUtilSessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    final void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * thread is the caller's own thread, left out of interrupt and join so a worker that closes
     * the session does not wait on itself.
     */
    final void closeSession(Thread thread) {
        // Logs the current call stack at debug level to show where the close was requested.
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            CompanionUtilLogger.logDebug("  "+ste.getClassName()+"#"+ste.getMethodName()+"("+ste.getLineNumber()+")");
        }

        if (null == sessionState) {
            CompanionUtilLogger.logDebug("SocketManager not ready");
            return;
        }
        // When trySet returns false the close is skipped entirely.
        if (!sessionState.trySet()) {
            return;
        }

        CompanionUtilLogger.logInfo("SocketManager close start.");
		if (null == socket) {
			CompanionUtilLogger.logDebug("SocketManager close already called");
			return;
		}
		// Interrupts come first so sleeping or waiting threads can leave; closing the socket then
		// unblocks threads stuck in blocking reads.
		for (Thread t : this.threads) {
			if (t != thread) {
				CompanionUtilLogger.logDebug("thread.interrupt():"+t.getName());
				t.interrupt();
			}
		}
        try {
            if (null != socket) {
                socket.close();
				CompanionUtilLogger.logInfo("socket close");
            }
        } catch (IOException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
		// Each join waits without a time limit, so processors and the session callback are
		// notified only after every other thread has ended.
		for (Thread t : this.threads) {
			if (t != thread) {
				try {
					CompanionUtilLogger.logDebug("thread.join():"+t.getName());
					t.join();
				} catch (InterruptedException e) {
					CompanionUtilLogger.logError("stopSession InterruptedException = " + e.getMessage());
				}
			}
		}
		// -2: socket closed
		for (CommandProcessor proc : this.processors) {
			proc.onCommand(-2, null);
		}
        sessionCallback.onClosed();
        CompanionUtilLogger.logInfo("SocketManager close end.");
    }

    final void setThreads(ArrayList<Thread> threads) {
        this.threads = threads;
    }

    final void setEncryptMode(boolean encrypt) {
        CompanionUtilLogger.logInfo("SocketManager setEncryptMode["+true+"]");

        // With debugging on but tracing off, both directions are forced to plain mode and the
        // method returns; otherwise both are switched to encrypted.
        if(null != debugSetting && debugSetting.isDebugEnabled()){
            if(!debugSetting.isTraceEnabled()){
                inputCipher.setEncryptMode(false);
                outputCipher.setEncryptMode(false);
                CompanionUtilLogger.logWarn("EncryptMode Force off");
                return;
            }
        }

        inputCipher.setEncryptMode(true);
        outputCipher.setEncryptMode(true);
    }

     /**
      * Keeps the IV and key and initialises the output side with them; an init failure is only
      * logged, so the caller gets no signal.
      */
     final void setOutputKeys(byte[] iv, byte[] key) {
        outputKey = key;
        outputIv = iv;
        try {
            outputCipher.init(outputIv,outputKey);
        } catch (CompanionUtilCipherProcException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
    }

    /**
     * Synchronised on this, so a second concurrent caller waits for the first attempt and then
     * gets its outcome from connectCalled and socket.
     */
    final boolean connect() {
        synchronized (this) {
            if (connectCalled) {
                if (null == socket) {
                    CompanionUtilLogger.logDebug("SocketManager connect already called result = false");
                    return false;
                } else {
                    CompanionUtilLogger.logDebug("SocketManager connect already called result = true");
                    return true;
                }
            }
            connectCalled = true;
            CompanionUtilLogger.logInfo("SocketManager connect start");

            long start = System.currentTimeMillis();
            long now = start;
            int nretry = 0;
            final int SOCKET_CONNECT_RETRY_MAX = 5;
            final int SOCKET_CONNECT_RETRY_INTERVAL = 1000;
            final int SOCKET_CONNECT_TIMEOUT = 5000;
            final int SOCKET_CONNECT_TIMEOUT_GLOBAL = 25000;

            // At most 5 attempts, and none starts once 25 s have passed. Example with every
            // attempt timing out: attempts end near 5, 11, 17, 23 and 29 s, since each waits 1 s
            // and then 5 s, so the worst case is about 29 s.
            while ((now - start) < SOCKET_CONNECT_TIMEOUT_GLOBAL
                    && ++nretry <= SOCKET_CONNECT_RETRY_MAX) {

                try {
                    // Skips the pause while now still equals start, as on the first attempt.
                    if (start != now) {
						Thread.sleep(SOCKET_CONNECT_RETRY_INTERVAL);
                    }
                    // A fresh Socket for each attempt, because a socket whose connect failed is
                    // closed below.
                    socket = new Socket();
                    String error = "can not connect socket (IOException)";
                    try {
                        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                        socket.connect(socketAddress, SOCKET_CONNECT_TIMEOUT);
                        CompanionUtilLogger.logInfo("socket.connect done");

                        // The stream wrappers exist only after a successful connect.
                        inputCipher = new CompanionUtilLogger(socket.getInputStream());
                        outputCipher = new PacketSink(socket.getOutputStream());

                        connector.stop();

                        return true;
                    } catch (SocketTimeoutException e) {
                        error = "connect timeout";
                    } catch (IOException e) {

                    }
                    // An IOException keeps the default message and a timeout replaces it; either
                    // way the failed socket is closed before the next try.
                    CompanionUtilLogger.logError(error);
                    try {
                        socket.close();
                    } catch (IOException e) {
                        error = "socket.close (IOException)";
                        CompanionUtilLogger.logError(error);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the pause abandons all remaining attempts.
                    String error = "SOCKET_CONNECT_RETRY SLEEP Interrupted)";
					CompanionUtilLogger.logInfo(error);
                    break;
                }

                now = System.currentTimeMillis();
            }
            // Clears the last failed socket so later connect calls and isAlive report no
            // connection.
            socket = null;
            connector.stop();

            return false;
        }
    }

    /**
     * Returns what writePacket returns, or -1 when anything is thrown, with the exception logged.
     */
    final int send(byte[] buf) {
        try {
            return outputCipher.writePacket(buf);
        } catch (IOException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        } catch (CompanionUtilCipherProcException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        } catch (Exception e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
        return -1;
    }

    /**
     * Same as setOutputKeys but for the read side; init errors are only logged.
     */
    final void setInputKeys(byte[] iv, byte[] key) {
        inputKey = key;
        inputIv = iv;
        try {
            inputCipher.init(inputIv,inputKey);
        } catch (CompanionUtilCipherProcException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
    }

    /**
     * True only when a socket exists, is not closed and has connected; isConnected stays true
     * after close, so the closed check must come first.
     */
    final boolean isAlive() {
        CompanionUtilLogger.logDebug("SocketManager isAlive");
        String error;
        if (null == socket) {
            error = "isSocketAlive socket null";
        } else if (socket.isClosed()) {
            error = "isSocketAlive socket closed";
        } else if (socket.isConnected()) {
            CompanionUtilLogger.logDebug("isSocketAlive connected");
            return true;
        } else {
            error = "isSocketAlive not connected";
        }
        CompanionUtilLogger.logDebug(error);
        return false;
    }

    /**
     * Half-closes the sending side and leaves reads open; skipped when no sessionState was set or
     * isTrue returns true.
     */
    final void shutdownOutput() {
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            CompanionUtilLogger.logDebug("  "+ste.getClassName()+"#"+ste.getMethodName()+"("+ste.getLineNumber()+")");
        }

        if (null == sessionState) {
            CompanionUtilLogger.logDebug("SocketManager not ready");
            return;
        }
        if (sessionState.isTrue()) {
            CompanionUtilLogger.logDebug("SocketManager already close");
            return;
        }
        try {
            if (null != socket) {
                // The isOutputShutdown check keeps a repeated call from throwing, since shutting
                // down output twice raises an exception.
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                    CompanionUtilLogger.logInfo("socket shutdownOutput");
                }
            }
        } catch (IOException e) {
            CompanionUtilLogger.logError(e.getClass() + ":" + e.getMessage());
        }
    }

}
