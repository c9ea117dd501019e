package com.selroria.ipcall750.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.selroria.ipcall750.R;

/**
 * The newcomer's guide: a few pages flipped by the next button (the last page's next closes it),
 * and a close button.
 */
public class NewerGuideActivity extends StatisticsActivity {
	ViewFlipper mFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newer_guide_activity);
		mFlipper = (ViewFlipper) findViewById(R.id.newer_guide_flipper);
		findViewById(R.id.newer_guide_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFlipper.getDisplayedChild() == mFlipper.getChildCount() - 1) {
					finish();
				} else {
					mFlipper.showNext();
				}
			}
		});
		findViewById(R.id.newer_guide_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
