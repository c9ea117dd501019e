/*
 * Recharge screen with six touchable entries. On release, four of them open ChargeEntryActivity
 * with a type code, title and info text. The other two open the payment-app path or a web page,
 * and every path asks for login first when needed. Each onResume loads a promotional message into
 * a WebView: server text from MsgSetting, or the raw resource when that is empty. A single <p>
 * wrapper is unwrapped, URLs load directly and other text loads as HTML. Load errors fall back to
 * the raw text. dispatchTouchEvent flattens mostly horizontal drags before the children see them.
 */
package com.selroria.ipcall750.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.alipay.MobileSecurePayHelper;
import com.selroria.ipcall750.setting.MsgSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.IOUtils;
import com.selroria.ipcall750.util.LoginUtils;
import com.selroria.ipcall750.util.ResourceUtils;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.WebUtils;
import com.umeng.analytics.MobclickAgent;

public class ChargeActivity extends ExitHintActivity {
	
	/* 默认"拉取1次商户信息"*/
	int times = 0;
	
	/**
	 * Type codes sent to ChargeEntryActivity as the "charge_type" extra.
	 */
	public static final int MOBILE = 0;
	public static final int UNION = 1;
	public static final int TELECOM = 2;
	public static final int  SQT= 3;
	
	ImageView[] mImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_activity);
		setupChargeEnty();
	}
	
	/**
	 * 优惠区域滚动
	 */
	private void getChargeInfo(){
		final ScrollView mScroll = (ScrollView)findViewById(R.id.charge_scroll);
		final LinearLayout mLy = (LinearLayout)findViewById(R.id.charge_layout);
		// The listener always returns false, so the scroll view still handles every touch itself.
		mScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScroll.getScrollY();
					mLy.getHeight();
					mScroll.getHeight();
				}
				return false;
			}
		});
	}
			
	/**
	 * One shared listener serves all six entries. It tells them apart by view id.
	 */
	void setupChargeEnty() {
		int[] all = new int[]{
				R.id.charge_mobile_layout,
				R.id.charge_union_layout,
				R.id.charge_telecom_layout,
				R.id.charge_sqt_layout,
				R.id.charge_alipay_layout,
				R.id.charge_more_layout};

		ChargeEntryClickListener costListener = new ChargeEntryClickListener();
		for(int i=0; i < all.length; ++i) {
			findViewById(all[i]).setOnTouchListener(costListener);
		}
	}
	/**
	 * 设置点击事件监听器和事件
	 *
	 */
	class ChargeEntryClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// true consumes the event. Consuming ACTION_DOWN is what makes the matching ACTION_UP
			// arrive here.
			boolean b = true; // 拦截
			int resId = v.getId();
			LinearLayout ly = (LinearLayout) findViewById(resId);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ly.setBackgroundResource(R.drawable.support_card_extend_bk_click);
				setImageRes(v, true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ly.setBackgroundResource(R.drawable.support_card_extend_bk);
				setImageRes(v, false);
				// -1 marks "no card entry". The alipay and more entries return early, and an
				// unknown id leaves -1 so nothing starts.
				int type = -1;
				int titleResId = -1;
				int infoResId = -1;
				
				switch(v.getId()){
				case R.id.charge_mobile_layout:
					type = MOBILE;
					titleResId = R.string.charge_mobile_card;
					infoResId = R.string.charge_mobile_info;
					break;
					
				case R.id.charge_union_layout:
					type = UNION;
					titleResId = R.string.charge_union_card;
					infoResId = R.string.charge_union_info;
					break;
					
				case R.id.charge_telecom_layout:
					type = TELECOM;
					titleResId = R.string.charge_telecom_card;
					infoResId = R.string.charge_telecom_info;
					break;
					
				case R.id.charge_sqt_layout:
					type = SQT;
					titleResId = R.string.charge_sqt_card;
					infoResId = R.string.charge_sqt_info;
					break;
					
				case R.id.charge_alipay_layout:
					detectalipayService();
					return b;
					
				case R.id.charge_more_layout:
					moreCharge();
					return b;
					
				default:
					break;
				}
				if(type != -1){
					startChargeEntry(type,titleResId,infoResId);
				}
				
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// b ^ true is false, so moves pass through and the surrounding scroll can take the
				// gesture.
				return b ^ true; // 透传
			}
			else{
				// Other actions, such as a cancel, restore the normal look. This stops an entry
				// staying highlighted when a scroll takes over the gesture.
				ly.setBackgroundResource(R.drawable.support_card_extend_bk);
				setImageRes(v, false);
				return b ^ true;// 透传
			}
			
			return b;

		}

	}
	
	/**
	 * 设置按下/抬起时入口的图标和文字颜色
	 */
	public void setImageRes(View v,boolean bClick){
		
		
		// Each entry swaps its icon and sets the text white when pressed and black when released.
		// The alipay entry uses the same drawable in both states, so only its text colour changes.
		switch(v.getId()){
		case R.id.charge_mobile_layout:
			ImageView imageMobile = (ImageView) findViewById(R.id.charge_mobile_image);
			TextView textMobile = (TextView) findViewById(R.id.charge_mobile_item);
			if(bClick){
			
				imageMobile.setBackgroundResource(R.drawable.charge_yidong_click);
				textMobile.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageMobile.setBackgroundResource(R.drawable.charge_yidong);
				textMobile.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_union_layout:
			ImageView imageUnion = (ImageView) findViewById(R.id.charge_union_image);
			TextView textUnion = (TextView) findViewById(R.id.charge_union_item);
			if(bClick){
			
				imageUnion.setBackgroundResource(R.drawable.charge_liantong_click);
				textUnion.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageUnion.setBackgroundResource(R.drawable.charge_liantong);
				textUnion.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_telecom_layout:
			ImageView imageTelecom = (ImageView) findViewById(R.id.charge_telecom_image);
			TextView textTelecom = (TextView) findViewById(R.id.charge_telecom_item);
			if(bClick){
			
				imageTelecom.setBackgroundResource(R.drawable.charge_dianxin_click);
				textTelecom.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageTelecom.setBackgroundResource(R.drawable.charge_dianxin);
				textTelecom.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_sqt_layout:
			ImageView imageSqt = (ImageView) findViewById(R.id.charge_sqt_image);
			TextView textSqt = (TextView) findViewById(R.id.charge_sqt_item);
			if(bClick){
			
				imageSqt.setBackgroundResource(R.drawable.charge_sqt_card_click);
				textSqt.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageSqt.setBackgroundResource(R.drawable.charge_sqt_card);
				textSqt.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_alipay_layout:
			ImageView imageAlipay = (ImageView) findViewById(R.id.charge_alipay_image);
			TextView textAlipay = (TextView) findViewById(R.id.charge_alipay_item);
			if(bClick){
			
				imageAlipay.setBackgroundResource(R.drawable.charge_alipy);
				textAlipay.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageAlipay.setBackgroundResource(R.drawable.charge_alipy);
				textAlipay.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_more_layout:
			ImageView imageMore = (ImageView) findViewById(R.id.charge_more_image);
			TextView textMore = (TextView) findViewById(R.id.charge_more_item);
			if(bClick){
			
				imageMore.setBackgroundResource(R.drawable.charge_more_click);
				textMore.setTextColor(getResources().getColor(R.color.white));
			}else{
				imageMore.setBackgroundResource(R.drawable.charge_more);
				textMore.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		}
	}
	
	/**
	 * 检测支付宝是否被安装
	 */
	void detectalipayService(){
		MobileSecurePayHelper mMobileSecurePayHelper = new MobileSecurePayHelper(this);
		
		// Only when the helper's check returns true does it go on to login or AlipyActivity.
		// Otherwise this method does nothing further.
		if (mMobileSecurePayHelper.detectMobile_sp()) {
			if(LoginUtils.needsLogin(this)){
				LoginUtils.login(this);
			}else{
				Intent intent = new Intent(this,AlipyActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	void moreCharge(){	
		// The user id is appended to the URL before the login check. The balance is marked for
		// refresh before the page opens, and failures from opening it are ignored.
		String url = this.getString(R.string.more_charge_url)+UserSetting.getUid();
		
		if (LoginUtils.needsLogin(this)) {
			LoginUtils.login(this);
		}else{
			UserSetting.markisNeedBalance(true);
			try {
				WebUtils.open(this, url);
			}catch(Exception e) {
				Exceptions.ignore(e);
			}
		}
	}
	
	void startChargeEntry(int type,int titleResId,int infoResId) {
		// After login the extras carry the type code plus the resolved title and info strings.
		if (LoginUtils.needsLogin(this))
			LoginUtils.login(this);
		else {
			Intent intent = new Intent(this,ChargeEntryActivity.class);
			intent.putExtra("charge_type", type);
			intent.putExtra("charge_title", getString(titleResId));
			intent.putExtra("charge_infor", getString(infoResId));
			startActivity(intent);
		}
	}

	
	/**
	 * 功能实现：
	 * 		1.服务端有就显示服务端
	 * 		2.没有就显示本地
	 */
	void showPrivilegeInfo() {
		// Server text is normalised by IOUtils.toUnixString. The raw resource is read only when
		// the server text is empty.
		String txt = MsgSetting.getFavour();
		if(Strings.isEmpty(txt)) {
			ResourceUtils res = new ResourceUtils(this);
			txt = res.getStringFromRawResource(R.raw.secret_txt);
		} 
		else{
			txt = IOUtils.toUnixString(txt);
		}
		showWebView(txt,false);
	}

	/**
	 * 如果抓到本地数据，按原始逻辑显示，并改变服务端更新状态
	 * 如果抓到网络数据，加载完成后显示并且改变服务端更新状态
	 * 如果网络资源加载出错，改为加载本地资源，且不改变服务端更新状态
	 * @param message
	 */
	void showWebView(String message,boolean isErrorPage) {
		WebView chargeWeb = (WebView)findViewById(R.id.charge_new_info);
		chargeWeb.getSettings().setJavaScriptEnabled(true);
		// Without a new message the page loads cache-first. With one, the cache is bypassed and
		// the reload counter resets to 0.
		if (!MsgSetting.isNewMsgView()) {
			chargeWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			chargeWeb.getSettings().setBlockNetworkImage(false);
		}
		else {
			times = 0;
			chargeWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		String message2 = message.trim();
		boolean fit = false;
		if(message2.startsWith("<p>") && message2.endsWith("</p>")){
			int am = message2.length()-message2.replace("<p>", "").length();
			if(am/3==1){
				fit = true;
			}
		}
		if(fit){
			message2 = message2.replace("\n", "").replace("\t", "").replace("\r", "");
			message = message2.substring(message2.indexOf("<p>")+3,message2.indexOf("</p>"));
			Log.i("see","msgCopy:--------"+message2);
			Log.i("see","msg:--------"+message);
		}
		if (message.startsWith("http://") || message.startsWith("https://")) {
			chargeWeb.loadUrl(message);
			chargeWeb.setBackgroundColor(Color.TRANSPARENT);
			chargeWeb.removeCallbacks(null);
		}
		else {
			// The asset base URL makes relative references in the HTML resolve to the app's
			// assets.
			chargeWeb.loadDataWithBaseURL("file:///android_asset/", message, "text/html", "utf-8", null);
			chargeWeb.setBackgroundColor(Color.TRANSPARENT);
			chargeWeb.removeCallbacks(null);
		}
		chargeWeb.setFocusable(false);
		
		ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar_charge);
		bar.setMax(100);
		chargeWeb.clearFocus();
		chargeWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar_charge);
				bar.setProgress(progress);
				// Trace for a new message: the counter resets to 0 and the page loads without
				// cache. At 100% the flag is cleared, times goes to 1 and showPrivilegeInfo
				// reloads cache-first. At the second 100%, times is 1, so no further reload
				// happens.
				if (progress==100) {
					// A fallback error page leaves the new-message flag set, so the server content
					// is tried again later, and is not reloaded now.
					if (!isErrorPage)
						MsgSetting.setNewMsgView(false);
					if(times < 1 && !isErrorPage){
						++times;
						showPrivilegeInfo();
						 Log.i("see","times:--------"+times);
					}
					bar.setVisibility(ProgressBar.GONE);
					chargeWeb.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(webView, progress);
			}
		});
		chargeWeb.setWebViewClient(new WebViewClient() {
			@Override 
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ResourceUtils res = new ResourceUtils(ChargeActivity.this);
				String message = res.getStringFromRawResource(R.raw.secret_txt);
				showWebView(message,true);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent mIntent= new Intent(Intent.ACTION_VIEW); 
				Uri mUri=Uri.parse(url);
				mIntent.setData(mUri);
				startActivity(mIntent);
				return true;
			}
		});
	}
	
	void setProgressBarVisibility(int visible) {
		ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar_charge);
		bar.setVisibility(visible);
	}
	
	void setWebViewVisibility(int visible) {
		WebView c = (WebView)findViewById(R.id.charge_new_info);
		c.setVisibility(visible);
	}
	
	@Override
	public void onResume() {
		// The listener and the message are set up again on every resume, so returning to the
		// screen shows fresh server text.
		super.onResume();
		getChargeInfo();
		showPrivilegeInfo();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * A threshold in radians, about 34 degrees from horizontal.
	 */
	final float ANGLE = 0.6f; 
	float x,y;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A drag whose angle from its ACTION_DOWN point is under ANGLE has its y reset to the
		// starting y. Example: down at (100,200) and move to (150,220) gives atan(0.4)≈0.38, so y
		// is shifted back to 200. A move to (110,250) gives about 1.37 and is left alone.
		if ((ev.getAction() == MotionEvent.ACTION_DOWN) ) {
			y = ev.getY();
			x = ev.getX();
		}
		if ((ev.getAction() == MotionEvent.ACTION_MOVE)) {
			double an = Math.atan((ev.getY()-y)/(ev.getX()-x));
			if (Math.abs(an)-ANGLE<0) {
					ev.offsetLocation(0, y-ev.getY());
				}
		}
		return super.dispatchTouchEvent(ev);
	}
}
