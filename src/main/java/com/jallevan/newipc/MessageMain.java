/*
 * Shows stored messages split into an alarm tab and a system tab, with unread badges, multi-select
 * and delete. Init reads the counts and all messages through MessageDBHandle, closes the database,
 * then sorts the rows into mAlarmData and mSysData, the two lists the adapters display.
 * IsAlarmList records which tab is shown, and the per-row check, select-all and delete all act
 * only on that tab's list. Broadcasts reload the data or enter and leave edit mode, and
 * mMsgHandler receives per-row check changes.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.adapter.MessageListAdapter;
import com.jallevan.database.MessageDBHandle;
import com.jallevan.database.MessageDatabaseHelper;
import com.jallevan.object.MsgInfo;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageMain extends Activity{
	ListView mAlarmList, mSystemList;
	TextView mAlarmText, mSystemText, mAlarmNum, mSystemNum;
	View mAlarm, mSystem, mChangeView, mEditView;
	ImageView mCheckAll, mDelete;
	Context mContext = this;
	private MessageDBHandle mMsgHandle;
	/**
	 * mData is the full result of the last GetMsg. mAlarmData and mSysData hold the same objects
	 * split by type and are the lists the adapters were built on, so they are cleared and refilled
	 * in place, never reassigned.
	 */
	List<MsgInfo> mData = new ArrayList<MsgInfo>();
	List<MsgInfo> mAlarmData = new ArrayList<MsgInfo>();
	List<MsgInfo> mSysData = new ArrayList<MsgInfo>();
	/**
	 * The unread total and the system count come from the database, and the alarm count is their
	 * difference: 7 unread with 3 system gives 4 alarm.
	 */
	private int UnLookAllNum = 0;
	private int UnLookSysNum = 0;
	private int UnLookAlarmNum = 0;
	/**
	 * Totals are derived the same way: 10 with 4 system gives 6 alarm. A zero total keeps that
	 * tab's list hidden.
	 */
	private int mAllNu = 0;
	private int mSysNu = 0;
	private int mAlarmNu = 0;
	private MessageListAdapter SystemAdapter, AlarmAdapter;
	
	private MyReceiver mReceiver;
	private IntentFilter filter;
	private Utils mUtils;
	/**
	 * Static so other classes can post check changes; it is replaced on every onCreate.
	 */
	public static Handler mMsgHandler;
	
	/**
	 * The alarm tab is the one shown at start.
	 */
	private boolean IsAlarmList = true;
	private boolean IsCheckAll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view4);
		mUtils =  new Utils(this);
		mAlarmList = (ListView)findViewById(R.id.list_message_alarm);
		mSystemList = (ListView)findViewById(R.id.list_message_system);
		mAlarm = findViewById(R.id.view_message_alarm);
		mSystem = findViewById(R.id.view_message_system);
		mChangeView = findViewById(R.id.view_message_change_list);
		mEditView = findViewById(R.id.view_message_eidt);
		mAlarmText = (TextView)findViewById(R.id.text_message_alarm);
		mSystemText = (TextView)findViewById(R.id.text_message_system);
		mAlarmNum = (TextView)findViewById(R.id.text_message_alarm_num);
		mSystemNum = (TextView)findViewById(R.id.text_message_system_num);
		mCheckAll = (ImageView)findViewById(R.id.img_message_select_all);
		mDelete = (ImageView)findViewById(R.id.img_message_delete);
		
		// Init must fill mAlarmData and mSysData before the adapters below wrap them.
		Init();
		
		SystemAdapter = new MessageListAdapter(MessageMain.this, mSysData);
		AlarmAdapter= new MessageListAdapter(MessageMain.this, mAlarmData);
		
		mSystemList.setAdapter(SystemAdapter);
		mAlarmList.setAdapter(AlarmAdapter);
		
		
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, even while another screen is in front.
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.refresh.message");
		filter.addAction("com.fos.refresh.message.num");
		filter.addAction("com.fos.eidt.message.view");
		filter.addAction("com.fos.quit.eidt.message.view");
		registerReceiver(mReceiver, filter);
		
		mAlarm.setOnClickListener(new MyClick());
		mSystem.setOnClickListener(new MyClick());
		mCheckAll.setOnClickListener(new MyClick());
		mDelete.setOnClickListener(new MyClick());
		
		mMsgHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be an Integer code. arg2 values other than 0 or 1 change nothing.
				// arg1 must be a valid index into the list of the tab currently shown.
				int m = (Integer)msg.obj;
				switch(m){
				case UserData.Message_check_state_refresh: // item check state changed: arg1 = position, arg2 = 0 unchecked / 1 checked
					int positon = msg.arg1;
					int state = msg.arg2;
					MsgInfo message = new MsgInfo();
					if(state == 0){
						if(IsAlarmList){
							message = mAlarmData.get(positon);
							message.IsChecked = false;
							// The flag has already been changed on the shared object; set stores
							// that same object back, and the notify redraws the rows.
							mAlarmData.set(positon, message);
							AlarmAdapter.notifyDataSetChanged();
						}else{
							message = mSysData.get(positon);
							message.IsChecked = false;
							mSysData.set(positon, message);
							SystemAdapter.notifyDataSetChanged();
						}
					}else if(state == 1){
						if(IsAlarmList){
							message = mAlarmData.get(positon);
							message.IsChecked = true;
							mAlarmData.set(positon, message);
							AlarmAdapter.notifyDataSetChanged();
						}else{
							message = mSysData.get(positon);
							message.IsChecked = true;
							mSysData.set(positon, message);
							SystemAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
			
		};
		
		
	}
	
	private void Init(){
		mData.clear();
		// Each Init opens the database anew, reads the counts and every message, then closes it
		// before the UI is touched.
		mMsgHandle = new MessageDBHandle(MessageDatabaseHelper.getInstance(mContext).getWritableDatabase());
		mAllNu = mMsgHandle.GetAllNum();
		mSysNu = mMsgHandle.GetSysNum();
		mAlarmNu = mAllNu - mSysNu;
		UnLookAllNum = mMsgHandle.GetUnLookNum();
		UnLookSysNum = mMsgHandle.GetSysUnLookNum();
		UnLookAlarmNum = UnLookAllNum - UnLookSysNum;
		mData = mMsgHandle.GetMsg();
		mMsgHandle.DBClose();
		
		// Only the current tab's list can become visible, and both are hidden when that tab has no
		// messages.
		if(IsAlarmList){
			if(mAlarmNu == 0){
				mAlarmList.setVisibility(ListView.GONE);
				mSystemList.setVisibility(ListView.GONE);
			}
			else{
				mAlarmList.setVisibility(ListView.VISIBLE);
				mSystemList.setVisibility(ListView.GONE);
			}
		}else{
			if(mSysNu == 0){
				mAlarmList.setVisibility(ListView.GONE);
				mSystemList.setVisibility(ListView.GONE);
			}
			else{
				mAlarmList.setVisibility(ListView.GONE);
				mSystemList.setVisibility(ListView.VISIBLE);
			}
		}
		
		
		// Badges show only when there is at least one unread message, so a zero count hides them
		// instead of showing "0".
		if(UnLookSysNum > 0){
			mSystemNum.setText(""+UnLookSysNum);
			mSystemNum.setVisibility(TextView.VISIBLE);
		}else{
			mSystemNum.setVisibility(TextView.GONE);
		}
		if(UnLookAlarmNum > 0){
			mAlarmNum.setText(""+UnLookAlarmNum);
			mAlarmNum.setVisibility(TextView.VISIBLE);
		}else{
			mAlarmNum.setVisibility(TextView.GONE);
		}
		
		// type "0" is a system message, everything else an alarm
		mSysData.clear();
		mAlarmData.clear();
		for(int i = 0; i < mData.size(); i++){
			MsgInfo info = mData.get(i);
			// Every refill clears all check marks, so any reload drops the current selection.
			info.IsChecked = false;
			if(info.type.equals("0")){
				mSysData.add(info);
			}else{
				mAlarmData.add(info);
			}
		}
		// Both adapters are told of the refill, the hidden tab's too; they do not exist yet
		// during onCreate.
		if(AlarmAdapter != null){
			AlarmAdapter.notifyDataSetChanged();
			SystemAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Toggles IsCheckAll, swaps the icon and sets every row of the current tab to the new state;
	 * the other tab's rows are left as they are.
	 */
	private void CheckAllButton(){
		MsgInfo msg = new MsgInfo();
		if(!IsCheckAll){
			IsCheckAll = true;
			mCheckAll.setImageResource(R.drawable.icon_msg_checked);
			if(IsAlarmList){
				for(int i = 0; i < mAlarmData.size(); i++){
					msg = mAlarmData.get(i);
					msg.IsChecked = true;
					mAlarmData.set(i, msg);
				}
				AlarmAdapter.notifyDataSetChanged();
			}else{
				for(int i = 0; i < mSysData.size(); i++){
					msg = mSysData.get(i);
					msg.IsChecked = true;
					mSysData.set(i, msg);
				}
				SystemAdapter.notifyDataSetChanged();
			}
		}else{
			IsCheckAll = false;
			mCheckAll.setImageResource(R.drawable.icon_msg_unchecked);
			if(IsAlarmList){
				for(int i = 0; i < mAlarmData.size(); i++){
					msg = mAlarmData.get(i);
					msg.IsChecked = false;
					mAlarmData.set(i, msg);
				}
				AlarmAdapter.notifyDataSetChanged();
			}else{
				for(int i = 0; i < mSysData.size(); i++){
					msg = mSysData.get(i);
					msg.IsChecked = false;
					mSysData.set(i, msg);
				}
				SystemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void ShowDialog(){
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when first shown and would replace a layout set earlier.
		Dialog dia = new AlertDialog.Builder(this).create();		
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.exit_dialog_layout);

		TextView tv = (TextView)win.findViewById(R.id.text_exit_dialog);
		Button ok = (Button)win.findViewById(R.id.bt_exit_ok);
		Button cancel = (Button)win.findViewById(R.id.bt_exit_cancle);
		
		tv.setText(getString(R.string.s_dialog_delete_message));
		
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
			
		});
		
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each checked row in the current tab is deleted with its own open, delete and
				// close of the database. Init then reloads both lists and all counts.
				MsgInfo msg = new MsgInfo();
				if(IsAlarmList){
					for(int i = 0; i < mAlarmData.size(); i++){
						msg = mAlarmData.get(i);
						if(msg.IsChecked){
							mMsgHandle = new MessageDBHandle(MessageDatabaseHelper.getInstance(mContext).getWritableDatabase());
							mMsgHandle.DeleteMsg(msg);
							mMsgHandle.DBClose();
						}
					}
					Init();
				}else{
					for(int i = 0; i < mSysData.size(); i++){
						msg = mSysData.get(i);
						if(msg.IsChecked){
							mMsgHandle = new MessageDBHandle(MessageDatabaseHelper.getInstance(mContext).getWritableDatabase());
							mMsgHandle.DeleteMsg(msg);
							mMsgHandle.DBClose();
						}
					}
					Init();
				}
				// The quit-edit broadcast also reaches this activity's own receiver, which runs
				// Init again, restores the normal header and resets select-all.
				UserData.IsMessageEdit = false;
				sendBroadcast(new Intent("com.fos.quit.eidt.message.view"));
				mUtils.ShowShortToast(MessageMain.this, getString(R.string.s_menu_delete_ok));
				dia.dismiss();
			}
			
		});
	}
	
	class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Switching tabs only changes colors and visibility; it neither reloads data nor
			// clears check marks.
			switch(v.getId()){
			case R.id.view_message_alarm:
				IsAlarmList = true;
				mAlarm.setBackgroundResource(R.drawable.icon_switch_on);
				mAlarmText.setTextColor(Color.WHITE);
				mSystem.setBackgroundResource(R.drawable.icon_switch_off);
				mSystemText.setTextColor(Color.BLACK);
				mSystemList.setVisibility(ListView.GONE);
				// Visibility follows the totals from the last Init, so the counts are only as
				// fresh as the last reload.
				if(mAlarmNu == 0){
					mAlarmList.setVisibility(ListView.GONE);
				}else{
					mAlarmList.setVisibility(ListView.VISIBLE);
				}
				break;
			case R.id.view_message_system:
				IsAlarmList = false;
				mAlarm.setBackgroundResource(R.drawable.icon_switch_off);
				mAlarmText.setTextColor(Color.BLACK);
				mSystem.setBackgroundResource(R.drawable.icon_switch_on);
				mSystemText.setTextColor(Color.WHITE);
				mAlarmList.setVisibility(ListView.GONE);
				if(mSysNu == 0){
					mSystemList.setVisibility(ListView.GONE);
				}else{
					mSystemList.setVisibility(ListView.VISIBLE);
				}
				break;
			case R.id.img_message_select_all:
				CheckAllButton();
				break;
			case R.id.img_message_delete:
				ShowDialog();
				break;
			}
		}
		
	}
	
	/**
	 * Refresh reloads and redraws; the count-only refresh just reloads. Entering edit mode swaps
	 * the header for the edit bar and redraws the current tab. Leaving edit mode reloads, which
	 * clears the checks, then restores the header and the select-all state.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Init refills both lists and notifies both adapters.
			if(intent.getAction().equals("com.fos.refresh.message")){
				Init();
				if(IsAlarmList){
					AlarmAdapter.notifyDataSetChanged();
				}else{
					SystemAdapter.notifyDataSetChanged();
				}
			}else if(intent.getAction().equals("com.fos.refresh.message.num")){
				Init();
			}else if(intent.getAction().equals("com.fos.eidt.message.view")){
				mChangeView.setVisibility(View.GONE);
				mEditView.setVisibility(View.VISIBLE);
				if(IsAlarmList){
					AlarmAdapter.notifyDataSetChanged();
				}else{
					SystemAdapter.notifyDataSetChanged();
				}
			}else if(intent.getAction().equals("com.fos.quit.eidt.message.view")){
				Init();
				mChangeView.setVisibility(View.VISIBLE);
				mEditView.setVisibility(View.GONE);
				mCheckAll.setImageResource(R.drawable.icon_msg_unchecked);
				IsCheckAll = false;
				if(IsAlarmList){
					AlarmAdapter.notifyDataSetChanged();
				}else{
					SystemAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so the receiver is not left
		// attached after the activity is gone.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(UserData.IsHomeKey){		
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}

	/**
	 * Every key is reported as unhandled and no default action runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
