/*
 * Shows a weekly schedule screen for the device being configured, with one check box per weekday
 * plus a select-all box, and keeps those boxes in step with schedule strings held in static
 * UserData objects. UserData.SetDevInfo.devType picks the store: when it is 0 the three fields per
 * day in mMJSetInfo, otherwise the single field per day in mH264SetInfo. Ticking a day writes a
 * fixed literal into that day's fields and clearing it writes "0". CheckBoxRefresh reads the
 * fields back on create and on every restart, so edits made in the per-day screen (opened by
 * tapping a weekday row) show up on return. A broadcast receiver closes the screen once the
 * configured device no longer matches a connected entry.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class ScheduleMainActivity extends Activity {

	ImageView mBack;
	TextView mTitle;
	/**
	 * Weekday rows, Monday to Sunday; tapping one opens the per-day editor through MyClick.
	 */
	View mMon,mTue,mWed,mThu,mFri,mSat,mSun;
	/**
	 * mCB1 to mCB7 map to Monday to Sunday in both stores; mCB8 is the select-all box, derived
	 * from the other seven by SelectAllRefresh.
	 */
	CheckBox mCB1,mCB2,mCB3,mCB4,mCB5,mCB6,mCB7,mCB8;
	int mID;
	Utils mUtils;
	/**
	 * Receiver registration is created in onCreate and released in onDestroy; both must stay
	 * paired for the lifetime of the activity.
	 */
	private IntentFilter filter;
	private MyReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main_layout);
		mUtils = new Utils(ScheduleMainActivity.this);
		// Computed once here from the device list; see GetInfoId for what a missing match yields.
		mID = GetInfoId();
		mTitle = (TextView)findViewById(R.id.text_schedule_title);
		mBack = (ImageView)findViewById(R.id.img_schedule_main_back);
		mMon = findViewById(R.id.view_schedule_main_mon);
		mTue = findViewById(R.id.view_schedule_main_tue);
		mWed = findViewById(R.id.view_schedule_main_wed);
		mThu = findViewById(R.id.view_schedule_main_thu);
		mFri = findViewById(R.id.view_schedule_main_fri);
		mSat = findViewById(R.id.view_schedule_main_sat);
		mSun = findViewById(R.id.view_schedule_main_sun);
		mCB1 = (CheckBox)findViewById(R.id.checkBox_schedule_main_1);
		mCB2 = (CheckBox)findViewById(R.id.checkBox_schedule_main_2);
		mCB3 = (CheckBox)findViewById(R.id.checkBox_schedule_main_3);
		mCB4 = (CheckBox)findViewById(R.id.checkBox_schedule_main_4);
		mCB5 = (CheckBox)findViewById(R.id.checkBox_schedule_main_5);
		mCB6 = (CheckBox)findViewById(R.id.checkBox_schedule_main_6);
		mCB7 = (CheckBox)findViewById(R.id.checkBox_schedule_main_7);
		mCB8 = (CheckBox)findViewById(R.id.checkBox_schedule_main_8);
		// The same devType test that picks the title also decides, throughout the class, which
		// UserData store is read and written.
		if(UserData.SetDevInfo.devType == 0) {
			mTitle.setText(R.string.s_dev_set_motion_mj_scheduler);
		} else {
			mTitle.setText(R.string.s_dev_set_motion_h264_schedule);
		}
		// Each view gets its own MyClick instance, but they all share one switch on the view id,
		// so adding a row means adding a case there.
		mBack.setOnClickListener(new MyClick());
		mMon.setOnClickListener(new MyClick());
		mTue.setOnClickListener(new MyClick());
		mWed.setOnClickListener(new MyClick());
		mThu.setOnClickListener(new MyClick());
		mFri.setOnClickListener(new MyClick());
		mSat.setOnClickListener(new MyClick());
		mSun.setOnClickListener(new MyClick());
		
		// Listens only for the disconnect action handled in MyReceiver.
		filter=new IntentFilter();  
        mReceiver=new MyReceiver();
        filter.addAction("com.fos.disconnect.device");
        registerReceiver(mReceiver, filter);
        
		// Only click listeners are used, not checked-change listeners, so the programmatic
		// setChecked calls in CheckBoxRefresh and in the select-all handler never write back into
		// UserData.
		CheckBoxListener();
		CheckBoxRefresh();
	}
	
	/**
	 * Derives each day box from the stored strings instead of keeping its own state. For devType 0
	 * a day is checked only when all three of its fields equal "4294967295"; a mix such as mon_0 =
	 * "4294967295", mon_1 = "0" leaves Monday unchecked even though part of it is set. Every field
	 * must be non-null, since equals is called on it.
	 */
	private void CheckBoxRefresh() {
		if(UserData.SetDevInfo.devType == 0) {
			if(UserData.mMJSetInfo.schedule_mon_0.equals("4294967295") && UserData.mMJSetInfo.schedule_mon_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_mon_2.equals("4294967295")) {
				mCB1.setChecked(true);
			} else {
				mCB1.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_tue_0.equals("4294967295") && UserData.mMJSetInfo.schedule_tue_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_tue_2.equals("4294967295")) {
				mCB2.setChecked(true);
			} else {
				mCB2.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_wed_0.equals("4294967295") && UserData.mMJSetInfo.schedule_wed_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_wed_2.equals("4294967295")) {
				mCB3.setChecked(true);
			} else {
				mCB3.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_thu_0.equals("4294967295") && UserData.mMJSetInfo.schedule_thu_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_thu_2.equals("4294967295")) {
				mCB4.setChecked(true);
			} else {
				mCB4.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_fri_0.equals("4294967295") && UserData.mMJSetInfo.schedule_fri_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_fri_2.equals("4294967295")) {
				mCB5.setChecked(true);
			} else {
				mCB5.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_sat_0.equals("4294967295") && UserData.mMJSetInfo.schedule_sat_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_sat_2.equals("4294967295")) {
				mCB6.setChecked(true);
			} else {
				mCB6.setChecked(false);
			}
			
			if(UserData.mMJSetInfo.schedule_sun_0.equals("4294967295") && UserData.mMJSetInfo.schedule_sun_1.equals("4294967295") 
					&& UserData.mMJSetInfo.schedule_sun_2.equals("4294967295")) {
				mCB7.setChecked(true);
			} else {
				mCB7.setChecked(false);
			}
		} else {
			// Other device types hold one string per day, schedule0 for Monday through schedule6
			// for Sunday, compared against "281474976710655".
			if(UserData.mH264SetInfo.schedule0.equals("281474976710655")) {
				mCB1.setChecked(true);
			} else {
				mCB1.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule1.equals("281474976710655")) {
				mCB2.setChecked(true);
			} else {
				mCB2.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule2.equals("281474976710655")) {
				mCB3.setChecked(true);
			} else {
				mCB3.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule3.equals("281474976710655")) {
				mCB4.setChecked(true);
			} else {
				mCB4.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule4.equals("281474976710655")) {
				mCB5.setChecked(true);
			} else {
				mCB5.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule5.equals("281474976710655")) {
				mCB6.setChecked(true);
			} else {
				mCB6.setChecked(false);
			}
			
			if(UserData.mH264SetInfo.schedule6.equals("281474976710655")) {
				mCB7.setChecked(true);
			} else {
				mCB7.setChecked(false);
			}
		}
		// Runs last so the select-all box reflects the day boxes just set.
		SelectAllRefresh();
	}
	
	/**
	 * Wires the seven day boxes and the select-all box. When onClick runs, CheckBox has already
	 * toggled itself, so isChecked returns the new state. Each handler then overwrites every field
	 * of that day, which replaces any partial per-day schedule with all-set or all-zero.
	 */
	private void CheckBoxListener() {
		// Monday, for example: checking writes "4294967295" into schedule_mon_0, _1 and _2 (or
		// "281474976710655" into schedule0); unchecking writes "0" into the same fields.
		mCB1.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB1.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_mon_0 = "4294967295";
						UserData.mMJSetInfo.schedule_mon_1 = "4294967295";
						UserData.mMJSetInfo.schedule_mon_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule0 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_mon_0 = "0";
						UserData.mMJSetInfo.schedule_mon_1 = "0";
						UserData.mMJSetInfo.schedule_mon_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule0 = "0";
					}
				}
				// A single day change can complete or break the full week, so the select-all box
				// is recomputed after every day click.
				SelectAllRefresh();
			}
		});
		mCB2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB2.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_tue_0 = "4294967295";
						UserData.mMJSetInfo.schedule_tue_1 = "4294967295";
						UserData.mMJSetInfo.schedule_tue_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule1 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_tue_0 = "0";
						UserData.mMJSetInfo.schedule_tue_1 = "0";
						UserData.mMJSetInfo.schedule_tue_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule1 = "0";
					}
				}
				SelectAllRefresh();	
			}
		});
		mCB3.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB3.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_wed_0 = "4294967295";
						UserData.mMJSetInfo.schedule_wed_1 = "4294967295";
						UserData.mMJSetInfo.schedule_wed_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule2 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_wed_0 = "0";
						UserData.mMJSetInfo.schedule_wed_1 = "0";
						UserData.mMJSetInfo.schedule_wed_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule2 = "0";
					}
				}
				SelectAllRefresh();
			}
		});
		mCB4.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB4.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_thu_0 = "4294967295";
						UserData.mMJSetInfo.schedule_thu_1 = "4294967295";
						UserData.mMJSetInfo.schedule_thu_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule3 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_thu_0 = "0";
						UserData.mMJSetInfo.schedule_thu_1 = "0";
						UserData.mMJSetInfo.schedule_thu_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule3 = "0";
					}
				}
				SelectAllRefresh();
			}
		});
		mCB5.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB5.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_fri_0 = "4294967295";
						UserData.mMJSetInfo.schedule_fri_1 = "4294967295";
						UserData.mMJSetInfo.schedule_fri_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule4 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_fri_0 = "0";
						UserData.mMJSetInfo.schedule_fri_1 = "0";
						UserData.mMJSetInfo.schedule_fri_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule4 = "0";
					}
				}
				SelectAllRefresh();
			}
		});
		mCB6.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB6.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_sat_0 = "4294967295";
						UserData.mMJSetInfo.schedule_sat_1 = "4294967295";
						UserData.mMJSetInfo.schedule_sat_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule5 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_sat_0 = "0";
						UserData.mMJSetInfo.schedule_sat_1 = "0";
						UserData.mMJSetInfo.schedule_sat_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule5 = "0";
					}
				}
				SelectAllRefresh();
			}
		});
		mCB7.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB7.isChecked()) {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_sun_0 = "4294967295";
						UserData.mMJSetInfo.schedule_sun_1 = "4294967295";
						UserData.mMJSetInfo.schedule_sun_2 = "4294967295";
					} else {
						UserData.mH264SetInfo.schedule6 = "281474976710655";
					}
				} else {
					if(UserData.SetDevInfo.devType == 0) {
						UserData.mMJSetInfo.schedule_sun_0 = "0";
						UserData.mMJSetInfo.schedule_sun_1 = "0";
						UserData.mMJSetInfo.schedule_sun_2 = "0";
					} else {
						UserData.mH264SetInfo.schedule6 = "0";
					}
				}
				SelectAllRefresh();
			}
		});
		// The select-all box writes the whole store first and then mirrors the result onto the day
		// boxes. Clearing it zeroes every day, including days that were only partly set and showed
		// unchecked.
		mCB8.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mCB8.isChecked()) {
					// These setChecked calls fire no click listener, so the day handlers do not
					// run again and SelectAllRefresh is not needed here.
					SelectAll();
					mCB1.setChecked(true);
					mCB2.setChecked(true);
					mCB3.setChecked(true);
					mCB4.setChecked(true);
					mCB5.setChecked(true);
					mCB6.setChecked(true);
					mCB7.setChecked(true);
				} else {
					NoSelectAll();
					mCB1.setChecked(false);
					mCB2.setChecked(false);
					mCB3.setChecked(false);
					mCB4.setChecked(false);
					mCB5.setChecked(false);
					mCB6.setChecked(false);
					mCB7.setChecked(false);
				}
			}
		});
	}
	
	/**
	 * Writes the same per-day values the day boxes write when checked, for all seven days of
	 * whichever store devType selects.
	 */
	private void SelectAll() {
		if(UserData.SetDevInfo.devType == 0) {
			UserData.mMJSetInfo.schedule_mon_0 = "4294967295";
			UserData.mMJSetInfo.schedule_mon_1 = "4294967295";
			UserData.mMJSetInfo.schedule_mon_2 = "4294967295";
			UserData.mMJSetInfo.schedule_tue_0 = "4294967295";
			UserData.mMJSetInfo.schedule_tue_1 = "4294967295";
			UserData.mMJSetInfo.schedule_tue_2 = "4294967295";
			UserData.mMJSetInfo.schedule_wed_0 = "4294967295";
			UserData.mMJSetInfo.schedule_wed_1 = "4294967295";
			UserData.mMJSetInfo.schedule_wed_2 = "4294967295";
			UserData.mMJSetInfo.schedule_thu_0 = "4294967295";
			UserData.mMJSetInfo.schedule_thu_1 = "4294967295";
			UserData.mMJSetInfo.schedule_thu_2 = "4294967295";
			UserData.mMJSetInfo.schedule_fri_0 = "4294967295";
			UserData.mMJSetInfo.schedule_fri_1 = "4294967295";
			UserData.mMJSetInfo.schedule_fri_2 = "4294967295";
			UserData.mMJSetInfo.schedule_sat_0 = "4294967295";
			UserData.mMJSetInfo.schedule_sat_1 = "4294967295";
			UserData.mMJSetInfo.schedule_sat_2 = "4294967295";
			UserData.mMJSetInfo.schedule_sun_0 = "4294967295";
			UserData.mMJSetInfo.schedule_sun_1 = "4294967295";
			UserData.mMJSetInfo.schedule_sun_2 = "4294967295";
		} else {
			UserData.mH264SetInfo.schedule0 = "281474976710655";
			UserData.mH264SetInfo.schedule1 = "281474976710655";
			UserData.mH264SetInfo.schedule2 = "281474976710655";
			UserData.mH264SetInfo.schedule3 = "281474976710655";
			UserData.mH264SetInfo.schedule4 = "281474976710655";
			UserData.mH264SetInfo.schedule5 = "281474976710655";
			UserData.mH264SetInfo.schedule6 = "281474976710655";
		}
	}
	
	/**
	 * Counterpart of SelectAll: writes "0" into every day field of the selected store.
	 */
	private void NoSelectAll() {
		if(UserData.SetDevInfo.devType == 0) {
			UserData.mMJSetInfo.schedule_mon_0 = "0";
			UserData.mMJSetInfo.schedule_mon_1 = "0";
			UserData.mMJSetInfo.schedule_mon_2 = "0";
			UserData.mMJSetInfo.schedule_tue_0 = "0";
			UserData.mMJSetInfo.schedule_tue_1 = "0";
			UserData.mMJSetInfo.schedule_tue_2 = "0";
			UserData.mMJSetInfo.schedule_wed_0 = "0";
			UserData.mMJSetInfo.schedule_wed_1 = "0";
			UserData.mMJSetInfo.schedule_wed_2 = "0";
			UserData.mMJSetInfo.schedule_thu_0 = "0";
			UserData.mMJSetInfo.schedule_thu_1 = "0";
			UserData.mMJSetInfo.schedule_thu_2 = "0";
			UserData.mMJSetInfo.schedule_fri_0 = "0";
			UserData.mMJSetInfo.schedule_fri_1 = "0";
			UserData.mMJSetInfo.schedule_fri_2 = "0";
			UserData.mMJSetInfo.schedule_sat_0 = "0";
			UserData.mMJSetInfo.schedule_sat_1 = "0";
			UserData.mMJSetInfo.schedule_sat_2 = "0";
			UserData.mMJSetInfo.schedule_sun_0 = "0";
			UserData.mMJSetInfo.schedule_sun_1 = "0";
			UserData.mMJSetInfo.schedule_sun_2 = "0";
		} else {
			UserData.mH264SetInfo.schedule0 = "0";
			UserData.mH264SetInfo.schedule1 = "0";
			UserData.mH264SetInfo.schedule2 = "0";
			UserData.mH264SetInfo.schedule3 = "0";
			UserData.mH264SetInfo.schedule4 = "0";
			UserData.mH264SetInfo.schedule5 = "0";
			UserData.mH264SetInfo.schedule6 = "0";
		}
	}
	
	/**
	 * Checks the select-all box only when all seven day boxes are checked; with Monday to Saturday
	 * checked and Sunday not, it ends up unchecked.
	 */
	private void SelectAllRefresh() {
		if(mCB1.isChecked() && mCB2.isChecked() && mCB3.isChecked() && mCB4.isChecked() && mCB5.isChecked() && mCB6.isChecked() && mCB7.isChecked()) {
			mCB8.setChecked(true);
		} else {
			mCB8.setChecked(false);
		}
	}
	
	/**
	 * Returns the index of the first of the four OnLineDevs slots whose ip, webPort and uid all
	 * match SetDevInfo. Null slots are skipped. If nothing matches, or SetDevInfo is null, it
	 * returns 0, which cannot be told apart from a real match in slot 0.
	 */
	private int GetInfoId() {
		int id = 0;
		for(int i=0;i<4;i++) {
			if((UserData.OnLineDevs[i] != null) && (UserData.SetDevInfo != null)){
				if(UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) && 
						UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort && UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)) {
					id = i;
					break;
				}
			}
		}
		return id;
	}
	
	/**
	 * Back finishes the screen with the same slide-out animation as the back image in MyClick and
	 * consumes the key by returning true; every other key goes to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            b = true;
        } else {
        	b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
	
	/**
	 * Shared click handler: the back image closes the screen, and each weekday row opens
	 * ScheduleSetActivity with an int "day" extra numbered 1 for Monday through 7 for Sunday,
	 * matching the mCB1 to mCB7 order.
	 */
	class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.img_schedule_main_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.view_schedule_main_mon:
				// The day number is the only thing passed on; the editor and this screen share the
				// schedule values through UserData.
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_schedule_main_tue:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_schedule_main_wed:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_schedule_main_thu:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_schedule_main_fri:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 5);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_schedule_main_sat:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 6);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;	
			case R.id.view_schedule_main_sun:
				intent = new Intent(ScheduleMainActivity.this,ScheduleSetActivity.class);
				intent.putExtra("day", 7);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;	
			default:break;
			}
		}
	}
	
	/**
	 * Returning from the per-day editor lands here, so the boxes are re-read because that screen
	 * may have rewritten the shared strings.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        CheckBoxRefresh();
        
		// Sends the "com.fos.backdesk" broadcast only when UserData.IsHomeKey is set at restart.
		if(UserData.IsHomeKey) {
            Intent i = new Intent("com.fos.backdesk");
            sendBroadcast(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(mReceiver); 
		super.onDestroy();
	}
	
	  /**
	   * Handles only "com.fos.disconnect.device"; any other action is ignored.
	   */
	  class MyReceiver extends BroadcastReceiver{
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if(intent.getAction().equals("com.fos.disconnect.device")){
	        		// While either the home-key flag or the screen-lock flag is set, the screen
	        		// closes at once without checking the device list.
	        		if(UserData.IsHomeKey || UserData.IsScreenLock) {
	        			finish();
	        			return;
	        		}
	        		// Rescans the four slots the way GetInfoId does, but it skips slots whose
	        		// IsConnecting flag is true and does not stop at the first hit, so the last
	        		// match wins. If no slot matches, id stays -1 and the screen finishes; here
	        		// SetDevInfo is used without a null check.
	        		int id = -1;
	        		for(int i=0;i<4;i++) {
	        			if(UserData.OnLineDevs[i] != null && !UserData.IsConnecting[i]) {
	        				IpcInfo in = UserData.OnLineDevs[i];
	        				if(in.ip.equals(UserData.SetDevInfo.ip) && in.webPort == UserData.SetDevInfo.webPort && in.uid.equals(UserData.SetDevInfo.uid)) {
		        				id = i;
		        			}
	        			}
	        		}
	        		if(id == -1) {
	        			finish();
	        		}
	        	}
	        }
	    }
}
