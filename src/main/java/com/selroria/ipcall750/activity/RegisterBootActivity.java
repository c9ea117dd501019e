/*
 * Shows the boot screen that follows registration: the guide button opens NewerGuideActivity and
 * records an analytics event, and the OK button closes the screen. The first time the window gains
 * focus while AppSetting reports first help as pending, a GuideT2M overlay pointing at the guide
 * button is shown. The flag is then cleared, so the overlay does not appear again.
 */
package com.selroria.ipcall750.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.util.GuideT2M;
import com.umeng.analytics.MobclickAgent;

public class RegisterBootActivity extends StatisticsActivity {
	TextView AboutTextView;
	Button mGuide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_boot_activity);
		initBtn();
		initGuide();
	}
	private void initGuide() {
		 mGuide=(Button) this.findViewById(R.id.register_boot_guide_btn);
	}
	
	/**
	 * The overlay is started from a focus change rather than onCreate, after initGuide has set
	 * mGuide, which the overlay is anchored to.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			  boolean mFirst = AppSetting.isFirstHelp();
			   if (mFirst) {
				   new GuideT2M(this,"guide")
					.append(this.mGuide, R.drawable.guide_register_boot, 0.86F, 0.2f)
					.show();	
					AppSetting.finishFirstHelp();
			   }
		}
	}
	private void initBtn() {
		guideHandle();
		okHandle();
	}

	private void okHandle() {
		 Button ok =(Button)this.findViewById(R.id.register_boot_ok_btn);
		 ok.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	}

	private void guideHandle() {
		 Button guide =(Button)this.findViewById(R.id.register_boot_guide_btn);
		 guide.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterBootActivity.this, NewerGuideActivity.class);
				startActivity(intent);		
				MobclickAgent.onEvent(RegisterBootActivity.this, "sqt021");
			}
		});	
		
	}
}
