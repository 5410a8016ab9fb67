/*
 * Runs as a background thread that keeps one connection to the chat server up, logs in, and turns
 * each received command into updates on the shared PPYSession data. The run loop reconnects when
 * needed, reads and decodes at most one command per pass, and sleeps 200 or 1000 ms between
 * passes. Each command goes to a CommandHandler registered for its id through registerCmds, or
 * else to the built-in switch in handleCommand, which is posted to the handler thread. State
 * changes and chat session id changes go to the weakly held ConnectionDelegate list, either called
 * directly or posted for delegates that ask for the main thread. The handler map and delegate list
 * are static, so all instances share them, and each is guarded by synchronizing on itself.
 */
package com.jalvedex.chat;

import com.jalvedex.social.PPYSocial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ServerConnection extends Thread implements Connection.ConnectionListener, Disposable, PPYSocial.Delegate {
    /**
     * Maps each command id to a single handler; registering the same id again replaces the earlier
     * handler.
     */
    private static final HashMap<Integer, CommandHandler> commandHandlers;
    /**
     * Delegates are held weakly so that registering one does not keep it alive; cleared entries
     * are skipped when notifying and purged only in setChatSessionID.
     */
    private static final ArrayList<WeakReference<ConnectionDelegate>> connectionListeners;
    // Commands without a registered handler that are not dispatched to the built-in handling
    private static final int[] ignoredCommands;
    /**
     * Replaced by a fresh connecter on every connect attempt, and set to null only after the run
     * loop ends.
     */
    private Connection connection;
    /**
     * Set from an incoming command 600 by the built-in dispatch; delegates learn of each change
     * through setChatSessionID.
     */
    private String chatSessionID;
    /**
     * Volatile because dispose is called from another thread while run keeps reading the flag.
     */
    private volatile boolean disposed = false;

    static {
        commandHandlers = new HashMap<Integer, CommandHandler>(100);
        connectionListeners = new ArrayList<WeakReference<ConnectionDelegate>>(8);
        ignoredCommands = new int[0];
    }

    public ServerConnection() {
        // Hands this instance to AppContext.addDelegate as a PPYSocial.Delegate, whose
        // onAccountChanged re-sends the login.
        AppContext.getInstance().addDelegate(this);
    }

    /**
     * Null is ignored; the add is done under the list lock because the notify loops walk the same
     * list on other threads.
     */
    public static void addConnectionDelegate(ConnectionDelegate connectionDelegate) {
        if (connectionDelegate != null) {
            synchronized (connectionListeners) {
                StringUtils.add(connectionListeners, connectionDelegate);
            }
        }
    }

    // Tries up to three times to reach the server
    private boolean connect() {
        int i = 0;
        while (i < 3) {
            // Each attempt builds a new connecter, so the state checked after the loop belongs to
            // the last attempt; for example, a failure followed by a success leaves the working
            // connection in place and returns true.
            this.connection = Connection.getConnecter(0, this);
            this.connection.connect(Constants.DEFAULT_HOST, 1237);
            i++;
            // State 2 is the one onConnectionStateUpdated reports as established, so reaching it
            // stops further attempts.
            if (this.connection.state() == 2) {
                break;
            }
        }
        if (this.connection.state() != 2) {
            return false;
        }
        return true;
    }

    private void handleCommand(List command) {
        // Element 0 of every command is its id; a non-Integer there throws, and run swallows that
        // exception along with the rest of the pass.
        final int commandId = (Integer) command.get(0);
        CommandHandler commandHandler;
        // The lookup is locked because registerCmds and unregisterCmd may change the map from
        // other threads.
        synchronized (commandHandlers) {
            commandHandler = commandHandlers.get(commandId);
        }
        if (commandHandler != null) {
            // Handlers that want the main thread get a ServerResponseTask posted; others run right
            // here on the reading thread, and the next read waits until they return.
            if (commandHandler.isMainThread()) {
                ThreadUtils.runInHandlerThread(new ServerResponseTask(commandHandler, command));
            } else {
                commandHandler.handleServerResponse(command);
            }
        } else if (StringUtils.indexOf(ignoredCommands, commandId) == -1) {
            ThreadUtils.runInHandlerThread(new Runnable() {
                public final void run() {
                    // A malformed command, such as one with an element of the wrong type, throws a
                    // RuntimeException; it is logged with its id and dropped instead of escaping
                    // the posted task.
                    try {
                        dispatch();
                    } catch (RuntimeException e) {
                        FileUtils.Logger.e("malformed command %d", commandId);
                    }
                }

                private void dispatch() {
                    PPYSession session = PPYSession.getInstance();
                    RoomUser roomUser;
                    ChatRoom room;
                    Buddy buddy;
                    int i;
                    // Each case reads its fields by position from the command list, updates
                    // session data, then fires change events so listeners refresh.
                    switch (commandId) {
                        case 1:
                            return;
                        case 3:
                            // The message is added only when element 1 is a number naming a known
                            // buddy; the friends list is resorted and the session fired either
                            // way.
                            if (command.get(1) instanceof Number) {
                                int intValue = StringUtils.intValue(command.get(1));
                                buddy = session.friends.findByUID(intValue);
                                if (buddy != null) {
                                    session.chats.add(buddy);
                                    buddy.addChatMessage((String) command.get(2), buddy, StringUtils.sgetInt(command, 3, 0));
                                    buddy.fireDataStateChanged();
                                }
                            }
                            session.friends.resort();
                            session.fireDataStateChanged();
                            return;
                        case 11:
                            // Only a -1 in element 1 is handled; element 2 names the buddy and
                            // element 3 is added as a message from this user.
                            if (StringUtils.intValue(command.get(1)) == -1) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(2)));
                                if (buddy != null) {
                                    buddy.addSelfMessage((String) command.get(3));
                                    buddy.fireDataStateChanged();
                                }
                            }
                            return;
                        case 13:
                            // Each element after the id is a buddy uid that is marked online;
                            // unknown uids are skipped, and the list is resorted once at the end.
                            for (i = 1; i < command.size(); i++) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(i)));
                                if (buddy != null) {
                                    buddy.updateOnline(true);
                                    buddy.fireDataStateChanged();
                                }
                            }
                            session.friends.resort();
                            session.fireDataStateChanged();
                            return;
                        case 14:
                            // Works like command 13 but marks the listed buddies offline.
                            for (i = 1; i < command.size(); i++) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(i)));
                                if (buddy != null) {
                                    buddy.updateOnline(false);
                                    buddy.fireDataStateChanged();
                                }
                            }
                            session.friends.resort();
                            session.fireDataStateChanged();
                            return;
                        case 15:
                            // Element 1 is the uid and element 3 the miniblog text; element 2 is
                            // not read.
                            session.friends.updateMiniblog(StringUtils.intValue(command.get(1)), (String) command.get(3), 0);
                            session.fireDataStateChanged();
                            return;
                        case 16:
                            List list = (List) command.get(1);
                            // The nested list is flat in groups of four: uid, an unread field,
                            // text and a number, so [7, a, "hi", 5, 9, b, "yo", 6] updates uids 7
                            // and 9.
                            for (i = 0; i < list.size(); i += 4) {
                                session.friends.updateMiniblog(StringUtils.intValue(list.get(i)), (String) list.get(i + 2), StringUtils.intValue(list.get(i + 3)));
                            }
                            session.fireDataStateChanged();
                            return;
                        case 25:
                            // Only rooms already listed in chatRooms are updated. The nested list
                            // is [action, uid, unread, nickname, sid, ...]. "login" adds the user
                            // with an enter message, "logout" removes the user, and any other
                            // action only fires a change.
                            room = session.chatRooms.findByRoomID(StringUtils.sgetInt(command, 1));
                            if (room != null) {
                                List event = (List) StringUtils.sget(command, 2);
                                String action = (String) StringUtils.sget(event, 0);
                                i = StringUtils.sgetInt(event, 1);
                                String nickname = (String) StringUtils.sget(event, 3);
                                if ("login".equals(action)) {
                                    roomUser = new RoomUser();
                                    roomUser.userId = i;
                                    roomUser.sid = StringUtils.sgetInt(event, 4);
                                    roomUser.nickname = nickname;
                                    roomUser.online = session.friends.isFriend(i);
                                    StringUtils.sgetInt(event, 5);
                                    room.addUser(roomUser);
                                    room.addSystemMessage(StringUtils.format(ResourceHelper.string("base_enter"), nickname));
                                } else if ("logout".equals(action)) {
                                    room.removeUser(i);
                                    room.addSystemMessage(StringUtils.format(StringResources.getString("chat.msg.sys.%s.left"), nickname));
                                }
                                room.fireDataStateChanged();
                            }
                            session.fireDataStateChanged();
                            return;
                        case 26:
                            // Element 1 is the room id, element 2 the sender id, element 3 a
                            // nickname or system text, and element 4 the message.
                            i = StringUtils.sgetInt(command, 1);
                            int senderId = StringUtils.sgetInt(command, 2);
                            room = session.chatRooms.findByRoomID(i);
                            if (room == null) {
                                return;
                            }
                            // A negative sender marks a system line carried in element 3.
                            if (senderId < 0) {
                                room.addSystemMessage((String) StringUtils.sget(command, 3));
                            } else {
                                roomUser = room.findUser(senderId);
                                // A sender missing from the room gets a temporary RoomUser built
                                // from its id and nickname; it is passed with the message but
                                // never added through addUser.
                                if (roomUser == null) {
                                    roomUser = new RoomUser();
                                    roomUser.userId = senderId;
                                    roomUser.nickname = (String) StringUtils.sget(command, 3);
                                }
                                room.addChatMessage((String) StringUtils.sget(command, 4), roomUser, StringUtils.sgetInt(command, 5, 0));
                            }
                            room.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        case 27:
                            room = session.chatRooms.findByRoomID(StringUtils.sgetInt(command, 1));
                            if (room != null) {
                                // The member list in element 2 replaces the old list completely,
                                // and the room state is set to 1.
                                room.users.clear();
                                room.state = 1;
                                List members = (List) StringUtils.sget(command, 2);
                                i = 0;
                                while (i < members.size()) {
                                    // Each member is a list read as uid at 0, nickname at 2 and
                                    // sid at 4; online here means the user is also a friend.
                                    List member = (List) members.get(i);
                                    roomUser = new RoomUser();
                                    roomUser.userId = StringUtils.sgetInt(member, 0);
                                    roomUser.sid = StringUtils.sgetInt(member, 4);
                                    roomUser.online = session.friends.isFriend(roomUser.userId);
                                    roomUser.nickname = (String) StringUtils.sget(member, 2);
                                    StringUtils.sgetInt(member, 5);
                                    room.addUser(roomUser);
                                    i++;
                                }
                                room.addSystemMessage(StringResources.getString("chat.msg.sys.you.joined") + room.name);
                                room.fireDataStateChanged();
                            }
                            session.fireDataStateChanged();
                            return;
                        case 28:
                            // Sets state 2 on each listed buddy; unlike commands 13 and 14 there
                            // is no resort and no per-buddy change event.
                            for (i = 1; i < command.size(); i++) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(i)));
                                if (buddy != null) {
                                    buddy.state = 2;
                                }
                            }
                            session.fireDataStateChanged();
                            return;
                        case 29:
                            // Same loop as command 28, but it sets state 1.
                            for (i = 1; i < command.size(); i++) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(i)));
                                if (buddy != null) {
                                    buddy.state = 1;
                                }
                            }
                            session.fireDataStateChanged();
                            return;
                        case 34:
                            room = session.chatRooms.findByRoomID(StringUtils.sgetInt(command, 1));
                            if (room != null) {
                                // The room is logged out and removed from chats, with the reason
                                // at element 3 shown. It stays in chatRooms.
                                room.logout();
                                room.addSystemMessage((String) StringUtils.sget(command, 3));
                                session.chats.remove(room);
                                room.fireDataStateChanged();
                                session.fireDataStateChanged();
                            }
                            return;
                        case 37:
                            i = StringUtils.sgetInt(command, 1);
                            int userId = StringUtils.sgetInt(command, 2);
                            String nickname = (String) StringUtils.sget(command, 3);
                            List content = (List) StringUtils.sget(command, 4);
                            // The private chat is looked up by the sid in element 1; element 2 is
                            // the peer uid, element 3 the nickname and element 4 a [kind, text]
                            // content list.
                            PrivateChat chat = session.privateChats.findBySID(i);
                            if (chat == null) {
                                // A new chat is opened only for peers listed in visibleIds and is
                                // added to both chats and privateChats; for others, command 62 is
                                // sent back with the sid and the content is dropped.
                                if (session.visibleIds.contains(userId)) {
                                    PrivateChat privateChat = new PrivateChat();
                                    privateChat.sid = i;
                                    privateChat.userId = userId;
                                    privateChat.nickname = nickname;
                                    session.chats.add(privateChat);
                                    session.privateChats.add(privateChat);
                                    session.fireDataStateChanged();
                                    chat = privateChat;
                                } else {
                                    ConnectionManager.getInstance().send(62, i);
                                }
                            }
                            if (chat != null) {
                                int kind = StringUtils.sgetInt(content, 0);
                                String text = (String) StringUtils.sget(content, 1);
                                // Kind -1 is a chat message, passed element 5 of the command; any
                                // other kind is shown as a system line.
                                if (kind == -1) {
                                    chat.addChatMessage(text, chat, StringUtils.sgetInt(command, 5));
                                } else {
                                    chat.addSystemMessage(text);
                                }
                                chat.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 56:
                            // Element 1 is [roomId, nickname, result] and element 3 is the kicked
                            // user's id; a positive result removes the user, and anything else
                            // shows a failure line.
                            List kick = (List) StringUtils.sget(command, 1);
                            i = StringUtils.sgetInt(kick, 0);
                            nickname = (String) StringUtils.sget(kick, 1);
                            int result = StringUtils.sgetInt(kick, 2);
                            int kickedUserId = StringUtils.sgetInt(command, 3);
                            room = session.chatRooms.findByRoomID(i);
                            if (room != null) {
                                if (result > 0) {
                                    room.removeUser(kickedUserId);
                                    room.addSystemMessage(nickname + ResourceHelper.string("base_kickout"));
                                } else {
                                    room.addSystemMessage(StringResources.getString("chat.msg.sys.fail.kick") + nickname);
                                }
                                room.fireDataStateChanged();
                                session.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 58:
                            buddy = session.friends.findByUID(StringUtils.intValue(command.get(1)));
                            if (buddy != null) {
                                buddy.addSystemMessage((String) command.get(2));
                                buddy.fireDataStateChanged();
                                session.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 59:
                            i = StringUtils.sgetInt(command, 1);
                            // The room is logged out but, unlike command 34, it is not removed
                            // from chats.
                            room = session.chatRooms.findByRoomID(i);
                            if (room != null) {
                                room.logout();
                                room.fireDataStateChanged();
                                room.addSystemMessage(ResourceHelper.string("base_meout"));
                                session.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 72:
                            // Same loop as command 28, but it sets state 3.
                            for (i = 1; i < command.size(); i++) {
                                buddy = session.friends.findByUID(StringUtils.intValue(command.get(i)));
                                if (buddy != null) {
                                    buddy.state = 3;
                                }
                            }
                            session.fireDataStateChanged();
                            return;
                        case 80:
                            List entries = (List) command.get(1);
                            // Entries are flat in groups of three, uid, text and a number, so [7,
                            // "hi", 5] updates uid 7.
                            for (i = 0; i < entries.size(); i += 3) {
                                session.friends.updateMiniblog(StringUtils.intValue(entries.get(i)), (String) entries.get(i + 1), StringUtils.intValue(entries.get(i + 2)));
                            }
                            session.fireDataStateChanged();
                            return;
                        case 90:
                            // The room list is rebuilt from scratch, so rooms missing from this
                            // command disappear from chatRooms.
                            session.chatRooms.clear();
                            entries = (List) command.get(1);
                            for (i = 0; i < entries.size(); i++) {
                                // Each entry holds id, name, userCount, maxUsers, an unread field,
                                // a closed flag that is true when above 0, and roomCode.
                                List entry = (List) StringUtils.sget(entries, i);
                                room = new ChatRoom();
                                room.roomId = StringUtils.sgetInt(entry, 0);
                                room.name = (String) StringUtils.sget(entry, 1);
                                room.userCount = StringUtils.sgetInt(entry, 2);
                                room.maxUsers = StringUtils.sgetInt(entry, 3);
                                StringUtils.sgetInt(entry, 4);
                                room.closed = StringUtils.sgetInt(entry, 5) > 0;
                                room.roomCode = (String) StringUtils.sget(entry, 6);
                                session.chatRooms.add(room);
                            }
                            session.fireDataStateChanged();
                            return;
                        case 91:
                            // Pairs start at element 1: each odd position holds a room id and the
                            // next element its user count, so [91, 4, 12, 8, 3] sets room 4 to 12
                            // users and room 8 to 3.
                            for (i = 0; i < command.size(); i++) {
                                if (i % 2 == 1) {
                                    int roomId = StringUtils.sgetInt(command, i);
                                    room = session.chatRooms.findByRoomID(roomId);
                                    if (room != null) {
                                        room.userCount = StringUtils.sgetInt(command, i + 1);
                                        room.fireDataStateChanged();
                                    }
                                }
                            }
                            return;
                        case 92:
                            // Uses the same pairing as command 91, but each pair sets a room's
                            // roomCode; unknown rooms are skipped.
                            for (i = 1; i < command.size(); i++) {
                                if (i % 2 == 1) {
                                    int roomId = StringUtils.sgetInt(command, i);
                                    String roomCode = (String) StringUtils.sget(command, i + 1);
                                    room = session.chatRooms.findByRoomID(roomId);
                                    if (room != null) {
                                        room.roomCode = roomCode;
                                        room.fireDataStateChanged();
                                    }
                                }
                            }
                            return;
                        case 600:
                            // This runs on the handler thread, so setChatSessionID notifies
                            // delegates from there.
                            ServerConnection.this.setChatSessionID((String) command.get(1));
                            return;
                        case 602:
                            // Element 1 is the stats key and element 2 its value; only stats fires
                            // a change here, not the session.
                            session.stats.put(StringUtils.sgetInt(command, 1), (String) StringUtils.sget(command, 2));
                            session.stats.fireDataStateChanged();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    private void processCommands() throws Exception {
        // Does nothing once disposed or before the first connect; exceptions from recv or decoding
        // propagate to run, which ignores them.
        if (!this.disposed && this.connection != null) {
            // A null result means nothing was read on this pass.
            byte[] recv = this.connection.recv();
            if (recv != null) {
                // The decoded value must be a list with the command id first; a null decode is
                // logged with the byte count and skipped.
                List list = (List) FileUtils.loads(recv);
                if (list == null) {
                    FileUtils.Logger.e("null response? %d", recv.length);
                } else {
                    handleCommand(list);
                }
            }
        }
    }

    /**
     * Each listed id is mapped to this handler, replacing any handler that held it before.
     */
    public static void registerCmds(CommandHandler commandHandler, Integer... commandIds) {
        synchronized (commandHandlers) {
            for (Integer commandId : commandIds) {
                commandHandlers.put(commandId, commandHandler);
            }
        }
    }

    /**
     * Null is ignored; removal is done under the same list lock that the notify loops use.
     */
    public static void removeConnectionDelegate(ConnectionDelegate connectionDelegate) {
        if (connectionDelegate != null) {
            synchronized (connectionListeners) {
                StringUtils.remove(connectionListeners, connectionDelegate);
            }
        }
    }

    private void tryLogin() {
        // Login is sent only when the session reports it is connected; otherwise nothing is sent
        // until the next account change or reconnect.
        PPYSession session = PPYSession.getInstance();
        if (session.isConnected()) {
            AppContext appContext = AppContext.getInstance();
            // Command 600 carries the device id, API key, package name, client version, uid and
            // session key; an incoming command 600 is what sets the chat session id.
            send(600, 9, 138, DeviceUtils.getDeviceID(appContext.getApplicationContext()), appContext.getApiKey(), 0, appContext.getApplicationContext().getPackageName(), 0, Constants.CLIENT_VERSION, session.getUID(), session.getSessionKey());
        }
    }

    /**
     * An id is removed only while it is still mapped to this same handler instance, so a replaced
     * handler cannot remove the one that replaced it.
     */
    public static void unregisterCmd(CommandHandler commandHandler, Integer... commandIds) {
        synchronized (commandHandlers) {
            for (Integer commandId : commandIds) {
                if (commandHandlers.get(commandId) == commandHandler) {
                    commandHandlers.remove(commandId);
                }
            }
        }
    }

    public final void dispose() {
        // The run loop sees the flag at its next check, up to about a second later if it is
        // sleeping, and then closes the connection.
        this.disposed = true;
    }

    public final void onAccountChanged(int previousUID, int newUID) {
        // A new account needs a fresh login on the existing connection; tryLogin skips it when the
        // session is not connected.
        tryLogin();
    }

    public final void onConnectionStateUpdated(int oldState, int newState) {
        int i = 0;
        // Checked once, so every delegate in this pass uses the same thread decision.
        boolean isMainThread = ThreadUtils.isMainThread();
        // Repeated states are ignored; only states 0, 1 and 2 notify, as lost, connecting and
        // established.
        if (oldState != newState) {
            ConnectionDelegate connectionDelegate;
            if (newState == 0) {
                synchronized (connectionListeners) {
                    while (i < connectionListeners.size()) {
                        // A cleared weak reference yields null and is skipped here but left in the
                        // list.
                        connectionDelegate = connectionListeners.get(i).get();
                        // The try keeps one failing delegate from stopping the others; for lost
                        // notifications the exception is dropped silently, while in the other two
                        // cases it is printed.
                        try {
                            if (connectionDelegate != null) {
                                // A delegate is called directly when this is already the main
                                // thread or when it does not ask for the main thread; otherwise
                                // the call is posted as a task.
                                if (isMainThread || !connectionDelegate.isRunInMainThread()) {
                                    connectionDelegate.onConnectionLost();
                                } else {
                                    ThreadUtils.runInHandlerThread(new ConnectionLostTask(connectionDelegate));
                                }
                            }
                        } catch (Exception e) {
                        }
                        i++;
                    }
                }
            } else if (newState == 2) {
                synchronized (connectionListeners) {
                    while (i < connectionListeners.size()) {
                        connectionDelegate = connectionListeners.get(i).get();
                        try {
                            if (connectionDelegate != null) {
                                if (isMainThread || !connectionDelegate.isRunInMainThread()) {
                                    connectionDelegate.onConnectionEstablished();
                                } else {
                                    ThreadUtils.runInHandlerThread(new ConnectionEstablishedTask(connectionDelegate));
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        i++;
                    }
                }
            } else if (newState == 1) {
                synchronized (connectionListeners) {
                    while (i < connectionListeners.size()) {
                        connectionDelegate = connectionListeners.get(i).get();
                        try {
                            if (connectionDelegate != null) {
                                if (isMainThread || !connectionDelegate.isRunInMainThread()) {
                                    connectionDelegate.onConnecting();
                                } else {
                                    ThreadUtils.runInHandlerThread(new ConnectingTask(connectionDelegate));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
            }
        }
    }

    public final void onScoreUpdated() {
    }

    public final void onSessionUpdated() {
    }

    /**
     * Each pass reconnects if needed, reads at most one command, then sleeps; every step has its
     * own catch, so a failure in one step does not end the loop.
     */
    public final void run() {
        while (!this.disposed) {
            try {
                // Reconnect when there is no connection, or it is down and the last attempt is at least 1.5 s old
                if (this.connection == null || (this.connection.state() != 2 && System.currentTimeMillis() - this.connection.lastConnectTime >= 1500)) {
                    if (DeviceUtils.isNetworkAvailable(null)) {
                        if (connect()) {
                            // Login follows only a successful connect, so every reconnect logs in
                            // again.
                            tryLogin();
                        }
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (this.connection != null) {
                    processCommands();
                }
            } catch (Exception e2) {
            }
            try {
                Thread.yield();
                // Polls every 200 ms while ConnectionManager has consumers, and every 1000 ms
                // otherwise.
                if (ConnectionManager.getInstance().hasConsumers()) {
                    StringUtils.sleep(200);
                } else {
                    StringUtils.sleep(1000);
                }
            } catch (Exception e3) {
            }
        }
        // Reached only after dispose ends the loop; clearing the field makes later send calls
        // return false.
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    /**
     * Builds [commandId, args...] and hands it to the connection, so send(62, 5) sends [62, 5]; it
     * returns false only when there is no connection, and true only means the list was passed to
     * connection.send.
     */
    public final boolean send(int commandId, Object... args) {
        boolean sent;
        int i = 0;
        if (this.connection != null) {
            List<Object> command = new ArrayList<Object>(args.length + 1);
            command.add(commandId);
            while (i < args.length) {
                command.add(args[i]);
                i++;
            }
            this.connection.send(command);
            sent = true;
        } else {
            sent = false;
        }
        return sent;
    }

    public final void setChatSessionID(String chatSessionID) {
        // The old value is kept so each delegate receives both the previous and the new id.
        final String oldID = this.chatSessionID;
        this.chatSessionID = chatSessionID;
        synchronized (connectionListeners) {
            // An explicit iterator lets cleared weak references be removed during the walk.
            Iterator<WeakReference<ConnectionDelegate>> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                final ConnectionDelegate delegate = iterator.next().get();
                if (delegate == null) {
                    iterator.remove();
                } else if (delegate.isRunInMainThread()) {
                    ThreadUtils.runInHandlerThread(new Runnable() {
                        public final void run() {
                            // The posted call reads the field when it runs. If the id changes
                            // again first, it receives the latest id rather than the id passed in.
                            delegate.onChatSessionIDUpdated(oldID, ServerConnection.this.chatSessionID);
                        }
                    });
                } else {
                    // Delegates that do not need the main thread are called on the caller's thread
                    // with the value passed in.
                    delegate.onChatSessionIDUpdated(oldID, chatSessionID);
                }
            }
        }
    }
}
