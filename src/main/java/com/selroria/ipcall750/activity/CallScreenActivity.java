/*
 * Runs one outgoing call from start to finish. onCreate first rejects a restored instance and
 * writes a system call-log row. It then reads and checks the called number from the intent extras,
 * shows the name or number, and checks login. It then works out the caller number, and call()
 * writes the app's own log, starts CallTask and starts CallMonitor. Callbacks from the task and
 * the monitor update the progress text, show dialogs or close the screen. onDestroy cancels both
 * through the shared mCallTask and mCallMonitor fields.
 */
package com.selroria.ipcall750.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.push.PullResourceUtil;
import com.selroria.ipcall750.record.CallLogDbHelper;
import com.selroria.ipcall750.record.CallLogEntity;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.CallTask;
import com.selroria.ipcall750.util.CallMonitor;
import com.selroria.ipcall750.util.CallerNumberSetter;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.LoginUtils;
import com.selroria.ipcall750.util.Strings;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class CallScreenActivity extends Activity {

	public static final String PARAM_NAME = "name";
	public static final String PARAM_NUMBER = "number";
	public static final String PARAM_CID = "cid";
	
	/**
	 * Puts the name extra only when it is non-null, but always puts the number and cid.
	 * validateCalled reads these back under the same PARAM_ keys.
	 */
	public static void start(Context ctx, String name, String num, long cid) {
		Intent i = new Intent(ctx, CallScreenActivity.class);
		
		if (name != null) {
			i.putExtra(PARAM_NAME, name);
		}
		i.putExtra(PARAM_NUMBER, num);
		i.putExtra(PARAM_CID, cid);
		ctx.startActivity(i);
	}
	
	/**
	 * 0 on a fresh start and set to 1 once onCreate gets past restoreState. It is saved under
	 * "mState", so a recreated instance reads 1 and closes instead of dialing again.
	 */
	int mRestoreState = 0;
	Button mEndCall;
	/**
	 * Becomes true only when CallMonitor reports the call answered. onCallEnd uses it to decide
	 * whether to show the hang-up toast.
	 */
	boolean mCalling =false;
	String mCalledNumber = null;
	String mCalledName = "";
	String mCallerNumber = null;
	long mCalledId;
	
	CallTask mCallTask = null;
	CallMonitor mCallMonitor = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_screen_activity);

		if(restoreState(savedInstanceState)) {
			endCallScreen();
			return;
		}
		// Runs before the number is validated, so the system log gets a row even when the number
		// is later rejected.
		insertCallLog();
		
		initEndCallBtn();
		
		if(!validateCalled()) {
			return;
		}
		showNumbers();
		
		// When LoginUtils.needsLogin returns true, the screen hands off to
		// LoginUtils.logininCallscreen and places no call.
		if (LoginUtils.needsLogin(this)) {
			LoginUtils.logininCallscreen(this);
			return;
		}
		
		// A false result means a prompt is open or the screen is closing. The call then continues
		// only through continueCall.
		if(!ensureCaller()) {
			return;
		}
		call();
	}

	/**
	 * Trace: on first create the bundle is null, so the state goes 0 to 1 and the method returns
	 * false. That 1 is saved. A recreation then reads 1, finishes and returns true.
	 */
	boolean restoreState(Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			mRestoreState = savedInstanceState.getInt("mState", 0);
		}
		
		if (mRestoreState==1) {
			finish();
			return true;
		}
		
		mRestoreState = 1;
		return false;
	}
	
	void endCallScreen() {
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mState", mRestoreState);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 绑定/设置结束按钮事件监听器
	 */
	void initEndCallBtn() {
		mEndCall = (Button)findViewById(R.id.call_screen_cancel_btn);
		mEndCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endCallScreen();
			}
		});
	}
	
	/**
	 * 判断 被叫号（因其变量名字为mCalledNumber，故命名如此）
	 */
	boolean validateCalled() {
		boolean isOk=true;
		Bundle ext = getIntent().getExtras();
		
		Contract.require(ext!=null, "extras == null");
		
		mCalledNumber = ext.getString(PARAM_NUMBER);
		
		if (Strings.notEmpty(mCalledNumber)) {
			// Dashes are stripped before the length check, so "1-2-3" becomes "123" and is still
			// rejected.
			mCalledNumber = mCalledNumber.replaceAll("-", "");
		}
		
		mCalledName = ext.getString(PARAM_NAME);
		mCalledId = ext.getLong(PARAM_CID);
		
		// Numbers with fewer than 4 characters are refused. The dialog cannot be cancelled, and
		// its yes button closes the screen.
		if (mCalledNumber==null || mCalledNumber.length()<4) {
			new BaseDialog.Builder(this)
				.setTitle(getResources().getString(R.string.exception))
				.setMessage(getResources().getString(R.string.called_number_err))
				.setYesListener(new BaseDialog.YesListener() {
					
					@Override
					public void doYes() {
						endCallScreen();
					}
				})
				.setNoCancel(true)
				.show();
			isOk=false;	
		} 
		
		return isOk;
	}
	
	/**
	 * 显示联系人信息
	 */
	void showNumbers() {
		
		String showName ;
		if (!Strings.isEmpty(mCalledName)){
			showName = mCalledName;
		} else {
			showName = mCalledNumber;
		}
		TextView txt = (TextView)findViewById(R.id.call_screen_contact_txt);
		txt.setText(showName);
	}
	
	/**
	 * 主要作用：设置并且确认 呼叫者
	 */
	boolean ensureCaller() {
		// The stored caller number comes first and the bound number second. A result of 3
		// characters or fewer falls through to the input prompt.
		mCallerNumber = UserSetting.getCaller();
		if(Strings.isEmpty(mCallerNumber)) {
			mCallerNumber = UserSetting.getBindnum();
		}
		
		if(Strings.notEmpty(mCallerNumber) && mCallerNumber.length()>3){
			return true;
		}
		
		CallerNumberSetter s = new CallerNumberSetter();
		s.show(this, new CallerNumberSetter.Listener() {
			
			@Override
			public void onOk(String num) {
				continueCall(num);
			}
			
			@Override
			public void onInputError() {
				endCallScreen();
			}
			
			@Override
			public void onCancel() {
				endCallScreen();
			}
		}); 
		return false;
	}
	
	void continueCall(String num) {
		mCallerNumber = num;
		call();
	}
	
	/**
	 * 实现：写通话日志，并启动电话任务和电话监听
	 */
	void call() {
		writeCallLog();
		startCallTask();
		startCallMonitor();
	}
	
	/**
	 * A null name is replaced by the number. The date is month/day hour:minute with no year.
	 */
	void writeCallLog() {
		if(mCalledNumber!=null) {
			if (mCalledName==null) {
				mCalledName = mCalledNumber;
			}
			Time t = new Time();
			t.setToNow();
			String date = t.format("%m/%d %H:%M");
			
			
			CallLogDbHelper db = CallLogDbHelper.getDb();
			db.createlog(new CallLogEntity(mCalledName, mCalledNumber, date, mCalledId));
		}
	}
	
	/**
	 * 启动电话任务并且顺便监听返回结果
	 */
	void startCallTask() {
		updateProgressText(R.string.calling_first);
		// Any earlier running task is cancelled first, so at most one request is in flight.
		cancelCallTask();
		mCallTask = new CallTask(this).execute(mCallerNumber, mCalledNumber, new CallTask.Listener() {
			
			@Override
			public void onCancel() {
				cancelCallTask();
			}
			
			@Override
			public void onSuccess() {
				updateProgressText(R.string.calling_second);
				// Marks the stored balance as needing a refresh after a successful request.
				UserSetting.markisNeedBalance(true);
			}
			
			@Override
			public void onFail(String reason) {
				// The dialog is skipped if the activity is already finishing. Either way the task
				// reference is cleared only inside this branch.
				if(!isFinishing()) {
					new BaseDialog.Builder(CallScreenActivity.this)
						.setTitle(getResources().getString(R.string.land_tip))
						.setMessage(reason)
						.setYesListener(new BaseDialog.YesListener() {
							
							@Override
							public void doYes() {
								cancelCallTask();
								cancelCallMonitor();
								endCallScreen();
							}
						})
						.setNoCancel(true)
						.show();
					mCallTask = null;	
				}
			}

			@Override
			public void onException(IOException ex) {
				if(!isFinishing()) {
					new BaseDialog.Builder(CallScreenActivity.this)
						.setTitle(getResources().getString(R.string.land_tip))
						.setMessage(getResources().getString(R.string.net_exception))
						.setYesListener(new BaseDialog.YesListener() {
							
							@Override
							public void doYes() {}
						})
						.setNoCancel(true)
						.show();
					mCallTask = null;	
				}
			}
		});
	}
	
	/**
	 * Only a running task is cancelled and dropped. A finished task keeps its reference until it
	 * is replaced.
	 */
	void cancelCallTask() {
		if (mCallTask!=null && mCallTask.isRunning()) {
			mCallTask.cancel(true);
			mCallTask = null;
		}
	}
	
	/**
	 * 打电话提示--逻辑和部分UI显示
	 */
	void startCallMonitor() {
		// cancelCallMonitor always nulls the field, so a new CallMonitor is built on every call.
		cancelCallMonitor();
		if(mCallMonitor==null) {
			mCallMonitor = new CallMonitor(this);
		}
		
		mCallMonitor.listenAndAnswer(new CallMonitor.Listener() {
			
			@Override
			public void onCallAnswered() {
				updateProgressText(R.string.calling_third);
				mCalling = true;
			}
			
			@Override
			public void onListenTimeOvered() {
				updateProgressText(R.string.calling_time_over);
				showTimeOverMsgSecond();
			}

			@Override
			public void onCallRingWithoutAnswer() {
				updateProgressText(R.string.calling_answer_by_self);
			}
			
			@Override
			public void onCallEnd() {
				endCallScreen();
				if(mCalling) {
					PullResourceUtil.getPullResourceUtil(CallScreenActivity.this).showToast("hang");	//表明挂电话后的提示~
				}
			}
		});
	}
	
	void cancelCallMonitor() {
		if (mCallMonitor!=null) {
			mCallMonitor.cancel();
			mCallMonitor = null;
		}
	}
	
	void updateProgressText(int resId) {
		TextView t = (TextView)findViewById(R.id.call_screen_current_state);
		t.setText(resId);
	}
	
	void updateProgressText(String text) {
		TextView t = (TextView)findViewById(R.id.call_screen_current_state);
		t.setText(text);
	}
	
	/**
	 * Fills the format string with the caller number, or with an empty string when there is none.
	 */
	void showTimeOverMsgSecond() {
		String txtFmt = getString(R.string.calling_time_over_second);
		String t=null;
		if( Strings.notEmpty(mCallerNumber)){
			t = String.format(txtFmt, mCallerNumber);
		}else{
			t = String.format(txtFmt, "");
		}
		updateProgressText(t);
	}
	
	@Override
	public void onDestroy() {
		cancelCallMonitor();
		cancelCallTask();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// 启动电话之后不允许掉回去，只能等待结果
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 将本次拨号写入系统通话记录
	 */
	void insertCallLog(){
		try {
		Intent intent =this.getIntent();
		ContentValues values = new ContentValues();//创建对象
		values.put(CallLog.Calls.NUMBER,intent.getStringExtra(PARAM_NUMBER));
		
		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		
		values.put(CallLog.Calls.DURATION, 0);
		
		values.put(CallLog.Calls.CACHED_NAME, intent.getStringExtra(PARAM_NAME));
		
		getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);//插入
		}
		catch(Exception e) {
			Exceptions.ignore(e);
			Log.i("see", "数据库还没打开？！");
			}
		}
}
