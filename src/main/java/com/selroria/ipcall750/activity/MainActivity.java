package com.selroria.ipcall750.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.android.pushagent.PushReceiver;
import com.selroria.ipcall750.R;
import com.selroria.ipcall750.adapter.SpeedScroller;
import com.selroria.ipcall750.main.Constants;
import com.selroria.ipcall750.main.Debugs;
import com.selroria.ipcall750.main.Runtimes;
import com.selroria.ipcall750.push.PullResourceUtil;
import com.selroria.ipcall750.push.PullTask;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.MsgSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.BalanceTask;
import com.selroria.ipcall750.task.RegisterTask;
import com.selroria.ipcall750.task.RegverifyTask;
import com.selroria.ipcall750.util.DialogUtils;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.PhoneUtils;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

	// 底部TAB常量定义
	final static String TAB_LABEL_DIAL = "dial";
	final static String TAB_LABEL_CONTACT = "contact";
	final static String TAB_LABEL_CHARGE = "charge";
	final static String TAB_LABEL_SETTING = "more";
	final static String TAB_LABEL_APP = "application";

	public static final int DIAL_PAD_SHOW = 1;
	public static final int DIAL_PAD_HIDE = 2;
	public static final int DIAL_PAD_OTHER = 3;
	public static final String BACK_DIAL_NUMBER = "back.dial.number";

	public static final int CHARGE_CLICK = 6;
	public static final int CHARGE_MOVE = 7;
	public static final String CHARGE_SCREEN = "charge.screen.tab";
	public static final int SETTING_CLICK = 8;
	public static final int SETTING_MOVE = 9;
	public static final String SETTING_SCREEN = "more.screen.tab";
	public static final int CONTACT_CLICK = 4;
	public static final int CONTACT_MOVE = 5;
	public static final String CALL_SCREEN = "dial.screen.tab";
	public static final String GUIDE_CLOSE = "com.selroria.guide.close";
	public static final String GUIDE_NORMAL_FINISH = "com.sqt.guide.normal.finish";

	MainSlideHost mTabHost;
    
	final boolean mEnableSlide = false;

	ViewPager mViewPager = null;
	SpeedScroller mScroller = null;
	List<View> mPageList = null;
	ViewGroup mGroup = null;
	ViewGroup mGuideLayout = null;
	ImageView mIndicator = null;
	LayoutInflater mInflater = null;
	// number of guide pages
	int GUIDE_NUM = 4;
	int mCurrentViewID = 0;
	int mDuration = 10;
	int xStartPos = 0;
	int xEndPos = 0;
	int mTime = 0;
	GestureDetector gestureDetector;
	ImageView mCallBtn;
	int mDialShowType;
	String SAFE = "0";
	String UNSAFE = "1";
	private static final int kSystemRootStateUnknow = -1;
	private static final int kSystemRootStateDisable = 0;
	private static final int kSystemRootStateEnable = 1;
	private static int systemRootState = kSystemRootStateUnknow;
	RegisterTask mRegTask = null;
	View appView;
	View settingView;
	private static Timer timer;
	ArrayList<PInfo> res = new ArrayList<PInfo>();
	// 引导页已加载的图片，关闭引导时释放
	Bitmap[] mBitmaps = new Bitmap[3];
	final int SQT = 3;

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			mCurrentViewID = arg0;
			int mPage = MsgSetting.getPage();
			if(mCurrentViewID == 1){
				// MsgSetting's page value is a high-water mark, so each of these analytics events
				// is sent at most once per install, even if the user pages back and forth.
				if(mPage<1){
					MobclickAgent.onEvent(MainActivity.this, "sqt009");
					MsgSetting.putPage(1);	
				}
			}
			if(mCurrentViewID == 2){
				if(mPage<2){
					MobclickAgent.onEvent(MainActivity.this, "sqt010");
					MsgSetting.putPage(2);	
				}
			}
			// Landing on the last page closes the guide at once, so the last-page tap branch in
			// loadPages is rarely reached.
			if (mCurrentViewID == GUIDE_NUM - 1) {
				closeGuideParts();
				if(mPage<3){
					MobclickAgent.onEvent(MainActivity.this, "sqt011");
					MsgSetting.putPage(3);	
				}
			}
			changeIndicator(arg0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 操作layout，完成底部主Tab效果
		loadLayout();

		// 设置各个Tab及其事件
		setupTabs();

		// 解析启动时是否需要拨号或直接进入到TAB
		onNewIntent(getIntent());

		// 对用户登录的过程
		checkAccount();
		
		//getPushToken
		getPushTmid();
		
		// 累计引导提示次数
		showGuideTip();

		PullResourceUtil.getPullResourceUtil(getApplicationContext())
				.createWebDialog(this).getdialog().dismiss();
	}

	/**
	 * 累计引导提示的显示次数
	 */
	private void showGuideTip() {
		// The counter stops at 11. Because this runs in onCreate before onResume, launches 1 to 10
		// leave a value below 11 and show the application-tab tip in refreshMsgNum, and from
		// launch 11 it is hidden.
		int times = AppSetting.getguideTimes();
		if(times<11){
			int addTimes = times+1;
			AppSetting.setguideTimes(addTimes);
		}
	}

	void checkAccount() {
		setPhoneSafe();
		if (Debugs.register()) {
			startRegister();
		} else if (!isRegistered()) {
			if(AppSetting.isUpdateApn()){
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						// This runs on the Timer's thread, not the main thread. prepare() gives
						// that thread a message queue so startRegister() can run here, and loop()
						// blocks, so the thread stays alive after this run.
						Looper.prepare();
						startRegister();
						Looper.loop();
					}
				}, 5000);
			}else{
				startRegister();
			}
		}
		
	}
	private void setPhoneSafe() {
		String mSafe = getPhoneSafe();
		AppSetting.putSafe(mSafe);
	}
	private void getPushTmid() {
		String tmid = UserSetting.gettoken();
		if(Strings.isEmpty(tmid)){
			PushReceiver.getToken(getApplicationContext());
			int times = UserSetting.getTmidTimes();
			if(times == -1){
				UserSetting.putTmidTime(5);
			}
		}else{
			Log.i("MainActivity","TIMD WAS OK");
		}
	}
	private String getPhoneSafe() {
		String mSafe = SAFE;
		//Phone型号  
        String Product = Build.PRODUCT;  
          
        //Model 型号  
        String model = Build.MODEL;

        String DEVICE = Build.DEVICE;

        String board = Build.BOARD;

      String ID = Build.ID;

//系统开发商 Xiaomi
        String MANUFACTURER = Build.MANUFACTURER;
		// A match on any of these four build fields marks the phone unsafe straight away. The root
		// and package scan run only when none match.
		if (Strings.equals("MIUI", ID)) {
			mSafe = UNSAFE;
		}else if (Strings.equals("Xiaomi", MANUFACTURER)) {
			mSafe = UNSAFE;
		}else if (Strings.equals("mione_plus", Product)) {
			mSafe = UNSAFE;
		}else if (Strings.equals("mione_plus", DEVICE)) {
			mSafe = UNSAFE;
		}
		else {
			boolean isRootSystem = isRootSystem();
			if (isRootSystem) {
				Log.i("see", "Start timer!!!");
				getInstalledApps(false);
				// Reads back the stored flag. It may have been set to "1" by getInstalledApps just
				// above, or by an earlier launch through setPhoneSafe, so once "1" is stored it
				// persists while root is detected. Any value other than "0" or "1" counts as safe.
				String safe = AppSetting.getSafe();
				if(Strings.equals("0", safe)){
					Log.i("see", "End timer!!!");
					mSafe = SAFE;
				}else if(Strings.equals("1", safe)){
					Log.i("see", "End timer and Unsafe!!!");
					mSafe = UNSAFE;
				}else{
					mSafe = SAFE;
				}
				
			}
		}
		return mSafe;
	}

	public static boolean isRootSystem() {
		// The result is cached in a static field for the whole process. The first probe decides,
		// and later calls never touch the file system.
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		} else if (systemRootState == kSystemRootStateDisable) {
			return false;
		}
		File f = null;
		final String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", 
			"/system/sbin/", "/sbin/", "/vendor/bin/"};
		try{
			for(int i = 0; i < kSuSearchPaths.length; i++) {
				f = new File(kSuSearchPaths[i] + "su");
				if(f != null && f.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		}catch(Exception e){
			Exceptions.ignore(e);
		}
		
		systemRootState = kSystemRootStateDisable;
		return false;
	}
	
	// 检测软件
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		List<PackageInfo> packs = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Packages without a versionName are skipped unless getSysPackages is true.
			if (!getSysPackages && p.versionName == null) {
				continue;
			}
			PInfo newInfo = new PInfo();
			newInfo.appname = p.applicationInfo
					.loadLabel(getPackageManager()).toString();
			newInfo.pname = p.packageName;
			// res is a field and is never cleared, so repeated calls append duplicates.
			res.add(newInfo);
			// The first listed package found stores "1" and stops the scan. If none is found,
			// nothing is written, and the stored value stays as it was.
			if (Strings.equals("com.qihoo360.mobilesafe", newInfo.pname)) {
				putSafeState("1");
				break;
			} else if (Strings.equals("com.tencent.qqpimsecure",
					newInfo.pname)) {
				putSafeState("1");
				break;
			} else if (Strings.equals("com.wandoujia.phoenix2",
					newInfo.pname)) {
				putSafeState("1");
				break;
			}
		}
		return res;
	}
	
	private void putSafeState(String safe) {
		AppSetting.putSafe(safe);
	}

	boolean isRegistered() {
		return Strings.notEmpty(UserSetting.getUid())
				&& Strings.notEmpty(UserSetting.getPwd());
	}

	void loadLayout() {
		if (isFirstStart() || Debugs.guide()) {
			setContentView(R.layout.guide_main_activity);
			// The idle timer stays off while the guide is shown. closeGuideParts turns it back on.
			isStartIdleTimer = false;
			startGuideParts();
		} else {
			startPullTask();
			setContentView(R.layout.main_activity);
			hintRegister();
		}
		mAnimationView = findViewById(R.id.main_tab_animation);
	}
	
	private void startPullTask() {
		if(isSixhoursLater(difhour)){
			initPullTask();
		}else{
			Log.i("MainActivity", "还没有到六小时");
		}
		
	}
	private static final int difhour = 6;
	private void initPullTask() {
		new PullTask(getApplicationContext()).execute("", null);
	}
	/** 是否开始新的一轮联网请求推荐数据 */
	private boolean isSixhoursLater(int difHour) {
		Date date = new Date();
		// 距上次请求时间
		long dif= date.getTime() - UserSetting.gethours();
		long difhour = dif/(60*60*1000);
		boolean haschange = true;
		// Whole hours since the last stored request, truncated. For example, 7.5 h gives 7 > 6, so
		// it refreshes and restamps; 6 h 59 min gives 6, so it does not. A clock moved back by
		// more than 6 hours also counts as a change.
		if(difhour>difHour || difhour<(difHour*(-1))) {
			UserSetting.puthours(date.getTime());
		} else {
			haschange = false;
		}
		return haschange;
	}

	boolean isFirstStart() {
		return AppSetting.isFirstBoot();
	}

	void startRegister() {
		mRegTask = new RegisterTask(this).execute(new RegisterTask.Listener() {

			@Override
			public void onCancelled() {
				cancelRegTask();
			}

			@Override
			public void onSuccess() {
				// Read before regSuccess() so the value is the one from before the login mark.
				boolean isNewUser = UserSetting.isNewUser();
				regSuccess();
				String tmid = UserSetting.gettoken();
				if(Strings.isEmpty(tmid)){
					PushReceiver.getToken(getApplicationContext());
				}else{
					PullTask pt = new PullTask(getApplicationContext());
					pt.execute("", null);
				}
				if(isNewUser){
					MobclickAgent.onEvent(MainActivity.this, "sqt002");
				}
				boolean updateApn = UserSetting.isupdateAPN();
				if(updateApn){
					MobclickAgent.onEvent(MainActivity.this, "sqt034");
					UserSetting.markupdateAPN(false);
				}
			}

			@Override
			public void onFail(String reason) {
				regFail(reason);
			}

			@Override
			public void onException(Exception e) {
				regException(e);
			}

			@Override
			public void onGetNumFinish() {
			}

			@Override
			public void onManuReg() {
				regManu();
			}

		});
	}

	void cancelRegTask() {
		// The task is cancelled and its reference cleared only while it is running. A finished
		// task stays referenced.
		if (mRegTask != null && mRegTask.isRunning()) {
			mRegTask.cancel(true);
			mRegTask = null;
		}
	}

	void regSuccess() {
		UserSetting.markLogined();
	}

	void regFail(String reason) {
	}

	void regException(Exception e) {
		ToastUtils.showLong(Runtimes.getContext(),
				getString(R.string.net_exception));
		Log.i("see","apn is change!!!");
		if(AppSetting.isUpdateApn()){
			// mTime counts exceptions over the life of this activity and is never reset here.
			// Retries happen only while it is below 3, so there are at most two delayed retries:
			// mTime 1 and 2 retry, 3 stops.
			mTime++;
			if(mTime<3){
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						// Same pattern as in checkAccount: the retry runs on the timer thread with
						// its own Looper, and loop() keeps that thread alive.
						Looper.prepare();
						startRegister();
						Looper.loop();
					}
				}, 3000);
			}
		}
	}

	void regManu() {
		AppSetting.markManuReg(true);
	}

	void startGuideParts() {
		initMembers();
		setupGuide();
	}

	void initMembers() {
		mInflater = getLayoutInflater();
		mGuideLayout = (ViewGroup) findViewById(R.id.guide_layout_id);
		mGuideLayout.setVisibility(View.VISIBLE);
		mPageList = new ArrayList<View>();
		mViewPager = (ViewPager) mGuideLayout.findViewById(R.id.guide_viewpager);
		mGroup = (ViewGroup) mGuideLayout.findViewById(R.id.guide_indicator);
	}

	void setupGuide() {
		prepareDataForViews();
		setupViews();
	}

	void prepareDataForViews() {
		// 加载页面
		loadPages();
		// 加載底部圓點
		loadIndicators();
	}

	/**
	 * 获得应用指南页面
	 * 
	 * @param imageResId
	 *            页面中的背景图片
	 * @param i
	 *            图片在mBitmaps中的位置
	 * @return
	 */
	private LinearLayout getGuidePage(int imageResId, int i) {
		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ImageView image = new ImageView(this);
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);	
		mBitmaps[i]=readBitMap(imageResId);
		image.setImageBitmap(mBitmaps[i]);
		layout.addView(image, ltp);
		return layout;
	}

	/**
	 * 以节省内存的方式读取资源图片
	 * @param resId
	 * @return
	 */
	private Bitmap readBitMap(int resId) {
		//创建位图
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888:每像素4字节.共32位,alpha通道+rgb通道各8bit(0-255)
		// RGB_565:共16位
		
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These purgeable flags are ignored from Android 5.0 on.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取图片方式
		InputStream is = getApplicationContext().getResources().openRawResource(resId);
		
		return BitmapFactory.decodeStream(is, null, opt);
	}
	/**
	 * 装載應用指南頁面
	 */
	void loadPages() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Raising GUIDE_NUM needs a matching case here, a larger mBitmaps and more indicators.
		// Otherwise a null page is added to mPageList.
		for (int i = 0; i < GUIDE_NUM; ++i) {
			LinearLayout page = null;
			switch (i) {
			case 0:
				page = getGuidePage(R.drawable.guide_flip_1, i);
				break;
			case 1:
				page = getGuidePage(R.drawable.guide_flip_2, i);
				break;
			case 2:
				page = getGuidePage(R.drawable.guide_flip_3, i);
				break;
			case 3:
				page = (LinearLayout) mInflater.inflate(
						R.layout.guide_page_fourth, null);
				break;
			default:
				break;
			}
			if (page != null) {
				page.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							xStartPos = (int) event.getX();
							return true;

						case MotionEvent.ACTION_UP:
							xEndPos = (int) event.getX();
							// Movement under 10 px either way counts as a tap. It returns false,
							// and real swipes return true.
							if (xEndPos - xStartPos < 10
									&& xEndPos - xStartPos > -10) {
								/* 向前翻页 */
								if (xEndPos < width * 0.01
										&& mCurrentViewID > 0) {
									mCurrentViewID--;
									mViewPager.setCurrentItem(mCurrentViewID);
								}
								/* 向后翻页 */
								else if (xStartPos > width * 0.01
										&& mCurrentViewID < GUIDE_NUM - 1) {
									mCurrentViewID++;
									mViewPager.setCurrentItem(mCurrentViewID);
								}
								/* 关闭引导画面 */
								else if (xStartPos > width * 0.01
										&& mCurrentViewID >= GUIDE_NUM - 1) {
									closeGuideParts();
								}
								return false;
							} else {
								return true;
							}
						}
						return true;
					}
				});
			}
			mPageList.add(page);
		}
	}

	void closeGuideParts() {
		isStartIdleTimer = true;
		mGuideLayout.setVisibility(View.GONE);

		// 指南关闭处理完毕后发送广播
		Intent normal_finish_intent = new Intent(GUIDE_NORMAL_FINISH);
		sendBroadcast(normal_finish_intent);
		AppSetting.finishGuidePage();
		
		// 判断用户登录的状态
		String mUid = UserSetting.getUid();
		// Without a uid, the manual registration screen opens only if the registration task
		// earlier reported a manual registration.
		if (Strings.isEmpty(mUid)) {
			boolean isManu = AppSetting.isManuReg();
			if (isManu) {
				Intent intent = new Intent(this, RegisterManuActivity.class);
				startActivity(intent);
			}
		} else {
			hintRegister();
		}
		// Runs after the guide is hidden. The page ImageViews still reference these bitmaps, so
		// the guide pages must not be drawn again once they are recycled.
		freeBitmap();
	}
	
	/**
	 * 释放图片资源
	 */
	private void freeBitmap() {
		for (Bitmap tmp : mBitmaps) {
			if (null != tmp) {
				tmp.recycle();
			}
		}
	}

	// 载入引导页底部圆点
	void loadIndicators() {
		// Only GUIDE_NUM - 1 dots are made, here 3, because the last page has no dot.
		for (int i = 0; i < GUIDE_NUM - 1; ++i) {
			mIndicator = new ImageView(this);
			mIndicator.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			mIndicator.setPadding(20, 0, 20, 0);
			mGroup.addView(mIndicator);
			if (i == 0) {
				mGroup.getChildAt(i).setBackgroundResource(
						R.drawable.guide_focus);
			} else {
				mGroup.getChildAt(i).setBackgroundResource(
						R.drawable.guide_default);
			}
		}
	}

	void hintRegister() {
		Log.i("see", "RegverifyTask.isDoRegister()"+RegverifyTask.isDoRegister());
		if (RegverifyTask.isDoRegister()) {
			RegverifyTask.markDoRegisterFinish();
			boolean isRegistering = UserSetting.isRegistering();
			if (isRegistering) {
				String welcome = getString(R.string.register_registering);
				ToastUtils.showShort(Runtimes.getContext(), welcome);
				UserSetting.isDoRegister();
			} else {
				boolean regSuccess = RegverifyTask.isRegSuccess();
				if (regSuccess) {
					String isLogin = UserSetting.isLogin();
					if (Strings.equals("1", isLogin)) {
						String welcome = getString(R.string.common_welcome);
						ToastUtils.showLong(Runtimes.getContext(), welcome);
						UserSetting.markIsLogin("0");
					} else {
						Boolean isNewUser = UserSetting.isNewUser();
						if(isNewUser){
							Intent intent = new Intent(this,
									RegisterBootActivity.class);
							startActivity(intent);
						}else{
							String welcome = getString(R.string.common_welcome);
							ToastUtils.showLong(Runtimes.getContext(), welcome);
						}
					}
				} else {
					String mUid = UserSetting.getUid();
					// The register prompt is shown only when no uid is stored. Its yes handler
					// checks the uid again because it may have been set by the time the user taps.
					if (!Strings.notEmpty(mUid)) {
						new BaseDialog.Builder(this)
								.setTitle("省钱通")
								.setMessage("现在注册即可最高获赠50元免费话费")
								.setYesListener("已有账户", new BaseDialog.YesListener() {
									@Override
									public void doYes() {
										String mUid = UserSetting.getUid();
										if (Strings.notEmpty(mUid)) {
											Boolean isNewUser = UserSetting.isNewUser();
											if (isNewUser) {
												Intent intent = new Intent(MainActivity.this,
														RegisterBootActivity.class);
												startActivity(intent);
											} else {
												String welcome = getString(R.string.common_welcome);
												ToastUtils.showLong(Runtimes.getContext(),
														welcome);
											}
										} else {
											Intent intent = new Intent(
													MainActivity.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}
								}).setCancelListener("立即注册", new BaseDialog.CancelListener() {
									@Override
									public void doCancel() {
										Intent register = new Intent(MainActivity.this,
												RegisterManuActivity.class);
										startActivity(register);
									}
								}).show();
					}
				}
			}
		}
	}

	void setupViews() {
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	void setSlideSpeed() {
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new SpeedScroller(mViewPager.getContext(),
					new LinearInterpolator());
			mField.set(mViewPager, mScroller);

		} catch (Exception e) {
			Log.e("wrong", "MainActivity is wrong!");
			Exceptions.ignore(e);
		}
	}

	void changeIndicator(int pos) {
		// The last page has no dot, so its index must not reach getChildAt.
		if (pos != GUIDE_NUM-1) {
			for (int i = 0; i < GUIDE_NUM-1; ++i) {
				mGroup.getChildAt(pos).setBackgroundResource(
						R.drawable.guide_focus);
				if (pos != i) {
					mGroup.getChildAt(i).setBackgroundResource(
							R.drawable.guide_default);
				}
			}
		}
	}

	void setupTabs() {
		addTab(TAB_LABEL_DIAL, getString(R.string.main_tab_item_call),
				R.drawable.main_tab_item_dial_disabled, DialActivity.class);
		addTab(TAB_LABEL_CONTACT, getString(R.string.main_tab_item_contact),
				R.drawable.main_tab_item_contact, ContactActivity.class);
		addTab(TAB_LABEL_CHARGE, getString(R.string.main_tab_item_charge),
				R.drawable.main_tab_item_charge, ChargeActivity.class);
		addTab(TAB_LABEL_SETTING, getString(R.string.main_tab_item_more),
				R.drawable.main_tab_item_setting, SettingActivity.class);
		addTab(TAB_LABEL_APP, getString(R.string.main_tab_item_app),
				R.drawable.main_tab_item_more, ApplicationActivity.class);

		changeDialIcon(DIAL_PAD_SHOW);

		// 设置Tab切换监听处理
		mTabHost.setOnTabChangedListener(this);
		// 确定默认选择Tab，并处理图标
		mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
		// The first addTab already made the dial tab current, and the listener was set after that.
		// Setting the same tab fires no change, so this call sets the initial colours and the bar
		// position.
		onTabChanged(TAB_LABEL_DIAL);
		mTabHost.setOpenAnimation(false);
	}

	void addTab(String tabLabel, String textId, int drawableId,
			Class<?> activity) {
		// Every addTab call reassigns the same host view. setupTabs relies on this happening
		// before it uses mTabHost.
		mTabHost = (MainSlideHost) findViewById(android.R.id.tabhost);
		Intent intent = new Intent(this, activity);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		if(TAB_LABEL_SETTING.equals(tabLabel)){
			settingView = tabIndicator;
			ImageView  main_tab_msg_new = (ImageView)tabIndicator.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setVisibility(View.VISIBLE);
		}
		if(TAB_LABEL_APP.equals(tabLabel)){
			appView = tabIndicator;
			ImageView  main_tab_guide = (ImageView)tabIndicator.findViewById(R.id.main_tab_msg_new);
			main_tab_guide.setBackgroundResource(R.drawable.guide_tip3);
			main_tab_guide.setVisibility(View.VISIBLE);
		}
		TextView title = (TextView) tabIndicator
				.findViewById(R.id.main_tab_title);
		title.setText(textId);
		ImageView icon = (ImageView) tabIndicator
				.findViewById(R.id.main_tab_icon);
		icon.setImageResource(drawableId);

		if (tabLabel.equals(TAB_LABEL_DIAL)) {
			setOnDialTabClickListener(tabIndicator, icon, title);
		}

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	void setOnDialTabClickListener(View tabView, ImageView icon, TextView title) {
		OnDialpadClickListener listener = new OnDialpadClickListener();
		tabView.setOnTouchListener(listener);
		icon.setOnTouchListener(listener);
		title.setOnTouchListener(listener);
	}

	void changeDialShowState() {
		DialActivity dialer = (DialActivity) getCurrentActivity();
		// Every state except DIAL_PAD_SHOW (hidden or other) shows the pad, and only SHOW hides
		// it.
		if (mDialShowType != DIAL_PAD_SHOW) {
			dialer.showDialPad();
		} else {
			dialer.hideDialPad();
		}
	}

	// 拨号Tab的标题和图标
	TextView dialTv;
	ImageView dialImg;

	void changeDialIcon(int type) {
		dialTv = (TextView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.main_tab_title);
		dialImg = (ImageView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.main_tab_icon);
		switch (type) {
		case DIAL_PAD_SHOW:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_down));
			dialTv.setText(getString(R.string.main_tab_item_hide));
			dialTv.setTextColor(getResources().getColor(
					R.color.white));
			dialTv.setTextSize(12);
			break;
		case DIAL_PAD_HIDE:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_up));
			dialTv.setText(getString(R.string.main_tab_item_show));
			dialTv.setTextColor(getResources().getColor(
					R.color.white));
			dialTv.setTextSize(12);
			break;

		case DIAL_PAD_OTHER:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.main_tab_item_dial_src));
			dialTv.setText(getString(R.string.main_tab_item_call));
			dialTv.setTextColor(getResources().getColor(
					R.color.light_gray));
			dialTv.setTextSize(12);
			break;
		default:
			return;
		}
		mDialShowType = type;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);

		boolean openDialBalance = true;
		try {
			Uri uriData = intent.getData();
			if (uriData != null) {
				String data = uriData.toString();
				if (data.contains("tel")) {
					// Assumes a four-character scheme prefix such as "tel:". After decoding, all
					// non-digits are dropped; for example, "tel:138-0013" becomes "1380013". An
					// empty result places no call.
					String tel = data.substring(4);
					if (null != tel && !tel.trim().equals("")) {
						tel = URLDecoder.decode(tel, "utf8");
						tel = tel.replaceAll("[^0-9]", "");
						if (tel.length() > 0) {
							this.call("", tel, 0);
						}
					}
				}
				if (data.contains("tab")) {
					// Takes the text after a four-character prefix as a tab index. Indices 0
					// (dial) and 2 (charge) request the full-screen dialog, and any other index
					// runs the balance query. A non-numeric value throws and is swallowed below.
					String tab = data.substring(4);
					mTabHost.setCurrentTab(Integer.parseInt(tab));
					if(Integer.parseInt(tab) == 2||Integer.parseInt(tab)==0){
					    sendMstToShowFullscreen();
					}else{
						getNewType1Msg();
					}
					// The dial-open broadcast is sent only when no tab was requested or the tab
					// parse failed before this line.
					openDialBalance = false;
				}
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
		}

		// Skipped when a tab was opened from the intent data, so the dial animation broadcast is
		// not sent for tab links.
		if (openDialBalance) {
			entryBroadToNotify();
		}
	}

	// 查询余额，失败时提供重试、客服和取消选项
	private void getNewType1Msg() {
		BalanceTask bt = new BalanceTask(this);
		bt.execute(new BalanceTask.Listener() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onException(IOException e) {
				new DialogUtils(MainActivity.this)
				.setCancelable(false)
				.setTitle(R.string.new_favorable_err_title)
				.setMessage(R.string.new_favorable_err_message)
				.showButtonDialog(new String[] {
								getString(R.string.new_favorable_err_but_retry),
								getString(R.string.new_favorable_err_but_service),
								getString(R.string.new_favorable_err_but_cancel) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtils.distoryDialog(dialog);
								getNewType1Msg();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtils.keepDialog(dialog);
								PhoneUtils.dial(MainActivity.this,
										AppSetting.getServiceCall());
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtils.distoryDialog(dialog);
								ToastUtils.showLong(MainActivity.this,
										R.string.new_favorable_err_cancel_info);
							}
						});
			}

			@Override
			public void onCancelled() {
				ToastUtils.showShort(MainActivity.this,
						R.string.new_favorable_net_cancel);
			}
		});
		bt.showProcess();
	}
	
	void call(String name, String number, long cid) {
		CallScreenActivity.start(this, name, number, cid);
	}

	void entryBroadToNotify() {
		if (mGuideLayout != null) {
			// True whenever the guide layout was loaded in this instance, including after it has
			// been hidden, because mGuideLayout is never cleared.
			isFirst = true;
		} else {
			isFirst = false;
		}
		Intent intent = new Intent(Constants.DIAL_TITLT_ANIM_OPEN);
		intent.putExtra("isFirst", isFirst);
		sendBroadcast(intent);
	}

	static boolean isFirst = true;
	static boolean hasNumber = false;

	public static boolean isHasNumber(){
		return hasNumber;
	}
	
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// Pages are built once in loadPages. The adapter only attaches and detaches the same
			// View instances, so it never recreates them.
			mViewPager.removeView(mPageList.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			mViewPager.addView(mPageList.get(arg1));
			return mPageList.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	// 滑动部分
	View mAnimationView;
	Animation mAnimation;
	static final int DELAY_TIME = 1000;

	float toXValue = 0;
	float fromXValue = 0;

	class OnDialpadClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean retval = false;
			// Selecting the dial tab first makes getCurrentActivity() return the DialActivity that
			// changeDialShowState casts to.
			mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changeDialShowState();
				// Only ACTION_DOWN toggles the pad and consumes the event, so one touch toggles
				// once.
				retval = true;
			}
			return retval;
		}
	}
	int mCurrTabId = 0;
	class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		/** 灵敏度 */
		static final int ON_TOUCH_DISTANCE = 96;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if ((e1.getX() - e2.getX()) <= -ON_TOUCH_DISTANCE) {
				// 向右滑动
				mCurrTabId = mTabHost.getCurrentTab() - 1;
				if (mCurrTabId < 0) {
					mCurrTabId = mTabHost.getTabCount() - 1;
				}
			} else if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE) {
				// 向左滑动
				mCurrTabId = mTabHost.getCurrentTab() + 1;
				if (mCurrTabId == mTabHost.getTabCount()) {
					mCurrTabId = 0;
				}
			} else {
				mCurrTabId = mTabHost.getCurrentTab();
			}
			mTabHost.setCurrentTab(mCurrTabId);
			return true;
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// 处理底部Tabhost Icon背景以及拨号盘页面显示
		fromXValue = toXValue;
		// 控制Label的大小和颜色
		TextView contactTextView = (TextView) mTabHost.getTabWidget()
				.getChildAt(1).findViewById(R.id.main_tab_title);
		TextView chargeTextView = (TextView) mTabHost.getTabWidget()
				.getChildAt(2).findViewById(R.id.main_tab_title);
		TextView settingTextView = (TextView) mTabHost.getTabWidget()
				.getChildAt(3).findViewById(R.id.main_tab_title);
		TextView appTextView = (TextView) mTabHost.getTabWidget()
				.getChildAt(4).findViewById(R.id.main_tab_title);
		contactTextView.setTextSize(12);
		chargeTextView.setTextSize(12);
		settingTextView.setTextSize(12);
		appTextView.setTextSize(12);

		// 切换页面时设置拨号盘按钮对应状态
		if (TAB_LABEL_DIAL.equals(tabId)) {
			contactTextView.setTextColor(getResources()
					.getColor(R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			appTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			toXValue = 0;
		} else {
			contactTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			appTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			changeDialIcon(DIAL_PAD_OTHER);
			((ImageView) mTabHost.getTabWidget().getChildAt(0)
					.findViewById(R.id.main_tab_icon)).setVisibility(View.VISIBLE);
			sendBroadcast(new Intent(Constants.DIAL_TITLT_ANIM_CLOSE));
		}
		if (TAB_LABEL_CONTACT.equals(tabId)) {
			contactTextView.setTextColor(getResources().getColor(
					R.color.white));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			appTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			// Each tab takes one fifth of the parent width, so the bar's x offset is the tab index
			// times 0.2. For example, moving from contact (0.2) to more (0.6) slides 40% of the
			// parent width.
			toXValue = 0.2f;
		}
		if (TAB_LABEL_CHARGE.equals(tabId)) {
			contactTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.white));
			settingTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			appTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			toXValue = 0.4f;
		} else {
			changeDialIcon(CHARGE_MOVE);
		}
		if (TAB_LABEL_SETTING.equals(tabId)) {
			contactTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(
					R.color.white));
			appTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			toXValue = 0.6f;
		} else {
			changeDialIcon(SETTING_MOVE);
		}
		if (TAB_LABEL_APP.equals(tabId)) {
			contactTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(
					R.color.light_gray));
			appTextView.setTextColor(getResources().getColor(
					R.color.white));
			toXValue = 0.8f;
			MobclickAgent.onEvent(this, "sqt028");
		}
		long duration = (long) (500 * ((toXValue - fromXValue) / 1.0f));
		if (duration < 0) {
			duration *= -1;
		}
		// 底部指示条滑动到选中的Tab
		mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				fromXValue, Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		mAnimationView.setAnimation(mAnimation);
		mAnimation.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop. The two must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		mReceiver.register();
	}
	@Override
	protected void onStop() {
		if (mReceiver != null) {
			mReceiver.unRegister();
		}
		super.onStop();
	}
	/**
	 * 广播接收者,接收切换Tab和关闭引导的广播
	 */
	ChangeDialTabReceiver mReceiver = new ChangeDialTabReceiver();

	class ChangeDialTabReceiver extends BroadcastReceiver {

		/**
		 * 注册广播
		 */
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CALL_SCREEN);
			intentFilter.addAction(CHARGE_SCREEN);
			intentFilter.addAction(SETTING_SCREEN);
			intentFilter.addAction(GUIDE_CLOSE);
			MainActivity.this.registerReceiver(this, intentFilter);
		}

		/**
		 * 取消注册广播
		 */
		public void unRegister() {
			MainActivity.this.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the four actions added in register() are delivered, so action is never null
			// here.
			if (action.equals(CHARGE_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_CHARGE);
			} else if (action.equals(CALL_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
			} else if (action.equals(SETTING_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_SETTING);
			} else if (action.equals(GUIDE_CLOSE)) {
				// mGuideLayout is null when the normal layout was loaded. This check also stops
				// the guide from being closed twice.
				if (mGuideLayout != null
						&& mGuideLayout.getVisibility() == View.VISIBLE) {
					closeGuideParts();
				}
			}
		}

	}
	/** 是否开启空闲计时 */
	static boolean isStartIdleTimer = true;
	private PullResourceUtil util;
	private final int SHOW = 1;
	private Dialog dialog;
	/**
	 * 对话框显示
	 */
	private void showfullScreenDialog() {
		util = PullResourceUtil.getPullResourceUtil(getApplicationContext());
		// The dialog is shown only when the "idle" resource is valid and handlerState allows it.
		// Each showing uses up one count, and dismissing it restarts the countdown. On every path
		// the running timer is cancelled.
		if (util.isValid("idle")) {
			boolean startTransaction = util.handlerState("idle",
					getApplicationContext());
			if (startTransaction) {
				dialog = util.showFullScreen(this, "idle");
				dialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// 空闲统计
								startEventTimer();
							}
						});
				cancelEventTimer();
				util.minusCount("idle");
			} else {
				cancelEventTimer();
			}
		} else {
			cancelEventTimer();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshMsgNum();
		checkRegister();
		restartTimer();
	}
	private void refreshMsgNum() {
		boolean newMsgAcount = MsgSetting.isNewMsg();
		Log.i("see", "newMsgAcount____" + newMsgAcount);
		if(newMsgAcount){
			ImageView  main_tab_msg_new = (ImageView)settingView.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setVisibility(View.VISIBLE);
		}else{
			ImageView  main_tab_msg_new = (ImageView)settingView.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setVisibility(View.GONE);
		}
		int times = AppSetting.getguideTimes();
		if(times<11){
		    ImageView  main_tab_guide_tip = (ImageView)appView.findViewById(R.id.main_tab_msg_new);
			main_tab_guide_tip.setVisibility(View.VISIBLE);
		}else{
		    ImageView  main_tab_guide_tip = (ImageView)appView.findViewById(R.id.main_tab_msg_new);
			main_tab_guide_tip.setVisibility(View.GONE);
		}
		

	}
	private void checkRegister() {
		// Registration hints wait until the guide is gone or was never loaded. closeGuideParts
		// shows them itself when it closes the guide.
		if (mGuideLayout == null || mGuideLayout.getVisibility() != View.VISIBLE) {
			hintRegister();
		}
	}
	/**
	 * 重置计时器
	 */
	private void restartTimer() {
		if (isStartIdleTimer) {
			if (dialog != null) {
				// The countdown is not restarted while the dialog is on screen.
				if (!dialog.isShowing()) {
					startEventTimer();
				}
			} else {
				startEventTimer();
			}
		}
	}
	/**
	 * 重置计时器
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger down pauses the idle timer, and lifting or cancelling restarts it, so idle time
		// counts from the last release.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			cancelEventTimer();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startEventTimer();
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			cancelEventTimer();
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		cancelEventTimer();
	}
	/**
	 * 开始启动计时器来记录用户空闲的间隔
	 */
	private void startEventTimer() {
		if (isStartIdleTimer) {
			util = PullResourceUtil.getPullResourceUtil(getApplicationContext());
			cancelEventTimer();
			// The timer is static, so only one idle countdown exists across instances, and the
			// static cancelEventTimer can stop it from anywhere.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's thread. It posts to the Handler, which was
					// created on the main thread with this activity, so the dialog is shown from
					// the main thread.
					sendMstToShowFullscreen();
				}
			}, util.getfree("idle"));
		}
	}
	private void sendMstToShowFullscreen() {
		Message msg = Message.obtain();
		msg.what = SHOW;
		hander.sendMessage(msg);
	}
	/**
	 * 暂停计时
	 */
	public static void cancelEventTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				showfullScreenDialog();
				break;

			default:
				break;
			}
		}
	};
	class PInfo {
		private String appname = "";
		private String pname = "";
	}
}
