package com.jalvedex.chat;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;

/**
 * Server request for one achievement: its icon download or its unlock.
 */
public class AchievementRequest {
	private PPYAchievement achievement;
	private PPYAchievementDelegate delegate;

	public AchievementRequest(PPYAchievement achievement, PPYAchievementDelegate delegate) {
		this.achievement = achievement;
		this.delegate = delegate;
	}

	public void downloadicon() {
	}

	public void unlock() {
	}
}
