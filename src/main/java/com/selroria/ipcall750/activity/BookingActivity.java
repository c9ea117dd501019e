package com.selroria.ipcall750.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.MyProgress;
import com.selroria.ipcall750.util.ResourceUtils;

/**
 * The booking entry of the applications tab: a web page (booking_url plus the uid) with a progress
 * bar, like the other web entries.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookingActivity extends StatisticsActivity {
	private WebView webView = null;
	private MyProgress progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_store_activity);

		webView = (WebView) findViewById(R.id.application_store_sqt);
		webView.setVisibility(View.GONE);
		progress = (MyProgress) findViewById(R.id.progressBar_appstore);
		progress.setMax(100);
		progress.setFontColor(Color.BLACK);

		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setFocusable(true);
		webView.setBackgroundColor(0);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The local error page replaces the one that failed.
				String errorPage = new ResourceUtils(BookingActivity.this).getStringFromRawResource(R.raw.secret_txt);
				view.loadDataWithBaseURL("file:///android_asset/", errorPage, "text/html", "utf-8", null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this view.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getString(R.string.booking_url) + UserSetting.getUid());
	}
}
