package com.selroria.ipcall750.activity;

import android.os.Bundle;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.UserSetting;

/** The booking entry of the applications tab: the web screen on the booking address, with the uid appended. */
public class BookingActivity extends AppStoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(URL, getString(R.string.booking_url) + UserSetting.getUid());
		super.onCreate(savedInstanceState);
	}
}
