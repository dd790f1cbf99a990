/*
 * initSounds must run first: it makes the four-stream SoundPool and the index map that addSound
 * fills and playSound reads.
 */
package com.obvifen.qx.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * SoundPool的简单包装：按自定的序号加载、播放res/raw里的短音效。
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int soundId) {
		// SoundPool loads samples asynchronously, so playing right after addSound may not be
		// heard.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public void playSound(int index) {
		// An index never added makes get return null, and unboxing it throws NullPointerException;
		// the sound plays at full volume, priority 1, once, at normal rate.
		mSoundPool.play(mSoundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
	}
}
