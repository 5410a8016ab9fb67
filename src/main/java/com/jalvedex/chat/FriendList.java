package com.jalvedex.chat;

import com.jalvedex.social.PPYUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user's friends as buddies, with their online state.
 */
public class FriendList extends EntryList<Buddy> {
	public FriendList() {
	}

	/**
	 * Adds a buddy for each [uid, nickname] entry of users, in the given state (0 offline). A
	 * null array adds nothing.
	 */
	public void addUserFromJSON(JSONArray users, int state) {
		if (users == null)
			return;
		for (int i = 0; i < users.length(); i++) {
			JSONArray user = users.optJSONArray(i);
			if (user != null) {
				Buddy buddy = new Buddy(user.optInt(0), user.optString(1));
				buddy.state = state;
				add(buddy);
			}
		}
	}

	public void clearOnline() {
		for (Buddy buddy : items)
			buddy.state = 0;
	}

	/**
	 * Returns null when no buddy has this uid.
	 */
	public Buddy findByUID(int uid) {
		for (Buddy buddy : items) {
			if (buddy.userId == uid)
				return buddy;
		}
		return null;
	}

	public boolean isFriend(int uid) {
		return findByUID(uid) != null;
	}

	public ArrayList<PPYUser> listUsers() {
		ArrayList<PPYUser> users = new ArrayList<PPYUser>(items.size());
		for (Buddy buddy : items)
			users.add(new PPYUser(buddy.userId, buddy.nickname));
		return users;
	}

	/**
	 * Online friends first, then by nickname ignoring case.
	 */
	public void resort() {
		Collections.sort(items, new Comparator<Buddy>() {
			public int compare(Buddy a, Buddy b) {
				if ((a.state == 0) != (b.state == 0))
					return a.state == 0 ? 1 : -1;
				return String.CASE_INSENSITIVE_ORDER.compare(StringUtils.nonNullString(a.nickname, ""),
						StringUtils.nonNullString(b.nickname, ""));
			}
		});
	}

	/**
	 * Sets the buddy's miniblog text; the time is not kept. An unknown uid is ignored.
	 */
	public void updateMiniblog(int uid, String miniblog, int time) {
		Buddy buddy = findByUID(uid);
		if (buddy != null)
			buddy.miniblog = miniblog;
	}
}
