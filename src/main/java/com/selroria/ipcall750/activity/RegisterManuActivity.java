/*
 * Registers a phone number. The typed number is checked against three formats, confirmed in a
 * dialog that names the verification channel, and sent through RegisterManuTask. On success the
 * user is marked logged in and moves either to RegisterVerifyActivity with the number or to
 * MainActivity. On failure a dialog passes the number on to LoginActivity or GetPwdActivity. A
 * number passed in under ACCOUNT pre-fills the input, and the login link passes the typed text on
 * under the same key.
 */
package com.selroria.ipcall750.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.RegisterManuTask;
import com.selroria.ipcall750.task.RegisterTask;
import com.selroria.ipcall750.task.RegverifyTask;
import com.selroria.ipcall750.util.AlertDialogUtils;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterManuActivity extends StatisticsActivity {
	/**
	 * Intent extra key for a phone number, used both when this screen is opened and when it opens
	 * LoginActivity or GetPwdActivity.
	 */
	public static final String ACCOUNT = "ACCOUNT";
	EditText accountInput;
	String mAccount;
	RegisterTask mRegTask;
	RegisterManuTask mRegisterManuTask=null;
	RegverifyTask mRegverifyTask=null;
	ProgressDialog mProcess = null;

	boolean keeping=true;
	/**
	 * Holds the number from the intent, then the number read at each register click; the confirm
	 * dialog's yes button registers this field.
	 */
	String mNumber = "";
	String msg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_manu_activity);
		if(Strings.notEmpty(ACCOUNT)){
			mNumber=(String) getIntent().getSerializableExtra(ACCOUNT);
		}

		initViews();
	}

	void initViews() {
		initInput();
		startRegManu();
		initFetchButton();
	}

	private void initInput() {
		accountInput = (EditText)findViewById(R.id.register_num_edit);
		if (Strings.notEmpty(mNumber)){
			accountInput.setText(mNumber);
		}
	}

	private void startRegManu(){
		initRegisterManu();
	}

	void gotoMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	// 点击登录
	private void initRegisterManu() {
		Button login = (Button) findViewById(R.id.register_register_btn);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView name = (TextView) findViewById(R.id.register_num_edit);
				// The number is read fresh on each click, so edits made after a failed attempt are
				// used.
				mNumber = name.getText().toString();
				checkNum(mNumber);
				MobclickAgent.onEvent(RegisterManuActivity.this, "sqt012");// 友盟统计代码埋点标记，点击注册并登录
			}
		});
	}

	protected void checkNum(final String number) {
		boolean check=check(number);
		if(check==false){
			AlertDialogUtils.mAlertDialog(RegisterManuActivity.this,
					R.string.common_input_error, R.string.number_format_err);
		}else{
			MobclickAgent.onEvent(RegisterManuActivity.this, "sqt013");// 友盟统计代码埋点标记，获取验证码前的提示
			String mWay=UserSetting.getVerifyWay();
			String way;
			// A verification way of '2' is described as voice and any other value as SMS; this
			// changes only the dialog text.
			if (Strings.equals("2", mWay)) {
				way="语音";
			}else {
				way="短信";
			}
			new BaseDialog.Builder(RegisterManuActivity.this)
			.setTitle("获取验证码")
			.setMessage("验证码将以" + way + "的形式发送到：\n" + number + "\n如需修改手机号码请点击取消")
			.setYesListener(new BaseDialog.YesListener() {
				@Override
				public void doYes() {
					// Uses the field mNumber, which the click handler set to the same number shown
					// in the dialog.
					register(mNumber);
					MobclickAgent.onEvent(RegisterManuActivity.this, "sqt014");// 友盟统计代码埋点标记，获取验证码
				}
			}).setCancelListener(new BaseDialog.CancelListener() {
				
				@Override
				public void doCancel() {
					MobclickAgent.onEvent(RegisterManuActivity.this, "sqt015");// 友盟统计代码埋点标记，取消获取验证码
				}
			}).show();
		}
	}

	private void register(String number){
		startRegisterManuTask(number);
	}

	/**
	 * The task is kept in a field so the cancel paths can stop it; number is final because the
	 * listener passes it on to the next screens.
	 */
	private void startRegisterManuTask(final String number){
		mRegisterManuTask = new RegisterManuTask(this).execute(
				number,
				new RegisterManuTask.Listener() {

					@Override
					public void onCancelled() {
						cancelRegisterManuTask();
					}

					@Override
					public void onSuccess(String reason, String verify) {
						// 标记已经成功登录
						UserSetting.markLogined();
						if (Strings.notEmpty(reason)) {
							msg = reason;
						} else {
							msg = "注册成功！已获得赠送话费.\n立即体验高质量通话吧！";
						}
						// The next screen is opened only if this activity is still active when the
						// task reports back.
						if (!isFinishing()) {
							// The server's verify flag decides the route: the exact string 'true'
							// sends the user to code verification on RegisterVerifyActivity, and
							// anything else goes straight to MainActivity.
							if (Strings.equals("true", verify)) {
								EditText numberf=new EditText(RegisterManuActivity.this);
								numberf.setInputType(InputType.TYPE_CLASS_PHONE);
								Intent i=new Intent(RegisterManuActivity.this,
										RegisterVerifyActivity.class);
								i.putExtra("INTENT_NUMBER", number);
								startActivity(i);
								finish();
							}else {
								gotoMainActivity();
							}
						}
					}

					@Override
					public void onFail(String reason) {
						// Both dialog choices pass the attempted number on under ACCOUNT and close
						// this screen.
						if (!isFinishing()) {
							new BaseDialog.Builder(RegisterManuActivity.this)
									.setTitle("省钱通")
									.setMessage(reason)
									.setYesListener("登录", new BaseDialog.YesListener() {											
												@Override
												public void doYes() {
													Intent intent=new Intent(
															RegisterManuActivity.this,LoginActivity.class);
													intent.putExtra(ACCOUNT, number);
													startActivity(intent);
													finish();
												}
									})
									.setCancelListener("找回密码", new BaseDialog.CancelListener(){
                                        @Override
                                        public void doCancel() {
                                        	Intent intent=new Intent(
                                        			RegisterManuActivity.this,GetPwdActivity.class);
											intent.putExtra(ACCOUNT, number);
                                            startActivity(intent);
                                            finish();
                                        }                                      
                                    }).show();	
						}
						
					}

					@Override
					public void onException(Exception e) {
						// A non-null exception shows the network error toast; in either case the
						// task is then cancelled.
						if (e != null) {
							ToastUtils.showLong(RegisterManuActivity.this, R.string.net_exception);
						} else {
							Exceptions.ignore(e);
							Log.i("see","startRegisterManuTask is wrong?");
						}
						cancelRegisterManuTask();
					}
				});
	
	}


	/**
	 * Wires the underlined login link, which opens LoginActivity with whatever is typed in the
	 * number field and closes this screen.
	 */
	private void initFetchButton() {
		TextView login = (TextView)findViewById(R.id.register_tips_text);
		login.setText(Html.fromHtml("<a><u>立即登录</u></a>"));
		login.setMovementMethod(LinkMovementMethod.getInstance());
		login.setTextColor(Color.BLUE);
		login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAccount = accountInput.getText().toString();
					Intent i = new Intent(RegisterManuActivity.this, LoginActivity.class);
					i.putExtra(ACCOUNT, mAccount);
					startActivity(i);
					finish();
					MobclickAgent.onEvent(RegisterManuActivity.this, "sqt020");
				}
		});
	}

	private void cancelRegisterManuTask(){
		// Cancels only a task that is still running, and only then clears the field; a finished
		// task stays referenced.
		if (mRegisterManuTask != null && mRegisterManuTask.isRunning()){
			mRegisterManuTask.cancel(true);
			mRegisterManuTask=null;
		}
	}

	/**
	 * Accepts three forms: '0' followed by 9 to 11 digits (10 to 12 in all), '1' followed by
	 * exactly 10 digits (11 in all, e.g. 13800138000), or '00' followed by 9 to 14 digits.
	 * Anything else, such as '12345' or a number containing spaces, fails.
	 */
	private boolean check(String number) {
		Pattern pattern = Pattern.compile("^(0)\\d{9,11}$");
		Matcher matcher = pattern.matcher(number);
		if(matcher.matches()){
			return true;
		}
		Pattern pattern1 = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher1 = pattern1.matcher(number);
		if(matcher1.matches()){
			return true;
		}
		// Only '00' numbers of 13 to 16 digits depend on this pattern; shorter ones already match
		// the first, since the second 0 counts as one of its digits.
		Pattern pattern2 = Pattern.compile("^(00)\\d{9,14}$");
		Matcher matcher2= pattern2.matcher(number);
		if(matcher2.matches()){
			return true;
		}else{
			return false;
		}
	}
}
