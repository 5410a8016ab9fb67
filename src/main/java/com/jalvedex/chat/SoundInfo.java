/*
 * Holds a sound id with fixed playback settings: both volumes 1.0 and rate 1.0, while loop and
 * priority always report 0. No setters exist, so nothing changes after construction.
 */
package com.jalvedex.chat;

public final class SoundInfo {
	
	private int soundId;
	private float leftVolume;
	private float rightVolume;
	private float rate;
	
	public SoundInfo(int id) {
		this.leftVolume = 1.0f;
		this.rightVolume = 1.0f;
		this.rate = 1.0f;
		this.soundId = id;
	}

	public final int getLoop() {
		return 0;
	}

	public final int getSoundID() {
		return this.soundId;
	}
	
	public final float getLeftVolume() {
		return this.leftVolume;
	}

	public final float getRate() {
		return this.rate;
	}
	
	public final float getRightVolume() {
		return this.rightVolume;
	}

	public final int getPriority() {
		return 0;
	}

}
