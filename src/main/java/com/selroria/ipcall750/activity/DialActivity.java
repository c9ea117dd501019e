/*
 * Runs the dial tab: a keypad fills a digit field, each keystroke drives a T9-style search over
 * contacts loaded in the background, and an empty field shows the call log grouped by number,
 * filtered by call type from a popup menu. A sliding drawer above shows the account balance, uid
 * and VIP rank, refreshed through BalanceTask when the drawer opens. onCreate wires the views and
 * builds the keypad letter map and query URIs, which onResume needs before it starts the contact
 * query. The search keeps its state in mSaveStack, mSaveChars and mMatcherList. The call log keeps
 * its state in mCallLogMap, mGroup and mCallType. Broadcasts from the parent MainActivity open the
 * drawer, end the guide and push numbers back into the field.
 */
package com.selroria.ipcall750.activity;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pinyin4android.PinyinUtil;
import com.selroria.ipcall750.R;
import com.selroria.ipcall750.contact.ContactLookup;
import com.selroria.ipcall750.main.Constants;
import com.selroria.ipcall750.main.Runtimes;
import com.selroria.ipcall750.record.CallItem;
import com.selroria.ipcall750.record.CallLogs;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.BalanceTask;
import com.selroria.ipcall750.util.AlertDialogUtils;
import com.selroria.ipcall750.util.BaseDialogUtils;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.GuideT2M;
import com.selroria.ipcall750.util.PixelUtil;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.TonePlayer;
import com.selroria.ipcall750.util.WebUtils;
import com.selroria.ipcall750.vo.Balance;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Implements OnClickListener only for the call-log filter popup and its header; the keypad and
 * lists use their own listener objects.
 */
public class DialActivity extends ExitHintActivity implements OnClickListener {
	/**
	 * Static so other screens can ask for a reload; onResume rebuilds the call log while this is
	 * true and initCallLogs sets it back to false.
	 */
	public static boolean isUpdateCallLog = true;
	/**
	 * Set by the GUIDE_NORMAL_FINISH broadcast; together with isFirst it decides whether Back
	 * closes the guide.
	 */
	static boolean isNormal = false;
	/**
	 * Mirrors the "isFirst" extra of the DIAL_TITLT_ANIM_OPEN broadcast.
	 */
	static boolean isFirst = false;

	ListView mListView = null;
	ExpandableListView mCallLogsList = null;
	View mLine = null;
	RelativeLayout mLayout = null;
	TextView mTitle = null;
	ContactLookup mLookup = null;
	/**
	 * Call-log groups keyed by the raw number string, rebuilt by initCallLogs and read by each new
	 * CallLogsAdapter.
	 */
	HashMap<String, CallLogs> mCallLogMap = null;
	CallLogsAdapter mCallLogAdapter;
	/**
	 * Filtered, date-sorted groups built by the CallLogsAdapter constructor; group positions from
	 * the list, the delete prompts and the call button all index into this list.
	 */
	List<CallLogs> mGroup;
	/**
	 * Position of the group expanded most recently, written by the group-expand listener.
	 */
	int mClickPosition = -1;
	boolean mIsRecordShow = false;
	boolean drawerOpened = false;
	BalanceTask mBalanceTask = null;
	TextView mCapital = null;
	TextView mGift = null;
	SlidingDrawer mDetailLayout = null;
	ImageView mTitleAnimMark = null;
	ImageView mRankIcon = null;
	/**
	 * Runs the contact query started in onResume; results arrive in
	 * MyAsyncQueryHandler.onQueryComplete.
	 */
	AsyncQueryHandler mAsyncHandler = null;
	/**
	 * Contacts keyed by contact id, used only while phone rows are attached to their contact.
	 */
	HashMap<String, Matcher> mAllContactsMap = null;
	/**
	 * All contacts with a display name, in query order; the search scans this list and shows it
	 * whole when the search resets.
	 */
	List<Matcher> mAllContactsList = null;
	/**
	 * When true, onResume clears the field and reloads contacts, then sets it back to false.
	 */
	public static boolean isUpdateContact = true;
	MatcherAdapter mUserDefineAdapter = null;
	/**
	 * Contact query parameters, chosen by initMatch for the running SDK; column order matters
	 * because the result handler reads by index.
	 */
	Uri contentUri;
	String[] projections;
	String select;
	Uri phoneUri;
	String[] phoneProjections;
	/**
	 * Maps each keypad character to the strings it can stand for, its digit first, as built in
	 * initMatch.
	 */
	Map<String, String[]> mPadMap = null;
	/**
	 * One entry per typed key: entry k holds the letter/digit strings of length k+1 that the keys
	 * so far can spell and that still match some contact's pinyin.
	 */
	Stack<List<String>> mSaveStack = new Stack<List<String>>();
	/**
	 * Working candidate list; after a keystroke it is the same list object as the stack top, so
	 * removing from it prunes the stack too.
	 */
	List<String> mSaveChars = null;
	/**
	 * Contacts shown in mListView; clickItemCall indexes it with the list position, so it must
	 * match the adapter in use.
	 */
	List<Matcher> mMatcherList = null;
	AnimationDrawable mAnim = null;
	/**
	 * Character of the last keypad key, and whether the last change came from a key (true) or from
	 * the delete button (false); matcher reads both.
	 */
	String mAdd = null;
	boolean mIsAdd = false;
	// mini dial pad members...
	ImageView mCallBtn = null;
	ImageView mDelBtn = null;
	ImageView mContact = null;
	EditText mDigits = null;
	TonePlayer mTonePlayer = null;
	LinearLayout mDialPad = null;
	  
	// call log menu type...
	ViewFlipper mViewFlipper;
	LinearLayout mMenuTypeLayout;
	PopupWindow mMenuView;
	TextView mMenuTypeTextView;
	ImageView mMenuTypeImageView;

	/**
	 * Call-log filter; values 1 to 3 are compared with CallItem types and used as SQL type values,
	 * matching CallLog.Calls INCOMING, OUTGOING and MISSED.
	 */
	int mCallType = CALL_LOG_SHOW_ALL;
	static final int CALL_LOG_SHOW_ALL = 0;
	static final int CALL_LOG_SHOW_INCALL = 1;
	static final int CALL_LOG_SHOW_OUTCALL = 2;
	static final int CALL_LOG_SHOW_MISS = 3;

	/**
	 * Current size of the digit field in dip, kept so the watcher resizes only when the size
	 * actually changes.
	 */
	int mDigitTextSize = 22;

	/**
	 * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
	 * visible.
	 */
	ChangeDialTabReceiver mReceiver = new ChangeDialTabReceiver();

	// ****************************************** Life Cycle Functions
	// Begin********************************************************//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A balance fetch is needed only when a uid is stored; getAccountInfo checks this flag.
		String mUid = UserSetting.getUid();
		if (Strings.notEmpty(mUid)) {
			UserSetting.markisNeedBalance(true);
		} else {
			UserSetting.markisNeedBalance(false);
		}

		// The layout must be set before initMembers looks up views. initMatch must run before
		// onResume uses contentUri. initMenu needs mMenuTypeLayout from initMembers.
		setContentView(R.layout.dial_activity);
		initMembers();
		// Schedules the update prompt on a timer thread two seconds from now.
		checkForUpdate();

		mAsyncHandler = new MyAsyncQueryHandler(getContentResolver());
		initMatch();
		initMenu();

