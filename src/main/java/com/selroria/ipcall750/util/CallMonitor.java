package com.selroria.ipcall750.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the phone state for the service's call-back. A ring not answered within RING_TIME,
 * an answer, the end of an answered call and no ring within LISTEN_TIME are reported.
 */
@SuppressWarnings("deprecation")
public class CallMonitor {
	public interface Listener {
		void onCallAnswered();

		void onListenTimeOvered();

		void onCallRingWithoutAnswer();

		void onCallEnd();
	}

	static final long			RING_TIME	= 10 * 1000;
	static final long			LISTEN_TIME	= 60 * 1000;

	final TelephonyManager		mTelephony;
	final Handler				mHandler	= new Handler(Looper.getMainLooper());
	PhoneStateListener			mStateListener;
	Listener					mListener;
	boolean						mRinging;
	boolean						mOffhook;

	final Runnable				mRingCheck	= new Runnable() {
		public void run() {
			if (!mOffhook && mListener != null) {
				mListener.onCallRingWithoutAnswer();
			}
		}
	};

	final Runnable				mTimeOver	= new Runnable() {
		public void run() {
			if (!mRinging && mListener != null) {
				mListener.onListenTimeOvered();
			}
		}
	};

	public CallMonitor(Context context) {
		mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void listenAndAnswer(Listener listener) {
		cancel();
		mListener = listener;
		mRinging = false;
		mOffhook = false;
		mHandler.postDelayed(mTimeOver, LISTEN_TIME);
		// Made on the calling (main) thread, whose looper delivers the state callbacks.
		mStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				onState(state);
			}
		};
		try {
			mTelephony.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			// Without the permission only the time limit reports.
		}
	}

	void onState(int state) {
		if (mListener == null) {
			return;
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			if (!mRinging) {
				mRinging = true;
				mHandler.removeCallbacks(mTimeOver);
				mHandler.postDelayed(mRingCheck, RING_TIME);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (!mOffhook) {
				mOffhook = true;
				mHandler.removeCallbacks(mRingCheck);
				mHandler.removeCallbacks(mTimeOver);
				mListener.onCallAnswered();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			// The first IDLE comes on registration; only one after OFFHOOK ends the call.
			if (mOffhook) {
				mOffhook = false;
				mListener.onCallEnd();
			}
			break;
		}
	}

	public void cancel() {
		mHandler.removeCallbacks(mRingCheck);
		mHandler.removeCallbacks(mTimeOver);
		if (mStateListener != null) {
			try {
				mTelephony.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (SecurityException e) {
			}
			mStateListener = null;
		}
		mListener = null;
	}
}
