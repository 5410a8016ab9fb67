/*
 * Records the parameters of one SoundPool playback together with the stream id that play returned.
 * The four-argument constructor only stores a sound id and priority, leaving full volume, no loop,
 * rate 1 and play id 0. The seven-argument constructor plays the sound at once and keeps the
 * resulting stream id, which setPlayID can replace later.
 */
package com.jalvedex.chat;

import android.media.SoundPool;

public final class SoundHandle {
	
	/**
	 * Zero means no stream: either nothing was played or SoundPool.play failed.
	 */
	private int playId;
	private int soundId;
	private float leftVolume;
	private float rightVolume;
	private int priority;
	private int loop;
	private float rate;

	public SoundHandle (int soundId, int priority) {
		this.playId = 0;
		this.leftVolume = 1.0f;
		this.rightVolume = 1.0f;
		// Default that the priority argument overwrites below.
		this.priority = 0;
		this.loop = 0;
		this.rate = 1.0f;
		
		this.soundId = soundId;
		this.priority = priority;
	}
	
	public SoundHandle(SoundPool soundPool, int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		this.playId = 0;
		this.leftVolume = 1.0f;
		this.rightVolume = 1.0f;
		this.priority = 0;
		this.loop = 0;
		this.rate = 1.0f;
		
		this.soundId = soundId;
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		this.priority = priority;
		this.loop = loop;
		this.rate = rate;
		
		// SoundPool.play returns a non-zero stream id on success and 0 on failure; a failure is
		// only logged and the handle is still built.
		this.playId = soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
		if (this.playId == 0) {
			FileUtils.Logger.w("Failed to play sound: %d ", soundId);
		}
	}

	public final int getLoop() {
		return this.loop;
	}
		
	public final int getPlayID() {
		return this.playId;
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

	public final void setPlayID(int playId) {
		// The only setter; every other field is fixed once constructed.
		this.playId  = playId;
	}
	
	public final int getPriority() {
		return this.priority;
	}
}
