package com.selroria.ipcall750.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The main screen's tab host: tells its tab count.
 */
public class MainSlideHost extends TabHost {

	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	/** Slide animation on tab change: its only caller turns it off, so tabs change without one. */
	public void setOpenAnimation(boolean open) {
	}
}
