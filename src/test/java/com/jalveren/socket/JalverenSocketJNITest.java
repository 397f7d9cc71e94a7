/*
 * Drives JalverenSocketJNI against a real loopback ServerSocket and checks what it reports to the
 * engine: connect, send, receive, disconnect, refused connect and a closed sign. Each connection
 * is keyed by an integer sign that appears in every callback, and Await.engineCall runs the main
 * looper until a callback with the expected prefix arrives, dropping older log entries on the way.
 */
package com.jalveren.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalveren.host.EngineLog;
import com.jalveren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JalverenSocketJNITest {

    @Before
    public void clearEngineLog() {
        // EngineLog is static and shared by all tests, so leftovers from an earlier test could
        // otherwise satisfy this test's waits.
        EngineLog.calls().clear();
    }

    @Test
    public void connectsSendsReceivesAndReportsTheDroppedConnection() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the listener even
        // when an assertion fails.
        try (ServerSocket server = new ServerSocket(0)) {
            JalverenSocketJNI.connectServerWithSign("127.0.0.1", server.getLocalPort(), 7);
            Socket peer = server.accept();
            Await.engineCall("JalverenSocketJNI.onConnectedWithSign(7)");

            byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
            // The message goes in as Base64 text, but the peer must read the decoded raw bytes of
            // "hello".
            assertTrue(JalverenSocketJNI.sendServerMessageWithSign(Base64.encode(hello), 7));
            byte[] got = new byte[hello.length];
            InputStream in = peer.getInputStream();
            int read = 0;
            // One read may return fewer bytes than asked for, so this loops until all five bytes
            // are in.
            while (read < got.length) {
                read += in.read(got, read, got.length - read);
            }
            assertArrayEquals(hello, got);

            peer.getOutputStream().write(new byte[]{1, 2, (byte) 0xFF});
            // Bytes 01 02 FF reach the engine Base64-encoded: 000000 010000 001011 111111 gives A,
            // Q, L and "/".
            assertEquals("JalverenSocketJNI.onReceiveDataWithData(7, AQL/)",
                    Await.engineCall("JalverenSocketJNI.onReceiveDataWithData(7"));

            // the server drops the connection (reset)
            peer.setSoLinger(true, 0);
            peer.close();
            Await.engineCall("JalverenSocketJNI.onDisconnectedWithSign(7)");
        }
    }

    @Test
    public void aServerThatClosesTheConnectionIsReportedAsDisconnected() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            JalverenSocketJNI.connectServerWithSign("127.0.0.1", server.getLocalPort(), 10);
            Socket peer = server.accept();
            Await.engineCall("JalverenSocketJNI.onConnectedWithSign(10)");
            // An orderly close, without the zero linger of the test above, must also be reported
            // as a disconnect.
            peer.close();
            Await.engineCall("JalverenSocketJNI.onDisconnectedWithSign(10)");
        }
    }

    @Test
    public void aReconnectedSignGetsNoReportFromItsFormerConnection() throws Exception {
        // Binding and at once releasing a port leaves one on which a connect is refused.
        int freePort;
        try (ServerSocket probe = new ServerSocket(0)) {
            freePort = probe.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0)) {
            JalverenSocketJNI.connectServerWithSign("127.0.0.1", freePort, 11);
            Thread.sleep(300); // refused; its failure is reported about 1 s later
            JalverenSocketJNI.connectServerWithSign("127.0.0.1", server.getLocalPort(), 11);
            server.accept();
            Await.engineCall("JalverenSocketJNI.onConnectedWithSign(11)");
            // Waits past the delayed failure report of the refused first attempt; a disconnect for
            // sign 11 now could only come from that replaced connection.
            Thread.sleep(1500);
            assertFalse(EngineLog.calls().contains("JalverenSocketJNI.onDisconnectedWithSign(11)"));
        }
    }

    @Test
    public void refusedConnectIsReportedAndClosedSignTakesNoMessages() throws Exception {
        int freePort;
        try (ServerSocket probe = new ServerSocket(0)) {
            freePort = probe.getLocalPort();
        }
        JalverenSocketJNI.connectServerWithSign("127.0.0.1", freePort, 8);
        // A refused connect is reported as a disconnect for its sign, with no connected callback
        // needed first.
        Await.engineCall("JalverenSocketJNI.onDisconnectedWithSign(8)");

        JalverenSocketJNI.closeSocketWithSign(8);
        // After closeSocketWithSign, a send on that sign must return false.
        assertFalse(JalverenSocketJNI.sendServerMessageWithSign(Base64.encode(new byte[]{1}), 8));
    }
}
