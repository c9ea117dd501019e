package com.selroria.ipcall750.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the dial pad's DTMF tones. init() makes the generator and release() frees it; without a
 * generator play() does nothing.
 */
public class TonePlayer {
	static final int	TONE_LENGTH	= 150;
	static final int	VOLUME		= 80;

	ToneGenerator		mToneGenerator;

	public TonePlayer(Context context) {
	}

	public void init() {
		if (mToneGenerator == null) {
			try {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, VOLUME);
			} catch (RuntimeException e) {
				mToneGenerator = null;
			}
		}
	}

	/**
	 * tone is a ToneGenerator.TONE_DTMF_* value.
	 */
	public void play(int tone) {
		if (mToneGenerator != null) {
			mToneGenerator.startTone(tone, TONE_LENGTH);
		}
	}

	public void release() {
		if (mToneGenerator != null) {
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}
}
