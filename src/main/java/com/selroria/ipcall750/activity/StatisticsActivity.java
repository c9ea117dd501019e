package com.selroria.ipcall750.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base activity whose resume/pause are reported to the analytics session.
 */
public class StatisticsActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
