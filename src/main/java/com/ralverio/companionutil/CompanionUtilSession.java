/*
 * Runs a client session as four cooperating threads over one SocketManager connection. The request
 * methods only wrap a command id and an argument in a CompanionUtilCommand and put it on
 * commandQueue. CommandThread, started by startSession, takes each command and offers it to every
 * handler in the shared handlers list. DispatcherThread reads frames from the connection, turns
 * known ids into packet objects and puts them on the bounded packetQueue; SendThread takes each
 * packet and hands it to every handler's onPacket. PollingThread queues a client-status command
 * every ten seconds, and every loop runs only while sessionState.isFalse() holds.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class CompanionUtilSession {
	/**
	 * Command ids put on commandQueue; CommandThread passes each value unchanged to every
	 * handler's onCommand, so the numbers here are the ones handlers receive.
	 */
	private static final int OPEN_DIALOG = 200;
	private static final int OPEN_DIALOG2 = 201;
	private static final int BOOT_DIALOG_RESET = 203;
	private static final int BOOT_DIALOG_CANCEL2 = 204;

	private static final int LOGIN_REQUEST = 300;
	private static final int LOGIN_RETRY = 303;
	private static final int SET_VERSION = 302;
	private static final int LOGOUT_REQUEST = 304;
	private static final int LOGOUT_INTERNAL = 301;
	
	private static final int OSK_START = 400;
	private static final int OSK_CHG_STR = 401;
	private static final int OSK_CONTROL = 402;
	
	private static final int REMOTE_CONTROL_STATUS = 500;

	private static final int STANDBY_REQUEST = 600;
	private static final int STANDBY_RESET = 601;

	/**
	 * Queued by PollingThread every 10000 ms through sendClientStatus.
	 */
	private static final int CLIENT_STATUS = 10;
	private static final int COMMENT_VIEWER_START = 100;
	private static final int COMMENT_VIEWER_EVENT = 101;
	private static final int COMMENT_VIEWER_SEND_COMMENT = 102;
	
	/**
	 * The three worker threads are created and started by CommandThread.run, not by the
	 * constructor, so they stay null until the thread from startSession has run that far.
	 */
	private CompanionUtilSession.DispatcherThread dispatcherThread = null;
	private CompanionUtilSession.SendThread sendThread = null;
	private CompanionUtilSession.PollingThread pollingThread = null;
	private CompanionUtilSession.CommandThread commandThread = null;
	/**
	 * One state object, handed to the connection in CommandThread; every thread loop re-checks
	 * isFalse() before each pass, so it is the shared stop condition.
	 */
	private final SessionState sessionState = new SessionState();
	
	/**
	 * List order is delivery order: commands and packets reach handlers in the order the
	 * constructor adds them. The same list instance becomes each handler's subProcesses and the
	 * connection's processors, so a change to it is seen by all of them.
	 */
	private ArrayList<CommandProcessor> handlers;
	
	private final CommandProcessor loginHandler = new CompanionUtilProcLogin();
	private final CommandProcessor gameBootHandler = new CompanionUtilProcGameBoot();
	private final CommandProcessor oskHandler = new OskProcessor();
	private final CommandProcessor statusHandler = new StatusProcessor();
	private final StandbyProcessor standbyHandler = new StandbyProcessor();
	private final RemoteControlProcessor remoteControlHandler = new RemoteControlProcessor();
	private final SecondScreenProcessor secondScreenHandler = new SecondScreenProcessor();
	private final CompanionUtilProcCommentViewer commentViewerHandler = new CompanionUtilProcCommentViewer();

	private ICompanionUtilSessionCallback callback;
	private CompanionUtilDebugSetting debugSetting = null;
	
	private SocketManager connection = null;
	/**
	 * packetQueue holds at most 100 packets, so DispatcherThread's put blocks and stops reading
	 * once 100 parsed packets wait for SendThread. commandQueue has no bound, so the request
	 * methods' put does not wait for space.
	 */
	private LinkedBlockingQueue<CompanionUtilPacket> packetQueue = new LinkedBlockingQueue<CompanionUtilPacket>(100);
	private LinkedBlockingQueue<CompanionUtilCommand> commandQueue = new LinkedBlockingQueue<CompanionUtilCommand>();
	
	
	/**
	 * Constructor
	 * 
	 * @param host host name
	 * @param port port No.
	 */
	CompanionUtilSession(String host, int port) {
		// Steps: reset state, build the handler list, create the connection, then wire each
		// handler to the list and the connection.
		this.sessionState.tryClear();
		this.handlers = new ArrayList<CommandProcessor>();
		this.handlers.add(this.loginHandler);
		this.handlers.add(this.gameBootHandler);
		this.handlers.add(this.oskHandler);
		this.handlers.add(this.statusHandler);
		this.handlers.add(this.standbyHandler);
		this.handlers.add(this.remoteControlHandler);
		this.handlers.add(this.secondScreenHandler);
		this.handlers.add(this.commentViewerHandler);
		
		this.connection = new SocketManager(host, port);
		for (CommandProcessor handler : this.handlers) {
			// The -1 call reaches each handler before this loop sets its subProcesses and sender,
			// so a handler cannot rely on those two fields during that call.
			handler.onCommand(-1, null);
			handler.subProcesses = this.handlers;
			handler.sender = this.connection;
		}
		this.connection.processors = this.handlers;
	}

	/**
	 * start session
	 * 
	 */
	void startSession() {
		try {
			CompanionUtilLogger.logInfo("startSession start");
			// Clearing commandQueue here drops any request queued before startSession, so requests
			// must be made after this call.
			this.connection.closeSession(null);
			commandQueue.clear();
			// Each call creates a new CommandThread, and that thread creates fresh dispatcher,
			// send and polling threads.
			commandThread = new CommandThread();
			commandThread.start();
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * standby request
	 * 
	 * @param timeout timeout
	 */
	void standbyRequest(long timeout) {
		try {
			CompanionUtilLogger.logInfo("standbyRequest start");
			// The timeout is boxed as a Long because CommandThread only waits after a standby
			// request whose argument is a positive Long.
			commandQueue.put(new CompanionUtilCommand(STANDBY_REQUEST, Long.valueOf(timeout)));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * set callback object
	 * 
	 * @param callback functions to be callbacked
	 */
	void setCallback(ICompanionUtilSessionCallback callback) {
		// The callback is copied into each handler and the connection; CommandThread reads it once
		// at start for the debug setting, so set it before startSession.
		this.callback = callback;
		for(CommandProcessor handler : this.handlers){
			handler.callback = callback;
		}
		this.connection.setSessionCallback(callback);		
	}
	

	/**
	 * start game
	 * 
	 * @param appInfo application information 
	 */
	void gameBoot2(Object appInfo) {
		try {
			CompanionUtilLogger.logInfo("gameBoot2 start");
			commandQueue.put(new CompanionUtilCommand(OPEN_DIALOG2, appInfo));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	

	/**
	 * start game
	 * 
	 * @param appInfo parameter to be used in order to start game application
	 */
	void gameBoot(java.util.ArrayList<String> appInfo) {
		try {
			CompanionUtilLogger.logInfo("gameBoot start");
			commandQueue.put(new CompanionUtilCommand(OPEN_DIALOG, appInfo));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * retry login
	 * 
	 */
	void retryLogin() {
		try {
			CompanionUtilLogger.logInfo("retryLogin start");
			commandQueue.put(new CompanionUtilCommand(LOGIN_RETRY, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * change OSK string
	 * 
	 * @param arg arg
	 */
	void oskChangeStr(Object arg) {
		try {
			CompanionUtilLogger.logInfo("oskChgStr start");
			commandQueue.put(new CompanionUtilCommand(OSK_CHG_STR, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * logout
	 * 
	 */
	void logout() {
		try {
			CompanionUtilLogger.logInfo("logout start");
			commandQueue.put(new CompanionUtilCommand(LOGOUT_REQUEST, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * OSK control
	 * 
	 * @param arg arg
	 */
	void oskControl(Object arg) {
		try {
			CompanionUtilLogger.logInfo("oskControl start");
			commandQueue.put(new CompanionUtilCommand(OSK_CONTROL, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * stop session
	 */
	void stopSession() {
		try {
			CompanionUtilLogger.logInfo("stopSession start");
			commandQueue.put(new CompanionUtilCommand(LOGOUT_INTERNAL, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * Request remote control
	 * 
	 * @param arg arg
	 */
	void remoteControlRequest(Object arg) {
		try {
			CompanionUtilLogger.logInfo("remoteControlRequest start");
			commandQueue.put(new CompanionUtilCommand(REMOTE_CONTROL_STATUS, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	

	/**
	 * reset game boot
	 * 
	 */
	void gameBootReset() {
		try {
			CompanionUtilLogger.logInfo("gameBootReset start");
			commandQueue.put(new CompanionUtilCommand(BOOT_DIALOG_RESET, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	

	/**
	 * cancel boot dialog
	 * 
	 * @param arg arg
	 */
	void bootDialogCancel2(Object arg) {
		try {
			CompanionUtilLogger.logInfo("bootDialogCancel2 start");
			commandQueue.put(new CompanionUtilCommand(BOOT_DIALOG_CANCEL2, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * start OSK
	 */
	void oskStart() {
		try {
			CompanionUtilLogger.logInfo("oskStart start");
			commandQueue.put(new CompanionUtilCommand(OSK_START, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * request comment viewer start
	 * 
	 * @param arg arg
	 */
	void commentViewerStartRequest(Object arg) {
		try {
			CompanionUtilLogger.logInfo("commentViewerStartRequest start");
			commandQueue.put(new CompanionUtilCommand(COMMENT_VIEWER_START, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * reset standby request
	 */
	void standbyResetRequest() {
		try {
			CompanionUtilLogger.logInfo("standbyResetRequest start");
			commandQueue.put(new CompanionUtilCommand(STANDBY_RESET, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * comment viewer event
	 * 
	 * @param arg arg
	 */
	void commentViewerEvent(Object arg) {
		try {
			CompanionUtilLogger.logInfo("commentViewerEvent start");
			commandQueue.put(new CompanionUtilCommand(COMMENT_VIEWER_EVENT, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * send client status
	 */
	void sendClientStatus() {
		try {
			CompanionUtilLogger.logInfo("sendClientStatus start");
			commandQueue.put(new CompanionUtilCommand(CLIENT_STATUS, null));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}

	/**
	 * send comment to comment viewer
	 * 
	 * @param arg arg
	 */
	void commentViewerSendComment(Object arg) {
		try {
			CompanionUtilLogger.logInfo("commentViewerSendComment start");
			commandQueue.put(new CompanionUtilCommand(COMMENT_VIEWER_SEND_COMMENT, arg));
		} catch (Exception e) {
			 CompanionUtilLogger.logError(e.getClass() + " : " + e.getMessage());
        }
	}
	
	/**
	 * 
	 * @return true if the connection is alive
	 */
	boolean isConnected() {
		// Delegates to the connection; no session state is consulted.
		return this.connection.isAlive();
	}
	
	/**
	 * Consumes commandQueue and is the only thread that starts the other three, so no traffic
	 * flows until it runs.
	 */
	final class CommandThread extends Thread {
		private CompanionUtilSession session = CompanionUtilSession.this;
		@Override
		public final void run() {
			CompanionUtilLogger.logInfo("CommandThread start");
            try {		
            	CompanionUtilLogger.logInfo("startSessionInternal start");
            	
    			if(session.callback != null){
    				// Debug settings are read only when a callback was set beforehand; otherwise
    				// debugSetting stays null.
    				session.debugSetting = session.callback.getDebugSetting();
    				// The log level is applied only when debugging is enabled and the level is not
    				// -1; for example a level of -1 leaves the registry unchanged.
    				if ((session.debugSetting != null) && session.debugSetting.isDebugEnabled() && (session.debugSetting.getLogLevel() != -1)) {
    				    // the log level goes to the logger: command 302 to the login handler would set the protocol version
    			        CompanionUtilDebugRegistry.getInstance().setLevel(session.debugSetting.getLogLevel());
    				}
    	    	}  
    			// Passed even when null, so the connection always gets the current value.
    			session.connection.setDebugSetting(session.debugSetting);			

    			session.connection.setSessionState(session.sessionState);

    			session.dispatcherThread = new DispatcherThread();
    			session.sendThread = new SendThread();
    			session.pollingThread = new PollingThread();
    			
    			ArrayList<Thread> list = new ArrayList<Thread>();
    			list.add(session.dispatcherThread);
    			list.add(session.sendThread);
    			list.add(session.pollingThread);
    			// The list also holds the running command thread itself, so the connection is
    			// given all four threads.
    			list.add(session.commandThread);
    			session.connection.setThreads(list);
    			
    			session.dispatcherThread.start();
    			session.sendThread.start();
    			session.pollingThread.start();
    			
    			// take() blocks until a command arrives, so the state check only happens between
    			// commands.
    			while(session.sessionState.isFalse()) {

					CompanionUtilCommand command = session.commandQueue.take();
					int commandType  = command.getCommand();
					Object arg  = command.getArgument();
					CompanionUtilLogger.logDebug("CommandThread take command[" + commandType  + "]");
					
					// Every handler sees every command, including ids it has no use for; the
					// switch below runs only after all handlers have returned.
					for(CommandProcessor handler : session.handlers){
						handler.onCommand(commandType, arg);
					}

					switch (commandType) {
						// if logout command, close the session
						case LOGOUT_INTERNAL:
		    				// Output is half-closed and followed by a 200 ms pause only when the
		    				// connection is still alive; closeSession runs in both cases.
		    				if (session.connection.isAlive()) {
		    					session.connection.shutdownOutput();
		    					sleep(200);
		    				}
							session.connection.closeSession(this);
							break;
						case STANDBY_REQUEST:
	                		// Example: a Long of 3000 makes this thread pause 500 ms before taking
	                		// the next command; null, 0 or a non-Long argument skips the pause.
	                		// The pause is 500 ms whatever the timeout value.
	                		if ((arg != null) && (arg instanceof Long) && ((Long) arg > 0)) {
	                			// if arg is timeout, wait 0.5 sec
	                			sleep(500);
	                		}
	                		break;
						default:
							break;
					}
    			} 
            } catch (InterruptedException e) {
            	CompanionUtilLogger.logInfo("CommandThread InterruptedException = " + e.getMessage());
			}catch (Exception e) {
				CompanionUtilLogger.logWarn("CommandThread " + e.getClass() + " = " + e.getMessage());
			}
			// Reached after the loop ends or after any exception, so leaving this thread always
			// calls closeSession.
			session.connection.closeSession(this);
		}
	}
	
	final class PollingThread extends Thread {
		private CompanionUtilSession session = CompanionUtilSession.this;
		@Override
		public final void run() {
			// An interrupt during the 10 s sleep ends polling; otherwise it runs until the session
			// state changes.
			while(session.sessionState.isFalse()) {
				try {
					session.sendClientStatus();
					sleep(10000);
				} catch (InterruptedException e) {
					CompanionUtilLogger.logInfo("PolingThread Exception = " + e + "[" + e.getMessage() + "]");
					break;
				}
			}
		}
	}

    final class DispatcherThread extends Thread {
		private CompanionUtilSession session = CompanionUtilSession.this;
        @Override
        public final void run() {
			CompanionUtilLogger.logInfo("start DispatcherThread");
            ByteBuffer received = null;
            // A 5120-byte buffer is reused for every read, and the length returned by receive is
            // taken as the packet length.
            byte[] buff = new byte[5120];
            
            // A failed connect is reported to the callback as a login result and the session is
            // closed, and no frames are read.
            if (!session.connection.connect()) {
                session.callback.onLoginResult(new  CompanionUtilPacketLoginResult(2050, 0));
                session.connection.closeSession(this);
                return;
            }

            while(session.sessionState.isFalse()) {
                try {
                    CompanionUtilPacket packet = null;
                    int len = session.connection.receive(buff);
					// A negative length ends the loop, and the session is closed below.
					if (len < 0) {
						break;
					}
                    CompanionUtilLogger.logInfo("Recv: packet any");
					// Eight bytes are needed because the packet id is read as an int at offset 4;
					// a shorter read ends the loop rather than skipping the read.
					if (len < 8) {
						break;
					}

					// The bytes are copied into a new buffer, so a packet keeps its data after the
					// next receive overwrites buff.
					received = ByteBuffer.allocate(len);
					received.put(ByteBuffer.wrap(buff, 0, len));
					// The absolute getInt uses the order in force when it runs, so setting
					// little-endian after the copy is enough: bytes 07 00 00 00 at offset 4 read
					// as 7 and give a LoginResult packet.
					received.order(ByteOrder.LITTLE_ENDIAN);
					
					int cmd = received.getInt(4);
					switch (cmd) {
						case 1868784496://Hello
							CompanionUtilLogger.logInfo("Recv: packet shello");
							packet = new CompanionUtilPacketSHello(received);
							break;
						case 7:
							CompanionUtilLogger.logInfo("Recv: packet LoginResult");
							packet = new CompanionUtilPacketLoginResult(received);
							break;
						case 22:
							CompanionUtilLogger.logInfo("Recv: packet HttpdStatus");
							packet = new CompanionUtilPacketHttpdStatus(received);
							break;
						// Ids 3 and 9 are only logged and leave packet null, so they are dropped,
						// as is any id without a case.
						case 3:
							CompanionUtilLogger.logWarn("Recv: packet BufferSizeResult");
							break;
						case 11:
							CompanionUtilLogger.logInfo("Recv: packet BootResult");
							packet = new CompanionUtilPacketBootResult(received);
							break;
						case 37:
							CompanionUtilLogger.logInfo("Recv: packet BootResult2");
							packet = new CompanionUtilPacketBootResult2(received);
							break;
						case 27:
							CompanionUtilLogger.logInfo("Recv: packet StandbyResult");
							packet = new CompanionUtilPacketStandbyResult(received);
							break;
						case 9:
							CompanionUtilLogger.logWarn("Recv: packet ScreenShotResult");
							break;
						case 18:
							CompanionUtilLogger.logInfo("Recv: packet ServerStatus");
							packet = new CompanionUtilPacketServerStatus(received);
							break;
						case 14:
							CompanionUtilLogger.logInfo("Recv: packet PacketOSKChangeStrings");
							packet = new CompanionUtilPacketOSKChangeStrings(received);
							break;
						case 16:
							CompanionUtilLogger.logInfo("Recv: packet OSKControl");
							packet = new CompanionUtilPacketOSKControl(received);
							break;
						case 35:
							CompanionUtilLogger.logInfo("Recv: packet LogoutResult");
							packet = new CompanionUtilPacketLogoutResult(received);
							break;
						case 13:
							CompanionUtilLogger.logInfo("Recv: packet PacketOSKStartResult");
							packet = new CompanionUtilPacketOSKStartResult(received);
							break;
						case 24:
							CompanionUtilLogger.logInfo("Recv: packet ScreenStatus");
							packet = new CompanionUtilPacketScreenStatus(received);
							break;
	                   case 43:
	                        CompanionUtilLogger.logInfo("Recv: packet CommentViewerStartResult");
	                        packet = new CompanionUtilPacketCommentViewerStartResult(received);
	                        break;
	                    case 48:
	                        CompanionUtilLogger.logInfo("Recv: packet CommentViewerEvent");
	                        packet = new CompanionUtilPacketCommentViewerEvent(received);
	                        break;
	                    case 44:
	                        CompanionUtilLogger.logInfo("Recv: packet commentViewerNewComment");
	                        packet = new CompanionUtilPacketCommentViewerNewComment(received);
	                        break;
						case 46:
							CompanionUtilLogger.logInfo("Recv: packet CommentViewerNewComment2");
	                        packet = new CompanionUtilPacketCommentViewerNewCommentHalf(received);	
							break;
						default :
							break;
					}

					if(packet != null){
						// Blocks while 100 packets are already queued, which also holds up the
						// next receive.
						session.packetQueue.put(packet);
					}
                } catch (InterruptedException e) {
                    CompanionUtilLogger.logInfo("DispatcherThread InterruptedException = " + e + "[" + e.getMessage() + "]");
                } catch (CompanionUtilPacketCreateException e) {
                    CompanionUtilLogger.logWarn("DispatcherThread PacketCreateException");
                } 
            } 
            session.connection.closeSession(this);
        }
    }

    final class SendThread extends Thread {
		private CompanionUtilSession session = CompanionUtilSession.this;
        @Override
        public final void run() {
			CompanionUtilLogger.logInfo("SendThread start");
			CompanionUtilPacket packet = null;
            try {				
		        // This thread connects too; on failure it returns at once, and the return inside
		        // the try skips the closeSession at the end.
		        if(!session.connection.connect()){
		        	return;
		        }

    			// Login starts only after this thread's connect succeeds and before any packet is
    			// taken.
    			session.loginHandler.onCommand(LOGIN_REQUEST ,null);
			
                while(session.sessionState.isFalse()) {
                    // Blocks until DispatcherThread queues a packet.
                    packet = session.packetQueue.take();
                    CompanionUtilLogger.logDebug("packet take id[" + packet.getId() + "]");
                    
					// Each packet goes to every handler in list order; a handler exception ends
					// this loop through the catch below.
					for(CommandProcessor handler : session.handlers){
						handler.onPacket(packet);
					}
                } 
            }catch (InterruptedException e) {
            	CompanionUtilLogger.logInfo("SendThread InterruptedException = " + e.getMessage());
            }catch (Exception e) {
   			 	CompanionUtilLogger.logWarn("SendThread " + e.getClass() + " = " + e.getMessage());
            }
			// Reached after the loop ends or after an exception, but not after the early return on
			// a failed connect.
			session.connection.closeSession(this);
        }
    }

    
}
