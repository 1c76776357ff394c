/*
 * Checks the jobs a session service runs for its caller, each started by a numbered request to
 * flow.service or a call on flow.manager. setUp records every callback event as a what/object pair
 * and every message that reaches the caller's handler. event and message poll these lists until an
 * entry of the asked kind shows up, then return the earliest one. The tests cover standby, logout,
 * the console hanging up, anonymous discovery, login, comments, remote control, the keyboard, the
 * console's HTTP server status and installing the account app. A shadow makes discovery fail to
 * start so that its error path can be reached.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.snei.np.android.sso.client.SsoClientConfiguration;
import com.draratro.snei.np.android.sso.client.SsoClientManagerTest;
import com.ralverio.companionutil.web.CompanionUtilNpAccountManager;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Console;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private ConsoleFlow flow;
    /** What the service hands back: events to its callbacks, messages to the caller's handler. */
    private final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
    /**
     * The handler fills this list on the main looper. Each entry is a copy, because the looper
     * recycles the Message it dispatched once handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        flow = new ConsoleFlow();
        flow.service.registerCallback(new ICompanionUtilSessionServiceCallback() {
            public void onEvent(int what, Object object) {
                events.add(new Object[] {what, object});
            }
        });
        caller = flow.caller;
        // the caller's handler, given as it binds again
        flow.manager.bindService2(caller, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        }, null);
        ConsoleFlow.idle();
    }

    @After
    public void tearDown() throws Exception {
        // Clears SsoClientConfiguration's attribute so that a value set during one test cannot
        // carry into the next.
        SsoClientConfiguration.setAttribute(null);
        flow.close();
    }

    /** The object of the first event of that kind, once it came. */
    private Object event(final int what) throws Exception {
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Object[] e : events) {
                    // e[0] holds a boxed Integer and what is boxed for equals, so kinds match by
                    // value.
                    if (e[0].equals(what)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The wait only proves that a match exists, so the list is scanned again to return the
        // object of the earliest one.
        for (Object[] e : events) {
            if (e[0].equals(what)) {
                return e[1];
            }
        }
        return null;
    }

    /**
     * Works like event, but over the copied handler messages, matching on Message.what.
     */
    private Message message(final int what) throws Exception {
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Message m : messages) {
                    if (m.what == what) {
                        return true;
                    }
                }
                return false;
            }
        });
        for (Message m : messages) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void standbyDeliversItsResultAndCloses() throws Exception {
        flow.openSession();
        final List<Object> results = new ArrayList<Object>();
        flow.manager.standby(5000, new ICompanionUtilManagerOnCallbackListener() {
            public void resultCallback(Object result) {
                results.add(result);
            }
        });
        // The console's standby answer arrives as event 5 with result 0. The listener is read only
        // after message 512 has reached the caller, and by then its first result is -1. The
        // console also records that it went to standby.
        assertEquals(0, ((CompanionUtilPacketStandbyResult) event(5)).getResult());
        message(512);
        assertEquals(-1, results.get(0));
        assertTrue(flow.console.standby);
    }

    @Test
    public void standbyLeftUnansweredAfterAResetTimesOut() throws Exception {
        flow.openSession();
        flow.console.standbyUnanswered = true;
        flow.manager.standby(5000, null);
        // The console answers no standby. Request 18 comes between the two standby calls, and the
        // second call, given 100, produces event 5 with result 2050.
        flow.service.request(18, null);
        flow.manager.standby(100, null);
        assertEquals(2050, ((CompanionUtilPacketStandbyResult) event(5)).getResult());
    }

    @Test
    public void logout() throws Exception {
        flow.openSession();
        flow.service.request(23, null);
        // Request 23 produces event 12 with result 0, and the console logs logout.
        assertEquals(0, ((CompanionUtilPacketLogoutResult) event(12)).getResult());
        flow.awaitEvent("logout");
    }

    @Test
    public void consoleClosingTheSessionReachesTheCaller() throws Exception {
        flow.openSession();
        flow.console.hangUp();
        // After the console hangs up, the caller gets message 512 with a null obj, and request 0
        // then returns an empty array.
        assertEquals(null, message(512).obj);
        assertEquals(0, flow.service.request(0, null).length);
    }

    @Test
    public void anonymousDiscoveryResultReachesTheCaller() throws Exception {
        List<String> titles = Collections.singletonList(Console.TITLE_ID);
        flow.manager.startAnonymousDiscovery(titles);
        // After a start followed by a cancel, request 26 answers "false" as its first element.
        flow.manager.cancelAnonymousDiscovery();
        assertEquals("false", flow.service.request(26, null)[0]);
        flow.manager.startAnonymousDiscovery(titles);
        // A second start runs to its end: message 513 carries a discovery result with error -1,
        // and the console logged a search.
        CompanionUtilDiscoveryResult result = (CompanionUtilDiscoveryResult) message(513).obj;
        assertEquals(-1, result.getError());
        assertTrue(flow.console.events.contains("search"));
    }

    /** A search whose socket can't be opened. */
    @Implements(CompanionUtilDiscovery.class)
    public static class ShadowDiscoveryThatCannotStart {
        @Implementation
        protected boolean start(ArrayList<String> titleIds) {
            // Returning false is all the shadow does, and titleIds is ignored.
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowDiscoveryThatCannotStart.class)
    public void anonymousDiscoveryThatCannotStartReachesTheCallerWithItsError() throws Exception {
        flow.manager.startAnonymousDiscovery(Collections.singletonList(Console.TITLE_ID));
        CompanionUtilDiscoveryResult result = (CompanionUtilDiscoveryResult) message(513).obj;
        // When discovery cannot start, message 513 still reaches the caller, with error 3 and the
        // detail error checked next.
        assertEquals(3, result.getError());
        assertEquals(-2131228671, result.getDetailError());
    }

    @Test
    @Config(shadows = ShadowDiscoveryThatCannotStart.class)
    public void loginAfterASearchThatCannotStartConnectsDirectly() throws Exception {
        // Request 21 answers "false" here, and login still goes ahead. Request 1 hands the service
        // a ServerData under the key "ServerData" that holds the console's local address and port.
        // Request 3 then makes the console log "login player 0".
        assertEquals("false", flow.service.request(21, null)[0]);
        ConcurrentHashMap<String, Object> server = new ConcurrentHashMap<String, Object>();
        server.put("ServerData", new CompanionUtilServerData(Console.HOST_ID, Console.NAME, "127.0.0.1", flow.console.port(), 2));
        flow.service.request(1, server);
        flow.service.request(3, null);
        flow.awaitEvent("login player 0");
    }

    @Test
    public void commentViewerReceivesACommentAndSendsOne() throws Exception {
        flow.openSession();
        flow.service.request(31, new CompanionUtilPacketCommentViewerStartRequest());
        // Request 31 produces event 15 with result 0, and the console's comment then comes as
        // events 16 and 17, checked through their toString.
        assertEquals(0, ((CompanionUtilPacketCommentViewerStartResult) event(15)).getResult());
        assertTrue(event(16).toString().contains("UserName[friend],Comment[nice race]"));
        assertTrue(event(17).toString().contains("Comment[nice race]"));
        // A comment sent by request 33 reaches the console as "comment-send" followed by its text.
        flow.service.request(33, new CompanionUtilPacketCommentViewerSendComment("thanks"));
        flow.awaitEvent("comment-send thanks");
    }

    @Test
    public void remoteControlStatusGetsTheScreenStatus() throws Exception {
        flow.openSession();
        // Request 19 with status 1 produces event 7 with screen status 1, and the console logs
        // rc-status 1.
        flow.service.request(19, new CompanionUtilPacketRemoteControlStatus(1));
        assertEquals(1, ((CompanionUtilPacketScreenStatus) event(7)).getStatus());
        assertTrue(flow.console.events.contains("rc-status 1"));
    }

    @Test
    public void keyboardOpenOnTheConsoleReachesTheCaller() throws Exception {
        flow.openSession();
        // Request 11 makes the console open its keyboard. Request 30 then produces event 21
        // holding TRUE, followed by message 515 to the caller.
        flow.service.request(11, null);
        flow.awaitEvent("osk-start");
        flow.service.request(30, null);
        assertEquals(Boolean.TRUE, event(21));
        message(515);
    }

    @Test
    public void consoleReportsItsHttpServerStatus() throws Exception {
        // The port is set before the session opens, and event 6 then reports status code 1
        // together with that port.
        flow.console.httpdPort = 8080;
        flow.openSession();
        CompanionUtilPacketHttpdStatus status = (CompanionUtilPacketHttpdStatus) event(6);
        assertEquals(1, status.getStatusCode());
        assertEquals(8080, status.getPort());
        // the client status tells the console the server is ready (bit 0 clear)
        flow.service.request(30, null);
        flow.awaitEvent("client-status 0");
    }

    @Test
    public void installingTheAccountAppSignsOutAndReachesTheCaller() throws Exception {
        flow.openSession();
        CompanionUtilOAuthClient.INSTANCE.prepare(caller);   // the browser route, as the sign-in screens pick it
        // Once the account app is installed, the caller gets message 514 and event 20 reports
        // INSTANCE_INVALIDATED. The token and account id are cleared, and the console logs bye.
        SsoClientManagerTest.installAccountApp(RuntimeEnvironment.getApplication());
        message(514);
        assertEquals(CompanionUtilNpAccountManager.EventType.INSTANCE_INVALIDATED, event(20));
        assertFalse(CompanionUtilStoreToken.getInstance().hasToken());
        assertNull(CompanionUtilStoreAccount.getInstance().getAccountId());
        flow.awaitEvent("bye");
    }
}
