/*
 * Checks that CompanionUtilDiscovery.parseAnswer reads a discovery answer's header lines into
 * CompanionUtilServerData, taking the address from its second argument. The status line decides
 * the status: 200 gives 1 and 620 gives 2. A text that is not an HTTP answer, or an answer without
 * host-id, gives null.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanionUtilDiscoveryTest {

    @Test
    public void answersBecomeServerDataByStatusLine() {
        CompanionUtilServerData running = CompanionUtilDiscovery.parseAnswer("HTTP/1.1 200 Ok\n"
                + "host-id:ABC\nhost-name:Living room\nhost-request-port:997\nrunning-app-name:Player\n"
                + "device-discovery-protocol-version:00020020\n", "127.0.0.1");
        assertEquals("ABC", running.getGuid());
        assertEquals("Living room", running.getName());
        assertEquals("127.0.0.1", running.getAddress());
        // The port comes from the host-request-port header, not from the address argument.
        assertEquals(997, running.getPort());
        assertEquals(1, running.getStatus());
        assertEquals("Player", running.getRunningAppName());
        assertEquals(2, CompanionUtilDiscovery.parseAnswer("HTTP/1.1 620 Server Standby\nhost-id:ABC\n",
                "127.0.0.1").getStatus());
        assertNull(CompanionUtilDiscovery.parseAnswer("SRCH * HTTP/1.1\nhost-id:ABC\n", "127.0.0.1"));
        assertNull(CompanionUtilDiscovery.parseAnswer("HTTP/1.1 200 Ok\nhost-name:x\n", "127.0.0.1"));
    }
}
