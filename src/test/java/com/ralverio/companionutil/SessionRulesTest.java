/*
 * Checks rules kept by the session layer. Encrypted packets are read as whole 16-byte blocks, and
 * a buffer too small for those blocks is refused. A session closes once sixty seconds pass without
 * a server status. A refused login carries its codes back through the connecting screen to its
 * caller. Each test uses a fresh ConsoleFlow, which tearDown closes.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    private ConsoleFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ConsoleFlow();
    }

    @After
    public void tearDown() throws Exception {
        flow.close();
    }

    @Test
    public void encryptedPacketsAreCutIntoWholeBlocks() throws Exception {
        byte[] iv = new byte[16];
        byte[] key = "0123456789abcdef".getBytes();
        byte[] hello = new CompanionUtilPacketCHello(131072, ByteBuffer.allocate(16)).getArray();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        PacketSink sink = new PacketSink(wire);
        sink.init(iv, key);
        sink.setEncryptMode(true);
        // The hello packet has 28 bytes, as its read-back shows, so it is padded to two blocks, 32
        // bytes in all.
        assertEquals(32, sink.writePacket(hello));

        byte[] buf = new byte[32];
        CompanionUtilLogger reader = new CompanionUtilLogger(new ByteArrayInputStream(wire.toByteArray()));
        reader.init(iv, key);
        reader.setEncryptMode(true);
        // readPacket reports the packet's 28 bytes, and the four buffer bytes past it are zero
        // after the read.
        assertEquals(28, reader.readPacket(buf));
        assertArrayEquals(hello, Arrays.copyOf(buf, 28));
        assertArrayEquals(new byte[4], Arrays.copyOfRange(buf, 28, 32));
        // the 28 bytes fit a 30-byte buffer, their two blocks do not
        reader = new CompanionUtilLogger(new ByteArrayInputStream(wire.toByteArray()));
        // The first reader has used up its stream, so a new reader over the same bytes starts
        // again from the first block.
        reader.init(iv, key);
        reader.setEncryptMode(true);
        try {
            // The 30-byte buffer is refused with IOException "illegal packet length" rather than
            // being filled in part.
            reader.readPacket(new byte[30]);
            fail();
        } catch (IOException expected) {
            assertEquals("illegal packet length", expected.getMessage());
        }
    }

    @Test
    public void sessionClosesAfterSixtySecondsWithoutServerStatus() throws Exception {
        // With serverStatus set to -1, the session gets no server status, so only the sixty-second
        // limit can end it.
        flow.console.serverStatus = -1;
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();
        flow.service.registerCallback(new ICompanionUtilSessionServiceCallback() {
            public void onEvent(int what, Object object) {
                events.add(what);
            }
        });
        flow.openSession();
        // The clock advances by 0, then 59, then 2 seconds, 61 in all. Event 8 is absent right
        // after each step. At each step, request 30 makes the console log "client-status 1", and
        // that entry is removed so the next wait needs a new one. Event 8 is awaited only after
        // the loop.
        for (int seconds : new int[] {0, 59, 2}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            assertFalse(events.contains(8));
            flow.service.request(30, null);
            flow.awaitEvent("client-status 1");
            flow.console.events.remove("client-status 1");
        }
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(8);
            }
        });
    }

    @Test
    public void refusedLoginReturnsItsCodeToTheCaller() throws Exception {
        flow.console.loginResult = 7;
        // The console refuses the login with result 7. The connecting screen shows a dialog, and
        // its positive button is clicked. returnResult then passes the screen's result to dummy,
        // whose ServerData has error 3, while the screen's errorDetail extra holds the code
        // checked last.
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConsoleFlow.returnResult(dummy.get(), connecting);
        CompanionUtilServerData result = (CompanionUtilServerData) shadowOf(dummy.get()).getResultIntent()
                .getSerializableExtra("ServerData");
        assertEquals(3, result.getError());
        assertEquals(0x80f80007, shadowOf(connecting.get()).getResultIntent().getIntExtra("errorDetail", 0));
    }
}
