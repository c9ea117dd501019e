/*
 * Shows one contact's name, rounded photo and phone numbers, all taken from the launching intent's
 * "id", "name" and "numbers" extras. Each number row has two halves: the left one starts a call
 * through CallScreenActivity and the right one opens an SMS composer for that number. The
 * recommend button passes the contact and the chosen numbers to RecommendBookingActivity. A single
 * number is used directly, and several numbers are picked through a multi-select dialog.
 */
package com.selroria.ipcall750.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.contact.PhotoColumn;
import com.selroria.ipcall750.util.BaseDialogUtils;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.PixelUtil;

import java.util.ArrayList;

public class ContactDetailActivity extends StatisticsActivity {
	private String mName = null;
	private String[] mNumbers = null;
	private long mCid ;
	private ListView mListView = null;
	private TextView mNameTextView = null;
	private ImageView mPhotoImageView =null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_activity);
		mNameTextView=(TextView) findViewById(R.id.contact_detail_name_textView);
		mPhotoImageView=(ImageView) findViewById(R.id.contact_detail_photo);
		mListView=(ListView) findViewById(R.id.contact_detail_numbers_listView);
		
		Button recommendButton =(Button) findViewById(R.id.contact_detail_recommend_button);
		recommendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectNumber();
				
			}
		});
		Intent intent = getIntent();
		// A missing "id" extra gives 0, which is then used both for the photo lookup and as the
		// cid passed on to calls and recommendations.
		mCid = intent.getLongExtra("id", 0);
		mName = intent.getStringExtra("name");
		//初始化号码数组
		mNumbers = intent.getStringArrayExtra("numbers");
		mNameTextView.setText(mName);
		DetailAdapter adapter = new DetailAdapter(this);
		mListView.setAdapter(adapter);
		//重新设置listview的高度
		int height = (int) getResources().getDimension(R.dimen.contact_detail_item_height);
		// Sizes the list to fit every row, adding one pixel per row to the item height; with an
		// item height of 48 px and 3 numbers the list is (48+1)*3 = 147 px tall. This relies on
		// the intent having supplied the numbers array.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(height+1)*mNumbers.length);
		layoutParams.setMargins(20, 20, 20, 20);
		mListView.setLayoutParams(layoutParams);
		//显示头像
		initPhoto();
	}

	
	/**
	 * 发短信给联系人
	 * @param number 号码
	 * @param body 内容
	 */
	private void sendMessage(String number,String body) {
		try {
			// The smsto scheme addresses the message to number and the sms_body extra prefills the
			// text; any exception from startActivity, such as no app handling the intent, is
			// caught and handed to Exceptions.ignore instead of propagating.
			Uri uri = Uri.parse("smsto:"+number);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsIntent.putExtra("sms_body",body);
			startActivity(smsIntent);
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
	}
	/**
	 * 拨打电话
	 * @param name 联系人名称
	 * @param number 号码
	 * @param cid 联系人id
	 */
	void call(String name,String number,long cid){	
			CallScreenActivity.start(ContactDetailActivity.this, name, number, cid);
	}
	
	/**
	 * Numbers ticked in the multi-select dialog, in the order they were ticked; recreated empty
	 * each time the recommend button is pressed.
	 */
	private ArrayList<String> selectNumberList;
	private boolean[] mIsSelect;
	
	/**
	 * 显示选择号码
	 */
	private void showSelectNumber(){
		selectNumberList = new ArrayList<String>() ;
		if (mNumbers != null && mNumbers.length != 0) {
	        // With a single number no dialog is needed and it is recommended directly; with no
	        // numbers nothing happens.
	        if(mNumbers.length == 1){
	        	String number = mNumbers[0];
	        	recommend(mName, number, mCid);
	        }else{
	        	//创建dialog，此处的listener设置的是多选的确定按钮
	        	new BaseDialogUtils(this).setTitle(getString(R.string.choose_number))
		         .setYesListener(new BaseDialog.YesListener() {
					
					@Override
					public void doYes() {
						// Joins the ticked numbers with ";" and no trailing separator, so ticking
						// 111 then 222 gives "111;222".
						String numbers = "";
						for(int i=0;i<selectNumberList.size();i++){
							numbers += selectNumberList.get(i);
							if(i+1 < selectNumberList.size()){
								numbers += ";";
							}

						}
						// Confirming with nothing ticked does nothing.
						if(selectNumberList.size() > 0){
							//跳转推荐也页面
							recommend(mName, numbers, mCid);
						}

					}
				}).setTextViewAndChekBoxItem(mNumbers, new BaseDialogUtils.onItemCheckedCHangeListener() {
					
					@Override
					public void onItemCheckedChange(String number, boolean isChecked) {
						if (isChecked) {
							selectNumberList.add(number);
						}else{
							// Unticking removes the first equal string, keeping the list in step
							// with the dialog's checked items.
							selectNumberList.remove(number);
						}
					}
				});
	        	
	        }
		}
	}
	
	void recommend(String name,String number,long cid){	
		RecommendBookingActivity.start(ContactDetailActivity.this, name, number, cid);
}
	
	/**
	 * 初始化个⼈人头像
	 */
	private void initPhoto() {
		PhotoColumn mPhoto = PhotoColumn.create(this) ;
		Bitmap contactPhoto=mPhoto.query(mCid);
		// Contacts without a stored photo get the default contact drawable; either bitmap is then
		// rounded with radius 10 by PixelUtil.
		if(contactPhoto==null){ 
			contactPhoto = BitmapFactory.decodeResource(getResources(),R.drawable.contact_item_default);
		}
		BitmapDrawable bitDrawable= new BitmapDrawable(PixelUtil.getRoundedCornerBitmap(this,contactPhoto,10));
		mPhotoImageView.setImageDrawable(bitDrawable);
	}
	/**
	 *联系人详细页数据适配
	 */
	class DetailAdapter extends BaseAdapter{
		final LayoutInflater inflater;

		public DetailAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// One row per number in mNumbers; getItem and getItemId return placeholders, so rows
			// are read only by position.
			return mNumbers.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.contact_detail_item, null);
				holder = new ViewHolder();
				holder.leftLayout=(LinearLayout) convertView.findViewById(R.id.contact_detail_number_layout_left);
				holder.rightLayout=(LinearLayout) convertView.findViewById(R.id.contact_detail_number_layout_right);
				holder.call=(TextView) convertView.findViewById(R.id.contact_detail_item_call);
				// Appends the 1-based row number to the layout's label text, so the first row's
				// label ends in 1.
				holder.call.setText(holder.call.getText().toString()+(position+1));
				holder.number=(TextView) convertView.findViewById(R.id.contact_detail_item_number);
				holder.message=(ImageView) convertView.findViewById(R.id.contact_detail_item_message);
				// Keeps the message icon from taking the tap, so the click reaches rightLayout and
				// its SMS listener.
				holder.message.setClickable(false);
				
				holder.rightLayout.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the composer with an empty body.
						sendMessage(mNumbers[position], "");
					}
				});
				
				holder.leftLayout.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						call(mName, mNumbers[position], mCid);
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.number.setText(mNumbers[position]);
			
			return convertView;
		}
			
		class ViewHolder{
			LinearLayout leftLayout,rightLayout;
			TextView call,number;
			ImageView message;
		}
		
	}

}
