package com.selroria.ipcall750.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * The main screen's tab host: tells its tab count and can slide a newly chosen tab in.
 */
public class MainSlideHost extends TabHost {
	private static final int SLIDE_DURATION = 300;
	private boolean openAnimation = false;

	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	/** Slide animation on tab change; off by default. */
	public void setOpenAnimation(boolean open) {
		openAnimation = open;
	}

	@Override
	public void setCurrentTab(int index) {
		int old = getCurrentTab();
		super.setCurrentTab(index);
		View view = getCurrentView();
		if (openAnimation && old >= 0 && old != getCurrentTab() && view != null) {
			// The new tab comes in from the side it lies on.
			float from = index > old ? 1f : -1f;
			TranslateAnimation slide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(SLIDE_DURATION);
			view.startAnimation(slide);
		}
	}
}
