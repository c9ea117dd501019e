// Stands in for the ad wall of an outside ad service, which is not rebuilt: a plain screen saying
// the service is not available here.
package com.selroria.ipcall750.activity;

import android.os.Bundle;

import com.selroria.ipcall750.R;

public class UmengSdkActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_sdk_activity);
	}
}
