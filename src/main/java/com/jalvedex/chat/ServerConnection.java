package com.jalvedex.chat;

import com.jalvedex.social.PPYSocial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Background thread that keeps one chat connection alive, reads server commands and routes them to
 * registered handlers or to the built-in handling in handleCommand. It also passes
 * connection-state and chat-session changes on to the registered delegates.
 */
public final class ServerConnection extends Thread implements Connection.ConnectionListener, Disposable, PPYSocial.Delegate {
    /**
     * Maps a command id to its handler; a later registration for the same id replaces the earlier
     * one. Access is synchronized on the map itself, because registration can come from any thread
     * while the reader thread looks handlers up.
     */
    private static final HashMap<Integer, CommandHandler> commandHandlers;
    /**
     * Delegates are held weakly, so a delegate that nothing else references can be collected
     * without removing itself. Cleared entries are skipped when notifying and pruned in
     * setChatSessionID.
     */
    private static final ArrayList<WeakReference<ConnectionDelegate>> connectionListeners;
    // Commands without a registered handler that are not dispatched to the built-in handling
    private static final int[] ignoredCommands;
    private Connection connection;
    private String chatSessionID;
    private volatile boolean disposed = false;

    static {
        commandHandlers = new HashMap<Integer, CommandHandler>(100);
        connectionListeners = new ArrayList<WeakReference<ConnectionDelegate>>(8);
        // Empty, so every command without a handler goes to the built-in dispatch.
        ignoredCommands = new int[0];
    }

    /**
     * Registering here lets onAccountChanged send a fresh login. The thread is not started here;
     * the caller starts it.
     */
    public ServerConnection() {
        AppContext.getInstance().addDelegate(this);
    }

