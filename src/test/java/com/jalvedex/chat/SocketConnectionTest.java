/*
 * Tests SocketConnection's framing and queues against the test server's chat port and against a
 * bare ServerSocket. One test sends 4000 messages from four threads at once and expects every one
 * to arrive whole. The other writes one length-prefixed frame and closes the peer, then reconnects
 * and expects nothing left from the lost connection to be delivered.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;
import com.jalvedex.server.SocialServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat socket's framing and queues, under the chat connection. */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest extends TestSupport {
	@Test
	public void sendsFromSeveralThreadsArriveWhole() throws Exception {
		SocketConnection connection = new SocketConnection(null);
		connection.connect(server.baseUrl.getHost(), SocialServer.CHAT_PORT);
		List<Thread> senders = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			final int sender = t;
			// Tag 77 marks this test's messages among whatever else the chat server receives, and
			// sender and k make each message distinct.
			senders.add(new Thread(() -> {
				for (int k = 0; k < 1000; k++)
					connection.send(Arrays.asList(77, sender, k));
			}));
		}
		senders.forEach(Thread::start);
		for (Thread sender : senders)
			sender.join();
		// All 4000 tagged messages must decode on the server. That only holds if frames written by
		// different threads are not mixed together.
		assertTrue(waitFor(() -> server.chat.received.stream().filter(c -> c.get(0).equals(77)).count() == 4000, 10000));
		connection.close();
	}

	@Test
	public void reconnectDropsWhatTheLostConnectionLeft() throws Exception {
		SocketConnection connection = new SocketConnection(null);
		try (ServerSocket peer = new ServerSocket(0)) {
			connection.connect("localhost", peer.getLocalPort());
			try (Socket socket = peer.accept()) {
				byte[] message = FileUtils.dumps(Arrays.asList(13, 1002));
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				// The frame is written by hand as a peer would send it: a 4-byte big-endian
				// length, then the dumps bytes.
				out.writeInt(message.length);
				out.write(message);
			}
			// Leaving the try closes the peer socket, and the test waits for state() to report 0
			// once the connection notices.
			assertTrue(waitFor(() -> connection.state() == 0, 5000));
			connection.connect("localhost", peer.getLocalPort());
			try (Socket socket = peer.accept()) {
				assertEquals(2, connection.state());
				// The frame received before the loss must not be handed out after reconnecting, so
				// recv gives null.
				assertNull(connection.recv());
			}
		}
		connection.close();
	}
}
