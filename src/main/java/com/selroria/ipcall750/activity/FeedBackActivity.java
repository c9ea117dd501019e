/*
 * Opens the Umeng feedback screen with its back button shown, then finishes at once, so this
 * activity only hands off to it.
 */
package com.selroria.ipcall750.activity;

import android.os.Bundle;

import com.selroria.ipcall750.R;
import com.umeng.fb.UMFeedbackService;

public class FeedBackActivity extends StatisticsActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		UMFeedbackService.setGoBackButtonVisible();		
		UMFeedbackService.openUmengFeedbackSDK(this);  
		finish();

	}

}