    /**
     * Null is ignored. The list lock keeps the add from racing with the notification loops.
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
            // Each attempt replaces this.connection. After three failures the last attempt's
            // connection stays in the field, and its lastConnectTime sets the retry delay in
            // run().
            this.connection = Connection.getConnecter(0, this);
            this.connection.connect(Constants.DEFAULT_HOST, 1237);
            i++;
            // State 2 is the state that onConnectionStateUpdated reports to delegates as
            // established.
            if (this.connection.state() == 2) {
                break;
            }
        }
        if (this.connection.state() != 2) {
            return false;
        }
        return true;
    }

    /**
     * Element 0 of a decoded command is its integer id; the rest is payload specific to that
     * command. A registered handler takes precedence over the built-in cases.
     */
    private void handleCommand(List list) {
        final int commandId = ((Integer) list.get(0)).intValue();
        CommandHandler commandHandler;
        // Only the lookup is locked. The handler is called after the lock is released, so a slow
        // handler does not block registration from other threads.
        synchronized (commandHandlers) {
            commandHandler = commandHandlers.get(Integer.valueOf(commandId));
        }
        if (commandHandler != null) {
            // Handlers that need the main thread are posted. The others run here on the reader
            // thread and delay the next recv until they return.
            if (commandHandler.isMainThread()) {
                ThreadUtils.runInHandlerThread(new ServerResponseTask(commandHandler, list));
            } else {
                commandHandler.handleServerResponse(list);
            }
        } else if (StringUtils.indexOf(ignoredCommands, commandId) == -1) {
            final List list2 = list;
            final ServerConnection serverConnection = this;
            // The built-in handling always runs on the handler thread, so the session models are
            // changed from that thread only.
            ThreadUtils.runInHandlerThread(new Runnable() {
                public final void run() {
                    try {
                        dispatch();
                    } catch (RuntimeException e) {
                        FileUtils.Logger.e("malformed command %d", new Object[]{Integer.valueOf(commandId)});
                    }
                }

                private void dispatch() {
                    PPYSession instance = PPYSession.getInstance();
                    RoomUser roomUser;
                    ChatRoom room;
                    Buddy findByUID;
                    int i;
                    switch (commandId) {
                        case 1:
                            for (i = 1; i < list2.size(); i++) {
                            }
                            return;
                        // Layout [id, uid, text, optional int defaulting to 0]. The sender must be
                        // a known friend. A non-numeric uid skips the message, but the friends are
                        // still resorted and a change is fired.
                        case 3:
                            if (list2.get(1) instanceof Number) {
                                int intValue = StringUtils.intValue(list2.get(1));
                                findByUID = instance.friends.findByUID(intValue);
                                if (findByUID != null) {
                                    instance.chats.add(findByUID);
                                    findByUID.addChatMessage((String) list2.get(2), findByUID, StringUtils.sgetInt(list2, 3, 0));
                                    findByUID.fireDataStateChanged();
                                }
                            }
                            instance.friends.resort();
                            instance.fireDataStateChanged();
                            return;
                        case 11:
                            // Acted on only when element 1 is -1. The layout is then [id, -1, uid,
                            // text].
                            if (StringUtils.intValue(list2.get(1)) == -1) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(2)));
                                if (findByUID != null) {
                                    findByUID.addSelfMessage((String) list2.get(3));
                                    findByUID.fireDataStateChanged();
                                }
                            }
                            return;
                        // Every element after the id is a uid marked online. Unknown uids are
                        // skipped.
                        case 13:
                            for (i = 1; i < list2.size(); i++) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(i)));
                                if (findByUID != null) {
                                    findByUID.updateOnline(true);
                                    findByUID.fireDataStateChanged();
                                }
                            }
                            instance.friends.resort();
                            instance.fireDataStateChanged();
                            return;
                        case 14:
                            // Same layout as 13, but the uids are marked offline.
                            for (i = 1; i < list2.size(); i++) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(i)));
                                if (findByUID != null) {
                                    findByUID.updateOnline(false);
                                    findByUID.fireDataStateChanged();
                                }
                            }
                            instance.friends.resort();
                            instance.fireDataStateChanged();
                            return;
                        case 15:
                            // The uid is at 1 and the text at 3. Element 2 is not read.
                            instance.friends.updateMiniblog(StringUtils.intValue(list2.get(1)), (String) list2.get(3), 0);
                            instance.fireDataStateChanged();
                            return;
                        case 16:
                            List list = (List) list2.get(1);
                            // Flat list in groups of four: uid, unread, text, int. For example [7,
                            // x, "hi", 3] updates uid 7 with "hi" and 3. A trailing partial group
                            // throws after the earlier groups have been applied.
                            for (i = 0; i < list.size(); i += 4) {
                                instance.friends.updateMiniblog(StringUtils.intValue(list.get(i)), (String) list.get(i + 2), StringUtils.intValue(list.get(i + 3)));
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 25:
                            // Only rooms already listed in requests are updated. The nested list
                            // is [action, uid, unread, nickname, sid, ...]. "login" adds the user
                            // with an enter message, "logout" removes the user, and any other
                            // action only fires a change.
                            ChatRoom findByRoomID = instance.requests.findByRoomID(StringUtils.sgetInt(list2, 1));
                            if (findByRoomID != null) {
                                List list3 = (List) StringUtils.sget(list2, 2);
                                String str = (String) StringUtils.sget(list3, 0);
                                i = StringUtils.sgetInt(list3, 1);
                                String str2 = (String) StringUtils.sget(list3, 3);
                                if ("login".equals(str)) {
                                    roomUser = new RoomUser();
                                    roomUser.userId = i;
                                    roomUser.sid = StringUtils.sgetInt(list3, 4);
                                    roomUser.nickname = str2;
                                    roomUser.online = instance.friends.isFriend(i);
                                    StringUtils.sgetInt(list3, 5);
                                    findByRoomID.addUser(roomUser);
                                    findByRoomID.addSystemMessage(StringUtils.format(ResourceHelper.string("base_enter"), str2));
                                } else if ("logout".equals(str)) {
                                    findByRoomID.removeUser(i);
                                    findByRoomID.addSystemMessage(StringUtils.format(StringResources.getString("chat.msg.sys.%s.left"), str2));
                                }
                                findByRoomID.fireDataStateChanged();
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 26:
                            i = StringUtils.sgetInt(list2, 1);
                            int sgetInt = StringUtils.sgetInt(list2, 2);
                            ChatRoom findByRoomID2 = instance.requests.findByRoomID(i);
                            if (findByRoomID2 == null) {
                                return;
                            }
                            // A negative user id at 2 means element 3 is a system message.
                            // Otherwise element 4 is a chat message from that user. An unknown
                            // sender gets a RoomUser for this message only; it is not added to the
                            // room.
                            if (sgetInt < 0) {
                                findByRoomID2.addSystemMessage((String) StringUtils.sget(list2, 3));
                            } else {
                                roomUser = findByRoomID2.findUser(sgetInt);
                                if (roomUser == null) {
                                    roomUser = new RoomUser();
                                    roomUser.userId = sgetInt;
                                    roomUser.nickname = (String) StringUtils.sget(list2, 3);
                                }
                                findByRoomID2.addChatMessage((String) StringUtils.sget(list2, 4), roomUser, StringUtils.sgetInt(list2, 5, 0));
                            }
                            findByRoomID2.fireDataStateChanged();
                            instance.fireDataStateChanged();
                            return;
                        case 27:
                            ChatRoom findByRoomID3 = instance.requests.findByRoomID(StringUtils.sgetInt(list2, 1));
                            if (findByRoomID3 != null) {
                                // The member list replaces the current users. Each entry is [uid,
                                // unread, nickname, unread, sid, ...]. The room state is set to 1
                                // before the users are added.
                                findByRoomID3.users.clear();
                                findByRoomID3.state = 1;
                                List list4 = (List) StringUtils.sget(list2, 2);
                                i = 0;
                                while (i < list4.size()) {
                                    List list5 = (List) list4.get(i);
                                    roomUser = new RoomUser();
                                    roomUser.userId = StringUtils.sgetInt(list5, 0);
                                    roomUser.sid = StringUtils.sgetInt(list5, 4);
                                    roomUser.online = instance.friends.isFriend(roomUser.userId);
                                    roomUser.nickname = (String) StringUtils.sget(list5, 2);
                                    StringUtils.sgetInt(list5, 5);
                                    findByRoomID3.addUser(roomUser);
                                    i++;
                                }
                                findByRoomID3.addSystemMessage(new StringBuilder(String.valueOf(StringResources.getString("chat.msg.sys.you.joined"))).append(findByRoomID3.name).toString());
                                findByRoomID3.fireDataStateChanged();
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 28:
                            for (i = 1; i < list2.size(); i++) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(i)));
                                if (findByUID != null) {
                                    // Commands 28, 29 and 72 set the state of each listed friend
                                    // to 2, 1 and 3 respectively. Unlike 13 and 14, the friends
                                    // are not resorted.
                                    findByUID.state = 2;
                                }
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 29:
                            for (i = 1; i < list2.size(); i++) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(i)));
                                if (findByUID != null) {
                                    findByUID.state = 1;
                                }
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 34:
                            room = instance.requests.findByRoomID(StringUtils.sgetInt(list2, 1));
                            if (room != null) {
                                // The room is logged out and removed from chats, with the reason
                                // at element 3 shown. It stays in requests.
                                room.logout();
                                room.addSystemMessage((String) StringUtils.sget(list2, 3));
                                instance.chats.remove(room);
                                room.fireDataStateChanged();
                                instance.fireDataStateChanged();
                            }
                            return;
                        case 37:
                            // Layout [id, sid, uid, nickname, [kind, text], int]. For an unknown
                            // sid, a private chat is opened only if the uid is in visibleIds.
                            // Otherwise command 62 is sent with the sid and the message is
                            // dropped.
                            i = StringUtils.sgetInt(list2, 1);
                            int sgetInt2 = StringUtils.sgetInt(list2, 2);
                            String str3 = (String) StringUtils.sget(list2, 3);
                            List list6 = (List) StringUtils.sget(list2, 4);
                            PrivateChat findBySID = instance.groups.findBySID(i);
                            if (findBySID == null) {
                                if (instance.visibleIds.contains(Integer.valueOf(sgetInt2))) {
                                    PrivateChat privateChat = new PrivateChat();
                                    privateChat.sid = i;
                                    privateChat.userId = sgetInt2;
                                    privateChat.nickname = str3;
                                    instance.chats.add(privateChat);
                                    instance.groups.add(privateChat);
                                    instance.fireDataStateChanged();
                                    findBySID = privateChat;
                                } else {
                                    ConnectionManager.getInstance().send(62, Integer.valueOf(i));
                                }
                            }
                            if (findBySID != null) {
                                sgetInt2 = StringUtils.sgetInt(list6, 0);
                                String str4 = (String) StringUtils.sget(list6, 1);
                                // Inner kind -1 is a chat message; any other kind is shown as a
                                // system message.
                                if (sgetInt2 == -1) {
                                    findBySID.addChatMessage(str4, findBySID, StringUtils.sgetInt(list2, 5));
                                } else {
                                    findBySID.addSystemMessage(str4);
                                }
                                findBySID.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 56:
                            int sgetInt3;
                            // The nested list is [roomId, name, result], and the kicked user id is
                            // at element 3 of the outer list. A positive result means the user was
                            // removed.
                            List list7 = (List) StringUtils.sget(list2, 1);
                            i = StringUtils.sgetInt(list7, 0);
                            String str5 = (String) StringUtils.sget(list7, 1);
                            sgetInt2 = StringUtils.sgetInt(list7, 2);
                            sgetInt3 = StringUtils.sgetInt(list2, 3);
                            ChatRoom findByRoomID4 = instance.requests.findByRoomID(i);
                            if (findByRoomID4 != null) {
                                if (sgetInt2 > 0) {
                                    findByRoomID4.removeUser(sgetInt3);
                                    findByRoomID4.addSystemMessage(new StringBuilder(String.valueOf(str5)).append(ResourceHelper.string("base_kickout")).toString());
                                } else {
                                    findByRoomID4.addSystemMessage(new StringBuilder(String.valueOf(StringResources.getString("chat.msg.sys.fail.kick"))).append(str5).toString());
                                }
                                findByRoomID4.fireDataStateChanged();
                                instance.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 58:
                            findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(1)));
                            if (findByUID != null) {
                                findByUID.addSystemMessage((String) list2.get(2));
                                findByUID.fireDataStateChanged();
                                instance.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 59:
                            i = StringUtils.sgetInt(list2, 1);
                            room = instance.requests.findByRoomID(i);
                            if (room != null) {
                                room.logout();
                                room.fireDataStateChanged();
                                // Posted after the room's change event, so that event does not
                                // include this message.
                                room.addSystemMessage(ResourceHelper.string("base_meout"));
                                instance.fireDataStateChanged();
                                return;
                            }
                            return;
                        case 72:
                            for (i = 1; i < list2.size(); i++) {
                                findByUID = instance.friends.findByUID(StringUtils.intValue(list2.get(i)));
                                if (findByUID != null) {
                                    findByUID.state = 3;
                                }
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 80:
                            List list8 = (List) list2.get(1);
                            // Groups of three (uid, text, int), unlike the groups of four in
                            // command 16.
                            for (i = 0; i < list8.size(); i += 3) {
                                instance.friends.updateMiniblog(StringUtils.intValue(list8.get(i)), (String) list8.get(i + 1), StringUtils.intValue(list8.get(i + 2)));
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 90:
                            // Replaces the whole room list. Rooms missing from the reply
                            // disappear. Rooms that are listed again are new ChatRoom objects, so
                            // users and state held on the old objects are dropped.
                            instance.requests.clear();
                            list8 = (List) list2.get(1);
                            for (i = 0; i < list8.size(); i++) {
                                List list9 = (List) StringUtils.sget(list8, i);
                                room = new ChatRoom();
                                room.roomId = StringUtils.sgetInt(list9, 0);
                                room.name = (String) StringUtils.sget(list9, 1);
                                room.userCount = StringUtils.sgetInt(list9, 2);
                                room.maxUsers = StringUtils.sgetInt(list9, 3);
                                StringUtils.sgetInt(list9, 4);
                                room.closed = StringUtils.sgetInt(list9, 5) > 0;
                                room.roomCode = (String) StringUtils.sget(list9, 6);
                                instance.requests.add(room);
                            }
                            instance.fireDataStateChanged();
                            return;
                        case 91:
                            for (i = 0; i < list2.size(); i++) {
                                // Pairs of room id and user count at odd and even positions. For
                                // example, [91, 5, 12] sets room 5's count to 12. Only the room
                                // fires a change, not the session.
                                if (i % 2 == 1) {
                                    sgetInt2 = StringUtils.sgetInt(list2, i);
                                    findByRoomID4 = instance.requests.findByRoomID(sgetInt2);
                                    if (findByRoomID4 != null) {
                                        findByRoomID4.userCount = StringUtils.sgetInt(list2, i + 1);
                                        findByRoomID4.fireDataStateChanged();
                                    }
                                }
                            }
                            return;
                        case 92:
                            for (i = 1; i < list2.size(); i++) {
                                // Pairs of room id and room code, read the same way as in 91.
                                if (i % 2 == 1) {
                                    sgetInt3 = StringUtils.sgetInt(list2, i);
                                    String str6 = (String) StringUtils.sget(list2, i + 1);
                                    findByRoomID4 = instance.requests.findByRoomID(sgetInt3);
                                    if (findByRoomID4 != null) {
                                        findByRoomID4.roomCode = str6;
                                        findByRoomID4.fireDataStateChanged();
                                    }
                                }
                            }
                            return;
                        case 600:
                            // The reply to the login sent by tryLogin carries the chat session id
                            // at element 1.
                            serverConnection.setChatSessionID((String) list2.get(1));
                            return;
                        case 602:
                            instance.stats.put(StringUtils.sgetInt(list2, 1), (String) StringUtils.sget(list2, 2));
                            instance.stats.fireDataStateChanged();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    /**
     * Reads at most one command per call. A null recv means nothing is waiting. A payload that
     * decodes to null is logged with its byte length.
     */
    private void process_commands() throws Exception {
        if (!this.disposed && this.connection != null) {
            byte[] recv = this.connection.recv();
            if (recv != null) {
                List list = (List) FileUtils.loads(recv);
                if (list == null) {
                    FileUtils.Logger.e("null response? %d", new Object[]{Integer.valueOf(recv.length)});
                } else {
                    handleCommand(list);
                }
            }
        }
    }

    /**
     * Replaces any handler already registered for these ids.
     */
    public static void registerCmds(CommandHandler commandHandler, Integer... numArr) {
        synchronized (commandHandlers) {
            for (Integer num : numArr) {
                commandHandlers.put(num, commandHandler);
            }
        }
    }

    public static void removeConnectionDelegate(ConnectionDelegate connectionDelegate) {
        if (connectionDelegate != null) {
            synchronized (connectionListeners) {
                StringUtils.remove(connectionListeners, connectionDelegate);
            }
        }
    }

    /**
     * Login is sent only while the session reports connected. If no connection exists, send
     * returns false and nothing is retried until the next connect or account change.
     */
    private void tryLogin() {
        PPYSession instance = PPYSession.getInstance();
        if (instance.isConnected()) {
            AppContext instance2 = AppContext.getInstance();
            send(600, new Object[]{Integer.valueOf(9), Integer.valueOf(138), DeviceUtils.getDeviceID(instance2.getApplicationContext()), instance2.getApiKey(), Integer.valueOf(0), instance2.getApplicationContext().getPackageName(), Integer.valueOf(0), Constants.CLIENT_VERSION, Integer.valueOf(instance.getUID()), instance.getSessionKey()});
        }
    }

    /**
     * An id is removed only if it still maps to this handler, so a handler that was replaced by a
     * later registration stays.
     */
    public static void unregisterCmd(CommandHandler commandHandler, Integer... numArr) {
        synchronized (commandHandlers) {
            for (Integer num : numArr) {
                if (commandHandlers.get(num) == commandHandler) {
                    commandHandlers.remove(num);
                }
            }
        }
    }

    /**
     * Only sets the flag. run() leaves its loop after the current iteration, which can include a
     * sleep of up to 1 s, and then closes the connection.
     */
    public final void dispose() {
        this.disposed = true;
    }

    public final void onAccountChanged(int i, int i2) {
        tryLogin();
    }

    /**
     * Nothing happens when the two states are equal. The second argument picks the callback: 0 is
     * lost, 1 is connecting, 2 is established. A delegate that wants the main thread is posted
     * when this runs off the main thread; other delegates are called directly while the list lock
     * is held. An exception from one delegate does not stop the rest.
     */
    public final void onConnectionStateUpdated(int i, int i2) {
        int i3 = 0;
        boolean isMainThread = ThreadUtils.isMainThread();
        if (i != i2) {
            ConnectionDelegate connectionDelegate;
            if (i2 == 0) {
                synchronized (connectionListeners) {
                    while (i3 < connectionListeners.size()) {
                        connectionDelegate = connectionListeners.get(i3).get();
                        try {
                            if (connectionDelegate != null) {
                                if (isMainThread || !connectionDelegate.isRunInMainThread()) {
                                    connectionDelegate.onConnectionLost();
                                } else {
                                    ThreadUtils.runInHandlerThread(new ConnectionLostTask(connectionDelegate));
                                }
                            }
                        } catch (Exception e) {
                        }
                        i3++;
                    }
                }
            } else if (i2 == 2) {
                synchronized (connectionListeners) {
                    while (i3 < connectionListeners.size()) {
                        connectionDelegate = (ConnectionDelegate) connectionListeners.get(i3).get();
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
                        i3++;
                    }
                }
            } else if (i2 == 1) {
                synchronized (connectionListeners) {
                    while (i3 < connectionListeners.size()) {
                        connectionDelegate = (ConnectionDelegate) connectionListeners.get(i3).get();
                        try {
                            if (connectionDelegate != null) {
                                if (isMainThread || !connectionDelegate.isRunInMainThread()) {
                                    connectionDelegate.onConnecting();
                                } else {
                                    ThreadUtils.runInHandlerThread(new ConnectingTask(connectionDelegate));
                                }
                            }
                        } catch (Exception e22) {
                            e22.printStackTrace();
                        }
                        i3++;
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
     * Each pass reconnects if needed, reads at most one command and then sleeps. The sleep is 200
     * ms while ConnectionManager has consumers and 1000 ms otherwise, so the thread reads about
     * five commands a second at most. Exceptions are swallowed so the thread keeps running.
     */
    public final void run() {
        while (!this.disposed) {
            try {
                // Reconnect when there is no connection, or it is down and the last attempt is at least 1.5 s old
                if (this.connection == null || (this.connection.state() != 2 && System.currentTimeMillis() - this.connection.lastConnectTime >= 1500)) {
                    if (DeviceUtils.isNetworkAvailable(null)) {
                        if (connect()) {
                            // A new connection has no login, so one is sent after every successful
                            // connect.
                            tryLogin();
                        }
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (this.connection != null) {
                    process_commands();
                }
            } catch (Exception e2) {
            }
            try {
                Thread.yield();
                if (ConnectionManager.getInstance().hasConsumers()) {
                    StringUtils.sleep(200);
                } else {
                    StringUtils.sleep(1000);
                }
            } catch (Exception e3) {
            }
        }
        // The connection is closed here as the thread exits, not in dispose.
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    /**
     * Prepends the command id: send(600, a, b) writes [600, a, b], and no arguments writes [id].
     * True means the list was handed to the connection, not that it was delivered. False is
     * returned only when no connection has been created yet.
     */
    public final boolean send(int i, Object... objArr) {
        boolean sent;
        int i3 = 0;
        if (this.connection != null) {
            List arrayList = new ArrayList((objArr.length + 1));
            arrayList.add(Integer.valueOf(i));
            while (i3 < objArr.length) {
                arrayList.add(objArr[i3]);
                i3++;
            }
            this.connection.send(arrayList);
            sent = true;
        } else {
            sent = false;
        }
        return sent;
    }

    /**
     * Delegates receive the previous and the new id. Collected delegates are removed here. Direct
     * calls happen while the list lock is held.
     */
    public final void setChatSessionID(String str) {
        final String str2 = this.chatSessionID;
        this.chatSessionID = str;
        synchronized (connectionListeners) {
            Iterator<WeakReference<ConnectionDelegate>> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                final ConnectionDelegate connectionDelegate2 = iterator.next().get();
                if (connectionDelegate2 == null) {
                    iterator.remove();
                } else if (connectionDelegate2.isRunInMainThread()) {
                    ThreadUtils.runInHandlerThread(new Runnable() {
                        public final void run() {
                            // The posted call reads the field when it runs. If the id changes
                            // again first, it receives the latest id rather than str.
                            connectionDelegate2.onChatSessionIDUpdated(str2, ServerConnection.this.chatSessionID);
                        }
                    });
                } else {
                    connectionDelegate2.onChatSessionIDUpdated(str2, str);
                }
            }
        }
    }
}
