/*
 * Holds the process-wide user session: API and session credentials, user ID, nickname, per-key
 * scores, friend lists and the open chat lists. It registers itself as a connection delegate when
 * it is built. When the connection is lost, it empties the online friend states and all chat
 * lists, then notifies monitors through the shared StateNotifier. A timeout task started while no
 * session key is set warns about the network after 15 seconds, unless setSessionKey cancels it
 * first.
 */
package com.jalvedex.chat;

import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class PPYSession implements ConnectionDelegate, DataMonitorable {

	private static PPYSession instance = new PPYSession();

	public static PPYSession getInstance() {
		return instance;
	}

	private String apiKey;
	private String sessionKey;
	private String sessionSecret;

	private String sessionReceipt;

	private long expirationDate = 0;
	private int uid = 0;
	private String nickname;
	/**
	 * Scores are stored by key name, and a null key given to setScore falls back to
	 * defaultScoreKey.
	 */
	private HashMap<String, Integer> scores = new HashMap<String, Integer>(4);
	public String defaultScoreKey;
	private int appId;
	private TimeoutTask timeoutTask;

	private boolean dev = false;

	public FriendList friends = new FriendList();
	/**
	 * Each of these holds one of the two groups that reupdateFriendList also merges into friends.
	 */
	private FriendList appFriends = new FriendList();
	private FriendList nonappFriends = new FriendList();

	public ChattingList chats = new ChattingList();
	public ChatRoomList chatRooms = new ChatRoomList();
	public PrivateChatList privateChats = new PrivateChatList();

	/**
	 * Filled in the constructor in the order chats, privateChats, chatRooms, friends.
	 */
	public ArrayList<EntryList> entryLists = new ArrayList<EntryList>();

	public Buddy selfChat = new Buddy(-1, StringResources.getString("card.title.self"));

	public HashSet<Integer> visibleIds = new HashSet<Integer>(50);

	public HashSet<Integer> hiddenIds = new HashSet<Integer>(10);

	public StatsStore stats = new StatsStore();

	private StateNotifier stateNotifier = new StateNotifier(this);

	/**
	 * The constructor runs only for the single static instance, so the session is added as a
	 * connection delegate exactly once.
	 */
	private PPYSession() {
		ServerConnection.addConnectionDelegate(this);
		this.entryLists.add(chats);
		this.entryLists.add(privateChats);
		this.entryLists.add(chatRooms);
		this.entryLists.add(friends);
		fireDataStateChanged();
	}

	public final void cancelTimeoutTask() {
		// Also called by setSessionKey, so a session that arrives in time stops the network
		// warning.
		TaskRunner.cancelTask(timeoutTask);
		timeoutTask = null;
	}

	/**
	 * Resets identity and scores only: apiKey, sessionSecret, sessionReceipt, the dev flag and all
	 * lists are kept. Afterwards isConnected() returns false.
	 */
	public final void clear() {
		this.sessionKey = null;
		this.expirationDate = 0;
		this.uid = 0;
		this.nickname = null;
		this.scores.clear();
		this.appId = 0;
		this.defaultScoreKey = null;
	}

	public final void clearOnline() {
		this.friends.clearOnline();
	}

	/**
	 * A null entity is ignored. A ChatRoom sends message type 23 with its roomId and resets state
	 * to 0. A PrivateChat is also dropped from privateChats. Every entity is removed from chats. Then
	 * the entity and the session listeners are notified.
	 */
	public final void closeChat(ChatEntity chatEntity) {
		if (chatEntity != null) {
			chatEntity.messages.clear();
			if (chatEntity instanceof ChatRoom) {
				ConnectionManager.getInstance().send(23, ((ChatRoom) chatEntity).roomId);
				chatEntity.state = 0;
			} else if (chatEntity instanceof PrivateChat) {
				this.privateChats.remove((PrivateChat) chatEntity);
			}
			this.chats.remove(chatEntity);
			chatEntity.setChatActive(false);
			chatEntity.fireDataStateChanged();
			stateNotifier.fireDataStateChanged();
		}
	}

	@Override
	public final void fireDataStateChanged() {
		stateNotifier.fireDataStateChanged();
	}

	public final String getApiKey() {
		return apiKey;
	}

	public final int getAppID() {
		return this.appId;
	}

	public final long getExpirationDate() {
		return this.expirationDate;
	}

	public final String getNickname() {
		return nickname;
	}

	public final int getScore() {
		return this.getScore(defaultScoreKey);
	}

	public final int getScore(String key) {
		Integer score = this.scores.get(key);
		// A missing key reads as 0, so getScore() returns 0 while defaultScoreKey is unset, unless
		// a score was stored under a null key.
		return score != null ? score : 0;
	}

	public final HashMap<String, Integer> getScores() {
		return new HashMap<String, Integer>(this.scores);
	}

	public final String getSessionKey() {
		return this.sessionKey;
	}

	public final String getSessionReceipt() {
		return this.sessionReceipt;
	}

	public final String getSessionSecret() {
		return this.sessionSecret;
	}

	public final int getUID() {
		return uid;
	}

	public final boolean isAppFriend(int uid) {
		return appFriends.isFriend(uid);
	}

	public final boolean isConnected() {
		// Here, connected means a session key is held, not that the server connection is open.
		return this.sessionKey != null;
	}

	public final boolean isDev() {
		return this.dev;
	}

	public final boolean isFriend(int uid) {
		return friends.isFriend(uid);
	}

	public final boolean isNonappFriend(int uid) {
		return this.nonappFriends.isFriend(uid);
	}

	@Override
	public final boolean isRunInMainThread() {
		return true;
	}

	public final ArrayList<PPYUser> listFriends() {
		return this.friends.listUsers();
	}

	@Override
	public final void onChatSessionIDUpdated(String oldID, String chatSessionID) {
	}

	@Override
	public final void onConnecting() {
	}

	@Override
	public final void onConnectionEstablished() {
	}

	@Override
	public final void onConnectionLost() {
		// Friends keep their entries and only lose their online state, while all three chat lists
		// are emptied before a single change notification.
		this.friends.clearOnline();
		this.chatRooms.clear();
		this.chats.clear();
		this.privateChats.clear();
		stateNotifier.fireDataStateChanged();
	}

	@Override
	public final void registerMonitor(DataMonitor monitor) {
		stateNotifier.registerMonitor(monitor);
	}

	public final void reupdateFriendList(JSONArray users) {
		// All three lists are emptied first, so the call replaces rather than merges. Index 1 of
		// users fills friends and appFriends, and index 2 fills friends and nonappFriends, so
		// friends ends as the union of both groups.
		this.friends.clear();
		this.appFriends.clear();
		this.nonappFriends.clear();
		this.friends.addUserFromJSON(users.optJSONArray(1), 0);
		this.appFriends.addUserFromJSON(users.optJSONArray(1), 0);
		this.friends.addUserFromJSON(users.optJSONArray(2), 0);
		this.nonappFriends.addUserFromJSON(users.optJSONArray(2), 0);
	}

	public final void save() {
	}

	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public final void setAppID(int appId) {
		this.appId = appId;
	}

	public final void setDev(boolean dev) {
		this.dev = dev;
	}

	public final void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void setScore(int score) {
		this.setScore(defaultScoreKey, score);
	}

	public final void setScore(String key, int score) {
		// For example, with defaultScoreKey "level", setScore(null, 3) stores level=3, which
		// getScore() then returns.
		String scoreKey = (key == null ? defaultScoreKey : key);
		scores.put(scoreKey, score);
	}

	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		cancelTimeoutTask();
	}

	public final void setSessionReceipt(String sessionReceipt) {
		this.sessionReceipt = sessionReceipt;
	}

	public final void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}

	public final void setUID(int uid) {
		this.uid = uid;
		// selfChat is given the same user ID, so the self chat entry follows the logged-in user.
		this.selfChat.setUserID(this.uid);
	}

	public final void startTimeoutTask() {
		// The task is only armed while no session key is set. Any earlier task is cancelled first,
		// so at most one warning is pending, and 15000 ms is 15 seconds.
		if (!isConnected()) {
			TaskRunner.cancelTask(this.timeoutTask);
			timeoutTask = new TimeoutTask();
			ThreadUtils.postDelayed(timeoutTask, 15000L);
		}
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PPYSession: [");
		sb.append("UID=").append(this.uid);
		sb.append(", nickname=").append(this.nickname);
		sb.append(", scores=").append(this.scores);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public final void unregisterMonitor(DataMonitor monitor) {
		stateNotifier.unregisterMonitor(monitor);
	}

	public final PPYSocialQuery updateNickname(String newName, PPYSocialQuery.QueryDelegate delegate) {
		// When StringUtils.isEmpty rejects the name, nothing is submitted and null is returned.
		// Otherwise the w_update_nickname query carrying the name is submitted and also returned.
		if (!StringUtils.isEmpty(newName)) {
			PPYSocialQuery query = new PPYSocialQuery("w_update_nickname", delegate);
			query.put("name", newName);
			AppContext.getInstance().submitQuery(query);
			return query;
		} else {
			return null;
		}
	}

	/**
	 * Warns the user when no session was established in time and the network is down.
	 */
	static final class TimeoutTask extends TaskRunner {

		@Override
		protected final void runTask() {
			// The toast appears only when the network is unavailable; a timeout while the network
			// is up stays silent.
			if (!DeviceUtils.isNetworkAvailable()) {
				ThreadUtils.toast(StringResources.getString("tip.sure.network.available"), true);
			}
		}
	}
}
