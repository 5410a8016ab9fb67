package com.jalvedex.chat;

import com.jalvedex.social.PPYUser;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The user's friends as buddies, with their online state.
 */
public class FriendList extends EntryList<Buddy> {
	public FriendList() {
	}

	public void addUserFromJSON(JSONArray users, int flag) {
	}

	public void clearOnline() {
	}

	public Buddy findByUID(int uid) {
		return null;
	}

	public boolean isFriend(int uid) {
		return false;
	}

	public ArrayList<PPYUser> listUsers() {
		return null;
	}

	public void resort() {
	}

	public void updateMiniblog(int uid, String miniblog, int time) {
	}
}
