/*
 * Presents a photo web page, or caller-supplied HTML, in a WebView, with a progress bar covering
 * the wait until loading finishes. onCreate uses a fixed default address unless the intent has
 * extras, in which case the "urlName" extra is used. The WebView is set up with zoom, wide
 * viewport, JavaScript and no cache before showWebView runs. showWebView starts the load and
 * installs clients: the chrome client updates the bar and at 100 swaps it for the page, and the
 * view client keeps links in place.
 */
package com.selroria.ipcall750.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.util.MyProgress;

@SuppressLint("SetJavaScriptEnabled")
public class AppPsActivity extends Activity {

	/**
	 * Name of the extra holding the address or markup to display.
	 */
	private static String URLNAME = "urlName";

	private WebView webView = null;
	private MyProgress progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_store_activity);
		
		webView = (WebView) findViewById(R.id.application_store_sqt);
		// The WebView stays GONE until the progress callback reports 100, so only the bar is
		// visible while loading.
		webView.setVisibility(View.GONE);

		progress = (MyProgress) findViewById(R.id.progressBar_appstore);
		// A max of 100 fits the percentage that onProgressChanged delivers, so 75 draws three
		// quarters of the bar.
		progress.setMax(100);
		progress.setFontColor(Color.BLACK);

		String url = "http://203.0.113.10:8077/go/photo";

		Bundle bundle = getIntent().getExtras();
		
		// 通过Bundle对象获取数据
		if (bundle != null) {
			// Any extras bundle overrides the default with the "urlName" value, so that key is
			// expected whenever extras are sent.
			url = bundle.getString(URLNAME);			
		} 
		
		WebSettings webSetting = webView.getSettings();
		// 设置webview界面支持缩放
		webSetting.setBuiltInZoomControls(true);
		// 设置页面自适应移动设备窗口
		webSetting.setUseWideViewPort(true);
		// 设置支持JavaScript的Web浏览
		webSetting.setJavaScriptEnabled(true);
		// 设置不使用缓存
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setFocusable(true);

		// Runs after configuration so the first request is made with JavaScript enabled and
		// caching off.
		showWebView(url);
	}

	void showWebView(String msg) {
		
		if (msg.startsWith("http://") || msg.startsWith("https://")) {
			Log.i("see", msg);
			webView.loadUrl(msg);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.removeCallbacks(null);
		} else {
			// Relative paths inside the HTML resolve against the assets folder because of this
			// base URL.
			webView.loadDataWithBaseURL("file:///android_asset/", msg,
					"text/html", "utf-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.removeCallbacks(null);
		}
		/*
		 * WebChromeClient处理页面加载进度
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 更新进度条
				setProgressBarStarte(progress);
				// Completion at 100 hides the bar and reveals the WebView; repeated completions on
				// later pages repeat the same swap.
				if (progress == 100) {
					// 设置进度条消失
					setProgressBarGone();

					// 设置web显示
					setWebViewVisible();
				}
				super.onProgressChanged(view, progress);
			}
		});

		/*
		 * WebViewClient就是帮助WebView去处理一些页面控制和请求通知
		 */
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Errors fall through to the default handling; no substitute page is loaded.
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 转向新界面后，在当前webview中显示界面
				view.loadUrl(url);
				// Loading the new URL here and returning true keeps link clicks within this
				// WebView instead of opening another app.
				return true;
			}

		});
	}

	// 设置进度条的当前值
	void setProgressBarStarte(int state) {
		progress.setProgress(state);
	}

	// 设置进度条显示
	void setProgressBarVisible() {
		progress.setVisibility(View.VISIBLE);
	}

	// 设置进度条消失
	void setProgressBarGone() {
		progress.setVisibility(View.GONE);
	}

	// 设置web显示
	void setWebViewVisible() {
		webView.setVisibility(View.VISIBLE);
	}

}
