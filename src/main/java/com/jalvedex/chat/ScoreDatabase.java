package com.jalvedex.chat;

import com.jalvedex.social.PPYLocalScore;

import java.util.List;

/**
 * Locally stored scores of one leaderboard key.
 */
public class ScoreDatabase {
	public List<PPYLocalScore> listScores(int count) {
		return null;
	}
}