		registerClickHandlerForListview();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mReceiver.register();
	}

	@Override
	protected void onStop() {
		mReceiver.unRegister();
		super.onStop();
	}

	void initMembers() {
		// mTitle and mDigits are found by the same id, so the title view is the digit field.
		mLayout = (RelativeLayout) findViewById(R.id.dialer_and_call_logs_layout);
		mListView = (ListView) findViewById(R.id.dialer_and_call_logs_contact_list);
		mCallLogsList = (ExpandableListView) findViewById(R.id.dialer_call_logs_listView);
		mLine = findViewById(R.id.dialer_and_call_logs_line);
		mTitle = (TextView) findViewById(R.id.dialer_and_call_logs_title);
		mTitleAnimMark = (ImageView) findViewById(R.id.dialer_mark);

		mMenuTypeLayout = (LinearLayout) findViewById(R.id.call_log_menu_type_layout);
		mMenuTypeImageView = (ImageView) findViewById(R.id.call_log_menu_type_img);
		mMenuTypeTextView = (TextView) findViewById(R.id.call_log_menu_type_name);

		mLookup = ContactLookup.create(this);
		initMainMembers();
		// Opens the drawer and installs its listeners; later calls close it through hindDialTitle.
		initAndListenDetail();

		setChargeClick();
		// Needs mDialPad and mDigits from initMainMembers.
		setupDialpad();
	}

	void initMainMembers() {
		mDialPad = (LinearLayout) findViewById(R.id.main_dial_pad_layout);
		mDigits = (EditText) findViewById(R.id.dialer_and_call_logs_title);
		// Created once; its resources are set up in onResume and released in onPause.
		mTonePlayer = new TonePlayer(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private void showGuide() {
		// The tip shows only after the guide pages are finished, and finishFirstHelp makes it show
		// once.
		boolean endGudie = AppSetting.isGuidePage();
		if (!endGudie)
			return;

		boolean mGuide = AppSetting.isFirstHelp();
		if (mGuide) {
			new GuideT2M(this, "guide").append(mCallBtn, R.drawable.guide_call,
					0.6f, 0.81f).show();
			AppSetting.finishFirstHelp();
		}
	}

	void setupDialpad() {
		// Order matters: initPadBottom must find the buttons before the delete, call and contact
		// setups use them. setupKeyboard binds those three ids too, and the later setups replace
		// that listener with their own.
		setupDialpadFocus();
		initPadBottom();
		setupDigit();
		setupKeyboard();
		setupDeleteBtn();
		setupCallBtn();
		setupContact();
	}

	int getDigitInputLength() {
		return mDigits.getText().toString().length();
	}

	void setupDialpadFocus() {
		// Touches on the pad background that no key handles are consumed here, so they do not
		// reach the list under the pad.
		mDialPad.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mDialPad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	void initPadBottom() {
		mContact = (ImageView) findViewById(R.id.num_contact);
		mCallBtn = (ImageView) findViewById(R.id.num_call);
		mDelBtn = (ImageView) findViewById(R.id.num_delete);
	}

	void setupDigit() {
		mDigits.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// after == 0 means the edit removes text, so any delete shrinks the field to 22
				// dip even if digits remain. Example: "123" then delete gives 22 dip for "12", and
				// the next key grows it back to 32.
				if (after == 0) {
					mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
					mDigitTextSize = 22;
				} else {
					if (mDigitTextSize != 32) {
						mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
						mDigitTextSize = 32;
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence iStr, int start, int before,
					int count) {
				// The search runs on every change. An empty field hides itself and shows the
				// call-log filter header in its place.
				handleDigitInputChange(iStr.toString());
				if (Strings.isEmpty(iStr.toString())) {
					mDigits.setVisibility(View.GONE);
					mMenuTypeLayout.setVisibility(View.VISIBLE);
				} else {
					mDigits.setVisibility(View.VISIBLE);
					mMenuTypeLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	void callOnClick() {
		String called = mDigits.getText().toString();
		// Inputs shorter than three characters start no call.
		if (Strings.isEmpty(called) || called.length() < 3)
			return;

		if (called.startsWith("1") || called.startsWith("0")
				|| called.length() <= 11) {
		}

		// A number typed by hand has no contact name, so the name is empty and the contact id is
		// 0.
		call("", called, 0);
	}

	void handleDigitInputChange(String s) {
		// An empty field resets the search stack and switches back to the call log. Any other text
		// shows the contact list, runs the search and closes the drawer.
		if (Strings.isEmpty(s)) {
			if (mSaveStack != null)
				mSaveStack.clear();
			showRecordsList();
		} else {
			if (mListView.getVisibility() == View.GONE) {
				mListView.setVisibility(View.VISIBLE);
				mCallLogsList.setVisibility(View.GONE);
			}
			matcher(s, mIsAdd, mAdd);
			hindDialTitle();
		}
	}

	void setupKeyboard() {
		MiniNumberPadAdapter mKeyNumber = new MiniNumberPadAdapter();
		// Includes the delete, contact and call ids, whose listeners the later setups replace.
		int[] ids = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3,
				R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8,
				R.id.num_9, R.id.num_jing, R.id.num_star, R.id.num_delete,
				R.id.num_contact, R.id.num_call };

		for (int id : ids) {
			findViewById(id).setOnClickListener(mKeyNumber);
		}
	}

	void setupDeleteBtn() {
		mDelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getDigitInputLength() <= 0) {
					return;
				}
				// Marks the change as a deletion so matcher pops one stack level instead of adding
				// one.
				mIsAdd = false;
				String number = mDigits.getText().toString();
				if (Strings.notEmpty(number)) {
					// Removes the last character, e.g. "135" becomes "13"; setText then fires the
					// watcher and the search.
					number = number.substring(0, number.length() - 1);
					mDigits.setText(number);
				}
			}
		});

		mDelBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Clearing the field sends empty text through the watcher, which empties the stack
				// and shows the call log.
				mDigits.setText("");
				return true;
			}
		});
	}

	void setupCallBtn() {
		ImageView call = ((ImageView) findViewById(R.id.num_call));
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callOnClick();
			}
		});

		call.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				callOnClick();
				return true;
			}
		});
	}

	void setupContact() {
		mContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dashes and spaces are removed so only the bare number goes into the
				// insert-or-edit contact screen.
				String phone = mDigits.getText().toString().replace("-", "")
						.replace(" ", "");
				if (Strings.equals(phone, ""))
					return;
				try {
					// Before Eclair the old person item type is used, later the contact item type;
					// if no activity can handle the intent, the exception is ignored.
					if (!Runtimes.Sdk.isEclairOrLater()) {
						Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						intent.setType("vnd.android.cursor.item/person");
						intent.putExtra("phone", phone);
						startActivity(intent);
					} else {
						Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						it.setType("vnd.android.cursor.item/contact");
						it.putExtra("phone", phone);
						startActivity(it);
					}
				} catch (Exception e) {
					Exceptions.ignore(e);
				}
			}
		});
	}

	void initAndListenDetail() {
		mCapital = (TextView) findViewById(R.id.dial_title_base_account);
		mCapital.setText(getString(R.string.setting_check_basis_amount));

		mGift = (TextView) findViewById(R.id.dial_title_gift_value);
		mGift.setText(getString(R.string.setting_check_gift_amount));

		mRankIcon = (ImageView) findViewById(R.id.dial_title_rank_icon);

		mDetailLayout = (SlidingDrawer) findViewById(R.id.detial_layout);
		// The drawer starts open; backEntryDial decides on each resume whether it stays open.
		mDetailLayout.open();

		mDetailLayout
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						// On close the progress spinners are hidden and the pop animation plays.
						// On open, onDrawerOpened shows the spinners, starts the balance fetch and
						// plays the get-back animation.
						drawerOpened = false;
						hindCapitalGiftProgress();
						popMarkAnim();
					}
				});

		mDetailLayout
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						drawerOpened = true;
						showCapitalGiftProgress();
						getAccountInfo();
						getBackAnim();
					}
				});
	}

	void popMarkAnim() {
		// The drawable must be an animation-list, because the background is cast to
		// AnimationDrawable and started.
		mTitleAnimMark.setBackgroundResource(R.drawable.title_pop_anim);
		mAnim = (AnimationDrawable) mTitleAnimMark.getBackground();
		mAnim.start();
	}

	void getBackAnim() {
		mTitleAnimMark.setBackgroundResource(R.drawable.title_get_back_anim);
		mAnim = (AnimationDrawable) mTitleAnimMark.getBackground();
		mAnim.start();
	}

	void setChargeClick() {
		TextView dialBtn = (TextView) findViewById(R.id.dial_charge_btn);

		// The gift flag "1" picks the gift background and the gift screen. It is read again inside
		// the click because the stored flag can change after this method ran in onResume.
		String newGift = UserSetting.isNewGift();
		if (Strings.equals("1", newGift)) {
			dialBtn.setBackgroundResource(R.drawable.dial_gift_btn_bk);
		} else {
			dialBtn.setBackgroundResource(R.drawable.dial_charge_btn_bk);
		}

		dialBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newGift = UserSetting.isNewGift();
				if (Strings.equals("1", newGift)) {
					String resp = UserSetting.getBalance();
					Intent i = new Intent(DialActivity.this,
							GiftActivity.class);
					try {
						// The cached balance JSON is parsed into the extra; if parsing fails, the
						// exception is ignored and no screen opens.
						Balance b = Balance.createFromJsonString(resp);
						i.putExtra("INTENT_BALANCE", b);
						startActivity(i);
					} catch (IllegalArgumentException e) {
						Exceptions.ignore(e);
					} catch (JSONException e) {
						Exceptions.ignore(e);
					}
				} else {
					// Without the gift flag, the parent MainActivity is asked by broadcast to
					// switch to the charge screen.
					sendBroadcast(new Intent(MainActivity.CHARGE_SCREEN));
				}
				hindDialTitle();
			}
		});
	}

	public void getAccountInfo() {
		boolean mBalance = UserSetting.isNeedBalance();
		// When a fetch is needed, the cached values are shown first and the amount labels are
		// reset to their placeholders. Both the success and failure callbacks hide the spinners
		// and reload the stored values; failure also shows a network error dialog.
		if (mBalance) {
			setUserInfo();

			mCapital.setText(getString(R.string.setting_check_basis_amount));
			mGift.setText(getString(R.string.setting_check_gift_amount));

			mBalanceTask = new BalanceTask(this)
					.execute(new BalanceTask.Listener() {

						@Override
						public void onSuccess() {
							hindCapitalGiftProgress();
							setUserInfo();
						}

						@Override
						public void onException(IOException e) {
							hindCapitalGiftProgress();
							setUserInfo();
							AlertDialogUtils
									.mAlertDialog(DialActivity.this,
											R.string.exception,
											R.string.net_exception);
						}

						// A cancelled fetch leaves the spinners as they are.
						@Override
						public void onCancelled() {

						}
					});
		} else {
			hindCapitalGiftProgress();
			setUserInfo();
		}
	}

	void showCapitalGiftProgress() {
		((ProgressBar) findViewById(R.id.dial_title_capital_progress))
				.setVisibility(ProgressBar.VISIBLE);
		((ProgressBar) findViewById(R.id.dial_title_gift_progress))
				.setVisibility(ProgressBar.VISIBLE);
	}

	void hindCapitalGiftProgress() {
		((ProgressBar) findViewById(R.id.dial_title_capital_progress))
				.setVisibility(ProgressBar.GONE);
		((ProgressBar) findViewById(R.id.dial_title_gift_progress))
				.setVisibility(ProgressBar.GONE);
	}

	void showRecordsList() {
		// Shows the call log in place of the contact results; updateContactListView sets
		// mIsRecordShow back to false.
		mIsRecordShow = true;
		mCallLogsList.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	void hideDialPad() {
		// getParent must be the MainActivity that hosts this tab; the parent is told to change its
		// dial icon even when the pad was already hidden.
		if (mDialPad.getVisibility() == View.VISIBLE)
			mDialPad.setVisibility(View.GONE);

		((MainActivity) getParent()).changeDialIcon(MainActivity.DIAL_PAD_HIDE);
	}

	void showDialPad() {
		if (mDialPad.getVisibility() == View.GONE)
			mDialPad.setVisibility(View.VISIBLE);
		((MainActivity) getParent()).changeDialIcon(MainActivity.DIAL_PAD_SHOW);
	}

	void putSelectedNumToStack() {
		// Rebuilds the stack for the whole field without the pinyin pruning matcher applies. Each
		// character must be a key of mPadMap. Example "23": level 0 is [2,A,B,C]; level 1 joins
		// each of 3,D,E,F after each level-0 string, giving 16 strings ordered
		// "23","A3","B3","C3","2D".
		if (mSaveStack != null && mSaveStack.size() > 0) {
			mSaveStack.clear();
		}
		int len = mDigits.getText().toString().length();
		String letter = null;
		String[] stringPad = null;
		String numbers = mDigits.getText().toString();

		for (int i = 0; i < len; i++) {
			letter = numbers.substring(i, i + 1);
			stringPad = mPadMap.get(letter);
			List<String> tempList = new ArrayList<String>();
			if (mSaveStack.size() > 0) {
				mSaveChars = mSaveStack.peek();
			} else {
				mSaveChars = new ArrayList<String>();
			}

			if (i == 0) {
				for (String addS : stringPad) {
					tempList.add(addS);
				}
			} else {
				for (String addS : stringPad) {
					for (String oldS : mSaveChars) {
						tempList.add(oldS + addS);
					}
				}
			}
			mSaveChars = tempList;
			mSaveStack.push(mSaveChars);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		setChargeClick();
		// Reloads the call log only when something set isUpdateCallLog; otherwise the existing
		// adapter is kept.
		if (isUpdateCallLog) {
			initCallLogs();
		}
		MobclickAgent.onResume(this);
		setRank();
		backEntryDial();
		// Pairs with releaseTonePlayer in onPause.
		initTonePlayer();
		if (isUpdateContact) {
			isUpdateContact = false;
			// Clearing the field first resets the search before the contact lists are replaced.
			// Token 0 and a null cookie are not used by onQueryComplete.
			mDigits.setText("");
			mSaveStack.clear();
			mAsyncHandler.startQuery(0, null, contentUri, projections, select,
					null, null);
		}
	}

	void backEntryDial() {
		// On the first boot the drawer animates open once and the flag is recorded; on every later
		// resume it closes without animation.
		if (!AppSetting.isFirstBoot()) {
			mDetailLayout.close();
		} else {
			AppSetting.finishFirstBoot();
			mDetailLayout.animateOpen();
		}
	}

	void setUserInfo() {
		// Refreshes the drawer labels from the values stored in UserSetting, not from the network.
		setBaseAccount();
		setGiftValue();
		setUserId();
		setRank();
	}

	void setUserId() {
		String uid = "";
		// An empty stored uid shows the not-registered text instead.
		if (UserSetting.getUid().equals(uid)) {
			uid = getString(R.string.register_no_exist);
		} else {
			uid = UserSetting.getUid();
		}
		((TextView) findViewById(R.id.dial_title_user_ID)).setText(": " + uid);
	}

	void setRank() {
		// A value that cannot be parsed counts as 0, the new-user icon. -1 to -3 pick the failure
		// icons, 1 to 3 the VIP icons, and any other value leaves the icon unchanged.
		int level_int = Strings.parseInt(UserSetting.getVipValue(), 0);
		switch (level_int) {
		case -1:
			mRankIcon.setImageResource(R.drawable.vip1_failure);
			break;
		case -2:
			mRankIcon.setImageResource(R.drawable.vip2_failure);
			break;
		case -3:
			mRankIcon.setImageResource(R.drawable.vip3_failure);
			break;
		case 0:
			mRankIcon.setImageResource(R.drawable.vip_new);
			break;
		case 1:
			mRankIcon.setImageResource(R.drawable.vip1);
			break;
		case 2:
			mRankIcon.setImageResource(R.drawable.vip2);
			break;
		case 3:
			mRankIcon.setImageResource(R.drawable.vip3);
			break;
		}
	}

	void setBaseAccount() {
		String baseAccount = "";
		// An empty stored amount shows the empty-label string; otherwise the value is appended to
		// the amount label.
		if (baseAccount.equals(UserSetting.getCapitalValue())) {
			baseAccount = getString(R.string.setting_check_basis_amount_empty);
		} else {
			baseAccount = getString(R.string.setting_check_basis_amount)
					+ UserSetting.getCapitalValue();
		}
		mCapital.setText(baseAccount);
	}

	void setGiftValue() {
		String gift = "";
		// Same rule as setBaseAccount, for the gift amount.
		if (gift.equals(UserSetting.getGiftValue())) {
			gift = getString(R.string.setting_check_gift_amount_empty);
		} else {
			gift = getString(R.string.setting_check_gift_amount)
					+ UserSetting.getGiftValue();
		}
		mGift.setText(gift);
	}

	void notifyToChangeDialTab(String action) {
		// Broadcasts an intent that carries only the given action.
		sendBroadcast(new Intent(action));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	class ChangeDialTabReceiver extends BroadcastReceiver {
		/**
		 * Listens for four actions: drawer open, drawer close, guide finished, and a number sent
		 * back for the dial field.
		 */
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Constants.DIAL_TITLT_ANIM_CLOSE);
			intentFilter.addAction(Constants.DIAL_TITLT_ANIM_OPEN);
			intentFilter.addAction(MainActivity.GUIDE_NORMAL_FINISH);
			intentFilter.addAction(MainActivity.BACK_DIAL_NUMBER);
			registerReceiver(this, intentFilter);
		}

		public void unRegister() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Constants.DIAL_TITLT_ANIM_OPEN)) {
				// A missing extra counts as true.
				boolean flag = intent.getBooleanExtra("isFirst", true);
				if (flag) {
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else if (action.equals(Constants.DIAL_TITLT_ANIM_CLOSE)) {
				hindDialTitle();
			} else if (action.equals(MainActivity.GUIDE_NORMAL_FINISH)) {
				isNormal = true;
			} else if (action.equals(MainActivity.BACK_DIAL_NUMBER)) {
				analyseBackNumber(intent);
			}

		}
	}

	void analyseBackNumber(Intent intent) {
		// setText runs the watcher and the search. putSelectedNumToStack then rebuilds the stack
		// for the full number, so later keys extend from its length. The extras must hold
		// "back.number".
		String number = intent.getExtras().getString("back.number");
		mDigits.setText(number);
		putSelectedNumToStack();

		if (mDetailLayout.isOpened()) {
			mDetailLayout.close();
		}
	}

	void hindDialTitle() {
		// Closes the drawer with animation, and only when it is open.
		if (mDetailLayout.isOpened()) {
			mDetailLayout.animateClose();
		}
	}

	/**
	 * Turns keypad taps into key events on the digit field and plays a tone for each key.
	 */
	class MiniNumberPadAdapter implements OnClickListener {
		Map<Integer, KeySoundPair> mKeyMapper = null;

		public MiniNumberPadAdapter() {
			initKeyMapper();
		}

		void initKeyMapper() {
			mKeyMapper = new HashMap<Integer, KeySoundPair>();

			// Columns: view id, key code sent to the field, tone id passed to TonePlayer.play, and
			// the character stored in mAdd.
			Object[][] soundMaps = {
					{ R.id.num_0, KeyEvent.KEYCODE_0, 0, "0" },
					{ R.id.num_1, KeyEvent.KEYCODE_1, 1, "1" },
					{ R.id.num_2, KeyEvent.KEYCODE_2, 2, "2" },
					{ R.id.num_3, KeyEvent.KEYCODE_3, 3, "3" },
					{ R.id.num_4, KeyEvent.KEYCODE_4, 4, "4" },
					{ R.id.num_5, KeyEvent.KEYCODE_5, 5, "5" },
					{ R.id.num_6, KeyEvent.KEYCODE_6, 6, "6" },
					{ R.id.num_7, KeyEvent.KEYCODE_7, 7, "7" },
					{ R.id.num_8, KeyEvent.KEYCODE_8, 8, "8" },
					{ R.id.num_9, KeyEvent.KEYCODE_9, 9, "9" },
					{ R.id.num_jing, KeyEvent.KEYCODE_POUND, 11, "#" },
					{ R.id.num_star, KeyEvent.KEYCODE_STAR, 10, "*" },
					{ R.id.num_delete, KeyEvent.KEYCODE_DEL, 15, "d" } };

			for (Object[] idx : soundMaps) {
				mKeyMapper.put((Integer) idx[0], new KeySoundPair(
						(Integer) idx[1], (Integer) idx[2], (String) idx[3]));
			}
		}

		@Override
		public void onClick(View view) {
			KeySoundPair p = mKeyMapper.get(view.getId());
			if (p != null) {
				// mAdd and mIsAdd must be set before keyPressed, because inserting the key fires
				// the watcher and matcher reads them.
				mAdd = p.value;
				mIsAdd = true;
				try {
					keyPressed(p.code);
					playTone(p.sound);
				} catch (Exception e) {
					// An exception from the key or tone step is logged and ignored.
					Log.i("see", "playTone------in wrong?");
					Exceptions.ignore(e);
				}
			}
		}

		void playTone(int tone) {
			mTonePlayer.play(tone);
		}

		void keyPressed(int keyCode) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			Editable editable = mDigits.getText();
			// Moves the cursor to the end so the key always appends, which the stack logic
			// assumes.
			Selection.setSelection(editable, mDigits.length());
			mDigits.onKeyDown(keyCode, event);
		}

		class KeySoundPair {
			public int code;
			public int sound;
			public String value;

			public KeySoundPair(int code, int sound, String value) {
				this.code = code;
				this.sound = sound;
				this.value = value;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During the first-run guide (isFirst and not isNormal), the first Back press broadcasts
		// GUIDE_CLOSE and is consumed; otherwise Back is handled normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (enableBackKey()) {
				sendBroadcast(new Intent(MainActivity.GUIDE_CLOSE));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean enableBackKey() {
		return isFirst && !isNormal;
	}

	public static String getNameFirst(Context context, String name) {
		// Null or empty names give null.
		if (name == null || name.length() == 0)
			return null;
		int len = name.length();
		char[] nums = new char[len];
		// Yields one character per name character. For index i, an all-digit suffix keeps its own
		// digit; otherwise the first character of the pinyin of the suffix is used, or the raw
		// character when the pinyin is empty. Example "A12": index 1 sees "12" and index 2 sees
		// "2", so both digits are kept.
		for (int i = 0; i < len; i++) {
			String tmp = name.substring(i);
			if (isNumeric(tmp)) {
				nums[i] = tmp.charAt(0);
			} else {
				String pinyin = PinyinUtil.toPinyin(context, tmp);
				if (pinyin != null && pinyin.length() > 0)
					nums[i] = pinyin.charAt(0);
				else
					nums[i] = tmp.charAt(0);
			}
		}
		return new String(nums);
	}

	public static boolean isNumeric(String str) {
		// "[0-9]*" also matches the empty string; the pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	void matcher(String iStr, boolean isAdd, String text) {
		// text is the last key's character, so stringPad holds the strings that key adds; a
		// character that is not a map key gives null.
		String[] stringPad = mPadMap.get(text);
		List<String> tempList = new ArrayList<String>();

		int length = iStr.length();
		// Empty input drops one level and shows all contacts.
		if (length == 0) {
			if (mSaveStack != null && mSaveStack.size() > 0) {
				mSaveStack.pop();
			}
			mMatcherList = mAllContactsList;
			updateContactListView();
		} else {
			// A key press joins each candidate of the new key after each string from the previous
			// level, or uses the candidates alone for the first key, and pushes the result.
			// Example: level [2,B], then key 6 gives [26,B6,2M,BM,2N,BN,2O,BO].
			if (isAdd) {
				if (mSaveStack.size() > 0) {
					mSaveChars = mSaveStack.peek();
				} else {
					mSaveChars = new ArrayList<String>();
				}
				if (length == 1) {
					for (String addS : stringPad) {
						tempList.add(addS);
					}
				} else {
					for (String addS : stringPad) {
						for (String oldS : mSaveChars) {
							tempList.add(oldS + addS);
						}
					}
				}
				mSaveChars = tempList;
				mSaveStack.push(mSaveChars);
			} else {
				// A deletion pops the top level and searches with the level below it. With no
				// level left, all contacts are shown.
				if (mSaveStack.size() <= 0) {
					return;
				}

				mSaveStack.pop();

				if (length != 0 && mSaveStack.size() > 0) {
					mSaveChars = mSaveStack.peek();
				} else {
					mMatcherList = mAllContactsList;
					updateContactListView();
					return;
				}
			}

			// A fresh result list must exist before the pinyin and phone matchers add to it.
			// Pinyin pruning runs only when the last key has a pad entry; strings that match no
			// contact are removed from the stack top so later levels grow from survivors only.
			mMatcherList = new ArrayList<Matcher>();

			// =====================pinyin
			// matcher(excute before mathingPhones if text is eng):
			// Begin======================

			if (stringPad != null) {
				List<String> removeList = new ArrayList<String>();
				for (String s : mSaveChars) {
					if (Strings.notEmpty(s)) {
						try {
							if (!mathingPinyin(s)) {
								removeList.add(s);
							}
						} catch (Exception e) {
							Exceptions.ignore(e);
							Log.i("see", "mathingPinyin has null again?");
						}
					}
				}
				mSaveChars.removeAll(removeList);
			}
			// =====================pinyin
			// matcher(excute before mathingPhones if text is eng):
			// End======================

			try {
				// The raw typed text is then matched against phone numbers, adding more contacts
				// to the results.
				mathingPhones(iStr);
			} catch (Exception e) {
				Exceptions.ignore(e);
				Log.i("see", "mathingPhones is null ?");
			}
			updateContactListView();
		}
	}

	boolean mathingPinyin(String s) {
		// Candidates are upper case, so both pinyin forms are upper-cased before comparing.
		boolean isAdd = false;
		if (s == null || s.length() < 1)
			return isAdd;

		// find eng...
		for (Matcher m : mAllContactsList) {
			// First pass: the per-character initials string has one character per name character,
			// so its match indexes are the name range to highlight. For example, initials "ZS" and
			// candidate "S" give start 1, end 2.
			String firstPinyin = m.getFirsterOfPinYin();
			if (firstPinyin != null && firstPinyin.toUpperCase().contains(s)) {
				int start = firstPinyin.toUpperCase().indexOf(s);
				int end = start + s.length();
				m.setNameStart(start);
				m.setNameEnd(end);
				if (!mMatcherList.contains(m)) {
					mMatcherList.add(m);
				}
				isAdd = true;
			}

			// Contacts not matched so far have their name highlight reset. These Matcher objects
			// are shared, so a later candidate can overwrite a range set by an earlier one.
			if (!mMatcherList.contains(m)) {
				m.setNameStart(0);
				m.setNameEnd(0);
			}
		}

		// find chinese....
		for (Matcher m : mAllContactsList) {
			boolean isPinyin = isMathPinyin(m, s);
			if (isPinyin) {
				if (!mMatcherList.contains(m)) {
					mMatcherList.add(m);
				}
				isAdd = true;
			}
		}
		return isAdd;
	}

	boolean isMathPinyin(Matcher m, String s) {
		boolean isMath = false;
		// Only the first occurrence of s in the full pinyin is tested. It counts only if it starts
		// where some character's syllable starts; the range ends before the first character whose
		// syllable starts past the match.
		String upperCase = m.getPinYin().toUpperCase();
		if (upperCase.contains(s)) {
			int start = upperCase.indexOf(s);
			int[] pinYinFirstPosition = m.getPinYinFirstPosition();
			// Example: positions [0,5] over "ZHANGSAN". "SA" starts at 5, so the range is [1,2).
			// "ZHANGS" starts at 0; no later start exceeds 5, so the range stays [0,2). "HA"
			// starts at 1, which is no syllable start, so there is no match.
			for (int i = 0; i < pinYinFirstPosition.length; i++) {
				if (pinYinFirstPosition[i] == start) {
					int nameStart = i;
					int nameEnd = pinYinFirstPosition.length;
					m.setNameStart(nameStart);
					m.setNameEnd(nameEnd);
					isMath = true;
				}
				if (isMath && pinYinFirstPosition[i] > start + s.length() - 1) {
					int nameEnd = i;
					m.setNameEnd(nameEnd);
					break;
				}
			}
		}
		return isMath;
	}

	void initMatch() {
		mPadMap = new HashMap<String, String[]>();

		// Letters follow the standard phone keypad, each list led by its digit. 0 also stands for
		// "+", and 1, * and # stand only for themselves.
		String[] t1 = { "1" };
		String[] t2 = { "2", "A", "B", "C" };
		String[] t3 = { "3", "D", "E", "F" };
		String[] t4 = { "4", "G", "H", "I" };
		String[] t5 = { "5", "J", "K", "L" };
		String[] t6 = { "6", "M", "N", "O" };
		String[] t7 = { "7", "P", "Q", "R", "S" };
		String[] t8 = { "8", "T", "U", "V" };
		String[] t9 = { "9", "W", "X", "Y", "Z" };
		String[] tStar = { "*" };
		String[] t0 = { "0", "+" };
		String[] tPound = { "#" };

		mPadMap.put("1", t1);
		mPadMap.put("2", t2);
		mPadMap.put("3", t3);
		mPadMap.put("4", t4);
		mPadMap.put("5", t5);
		mPadMap.put("6", t6);
		mPadMap.put("7", t7);
		mPadMap.put("8", t8);
		mPadMap.put("9", t9);
		mPadMap.put("0", t0);
		mPadMap.put("*", tStar);
		mPadMap.put("#", tPound);

		if (Runtimes.Sdk.isEclairOrLater()) {
			// From Eclair on, the query lists contacts with a non-empty name and a phone, and
			// phone rows come from data/phones. Earlier SDKs use the people and phones tables. In
			// both cases column 0 is the contact id and column 1 is the name or number.
			projections = new String[] { "_id", "display_name" };
			select = "display_name NOTNULL AND display_name != '' AND has_phone_number =='1'";

			contentUri = Uri.parse("content://com.android.contacts/contacts");
			phoneProjections = new String[] { "contact_id", "data1" };
			phoneUri = Uri.parse("content://com.android.contacts/data/phones");
		} else {
			projections = new String[] { "_id", "display_name" };
			select = null;

			contentUri = Uri.parse("content://contacts/people");
			phoneProjections = new String[] { "person", "number" };
			phoneUri = Uri.parse("content://contacts/phones");
		}
	}

	void mathingPhones(String num) {
		// For each contact, only its first phone containing num is recorded: its index and the
		// range to highlight. Contacts without a hit get a null position and range 0..0. Example:
		// "13800001234" with "0012" gives start 5, end 9.
		for (Matcher m : mAllContactsList) {
			int start = 0;
			int end = 0;
			Integer position = null;
			for (int i = 0; i < m.getPhones().size(); i++) {
				String phone = m.getPhones().get(i);
				if (phone.contains(num)) {
					start = phone.indexOf(num);
					end = start + num.length();
					position = i;
					if (!mMatcherList.contains(m))
						mMatcherList.add(m);
					break;
				}
			}
			m.setPhonePosition(position);
			m.setPhoneStart(start);
			m.setPhoneEnd(end);
		}
	}

	void updateContactListView() {
		// A new adapter is built for every search, so the list always reflects the current
		// mMatcherList.
		mIsRecordShow = false;
		mUserDefineAdapter = new MatcherAdapter(this, mMatcherList);
		mListView.setAdapter(mUserDefineAdapter);
	}

	// ****************************************** Async Query Class
	// Begin********************************************************//

	class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Both collections are replaced even when the cursor is empty, so the search then sees
			// no contacts.
			mAllContactsList = new ArrayList<Matcher>();
			mAllContactsMap = new HashMap<String, Matcher>();

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) { // 游标移至第一条记录的位置
					do {
						Matcher matcher = new Matcher();

						String contactId = cursor.getString(0); // 取得联系人ID
						String disPlayName = cursor.getString(1);
						// Contacts without a display name are left out, and so are their phone
						// rows.
						if (disPlayName != null && disPlayName.length() > 0) {
							String pinyin = PinyinUtil.toPinyin(
									DialActivity.this, disPlayName).replace(
									" ", "");
							char[] pinyinChars = disPlayName.toCharArray();
							int[] pinyinPositions = new int[pinyinChars.length];

							// positions[i] is where character i's pinyin begins in the joined
							// pinyin: the previous start plus the pinyin length of the previous
							// character, or 1 when it has no pinyin. Example: if the first
							// character's pinyin is "zhang", positions are [0,5]. This matches the
							// space-free joined pinyin only when the whole-name pinyin equals the
							// joined per-character pinyin.
							for (int i = 1; i < pinyinChars.length; i++) {
								char HanZi = pinyinChars[i - 1];
								String HanZiPinyin = PinyinUtil.toPinyin(
										DialActivity.this, HanZi);

								int lenth = 1;

								if (HanZiPinyin != null) {
									lenth = HanZiPinyin.length();
								}

								pinyinPositions[i] = pinyinPositions[i - 1]
										+ lenth;

							}

							String firstPinyin = getNameFirst(
									DialActivity.this, disPlayName);

							matcher.setPinYin(pinyin);
							matcher.setId(contactId);
							matcher.setName(disPlayName);
							matcher.setFirsterOfPinYin(firstPinyin);
							matcher.setPinYinFirstPosition(pinyinPositions);

							mAllContactsList.add(matcher);
							mAllContactsMap.put(contactId, matcher);

						}
					} while (cursor.moveToNext());
				}
				cursor.close();

				try {
					cursor = getContentResolver().query(phoneUri,
							phoneProjections, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								String contactId = cursor.getString(0);
								String phone = cursor.getString(1);
								// Empty numbers are skipped. The rest lose surrounding blanks,
								// spaces and dashes so substring search works on bare digits.
								if (phone == null || phone.length() <= 0)
									continue;
								phone = phone.trim();
								phone = phone.replace(" ", "");
								phone = phone.replace("-", "");

								// Phone rows are attached by contact id; rows whose contact was
								// left out have no entry and are skipped.
								Matcher matcher = mAllContactsMap
										.get(contactId);
								if (matcher != null) {
									try {
										matcher.addPhone(phone);
									} catch (Exception e) {
										Exceptions.ignore(e);
									}
								}

							} while (cursor.moveToNext());
						}
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					Exceptions.ignore(e);
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ****************************************** Async Query Class
	// End********************************************************//

	// ****************************************** Listener View
	// Begin********************************************************//

	void registerClickHandlerForListview() {
		// The list position indexes mMatcherList, which backs the current adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long i) {
				clickItemCall(position);
			}
		});

		// Any scroll state change, including the return to idle, hides the keypad; one listener
		// serves both lists.
		OnScrollListener sListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideDialPad();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};

		mListView.setOnScrollListener(sListener);
		mCallLogsList.setOnScrollListener(sListener);
	}

	// ****************************************** Listener View
	// End********************************************************//

	// ****************************************** Handle Call Items
	// Begin********************************************************//

	void isDeleteGroupCallLog(final int position) {
		String phone = mGroup.get(position).getPhone();
		// The prompt names the number and the current filter, so the user sees which records the
		// group delete will remove.
		String typeInfo = null;
		switch (mCallType) {
		case CALL_LOG_SHOW_ALL:
			typeInfo = "全部通话记录";
			break;
		case CALL_LOG_SHOW_INCALL:
			typeInfo = "已接电话";
			break;
		case CALL_LOG_SHOW_OUTCALL:
			typeInfo = "呼出电话";
			break;
		case CALL_LOG_SHOW_MISS:
			typeInfo = "未接来电";
			break;
		default:
			break;
		}
		mBaseDialog = new BaseDialog.Builder(this).setTitle("删除通话记录")
				.setMessage("将删除号码:" + phone + " 的" + typeInfo + "，是否删除？")
				.setYesListener(new BaseDialog.YesListener() {

					@Override
					public void doYes() {
						deleteGroupCallLog(position);
					}
				}).show();

	}

	void isDeleteChildCallLog(final long id) {
		mBaseDialog = new BaseDialog.Builder(this).setTitle("删除通话记录")
				.setMessage("删除这条通话记录？")
				.setYesListener(new BaseDialog.YesListener() {

					@Override
					public void doYes() {
						deleteChildCallLog(id);
					}
				}).show();
	}

	void isDeleteChildCallLog(final long id, final BaseDialog dlg) {
		// Same prompt as the single-id version, but it also closes the full-history dialog dlg
		// after deleting.
		mBaseDialog = new BaseDialog.Builder(this).setTitle("删除通话记录")
				.setMessage("删除这条通话记录？")
				.setYesListener(new BaseDialog.YesListener() {

					@Override
					public void doYes() {
						deleteChildCallLog(id);
						dlg.cancel();
					}
				}).show();
	}

	void deleteGroupCallLog(final int position) {
		// Single quotes are doubled so the number stays one SQL string literal, e.g. O'1 becomes
		// 'O''1'. The type condition limits the delete to the shown filter; with "all", every
		// entry for the number goes.
		String newphone = mGroup.get(position).getPhone().replace("'", "''");
		String where = "number='" + newphone + "'";
		switch (mCallType) {
		case CALL_LOG_SHOW_INCALL:
			where += " and type = 1";
			break;
		case CALL_LOG_SHOW_OUTCALL:
			where += " and type = 2";
			break;
		case CALL_LOG_SHOW_MISS:
			where += " and type = 3";
			break;
		default:
			break;
		}
		ContentResolver resolver = getContentResolver();
		resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
		// Reloads the log so mGroup and the list match the provider again.
		initCallLogs();
	}

	void deleteChildCallLog(long id) {
		// Deletes exactly one call-log row by its _id, then reloads.
		String where = "_id=" + id;
		ContentResolver resolver = getContentResolver();
		resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
		initCallLogs();
	}

	void clickItemCall(int position) {
		if (!positionIsInValid(position)) {
			// The matcher's id string must parse as a long. One phone calls at once; otherwise a
			// chooser dialog lists the phones and calls the one picked.
			Matcher matcher = mMatcherList.get(position);
			final String name = matcher.getName();
			final long cid = Long.parseLong(matcher.getId());

			List<String> numberList = matcher.getPhones();
			final String[] numbers = new String[numberList.size()];
			for (int i = 0; i < numberList.size(); i++) {
				numbers[i] = numberList.get(i);
			}

			if (numbers.length == 1) {
				call(name, numbers[0], cid);
			} else {
				new BaseDialogUtils(this).setTitle(
						getResources().getString(R.string.select_call_number))
						.setListViewItem(numbers,
								new BaseDialogUtils.OnItemClickListen() {
									@Override
									public void onClick(int which) {
										String number = numbers[which];
										call(name, number, cid);
									}
								});
			}
		}
	}

	void call(String name, String number, long cid) {
		// All calls, from the keypad, contacts and the log, go through CallScreenActivity.start.
		CallScreenActivity.start(this, name, number, cid);
	}

	boolean positionIsInValid(int position) {
		// True when the contact list is empty or no row was hit (-1).
		return mListView.getAdapter().getCount() <= 0 || position == -1;
	}

	// ****************************************** Handle Call Items
	// End********************************************************//

	// ****************************************** Render CallLog
	// Begin********************************************************//

	class CallLogsAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;
		Context context;
		Resources resources;

		public CallLogsAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			resources = context.getResources();
			// Rebuilds the activity's mGroup. For "all", groups are used as they are. Otherwise
			// each group is copied with only the items of the chosen type, carrying just name and
			// phone, and empty copies are dropped.
			mGroup = new ArrayList<CallLogs>();
			Set<Entry<String, CallLogs>> set = mCallLogMap.entrySet();
			Iterator<Entry<String, CallLogs>> it = set.iterator();
			while (it.hasNext()) {
				Entry<String, CallLogs> entry = it.next();
				if (mCallType == CALL_LOG_SHOW_ALL) {
					mGroup.add(entry.getValue());
				} else {
					CallLogs logs = entry.getValue();
					ArrayList<CallItem> list = logs.getPhoneList();
					ArrayList<CallItem> copyList = new ArrayList<CallItem>();
					ArrayList<CallItem> removeList = new ArrayList<CallItem>();

					for (int i = 0; i < list.size(); i++) {
						CallItem item = list.get(i);
						copyList.add(item);
						if (item.getCallTpye() != mCallType)
							removeList.add(item);
					}
					CallLogs copyLogs = new CallLogs();
					copyLogs.setName(logs.getName());
					copyLogs.setPhone(logs.getPhone());
					copyList.removeAll(removeList);
					copyLogs.setPhoneList(copyList);
					if (copyList.size() > 0) {
						mGroup.add(copyLogs);
					}
				}
			}

			// Sorted newest first by each group's first item.
			SortComparator comparator = new SortComparator();
			Collections.sort(mGroup, comparator);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroup.get(groupPosition).getPhoneList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, a container that lists up to three calls plus an
			// optional "all records" entry.
			return 1;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The child is inflated fresh on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.call_log_children_layout,
					null);
			ChildrenView child = new ChildrenView();
			child.layout = (LinearLayout) view.findViewById(R.id.children_layout);
			List<CallItem> phoneList = mGroup.get(groupPosition)
					.getPhoneList();

			int height = (int) getResources().getDimension(
					R.dimen.call_log_item_height);
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.FILL_PARENT,
					height, 1);

			// At most the first three calls of the group are shown inline; phoneList.size() > 3
			// adds the full-history entry below.
			for (int i = 0; i < phoneList.size() && i < 3; i++) {
				CallItem item = phoneList.get(i);
				final TextView dateTextView = new TextView(context);
				final TextView durtationTextView = new TextView(context);
				dateTextView.setTextColor(resources.getColor(R.color.black));
				durtationTextView.setTextColor(resources.getColor(R.color.black));
				ImageView typeImageView = new ImageView(context);

				android.widget.LinearLayout.LayoutParams imageLayoutParams = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

				android.widget.LinearLayout.LayoutParams durtationLayoutParams = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

				imageLayoutParams.setMargins(30, 5, 20, 5);
				durtationLayoutParams.setMargins(20, 0, 0, 0);
				typeImageView.setLayoutParams(imageLayoutParams);

				Date date = item.getDate();
				final long id = item.getId();
				long durtation = item.getDuration();
				int type = item.getCallTpye();
				String time = getTime(date);

				String strDurtation = getDurdation(durtation);

				dateTextView.setText(time);
				durtationTextView.setLayoutParams(durtationLayoutParams);
				switch (type) {
				case Calls.INCOMING_TYPE:
					typeImageView.setImageDrawable(resources
							.getDrawable(R.drawable.call_log_incall_gray));
					durtationTextView.setText("通话时长： " + strDurtation);
					break;
				case Calls.OUTGOING_TYPE:
					typeImageView.setImageDrawable(resources
							.getDrawable(R.drawable.call_log_outcall_gray));
					durtationTextView.setText("通话时长： " + strDurtation);
					// Outgoing items with duration -1 show a special label instead of a duration.
					if (durtation == -1) {
						durtationTextView.setText("省钱通拨号 ");
					}
					break;
				case Calls.MISSED_TYPE:
					typeImageView.setImageDrawable(resources
							.getDrawable(R.drawable.call_log_miss_red));
					durtationTextView.setText("响铃： " + strDurtation);
					break;
				default:
					typeImageView.setImageDrawable(resources
							.getDrawable(R.drawable.call_log_incall_gray));
					durtationTextView.setText("通话时长： " + strDurtation);
					break;
				}

				dateTextView.setClickable(false);
				durtationTextView.setClickable(false);
				child.layout.setClickable(false);

				final LinearLayout newLayout = new LinearLayout(context);
				newLayout.setClickable(true);
				newLayout.setLayoutParams(layoutParams);
				newLayout.setOrientation(LinearLayout.HORIZONTAL);
				newLayout.setGravity(Gravity.CENTER_VERTICAL);

				newLayout.addView(typeImageView);
				newLayout.addView(dateTextView);
				newLayout.addView(durtationTextView);

				newLayout.setBackgroundResource(R.drawable.call_log_item_chilid_b);

				// ACTION_DOWN highlights the row. ACTION_UP restores it and asks to delete this
				// call. ACTION_MOVE is consumed without change. Any other action, such as cancel,
				// restores the colours and returns false.
				newLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean processed = true;

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							newLayout.setBackgroundResource(R.drawable.support_card_bk_press);
							durtationTextView.setTextColor(resources.getColor(R.color.white));
							dateTextView.setTextColor(resources.getColor(R.color.white));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							newLayout.setBackgroundResource(R.drawable.msg_bg);
							durtationTextView.setTextColor(resources.getColor(R.color.black));
							dateTextView.setTextColor(resources.getColor(R.color.black));
							isDeleteChildCallLog(id);
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

						} else {
							newLayout.setBackgroundResource(R.drawable.msg_bg);
							durtationTextView.setTextColor(resources.getColor(R.color.black));
							dateTextView.setTextColor(resources.getColor(R.color.black));
							processed = false;
						}

						return processed;
					}
				});

				child.layout.addView(newLayout);
				View divider = new View(context);
				divider.setBackgroundResource(R.drawable.call_log_item_divider);
				android.widget.LinearLayout.LayoutParams dividViewLayoutParams = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						1);
				dividViewLayoutParams.setMargins(15, 0, 15, 0);
				divider.setLayoutParams(dividViewLayoutParams);
				child.layout.addView(divider);
			}

			if (phoneList.size() > 3) {
				TextView allTextView = new TextView(context);
				allTextView.setClickable(true);
				allTextView.setBackgroundResource(R.drawable.support_card_bk_bg);
				allTextView.setText("全部通话记录");

				allTextView.setLayoutParams(layoutParams);
				allTextView.setTextSize(16);
				allTextView.setTextColor(getResources().getColor(R.color.black));
				allTextView.setGravity(Gravity.CENTER);
				allTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a dialog listing every call of the group. When there are more than
						// six rows, the list is capped at two thirds of the screen height.
						final List<? extends Map<String, Object>> data = getData(groupPosition);
						ListView listView = new ListView(context);
						listView.setFadingEdgeLength(0);
						int height = getWindowManager().getDefaultDisplay().getHeight();
						listView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
								android.widget.LinearLayout.LayoutParams.FILL_PARENT,
								android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

						android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
								android.widget.LinearLayout.LayoutParams.FILL_PARENT,
								(2 * height / 3));
						if (data.size() > 6) {
							listView.setLayoutParams(params);
						}
						listView.setDivider(getResources().getDrawable(R.drawable.horizontal_line));
						listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						SimpleAdapter adapter = new SimpleAdapter(context, data,
								R.layout.call_log_dialog_item, new String[] {
										"img", "time", "duration" },
								new int[] {
										R.id.call_dialog_calltype_img,
										R.id.call_dialog_calltime_tv,
										R.id.call_dialog_calldraation_tv });
						listView.setAdapter(adapter);
						final BaseDialog ListDialog = new BaseDialog.Builder(context)
								.addView(listView)
								.setTitle("全部通话记录")
								.setNoYes(true)
								.setCancelListener("关闭", null)
								.show();

						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The "id" entry is stored as a Long by getData; the confirm
								// prompt also closes this dialog after deleting.
								final long id = (Long) data.get(arg2).get("id");
								isDeleteChildCallLog(id, ListDialog);
							}
						});
					}
				});

				child.layout.addView(allTextView);
				View divider = new View(context);
				divider.setBackgroundResource(R.drawable.horizontal_line);
				child.layout.addView(divider);
			}

			return view;
		}

		/**
		 * Builds one map per call with keys "img", "time", "duration" and "id", matching the
		 * SimpleAdapter columns. Incoming, outgoing and missed times get a prefix naming the kind.
		 */
		protected List<? extends Map<String, Object>> getData(int groupPosition) {
			List<CallItem> phoneList = mGroup.get(groupPosition)
					.getPhoneList();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Iterator<CallItem> it = phoneList.iterator();
			while (it.hasNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				CallItem item = it.next();
				int type = item.getCallTpye();
				Date date = item.getDate();
				Long id = item.getId();
				String time = getTime(date);
				long durtation = item.getDuration();
				String strDurtation = getDurdation(durtation);

				switch (type) {
				case Calls.INCOMING_TYPE:
					map.put("img", R.drawable.call_log_incall_gray);
					map.put("time", "通话:" + time);
					map.put("duration", strDurtation);
					map.put("id", id);
					break;
				case Calls.OUTGOING_TYPE:
					map.put("img", R.drawable.call_log_outcall_gray);
					map.put("time", "通话:" + time);
					if (durtation == -1) {
						strDurtation = "省钱通拨号";
					}
					map.put("duration", strDurtation);
					map.put("id", id);
					break;
				case Calls.MISSED_TYPE:
					map.put("img", R.drawable.call_log_miss_red);
					map.put("time", "响铃:" + time);
					map.put("duration", strDurtation);
					map.put("id", id);
					break;
				default:
					map.put("img", R.drawable.call_log_incall_gray);
					map.put("time", time);
					map.put("duration", strDurtation);
					map.put("id", id);
					break;
				}

				list.add(map);
			}
			return list;
		}

		private String getDurdation(long durtation) {
			String info = "";
			// Seconds become minutes and seconds, and zero parts are left out. 125 gives 2分5秒, 120
			// gives 2分, 0 gives 0秒, and -1 gives -1秒, which the outgoing branches replace with
			// their label.
			if (durtation == 0) {
				info += "0秒";
			} else {
				long min = durtation / 60;
				long second = durtation % 60;
				if (min != 0) {
					info += min + "分";
				}
				if (second != 0) {
					info += second + "秒";
				}
			}
			return info;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroup.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return mGroup.size();
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, ViewGroup parent) {
			// A new holder is built each time; convertView is reused but holds no tag.
			GroupView group = new GroupView();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.call_log_group_layout,
						null);
			}
			group.layout = (RelativeLayout) convertView
					.findViewById(R.id.call_log_right_layout);
			group.callImageLayout = (LinearLayout) convertView
					.findViewById(R.id.call_log_call_layout);
			group.typeImageView = (ImageView) convertView
					.findViewById(R.id.call_log_type_img);
			group.nameTextView = (TextView) convertView
					.findViewById(R.id.call_log_name);
			group.countTextView = (TextView) convertView
					.findViewById(R.id.call_log_count);
			group.dateTextView = (TextView) convertView
					.findViewById(R.id.call_log_date);
			group.phoneTextView = (TextView) convertView
					.findViewById(R.id.call_log_phone);

			String name = mGroup.get(groupPosition).getName();
			String phone = mGroup.get(groupPosition).getPhone();
			int count = mGroup.get(groupPosition).getPhoneList().size();

			// The icon and date come from the group's first call.
			int type = mGroup.get(groupPosition).getPhoneList().get(0)
					.getCallTpye();
			Date date = mGroup.get(groupPosition).getPhoneList().get(0)
					.getDate();
			String time = getSimpleTime(date);
			group.dateTextView.setText(time);
			switch (type) {
			case Calls.INCOMING_TYPE:
				group.typeImageView.setImageDrawable(resources.getDrawable(R.drawable.call_log_incall));
				group.nameTextView.setTextColor(resources.getColor(R.color.black));
				break;
			case Calls.OUTGOING_TYPE:
				group.typeImageView.setImageDrawable(resources.getDrawable(R.drawable.call_log_outcall));
				group.nameTextView.setTextColor(resources.getColor(R.color.black));
				break;
			case Calls.MISSED_TYPE:
				group.typeImageView.setImageDrawable(resources.getDrawable(R.drawable.call_log_miss_call));
				group.nameTextView.setTextColor(resources.getColor(R.color.red));
				break;
			default:
				break;
			}

			// With no cached name, the number is shown, or the unknown-number text when it starts
			// with "-". The count appears only for groups with more than one call.
			if (name == null || name.length() == 0) {
				if (phone.startsWith("-"))
					group.nameTextView.setText("未知号码");
				else
					group.nameTextView.setText(phone);
			} else {
				group.nameTextView.setText(name);
			}

			if (count > 1) {
				group.countTextView.setText("(" + count + ")");
			} else {
				group.countTextView.setText("");
			}

			if (phone.startsWith("-")) {
				group.phoneTextView.setText("未知号码");
			} else {
				group.phoneTextView.setText(phone);
			}

			group.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDialPad();
					// isExpanded is the state at bind time, so the click toggles from the state
					// the list last drew.
					if (!isExpanded) {
						mCallLogsList.expandGroup(groupPosition);
					} else {
						mCallLogsList.collapseGroup(groupPosition);
					}
				}
			});

			group.layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isDeleteGroupCallLog(groupPosition);
					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});

			group.callImageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String name = mGroup.get(groupPosition).getName();
					final String phone = mGroup.get(groupPosition).getPhone();
					// Filtered groups are copies that carry no contact id, so the call uses the id
					// CallLogs holds by default.
					final long cid = mGroup.get(groupPosition).getContactID();
					call(name, phone, cid);
				}
			});

			// Expanded groups hide their icon and date, since the child rows show each call.
			if (!isExpanded) {
				group.typeImageView.setVisibility(View.VISIBLE);
				group.dateTextView.setVisibility(View.VISIBLE);
			} else {
				group.typeImageView.setVisibility(View.INVISIBLE);
				group.dateTextView.setVisibility(View.GONE);
			}

			group.layout.setClickable(true);
			group.callImageLayout.setClickable(true);

			return convertView;
		}

		private String getTime(Date date) {
			// Dates after today's midnight use the today pattern, dates after yesterday's midnight
			// the yesterday pattern, and older ones month/day. after() is strict, so exactly
			// midnight falls into the earlier day. Example: a call at 23:00 the day before shows
			// as yesterday 23:00.
			String todySDF = "今天 HH:mm";
			String yesterDaySDF = "昨天 HH:mm";
			String otherSDF = "M月d日 HH:mm";
			String time = "";
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(date);

			Date now = new Date();
			Calendar targetCalendar = Calendar.getInstance();
			targetCalendar.setTime(now);
			targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
			targetCalendar.set(Calendar.MINUTE, 0);
			targetCalendar.set(Calendar.SECOND, 0);
			targetCalendar.set(Calendar.MILLISECOND, 0);

			if (dateCalendar.after(targetCalendar)) {
				SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
				time = sfd.format(date);
			} else {
				targetCalendar.add(Calendar.DATE, -1);
				if (dateCalendar.after(targetCalendar)) {
					SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
					time = sfd.format(date);
				} else {
					SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
					time = sfd.format(date);
				}
			}
			return time;
		}

		private String getSimpleTime(Date date) {
			// Same day boundaries as getTime. The yesterday pattern has no pattern letters, so it
			// formats to itself.
			String todySimpleSDF = "HH:mm";
			String yesterDaySimpleSDF = "昨天";
			String otherSimpleSDF = "M/d";
			String simpleTime = "";
			Calendar simpleDateCalendar = Calendar.getInstance();
			simpleDateCalendar.setTime(date);

			Date now = new Date();
			Calendar targetSimpleCalendar = Calendar.getInstance();
			targetSimpleCalendar.setTime(now);
			targetSimpleCalendar.set(Calendar.HOUR_OF_DAY, 0);
			targetSimpleCalendar.set(Calendar.MINUTE, 0);
			targetSimpleCalendar.set(Calendar.SECOND, 0);
			targetSimpleCalendar.set(Calendar.MILLISECOND, 0);

			if (simpleDateCalendar.after(targetSimpleCalendar)) {
				SimpleDateFormat simpleSfd = new SimpleDateFormat(todySimpleSDF);
				simpleTime = simpleSfd.format(date);
			} else {
				targetSimpleCalendar.add(Calendar.DATE, -1);
				if (simpleDateCalendar.after(targetSimpleCalendar)) {
					SimpleDateFormat simpleSfd = new SimpleDateFormat(
							yesterDaySimpleSDF);
					simpleTime = simpleSfd.format(date);
				} else {
					SimpleDateFormat simpleSfd = new SimpleDateFormat(
							otherSimpleSDF);
					simpleTime = simpleSfd.format(date);
				}
			}
			return simpleTime;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when the list is rebuilt.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Holders live only for one bind; they are never stored as view tags.
		 */
		class ChildrenView {
			LinearLayout layout;
		}

		class GroupView {
			ImageView typeImageView;
			TextView nameTextView;
			TextView dateTextView;
			TextView countTextView;
			TextView phoneTextView;
			RelativeLayout layout;
			LinearLayout callImageLayout;
		}

	}

	// ****************************************** Render CallLog
	// End********************************************************//

	@Override
	public void onPause() {
		// Releases tone resources while paused; onResume sets them up again.
		releaseTonePlayer();
		super.onPause();
		MobclickAgent.onPause(this);

	}

	void releaseTonePlayer() {
		if (mTonePlayer != null) {
			mTonePlayer.release();
		}
	}

	void initTonePlayer() {
		if (mTonePlayer != null) {
			mTonePlayer.init();
		}
	}

	void hideSystemDialPadForEdit() {
		if (mDigits != null) {
			// TYPE_NULL keeps the soft keyboard from opening for the field, and the keyboard is
			// hidden if already shown.
			mDigits.setInputType(InputType.TYPE_NULL);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mDigits.getWindowToken(), 0);
		}
	}

	void checkForUpdate() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// the timer thread needs its own Looper to show the dialog
				Looper.prepare();
				// Looper.loop blocks from here to keep the thread's message loop running, so the
				// dialog can handle its events on this thread.
				showUpdateInforIfNeed();
				Looper.loop();
			}
		}, 2000);
	}

	void showUpdateInforIfNeed() {
		final String url = AppSetting.getVerUrl();
		// Without a stored update URL there is nothing to offer.
		if (Strings.isEmpty(url)) {
			return;
		}

		final int times = AppSetting.getVerHint();
		// Each URL is offered at most twice. Count 0 shows and stores 1, count 1 shows and stores
		// 2, and count 2 clears the URL instead.
		if (times >= 2) {
			AppSetting.putVerUrl("");
			return;
		}
		AppSetting.putVerHint(times + 1);

		String msg = AppSetting.getVerMsg();
		// Falls back to a built-in message when none is stored.
		if (Strings.isEmpty(msg)) {
			msg = "有最新的版本，是否更新？";
		}
		new BaseDialog.Builder(this).setTitle("有新的版本")
				.setMessage(msg).setYesListener(new BaseDialog.YesListener() {

					@Override
					public void doYes() {
						WebUtils.open(DialActivity.this, url);
					}
				}).show();
	}

	// ****************************************** Call Log menu Actions
	// Begin********************************************************//
	private void initMenu() {
		int menuWidth;
		// The popup is 150 dip wide and wraps the menu layout in a ViewFlipper. The four filter
		// items and the header all use this activity's onClick.
		LayoutInflater inflater = LayoutInflater.from(this);
		mViewFlipper = new ViewFlipper(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.call_log_menu, null);
		mViewFlipper.addView(layout);
		menuWidth = PixelUtil.dip2px(this, 150);
		mMenuView = new PopupWindow(mViewFlipper, menuWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		View allTextView = layout.findViewById(R.id.call_log_type_all);
		View missTextView = layout.findViewById(R.id.call_log_type_miss);
		View incallTextView = layout.findViewById(R.id.call_log_type_incall);
		View outcallTextView = layout.findViewById(R.id.call_log_type_outcall);
		allTextView.setOnClickListener(this);
		incallTextView.setOnClickListener(this);
		missTextView.setOnClickListener(this);
		outcallTextView.setOnClickListener(this);
		// Focusable with a background, so Back and outside taps dismiss it; dismissing turns the
		// header arrow back up.
		mMenuView.setFocusable(true);
		mMenuView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.apha));
		mMenuView.update();
		mMenuTypeLayout.setOnClickListener(this);

		mMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mMenuTypeImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.call_log_popup_up_img));
			}
		});

	}

	private void showMenu() {
		// Opens only if not already showing and points the arrow down. The offset centres the
		// popup under the header, e.g. header 300 px and popup 225 px give (300-225)/2 = 37.
		if (mMenuView != null && !mMenuView.isShowing()) {
			mMenuTypeImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.call_log_popup_down_img));
			int dWidth = mMenuTypeLayout.getWidth();
			int menuWidth = mMenuView.getWidth();
			int moveX = (dWidth - menuWidth) / 2;
			mMenuView.showAsDropDown(mMenuTypeLayout, moveX, 0);
			mViewFlipper.startFlipping();
		}
	}

	private void menuDismiss() {
		if (mMenuView.isShowing()) {
			mMenuView.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each filter sets the header label and mCallType, closes the menu and rebuilds the
		// adapter from the loaded log without a new query.
		case R.id.call_log_type_all:
			mMenuTypeTextView.setText("全部通话");
			mCallType = CALL_LOG_SHOW_ALL;
			menuDismiss();
			updateCallLogList();
			break;
		case R.id.call_log_type_miss:
			mMenuTypeTextView.setText("未接来电");
			mCallType = CALL_LOG_SHOW_MISS;
			menuDismiss();
			updateCallLogList();
			break;
		case R.id.call_log_type_incall:
			mMenuTypeTextView.setText("已接来电");
			mCallType = CALL_LOG_SHOW_INCALL;
			menuDismiss();
			updateCallLogList();
			break;
		case R.id.call_log_type_outcall:
			mMenuTypeTextView.setText("呼出电话");
			mCallType = CALL_LOG_SHOW_OUTCALL;
			menuDismiss();
			updateCallLogList();
			break;
		case R.id.call_log_menu_type_layout:
			// A tap on the filter header opens the menu.
			showMenu();
			break;
		default:
			break;
		}

	}

	void updateCallLogList() {
		try {
			// Reuses mCallLogMap as last loaded; any exception while building is logged and
			// ignored, leaving the old adapter.
			mCallLogAdapter = new CallLogsAdapter(this);
			mCallLogsList.setAdapter(mCallLogAdapter);
			mCallLogsList.invalidate();
		} catch (Exception e) {
			Exceptions.ignore(e);
			Log.i("see", "there is a wrong ...");
		}
	}

	/**
	 * Orders groups newest first by their first call. It never returns 0, so groups with equal
	 * dates come out in no fixed order.
	 */
	static class SortComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
			CallLogs logs1 = (CallLogs) obj1;
			CallLogs logs2 = (CallLogs) obj2;

			Date date1 = logs1.getPhoneList().get(0).getDate();
			Date date2 = logs2.getPhoneList().get(0).getDate();
			return date1.after(date2) ? -1 : 1;
		}
	}

	private void initCallLogs() {
		mCallLogMap = new HashMap<String, CallLogs>();
		ContentResolver cr = getContentResolver();

		// Reads every call, newest first, so the first row seen for a number gives the group its
		// cached name.
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls._ID }, null, null,
				"date desc");

		try {
			// Rows are grouped by their exact number string. An exception stops the loop but keeps
			// the rows read so far; a null cursor makes getCount throw, which the catch absorbs,
			// leaving an empty map.
			for (int i = 0; i < cursor.getCount(); i++) {
				CallItem callItem = new CallItem();
				cursor.moveToPosition(i);
				String number = cursor.getString(0);
				String name = cursor.getString(1);
				// The date column is read as a string and parsed as milliseconds.
				Date date = new Date(
						Long.parseLong(cursor.getString(3)));
				long duration = cursor.getLong(4);
				long id = cursor.getLong(5);

				CallLogs logs = mCallLogMap.get(number);
				if (logs == null) {
					logs = new CallLogs();
					logs.setPhone(number);
					logs.setName(name);
					mCallLogMap.put(number, logs);
				}
				int type = cursor.getInt(2);
				callItem.setCallTpye(type);
				callItem.setDate(date);
				callItem.setDuration(duration);
				callItem.setId(id);
				logs.putPhone(callItem);
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
			Log.i("see", "cursor is wrong");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		mCallLogAdapter = new CallLogsAdapter(this);

		mCallLogsList.setAdapter(mCallLogAdapter);

		mCallLogsList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// 如果点击二级菜单，就让其他记录收缩
						mClickPosition = groupPosition;
						// Collapses every other group so only one stays expanded at a time.
						for (int i = 0; i < mCallLogAdapter.getGroupCount(); i++) {
							if (i != groupPosition) {
								if (mCallLogsList.isGroupExpanded(i)) {
									mCallLogsList.collapseGroup(i);
								}
							}
						}
					}
				});

		// Cleared only after the adapter is rebuilt, so the next resume skips the reload unless
		// another screen sets the flag again.
		isUpdateCallLog = false;
	}

	// ****************************************** Call Log menu Actions
	// End********************************************************//

}
