// Stand-in for the social server's chat socket (part of the SocialServer stand-in): speaks
// SocketConnection's framing (4-byte big-endian length, then the bytes) and FileUtils.dumps/loads.
// It answers the login (600) with a new chat session id, keeps rooms and who is in them, answers a
// join (21) with the member list (27) and tells the others (25), passes a room message (22) to the
// room (26), tells the others of a leave (23), and keeps every command it is told in `received`.
// A test adds rooms with addRoom and sends any command to the clients with send.
package com.jalvedex.server;

import com.jalvedex.chat.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class ChatServer {
	private final SocialServer server;
	private ServerSocket socket;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** Room id to room, in the order added. */
	private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	private int nextSid = 1;
	/** Every command the clients sent, in order of arrival. */
	public final LinkedBlockingQueue<List<?>> received = new LinkedBlockingQueue<List<?>>();

	ChatServer(SocialServer server) {
		this.server = server;
	}

	/** Listens on host:port; can be called again after stop. */
	public void start(String host, int port) throws Exception {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(host, port));
		final ServerSocket listening = socket;
		Thread accept = new Thread("chat-accept") {
			public void run() {
				try {
					while (true)
						new Client(listening.accept()).start();
				} catch (IOException e) {
					// closed by stop
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Stops listening and drops every client. */
	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		for (Client client : clients)
			client.close();
	}

	/** The number of clients that have logged in and are still connected. */
	public int clientCount() {
		return clients.size();
	}

	/** Sends one command, e.g. send(13, 1002), to every logged-in client. */
	public void send(Object... command) {
		for (Client client : clients)
			client.send(command);
	}

	/** Adds a room and sends the room list (90) to every logged-in client. */
	public synchronized void addRoom(int roomId, String name, int maxUsers) {
		rooms.put(roomId, new Room(roomId, name, maxUsers));
		send(90, roomList());
	}

	/** Entries [roomId, name, userCount, maxUsers, 0, closed, roomCode]. */
	private List<Object> roomList() {
		List<Object> list = new ArrayList<Object>();
		for (Room room : rooms.values())
			list.add(Arrays.<Object>asList(room.id, room.name, room.members.size(), room.maxUsers, 0, 0, "room" + room.id));
		return list;
	}

	private synchronized void handle(Client client, List<?> command) {
		received.add(command);
		int id = (Integer) command.get(0);
		if (id == 600) {
			client.uid = (Integer) command.get(9);
			client.sid = nextSid++;
			client.nickname = client.uid == server.uid ? server.nickname : String.valueOf(client.uid);
			clients.add(client);
			client.send(600, "chat" + client.sid);
			client.send(90, roomList());
			return;
		}
		Room room = command.size() > 1 && command.get(1) instanceof Integer ? rooms.get(command.get(1)) : null;
		if (room == null || client.uid == 0)
			return;
		if (id == 21 && !room.members.contains(client)) {
			tell(room, 25, room.id, Arrays.<Object>asList("login", client.uid, 0, client.nickname, client.sid));
			room.members.add(client);
			List<Object> members = new ArrayList<Object>();
			for (Client member : room.members)
				members.add(Arrays.<Object>asList(member.uid, 0, member.nickname, 0, member.sid));
			client.send(27, room.id, members);
		} else if (id == 22 && room.members.contains(client)) {
			tell(room, 26, room.id, client.uid, client.nickname, command.get(2));
		} else if (id == 23) {
			leave(room, client);
		}
	}

	private void leave(Room room, Client client) {
		if (room.members.remove(client))
			tell(room, 25, room.id, Arrays.<Object>asList("logout", client.uid, 0, client.nickname, client.sid));
	}

	private void tell(Room room, Object... command) {
		for (Client member : room.members)
			member.send(command);
	}

	private synchronized void gone(Client client) {
		clients.remove(client);
		for (Room room : rooms.values())
			leave(room, client);
	}

	private static final class Room {
		final int id;
		final String name;
		final int maxUsers;
		final List<Client> members = new ArrayList<Client>();

		Room(int id, String name, int maxUsers) {
			this.id = id;
			this.name = name;
			this.maxUsers = maxUsers;
		}
	}

	/** One connected client, read on its own thread. */
	private final class Client extends Thread {
		private final Socket socket;
		private final DataOutputStream out;
		int uid;
		int sid;
		String nickname;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					handle(this, (List<?>) FileUtils.loads(data));
				}
			} catch (IOException e) {
				// the client left, or stop closed the socket
			}
			close();
			gone(this);
		}

		void send(Object... command) {
			byte[] data = FileUtils.dumps(Arrays.asList(command));
			try {
				synchronized (out) {
					out.writeInt(data.length);
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
