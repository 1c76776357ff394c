/*
 * Drives Core through the calls the app makes, with StandInServer answering HTTP and a PSN
 * provider that signs in at once with OK. Observer callbacks go, with their calling thread, into a
 * queue that next() drains. The test waits for the welcome prompt and performs its first action.
 * It then waits for the three screens and checks that the session was saved.
 */
package com.ralverio.gtsport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralverio.gtsport.core_spi.CryptoProviderImpl;
import com.ralverio.gtsport.core_spi.PreferencesProviderImpl;
import com.ralverio.gtsport.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The core's API as the app calls it, with the core's and the game server's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Started as each test instance is built, since JUnit makes a fresh instance per test, and
     * stopped again by stop(); start() rethrows failures unchecked so the field initializer needs
     * no throws clause.
     */
    private final StandInServer server = start();
    /**
     * Each entry pairs a changed model with the thread that reported it.
     */
    private final LinkedBlockingQueue<Object[]> changes = new LinkedBlockingQueue<>();
    private final PreferencesProviderImpl preferences = new PreferencesProviderImpl(
            RuntimeEnvironment.getApplication().getSharedPreferences("core", Context.MODE_PRIVATE));

    private static StandInServer start() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /** HTTP on a thread of its own, as the app's provider does it off the UI thread. */
    private static final HttpProvider HTTP = new HttpProvider() {
        @Override
        public void execute(final HttpProviderRequest request, final HttpProviderHandler handler) {
            new Thread(() -> {
                // Status 0 marks a failed exchange: the catch resets it, and the success flag
                // passed to the handler is status != 0, so a refused connection reports 0 with an
                // empty body.
                short status = 0;
                byte[] body = new byte[0];
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    c.setRequestMethod(request.getMethod());
                    for (Map.Entry<String, String> h : request.getHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
                    if (request.getMethod().equals("POST")) {
                        c.setDoOutput(true);
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(request.getBody());
                        }
                    }
                    status = (short) c.getResponseCode();
                    // HttpURLConnection throws from getInputStream for codes of 400 and up, so
                    // those bodies come from the error stream and still count as a completed
                    // response, e.g. 404 with its body.
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) >= 0; ) bytes.write(b);
                    body = bytes.toByteArray();
                } catch (Exception e) {
                    status = 0;
                }
                // Called once per request on the worker thread, with no response headers.
                handler.onResponse(new HttpProviderResponse(status, new HashMap<String, String>(), body, status != 0));
            }).start();
        }
    };

    private Model next() throws InterruptedException {
        // Waits at most ten seconds for the observer, then fails instead of hanging; the thread
        // check requires change callbacks to arrive off the main looper's thread.
        Object[] change = changes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no model change", change);
        assertNotEquals("told on the UI thread", Looper.getMainLooper().getThread(), change[1]);
        return (Model) change[0];
    }

    @Test
    public void runLoadsTheWelcomeAndSignInGivesTheTabs() throws Exception {
        PsnProvider psn = new PsnProvider() {
            @Override
            public void configure(String id, String secret, byte skuId) {
            }

            @Override
            public void signIn(PsnSignInType type, PsnSignInHandler handler) {
                handler.onComplete(PsnSignInResultType.OK, "token");
            }
        };
        Core core = Core.newCore(null, new CoreProviders(new CryptoProviderImpl(), HTTP, preferences, psn, null), ExecutionState.INACTIVE, null);
        Model app = core.applicationModel();
        assertEquals(0, app.asApplication().screens().size());
        core.addObserver(app.instanceId(), new ModelObserver() {
            @Override
            public void modelDidChange(Model model) {
                changes.add(new Object[]{model, Thread.currentThread()});
            }
        });
        // run goes to its own thread so this thread stays free to wait in next() for the changes
        // it produces.
        new Thread(core::run).start();

        Model welcome = next().asApplication().screens().get(0);
        assertEquals(ModelType.PROMPT_WELCOME, welcome.asScreen().content().type());
        Action signIn = welcome.asScreen().content().asPrompt().actions().get(0);
        // performAction answers NO_OP at once while the action stays RUNNING: the sign-in finishes
        // later and shows up only as the next model change.
        assertEquals(ActionResultType.NO_OP, core.performAction(signIn, new HashMap<String, String>()).getType());
        assertEquals(ActionInvocationState.RUNNING, core.model(signIn.asModel().id()).asAction().invocationState());

        assertEquals(3, next().asApplication().screens().size());
        assertNotNull(preferences.getString("session"));
        // The session value the core wrote to preferences must also appear in the state string it
        // exports.
        assertTrue(core.state().contains(preferences.getString("session")));
    }
}
