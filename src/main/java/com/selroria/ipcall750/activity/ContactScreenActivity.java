/*
 * Lists the device contacts, loaded through the shared ContactLoader, in one of two modes chosen
 * by the INTENT_TYPE extra. In phone mode tapping a contact opens a dialog of its numbers, and the
 * chosen one is returned to the caller under "number" with result code 1. In SMS mode each row
 * shows a checkbox, and tapping toggles a contact and picks which of its numbers to use. The OK
 * button then returns every selected contact as SmsPeople inside an Sms extra. Selections live in
 * checkboxMap keyed by list position, so positions in contacts, FirstLetterSet and the map must
 * stay aligned.
 */
package com.selroria.ipcall750.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.contact.ContactEntity;
import com.selroria.ipcall750.contact.ContactLoader;
import com.selroria.ipcall750.contact.NumberColumn;
import com.selroria.ipcall750.contact.PhotoCacher;
import com.selroria.ipcall750.util.BaseDialogUtils;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.vo.Sms;
import com.selroria.ipcall750.vo.SmsPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactScreenActivity extends StatisticsActivity{
	public final static String  INTENT_TYPE	= "INTENT_TYPE";
	public static final int		INTENT_TYPE_PHONE		= 1;//拨号
	public static final int		INTENT_TYPE_SMS		    = 2;//群发短信
	
	/**
	 * 联系人对象集合
	 */
	List<ContactEntity>		contacts			= null;
	/**
	 * checkbox集合。{@key:联系人,@value联系人号码}
	 */
	Map<Integer, String>	checkboxMap			= new HashMap<Integer, String>();
	
	ListView				listView			= null;
	
	ContactListAdapter		adapter				= null;
	
	/**
	 * Shared loader instance; its contact list becomes the contacts field when the adapter is
	 * built.
	 */
	ContactLoader	        loader				= ContactLoader.getInstance();
	
	int						from;//进入类型
	
	Button					contactscreen_ok, contactscreen_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_screen_list);
        //获取通讯录进入类型
        Intent intent = getIntent();
        // A missing extra falls back to phone mode.
        from = intent.getIntExtra(INTENT_TYPE, INTENT_TYPE_PHONE);
        loadContacts();
        // Both following calls use listView, adapter or the OK button, which are only assigned in
        // onContactLoadFinish, so the loader's callback must have run by the time they execute.
        registerClickHandlerForListview();
        setCheckBox(intent);
    }
    private void setCheckBox(Intent intent){
    	if(intent != null){
    		// A previously built Sms can be passed in to restore its selection: each person's
    		// system id is looked up in the contact id list, and when found at index i its number
    		// is stored under position i; ids not in the list are skipped.
    		Sms sms = (Sms) intent.getSerializableExtra("checkBox");
    		if(sms != null && sms.getSmsPeople()!=null){
    			ArrayList<Long> namelist = new ArrayList<Long>();  
        		for(ContactEntity tmp:contacts){
        			namelist.add(tmp.getId());
        		}
    			for(SmsPeople sp : sms.getSmsPeople()){
    				int i=namelist.indexOf(sp.getSystemId());
    				if(i != -1){
    					checkboxMap.put(i, sp.getNum()) ;
    				}
    			}
    			adapter.notifyDataSetChanged();
        		int count = adapter.getSelectCount() ;
        		// The OK label shows the selection count, e.g. 3 selected gives the ok string
        		// followed by "(3)", with no suffix at 0.
        		String s = count == 0?"":"("+adapter.getSelectCount()+")" ;
        		contactscreen_ok.setText(this.getString(R.string.ok)+s);
    		}
    	}
    }

	void loadContacts() {
		// Registers the listener before starting the load, so the finish callback is in place when
		// loading completes.
		loader.setListener(new ContactLoader.Listener(){
			public void onContactLoaded(){
				onContactLoadFinish();
			}
		}) ;
		loader.startLoad(this);
	}
	
	void onContactLoadFinish(){
		//初始化contacts
		listView = (ListView) findViewById(R.id.contactscreen_list);
		adapter = new ContactListAdapter(this);
		listView.setAdapter(adapter);

		//联系人选择按钮
		contactscreen_ok = (Button) findViewById(R.id.contactscreen_ok);
		contactscreen_cancle = (Button) findViewById(R.id.contactscreen_cancle);
		//群发短信
		if (from == INTENT_TYPE_SMS) {
			contactscreen_ok.setVisibility(View.VISIBLE);
			contactscreen_cancle.setVisibility(View.VISIBLE);
			contactscreen_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Sms sms = new Sms();
					List<SmsPeople> list = new ArrayList<SmsPeople>() ;
					 // Entries with a null value are deselected contacts still kept in the map and
					 // are skipped; each remaining key indexes contacts to supply the name and id.
					 for (Map.Entry<Integer , String> enery : checkboxMap.entrySet()) { 
						 if(enery.getValue() != null){
							 ContactEntity contact = contacts.get(enery.getKey());
							 String name = contact.getName();
							 long id = contact.getId();
							 String num = enery.getValue();
							 SmsPeople smsPeople =new SmsPeople(id, name, num);
							 list.add(smsPeople)  ;
						 }
					 }					 
					 sms.setSmsPeople(list.toArray(new SmsPeople[list.size()]));
					 intent.putExtra("INTENT_DATA_SMS", sms);
					 setResult(1, intent) ;
					 finish() ;
				}
			});
			contactscreen_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Shows the empty-state view when the loader produced no contacts.
		if(adapter.getCount() == 0){
			findViewById(R.id.contact_no_contact).setVisibility(View.VISIBLE);
		}
  }
	
	void registerClickHandlerForListview(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			popupNumbersListForCall(position);
		}
		});
	}
	
	void popupNumbersListForCall(int position) {
		if(!positionIsInValid(position)) {
			final String name = adapter.getName(position);
			final int pos = position ;
			List<String> numList = adapter.getNumbers(position) ;
			if (numList != null && numList.isEmpty() == false) {
				// numList is non-empty here, so toArray returns an array sized to the list.
				final String[] numbers =numList.toArray(new String[1]);
				switch (from) {
				//拨打电话
					case INTENT_TYPE_PHONE: 
										showDialogSelect(pos, name, numbers) ;
					break;
				//添加群发短信的联系人
					case INTENT_TYPE_SMS: 
										// In SMS mode an unselected contact with several numbers
										// gets the picker dialog, and one with a single number is
										// toggled on with it; an already selected contact is
										// toggled off, so numbers[0] is not stored in that case.
										String mNun = checkboxMap.get(position) ;
							  			if(mNun == null){
											if(numbers.length > 1){
												 showDialogSelect(pos, name, numbers) ;
											}else{
												turnCheckbox(position,numbers[0]) ;
											}
										}else{
											turnCheckbox(pos,numbers[0]) ;
										}
					break;
				}
			}
		}
	}
	/**
	 * 显示选择
	 * @param name
	 * @param numbers
	 */
	private void showDialogSelect(final int position ,final String name, final String[] numbers) {
		
		//创建单选的对话框
        new BaseDialogUtils(this).setTitle(name)
        .setNoYes(true).setOnDismissListener(new  DialogInterface.OnDismissListener() {
        

			@Override
			public void onDismiss(DialogInterface dialog) {
			// Redraws the rows on dismiss, so a checkbox ticked by the user but left without a
			// chosen number goes back to the map's state.
			adapter.notifyDataSetChanged() ;
			}
		})
        .setListViewItem(numbers,
			new BaseDialogUtils.OnItemClickListen() {
				@Override
				public void onClick(int which) {
					addNumberInchecBox(position, numbers[which]);
				}

			});
	        
	}
	/**
	 * 联系人选择 1为拨打号码 2为群发短信选择号码
	 * @param position 所在列表的位置
	 * @param number  选择的号码
	 */
	private void addNumberInchecBox(int position,String number){
		switch (from) {
		//拨打电话
			case INTENT_TYPE_PHONE: 
									// Phone mode returns the picked number to the caller with
									// result code 1 and closes.
									setResult(1, new Intent().putExtra("number", number)) ;
									finish() ;
			break;
		//添加群发短信的联系人
			case INTENT_TYPE_SMS: 
								turnCheckbox(position,number) ;
			break;
		}
	}

	
	/**
	 * 回填checkbox图片
	 * @param position 当前位置
	 * @param num 当前联系人号码 
	 */
	private void turnCheckbox(int position,String num){
		// Toggles the entry: an absent or null value stores num, and any other value is replaced
		// by null rather than removed, which is why counts skip null values.
		String mNum = checkboxMap.get(position) ;
		if(mNum == null){
			checkboxMap.put(position, num);
		}else{
			checkboxMap.put(position, null);
		}
		adapter.notifyDataSetChanged() ;
			int count = adapter.getSelectCount() ;
			String s = count == 0?"":"("+adapter.getSelectCount()+")" ;
			contactscreen_ok.setText(this.getString(R.string.ok)+s);
	}
	
	/**
	 * 列表为空或位置为-1时无效
	 * @param position
	 * @return
	 */
	boolean positionIsInValid(int position) {
		// Position -1 or an empty list counts as invalid, so callers proceed only when this
		// returns false.
		return listView.getAdapter().getCount() <= 0 || position == -1;
	}
	

		
	/**
	 * 拨打电话
	 */
  void call(String name ,String number ,long cid){	
		CallScreenActivity.start(this, name, number, cid);
}
	/**
	 * ListView data adapter of contact
	 * 
	 */
	class ContactListAdapter extends BaseAdapter implements PhotoCacher.Listener{		
		
		class ViewHolder {// 联系人数据容器
			TextView name, sortLetter;
			ImageView icon;
			CheckBox checkbox;
			View sortLine;
			
		}
		final LayoutInflater	inflater;
		
		final PhotoCacher		photos;

		final NumberColumn		numQuery;
		
		/**
		 * First letters read by the same positions as contacts in getView, used for the section
		 * headers.
		 */
		final List<String>      FirstLetterSet=ContactLoader.getInstance().getAllFirstLetter();
		
		final Handler			photoHandler;

		final Drawable			defaultIcon;

		/**
		 * Runs notifyDataSetChanged on the looper of the thread that constructed the adapter,
		 * since the Handler is created with no explicit looper.
		 */
		class PhotoHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		}
		
		public ContactListAdapter(Context context) {
			numQuery = NumberColumn.create(context);
			photos = PhotoCacher.getInstance();
			// Registers this adapter for photo load callbacks and takes the loader's contact list
			// as the activity's contacts field.
			photos.setListener(this);
			photoHandler = new PhotoHandler();
			inflater = LayoutInflater.from(context);
			contacts = ContactLoader.getInstance().getContacts() ;
			defaultIcon = photos.getDefaultContactIcon();
			
		}
		
		public String getName(int pos){
			return contacts.get(pos).getName() ;
		}
		
		public List<String> getNumbers(int pos){
			long id = contacts.get(pos).getId() ;
			return numQuery.query(id);
		}
		
		public long getContactId(int pos){
			return contacts.get(pos).getId();
		}
		
		@Override
		public int getCount() {
			return contacts.size() ;
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder	holder;
			
			if (convertView == null){
				convertView = inflater.inflate(R.layout.contact_screen_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.contactscreen_photo);
				holder.name = (TextView) convertView.findViewById(R.id.contactscreen_name);
				holder.sortLetter = (TextView) convertView.findViewById(R.id.contactscreen_sort_letter);
				holder.sortLine = convertView.findViewById(R.id.contactscreen_sort_letter_line);
				
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.contactscreen_checkbox);
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The tag holds the row's current position, set in getView before
						// setChecked; the popup opens only when the new state disagrees with
						// checkboxMap, so the setChecked calls in getView, which mirror the map,
						// do not retrigger it.
						int pos = (Integer) buttonView.getTag();
						String mNun = checkboxMap.get(pos) ;
						if(mNun != null && !isChecked){
							popupNumbersListForCall(pos);
						}else if(mNun == null && isChecked){
							popupNumbersListForCall(pos);
						}
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only SMS mode shows and syncs the checkbox; in phone mode it is left untouched.
			switch (from) {
			//添加群发短信的联系人
				case INTENT_TYPE_SMS: 
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setTag(position);
					String mNun = checkboxMap.get(position);
					if(mNun != null){
						holder.checkbox.setChecked(true);
					}else{
						holder.checkbox.setChecked(false);
					}
				break;
			}
			ContactEntity contact = contacts.get(position) ;
			String name=contact.getName();
			holder.name.setText(name);
			// Rows without a cached photo show the default icon until onImageLoad triggers a
			// redraw.
			Bitmap icon = photos.getPhotoById(contact.getId());
			if(icon == null){
				holder.icon.setImageDrawable(defaultIcon);
			}else{
				holder.icon.setImageBitmap(icon);
			}
		      
		        String curLetter = FirstLetterSet.get(position);
		        String preLetter;
		          // A letter header is shown only where the letter differs from the previous row.
		          // The first row is compared with " ". An empty letter shows none.
		          if ((position - 1) >= 0) {
		        	  preLetter = FirstLetterSet.get(position - 1);
		          } else {
		        	  preLetter = " ";
		          }
		          if (Strings.notEmpty(curLetter) && !curLetter.equals(preLetter)) {
		        	  holder.sortLetter.setVisibility(View.VISIBLE);
		        	  holder.sortLine.setVisibility(View.VISIBLE);
		        	  holder.sortLetter.setText(curLetter);
		          } else {
		        	  holder.sortLetter.setVisibility(View.GONE);
		        	  holder.sortLine.setVisibility(View.GONE);
		          }
	        
		    
			return convertView;
		}
		
		@Override
		public void onImageLoad(Long cid, Bitmap icon) {
			// Posts to photoHandler rather than notifying directly, so the list refresh runs on
			// the handler's thread.
			photoHandler.sendEmptyMessage(0);
		}

		/**
		 * 获取已对选中的记录
		 * @return 已对选中的记录
		 */
		public int getSelectCount(){
			// Counts only non-null values, since deselected positions stay in the map with null.
			int re = 0 ;
			for(Map.Entry<Integer, String> entry : checkboxMap.entrySet()){
				if(entry.getValue() != null)
					re++ ;
			}
			return re ;
		}

	}

}
