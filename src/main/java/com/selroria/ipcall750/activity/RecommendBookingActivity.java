/*
 * Lets the user pick or type phone numbers and texts each of them a fixed recommendation message
 * through SmsManager, then hands the numbers to RecommendTask. Recipients picked from contacts are
 * stored in the single recipient EditText as tokens of the form ';###<number>;'. Each token is
 * covered by a PeopleImageSpan that draws the contact's name, while smsPeopleMap keeps the
 * SmsPeople for that number. checkCanSend, sendSms and sendcheckBoxMap all parse that same text
 * back: they read the tokens with one regex, then strip them and treat every remaining run of
 * digits as a typed number. Recipients arrive either from start() at launch or from
 * ContactScreenActivity through onActivityResult, and both routes go through getData.
 */
package com.selroria.ipcall750.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.task.RecommendTask;
import com.selroria.ipcall750.util.ToastUtils;
import com.selroria.ipcall750.util.UnitTransformUtil;
import com.selroria.ipcall750.util.VerifyUtils;
import com.selroria.ipcall750.vo.Sms;
import com.selroria.ipcall750.vo.SmsPeople;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecommendBookingActivity extends StatisticsActivity {
	/**
	 * Request code for ContactScreenActivity; onActivityResult hands only a result with this code
	 * to getData.
	 */
	public static final int REQUEST_CODE_CONTACT_SCREEN_ACTIVITY = 1;
	/**
	 * Marker inside each recipient token; every parsing regex here matches ';' + this marker +
	 * digits + ';', so changing it changes every parse in this class.
	 */
	static final String SPAN_BEGIN = "###";
	private Button recommend_back;
	private Button recommend_send_select_contact;
	private EditText recommend_send_smspeople_edit;
	private EditText recommend_send_content;
	private TextView recommend_send_sms_count;
	private Button recommend_send_ok;
	private Context context = this;
	Sms mSms;
	RecommendTask mRecommendTask=null;
	String[] recommendlist;
	View.OnClickListener backhhandle = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Maps a recipient number to the SmsPeople shown by its token. addSmsPeople fills it and
	 * sendSms and sendcheckBoxMap read it; nothing here removes entries, so entries from earlier
	 * selections stay.
	 */
	Map<String, SmsPeople> smsPeopleMap = new HashMap<String, SmsPeople>();
	 /**
	  * Opens this screen with one recipient per ';'-separated number, all sharing the same name
	  * and contact id; for example '111;222' gives two SmsPeople. The Sms goes under the
	  * INTENT_DATA_SMS key that getData reads.
	  */
	 public static void start(Context ctx, String name, String number,long cid) {
	    	String[] numbers = number.split(";");
	    	Sms sms = new Sms();
	    	SmsPeople[] people = new SmsPeople[numbers.length];
	    	for (int i = 0; i < people.length; i++) {
				people[i] = new SmsPeople(cid, name, numbers[i]);
			}
	    	sms.setSmsPeople(people);
	    	 Intent intent = new Intent(ctx,RecommendBookingActivity.class);
	    	 intent.putExtra("INTENT_DATA_SMS", sms);
	    	 ctx.startActivity(intent);
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_booking_activity);
		// initView must run first, because getData writes into the recipient field and clears the
		// placeholder that initView sets there.
		initView();
		mSms=new Sms();
		getData(getIntent());
	}
	/**
	 * 验证发送信息
	 * 
	 * @return 没有错误时返回null,验证错误时返回错误信息
	 */
	private String checkCanSend() {
		String re = null;
		String oed = recommend_send_smspeople_edit.getText().toString();
		if (oed == null || oed.trim().equals("")) {
			re = "收件人不能为空";
		}
		// Drops each recipient token, then turns every non-digit into ';', so splitting leaves
		// digit runs and empty strings; for example 'ab 12' becomes ';;;12' and splits into three
		// empty strings and '12'.
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";")
				.replaceAll("[^0-9]", ";").split(";");
		boolean hasNum = false;
		for (String str : nums) {
			if (str.length() != 0) {
				// Each digit run is checked by VerifyUtils.checkPhone; a failure sets the error,
				// but the loop goes on.
				if (!VerifyUtils.checkPhone(str)) {
					re = "号码错误";

				}
				if (str.length() > 0) {
					hasNum = true;
				}
			}
		}
		// Tokens alone count as recipients. With neither a digit run nor a token, this message
		// replaces any earlier one, and it is what an empty field or the untouched placeholder
		// text returns.
		if (!hasNum && oed.indexOf(SPAN_BEGIN) == -1) {
			re = "没有号码";
		}
		return re;
	}

	private void sendSms() {
		String oed = recommend_send_smspeople_edit.getText().toString();
		List<SmsPeople> smsPeoplelist = new ArrayList<SmsPeople>();
		StringBuffer sbCacheSmsPeople = new StringBuffer();
		// This is the same token pattern that addSmsPeople writes, so each match is one recipient
		// picked from contacts.
		Pattern p = Pattern.compile(";" + SPAN_BEGIN + "[0-9]*;");
		java.util.regex.Matcher m = p.matcher(oed);
		while (m.find()) {
			if (!"".equals(m.group())) {
				String date = m.group();
				// Cuts the leading ';###' and the trailing ';'; for ';###123;' (length 9) this is
				// substring(4, 8), which is '123'.
				String tmp = date.substring(SPAN_BEGIN.length() + 1,
						date.length() - 1);
				System.out.println(tmp);
				SmsPeople sp = smsPeopleMap.get(tmp);
				if (sp == null) { // a recreated screen keeps the field's text, not the map
					sp = new SmsPeople(tmp);
				}
				smsPeoplelist.add(sp);
				sbCacheSmsPeople.append(sp.getName()).append(" ");
			}
		}
		// Tokens are removed before typed numbers are collected, so a token's digits are not
		// counted a second time as a typed number.
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";")
				.replaceAll("[^0-9]", ";").split(";");
		// The text sent is the recommend_content string resource, not what was typed in
		// recommend_send_content.
		String strMessage = getString(R.string.recommend_content);
		for (int i = 0; i < nums.length; i++) {// 将edittext中的电话号码保存到一个列表中
			if (nums[i].trim().length() != 0) {
				smsPeoplelist.add(new SmsPeople(nums[i]));
				sbCacheSmsPeople.append(nums[i]).append(" ");
			}
		}
		Toast.makeText(getApplicationContext(), "--总计发送给"+smsPeoplelist.size()+"个联系人", Toast.LENGTH_LONG).show();
	 	Log.i("see", "smsPeoplelist:----"+smsPeoplelist);
	 	// Rebuilt on every send, holding one number per recipient in list order.
	 	recommendlist=new String[smsPeoplelist.size()];
	 	for (int i =0; i<smsPeoplelist.size(); i++) {
	 		try
	 		{
				recommendlist[i]=smsPeoplelist.get(i).getNum();
			Toast.makeText(getApplicationContext(), "正在向"+smsPeoplelist.get(i).getNum()+"发送", Toast.LENGTH_LONG).show();
			SmsManager sms=SmsManager.getDefault();//实例化一个SmsManager对象
			PendingIntent pi=PendingIntent.getBroadcast(this,0, new Intent(), 0);//发送后状态回调的意图
			sms.sendTextMessage(smsPeoplelist.get(i).getNum(),null,strMessage,
					pi, null);}
	 		catch (Exception e) {
	 		ToastUtils.showLong(context, "向发送"+smsPeoplelist.get(i).getNum()+"失败");
	 		return;}

	 		Toast.makeText(getApplicationContext(), "向"+smsPeoplelist.get(i).getNum()+"发送操作完毕", Toast.LENGTH_LONG).show();
	    }

	 	Log.i("see", "recommendlist:----"+recommendlist);
	 	if(recommendlist!=null){ 
	    	MobclickAgent.onEvent(this, "sqt055");//友盟推荐省钱通点击发送埋点
	    	// Every message went out: the recommended numbers are reported to the server.
	    	startRecommendTask(recommendlist);
	     }
	}

	/**
	 * Looks up every view this screen uses and wires the listeners; the other methods assume these
	 * fields are set.
	 */
	private void initView() {
		backHandle();
		recommend_send_smspeople_edit = (EditText) findViewById(R.id.recommend_send_smspeople_edit);
		recommend_send_select_contact = (Button) findViewById(R.id.recommend_send_select_contact);
		recommend_send_content = (EditText) findViewById(R.id.recommend_send_content);
		recommend_send_sms_count = (TextView) findViewById(R.id.recommend_send_sms_count);
		recommend_send_ok = (Button) findViewById(R.id.recommend_send_ok);
		recommend_back = (Button) findViewById(R.id.show_number_back);

		recommend_send_sms_count.setText("43");
		// The hint is written as real text and also kept as the view's tag; addSmsPeople compares
		// against the tag to clear it before the first token.
		setEditTextInfo(recommend_send_smspeople_edit, "多个联系人之间请用空格隔开");
		  //监听短信内容输入框
		recommend_send_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the message field's current length in characters.
				recommend_send_sms_count.setText(s.length() + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		recommend_send_select_contact.setOnClickListener(onClickListener);
		recommend_send_ok.setOnClickListener(onClickListener);
		// This replaces the listener that backHandle put on the same button; both simply finish
		// the screen.
		recommend_back.setOnClickListener(backhhandle);

	}
	void backHandle(){
		Button back = (Button) findViewById(R.id.show_number_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Shared handler for the contact picker button and the send button, told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_send_select_contact:
				Intent intent = new Intent(context,
						ContactScreenActivity.class);
				intent.putExtra(ContactScreenActivity.INTENT_TYPE, ContactScreenActivity.INTENT_TYPE_SMS);
				Sms sms = new Sms();
				// The current recipients, as parsed by sendcheckBoxMap, go to the picker under the
				// 'checkBox' key.
				List<SmsPeople> list = sendcheckBoxMap();
				sms.setSmsPeople(list.toArray(new SmsPeople[list.size()]));
				intent.putExtra("checkBox",
						sms);
				startActivityForResult(intent,
						REQUEST_CODE_CONTACT_SCREEN_ACTIVITY);
				break;
			case R.id.recommend_send_ok:
				// Sending starts only when checkCanSend returns null; otherwise its message is
				// shown as a toast.
				String errInfo = checkCanSend();
				if (errInfo == null) {
					sendSms();
				} else {
					ToastUtils.showShort(context, errInfo);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 设置输入框的提示文字，获得焦点时清空，失去焦点且为空时恢复
	 * @param edit
	 * @param info
	 */
	  private void setEditTextInfo(final EditText edit, final String info) {
		    // Because the hint is real text, the parsing methods see it as content; the focus
		    // listener below clears it only while the text still equals the hint.
		    edit.setText(info);
		    edit.setTextColor(getResources().getColor(R.color.gray));
		    edit.setTag(info);
		    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
		      @Override
		      public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		          if (edit.getText().toString().equals(info)) {
		            edit.setText("");
		            edit.setTextColor(Color.BLACK);
		          }
		        } else {
		          if (edit.getText().toString().equals("")) {
		            edit.setText(info);
		            edit.setTextColor(Color.GRAY);
		          }
		        }
		      }
		    };
		    edit.setOnFocusChangeListener(listener);
	  }
	  

		/**
		 * Collects recipients the same way sendSms does, except that a token whose number has no
		 * entry in smsPeopleMap is skipped rather than rebuilt from the number.
		 */
		private List<SmsPeople> sendcheckBoxMap() {
			String oed = recommend_send_smspeople_edit.getText().toString();
			List<SmsPeople> smsPeoplelist = new ArrayList<SmsPeople>();
			Pattern p = Pattern.compile(";" + SPAN_BEGIN + "[0-9]*;");
			java.util.regex.Matcher m = p.matcher(oed);
			while (m.find()) {
				if (!"".equals(m.group())) {
					String date = m.group();
					String tmp = date.substring(SPAN_BEGIN.length() + 1,
							date.length() - 1);
					SmsPeople sp = smsPeopleMap.get(tmp);
					if (sp != null) {
						smsPeoplelist.add(sp);
					}
				}
			}
			String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";")
					.replaceAll("[^0-9]", ";").split(";");
			for (int i = 0; i < nums.length; i++) {// 将edittext中的电话号码保存到一个列表中
				if (nums[i].trim().length() != 0) {
					smsPeoplelist.add(new SmsPeople(nums[i]));
				}
			}
			return smsPeoplelist;
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; getData ignores a null Intent, so a picker that returns no
		// data leaves the field unchanged.
		switch (requestCode) {
		case REQUEST_CODE_CONTACT_SCREEN_ACTIVITY:
			getData(data);
			break;
		}
	}
	/**
	 * 启动发送的任务
	 * 
	 * @param recommendlist
	 *            接收推荐的号码
	 */
	protected void startRecommendTask(String[] recommendlist) {
		mRecommendTask = new RecommendTask(this)
				.execute(recommendlist, new RecommendTask.Listener() {
							@Override
							public void onCancelled() {
							}

							@Override
							public void onSuccess() {
							}

							@Override
							public void onException(IOException e) {
							}

							@Override
							public Sms getSms() {
								return null;
							}

						});
	}

	  private void getData(Intent data) {
	    // 取出checkbox选中的列表
	    if (data != null) {
	      Sms sms = (Sms) data
	          .getSerializableExtra("INTENT_DATA_SMS");
	      // The field is cleared and rebuilt from the whole list, so a picker result replaces the
	      // recipients rather than adding to them.
	      if (sms != null && sms.getSmsPeople() != null) {
	        recommend_send_smspeople_edit.setText("");
	        for (SmsPeople sp : sms.getSmsPeople()) {
	          addSmsPeople(sp);
	        }
	      }
	    }
	  }

	  private void addSmsPeople(SmsPeople smsPeople) {
	    Editable et = recommend_send_smspeople_edit.getText();
	    // Clears the placeholder hint, recognised through the tag set by setEditTextInfo, before
	    // the first token is added.
	    if (et.toString().equals(recommend_send_smspeople_edit.getTag())) {
	      et.clear();
	    }
	    // A space separates tokens; begin is taken after it, so the span covers only
	    // ';###<number>;'.
	    et.append(" ");
	    int begin = et.length();
	    et.append(";" + SPAN_BEGIN + smsPeople.getNum() + ";");
	    // Keyed by number, so adding the same number again replaces the earlier SmsPeople.
	    smsPeopleMap.put(smsPeople.getNum(), smsPeople);
	    int end = et.length();
	    // The whole text, earlier spans included, is copied into a SpannableString and set back,
	    // so earlier tokens are still drawn as names.
	    SpannableString msp = new SpannableString(et);

	    String name = smsPeople.getName();
	    PeopleImageSpan pis = new PeopleImageSpan(getResources().getDrawable(
	        R.drawable.sms_people),name);
	    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token out of the span.
	    msp.setSpan(pis, begin, end,
	        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    recommend_send_smspeople_edit.setText(msp);
	    recommend_send_smspeople_edit.setSingleLine(false);
	    recommend_send_smspeople_edit.setSelection(msp.length());
	    
	  }

	/**
	 * Image span that draws the sms_people drawable, sized to fit the contact name, and writes the
	 * name over it.
	 */
	@SuppressLint("DrawAllocation")
	class PeopleImageSpan extends ImageSpan {
	    String mName;
	    int mY;
	    Paint mPaint;

	    public PeopleImageSpan(Drawable d, String name) {
	      super(d);
	      // Two spaces on each side widen the drawable so the name has padding inside it.
	      mName = "  " + name + "  ";
	      mPaint = new Paint();
	      mPaint.setTextSize(UnitTransformUtil.dip2px(context, 17));
	      mPaint.setAntiAlias(true);
	      mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

	      // The drawable's bounds follow the padded name: its measured width, and the font's
	      // ascent-to-descent height rounded up plus 5 px.
	      int textLength = (int) mPaint.measureText(mName);
	      double hText = Math.ceil(mPaint.descent() - mPaint.ascent());
	      d.setBounds(0, 0, textLength, (int)hText + 5);
	    }

	    @Override
	    public void draw(Canvas canvas, CharSequence text, int start, int end,
	        float x, int top, int y, int bottom, Paint paint) {
	      super.draw(canvas, text, start, end, x, top, y, bottom, paint);
	      // Drawn after super.draw so the name sits on top of the image, on the line's baseline y.
	      canvas.drawText(mName, x, y, mPaint);
	    }

	  }

}
