/*
 * Checks the chat connection against the test server's chat socket. Before each test it waits for
 * the HTTP login and a connected session, clears the commands the server has received, adds the
 * delegate and registers a consumer, which logs in with command 600. It goes on once the delegate
 * has seen a chat session id. After each test the consumer is unregistered and the main looper is
 * advanced 180 s, so the delayed disconnect runs and no chat client is left.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvedex.TestSupport;
import com.jalvedex.server.SocialServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The chat connection against the chat socket of the server stand-in, after the HTTP login. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest extends TestSupport {
	/**
	 * Has no behaviour; registering it is what keeps the connection wanted.
	 */
	private final ResourceConsumer consumer = new ResourceConsumer() {
	};
	private final PPYSession session = PPYSession.getInstance();
	private volatile String chatSessionID;
	/**
	 * Counted per callback so that tests can wait for a rise, as retriesWhileServerIsDown waits
	 * for connecting to grow by 4.
	 */
	private volatile int connecting, lost, established;
	private final ConnectionDelegate delegate = new ConnectionDelegate() {
		public boolean isRunInMainThread() {
			return true;
		}

		public void onChatSessionIDUpdated(String old, String id) {
			chatSessionID = id;
		}

		public void onConnecting() {
			connecting++;
		}

		public void onConnectionEstablished() {
			established++;
		}

		public void onConnectionLost() {
			lost++;
		}
	};

	/** The friends that every login of these tests brings. */
	@BeforeClass
	public static void friends() {
		// Put in the shared server's friend map once per class, so every login answer of these
		// tests includes uids 1002 and 1003.
		server.friends.put(1002, "Ann");
		server.friends.put(1003, "Bob");
	}

	/** Registering a consumer connects and logs in (600); the answer sets the chat session id. */
	@Before
	public void connect() throws Exception {
		assertTrue(waitFor(() -> !AppContext.getInstance().getWebCache().isLoggingin() && session.isConnected(), 10000));
		// Commands from earlier tests are dropped, so received() only finds commands sent during
		// this test.
		server.chat.received.clear();
		ServerConnection.addConnectionDelegate(delegate);
		ConnectionManager.getInstance().registerResourceConsumer(consumer);
		assertTrue(waitFor(() -> chatSessionID != null, 10000));
	}

	/** The last consumer leaving disconnects after the delay. */
	@After
	public void disconnect() throws Exception {
		ConnectionManager.getInstance().unregisterResourceConsumer(consumer);
		// 180 s covers the disconnect delay; registeringAgainCancelsTheDisconnect shows that after
		// 179 s the thread is still there.
		idle(180);
		assertTrue(waitFor(() -> server.chat.clientCount() == 0, 5000));
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The next command the server got with this id, waiting up to 5 s while the main looper runs. */
	private static List<?> received(int id) throws InterruptedException {
		List<?>[] found = new List<?>[1];
		waitFor(() -> {
			// Commands with other ids are polled and thrown away on the way. The result is null if
			// none matches within 5 s, because the result of waitFor is ignored.
			for (List<?> command; found[0] == null && (command = server.chat.received.poll()) != null;)
				if (command.get(0).equals(id)) found[0] = command;
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	private static ChatMessage last(ChatEntity chat) {
		return chat.messages.get(chat.messages.size() - 1);
	}

	@Test
	public void loginSendsSessionUidAndKey() throws Exception {
		List<?> login = received(600);
		// Positions 9 and 10 of the login command carry the session UID and the session key.
		assertEquals(session.getUID(), login.get(9));
		assertEquals(session.getSessionKey(), login.get(10));
		assertTrue(chatSessionID.startsWith("chat"));
		assertTrue(established > 0);
	}

	@Test
	public void friendCommandsUpdateSession() throws Exception {
		Buddy ann = session.friends.findByUID(1002);
		// Command 13 sets the listed friends online (state 1) and command 14 sets them offline
		// (state 0).
		server.chat.send(13, 1002, 1003);
		assertTrue(waitFor(() -> ann.state == 1 && session.friends.findByUID(1003).state == 1, 5000));
		server.chat.send(14, 1002);
		assertTrue(waitFor(() -> ann.state == 0, 5000));
		// Online friends sort first.
		assertEquals(1003, session.friends.get(0).userId);

		server.chat.send(3, 1002, "hi");
		// Command 3 from uid 1002 puts Ann in the open chats and counts one unread message.
		assertTrue(waitFor(() -> session.chats.contains(ann) && ann.messages.unreadCount == 1, 5000));
		assertEquals("hi", last(ann).message);
		assertSame(ann, last(ann).sender);
		assertEquals(ann.getImageUrl(), UnreadIndicator.imageUrl);

		server.chat.addRoom(7, "Lobby", 20);
		assertTrue(waitFor(() -> session.chatRooms.findByRoomID(7) != null, 5000));
		// The title is followed by the user count over the capacity, 0/20 here.
		assertEquals("Lobby (0/20)", session.chatRooms.findByRoomID(7).getTitle());

		byte[] jpg = {1, 2, 3};
		ConnectionManager.getInstance().sendPhoto(ann, jpg, "p1");
		List<?> photo = received(7);
		// The photo goes out as command 7, then -1, the friend's uid and the bytes.
		assertEquals(Arrays.asList(7, -1, 1002), photo.subList(0, 3));
		assertArrayEquals(jpg, (byte[]) photo.get(3));
	}

	@Test
	public void roomJoinAndMessage() throws Exception {
		server.chat.addRoom(8, "Hall", 10);
		assertTrue(waitFor(() -> session.chatRooms.findByRoomID(8) != null, 5000));
		ChatRoom room = session.chatRooms.findByRoomID(8);
		// Adding the room to the open chats is what starts the join; state 1 means it is joined.
		session.chats.add(room);
		assertTrue(waitFor(() -> room.state == 1, 5000));
		assertEquals(StringResources.getString("chat.msg.sys.you.joined") + "Hall", last(room).message);
		assertEquals(session.getUID(), room.users.get(0).userId);

		ConnectionManager.getInstance().sendChatMessage(room, "hello");
		assertTrue(waitFor(() -> "hello".equals(last(room).message), 5000));
		assertEquals(session.getUID(), ((RoomUser) last(room).sender).userId);
	}

	@Test
	public void privateChatOnlyFromVisibleUser() throws Exception {
		session.visibleIds.add(1005);
		// Command 37 carries the private session id 44, the sender's uid and name, the message and
		// 0.
		server.chat.send(37, 44, 1005, "Eve", Arrays.asList(-1, "psst"), 0);
		assertTrue(waitFor(() -> session.privateChats.findBySID(44) != null, 5000));
		PrivateChat chat = session.privateChats.findBySID(44);
		assertTrue(session.chats.contains(chat));
		assertEquals("psst", last(chat).message);

		// From a user not visible: refused with 62 and no chat.
		server.chat.send(37, 45, 1006, "Mal", Arrays.asList(-1, "spam"), 0);
		// uid 1006 is not in visibleIds, so the client answers 62 with session id 45 and opens no
		// chat.
		assertEquals(Arrays.asList(62, 45), received(62));
		assertNull(session.privateChats.findBySID(45));
	}

	@Test
	public void registeringAgainCancelsTheDisconnect() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.unregisterResourceConsumer(consumer);
		idle(179);
		assertNotNull(manager.getConnectionThread());
		manager.registerResourceConsumer(consumer);
		// This goes past the first deadline, yet one client is still connected, so registering
		// again stopped the disconnect.
		idle(60);
		assertNotNull(manager.getConnectionThread());
		assertEquals(1, server.chat.clientCount());
	}

	@Test
	public void retriesWhileServerIsDown() throws Exception {
		int before = connecting;
		server.chat.stop();
		try {
			// Each round makes three attempts, and rounds repeat while the server is down.
			assertTrue(waitFor(() -> lost > 0 && connecting >= before + 4, 10000));
			// Cleared so that the wait below only passes once the login after the restart sets a
			// new session id.
			chatSessionID = null;
		} finally {
			// Runs in finally, so later tests find the chat server running even if the wait
			// failed.
			server.chat.start(server.baseUrl.getHost(), SocialServer.CHAT_PORT);
		}
		assertTrue(waitFor(() -> chatSessionID != null, 10000));
	}
}
