/*
 * Shows an app store page in a WebView with a progress bar, using the address from the "url" extra
 * or, failing that, a string-resource default. initView does the setup and load but acts only on
 * its first two calls, counted in times; it is called from onCreate, from onResume and from the
 * progress callback at 100. showWebView starts each load and installs clients that reveal the page
 * at 100, show an HTML error page from a raw resource when a load fails, and keep followed links
 * in the same view. Back presses walk the WebView history before leaving the activity.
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
import com.selroria.ipcall750.setting.MsgSetting;
import com.selroria.ipcall750.util.MyProgress;
import com.selroria.ipcall750.util.ResourceUtils;
import com.selroria.ipcall750.util.Strings;

@SuppressLint("SetJavaScriptEnabled")
public class AppStoreActivity extends Activity {
	/**
	 * Intent extra key for an address sent by the server; it overrides the built-in store address.
	 */
	public static final String URL = "url";//获取一个server下发的url

	private static String URLNAME = "urlName";

	String mUrl;//下发的地址
	private WebView webView = null;
	private MyProgress progress = null;
	/**
	 * Counts initView calls; initView does its work only while this is 2 or less.
	 */
	int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_store_activity);
		initView();
	}

	/**
	 * 初始化界面，最多执行两次
	 */
	private void initView() {
		// Trace at start: onCreate makes times 1 and loads, onResume makes it 2 and loads again,
		// and every later call, from a finished load or another resume, pushes it past 2 and
		// returns at once.
		times ++;
		if (times <= 2) {
			if (Strings.notEmpty(URL)) {
				// The extra is read as a Serializable and cast, so the caller is expected to store
				// a String under "url".
				mUrl = (String) getIntent().getSerializableExtra(URL);
			}

			webView = (WebView) findViewById(R.id.application_store_sqt);

			webView.setVisibility(View.GONE);

			progress = (MyProgress) findViewById(R.id.progressBar_appstore);
			progress.setMax(100);

			String url = getString(R.string.app_store_url);

			// The passed address replaces R.string.app_store_url only when Strings.notEmpty
			// accepts it.
			if (Strings.notEmpty(mUrl)) {
				url = mUrl;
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

			showWebView(url, false);
		}
	}

	/**
	 * isErroePage is captured by the chrome client installed below, so every progress callback
	 * until the next showWebView call sees this value.
	 */
	void showWebView(String msg, final boolean isErroePage) {
		if (msg.startsWith("http://") || msg.startsWith("https://")) {
			Log.i("see", msg);
			webView.loadUrl(msg);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.removeCallbacks(null);
		} else {
			// With the asset base, relative references in HTML such as the error page resolve to
			// the app's assets.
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
				if (progress == 100) {
					// Only non-error pages call MsgSetting.setNewMsgView(false); after the error
					// page is installed, later navigations keep isErroePage true until showWebView
					// runs again with false.
					if(!isErroePage){
						MsgSetting.setNewMsgView(false);
					}
					// Called on each finished load, but once times has reached 2 this call does
					// nothing.
					initView();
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

				super.onReceivedError(view, errorCode, description, failingUrl);
				String netErrorPageStr = new ResourceUtils(AppStoreActivity.this).getStringFromRawResource(R.raw.secret_txt);
				showWebView(netErrorPageStr,true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 转向新界面后，在当前webview中显示界面
				view.loadUrl(url);
				// Returning true after loading keeps followed links inside this WebView.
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

	// 重写返回键事件：
	@Override
	public void onBackPressed() {
		// 如果可以返回，就执行返回
		if (webView.canGoBack()) {
			// Each back press steps one page back in the WebView history; the default back
			// handling runs only when there is no history left.
			webView.goBack();
			return;
		}
		// 否则交由系统处理返回
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but the times counter limits actual reloads to the first resume
		// after onCreate.
		initView();
	}
}
