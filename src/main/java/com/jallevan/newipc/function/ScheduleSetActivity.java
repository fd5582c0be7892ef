/*
 * Lets the user edit one day's recording schedule for the device in UserData.SetDevInfo as a grid
 * of blocks, then writes the edited bits back into UserData. onCreate picks one of two layouts by
 * devType. Type 0 shows 96 blocks a day, held as three decimal strings of 32 bits each; any other
 * type shows 48 blocks, held as one decimal string. The matching Init method decodes the stored
 * text into boolean state arrays and colours the blocks, click listeners flip those arrays, and
 * the matching SetOk method encodes the arrays back and closes the screen. Cancel and Back close
 * without writing, and a registered receiver closes the screen when the device drops out of the
 * online, non-connecting slots or when the home-key or screen-lock flag is set.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

/**
 * Editor state lives in fields so the anonymous listeners created in the Init methods can still
 * read and flip it after onCreate has returned.
 */
public class ScheduleSetActivity extends Activity {
	/**
	 * Day index from the "day" extra, expected 1 to 7; case 1 reads the _mon_ fields or schedule0,
	 * and case 7 reads the _sun_ fields or schedule6.
	 */
	int mDay;
	TextView mTitle;
	Button mOk,mCancel;
	/**
	 * Decimal text of the stored bit masks for the current day; the three MJ strings cover blocks
	 * 0-31, 32-63 and 64-95, and the H264 string covers blocks 0-47.
	 */
	String mMJStr_1,mMJStr_2,mMJStr_3,mH264Str;
	int mId = 0;
	/**
	 * Filter and receiver for the disconnect broadcast; both are set up at the end of onCreate,
	 * and onDestroy unregisters the receiver.
	 */
	private IntentFilter filter;
	private MyReceiver mReceiver;
	Utils mUtils;
	/**
	 * One view per quarter slot, indexed hour*4 + (slot-1) against the ids _HH_slot, so block 13
	 * is the view with id 03_2.
	 */
	ImageView mMJBlocks[] = new ImageView[96]; 
	/**
	 * Two views per hour, indexed hour*2 + (half-1), so block 7 is the view with id 03_2.
	 */
	ImageView mH264Blocks[] = new ImageView[48]; 
	/**
	 * One tappable view per hour, filled from whichever layout is in use; the two layouts share
	 * this array.
	 */
	View mSetAll[] = new View[24]; 
	/**
	 * Selection for each block, where index n is bit n of the stored masks; true is drawn red and
	 * false white.
	 */
	boolean mMJState[] = new boolean[96];
	boolean mH264State[] = new boolean[48];
	/**
	 * Per-hour toggle flag for the hour views, shared by both layouts; each Init method seeds it
	 * true only when every block of that hour starts selected.
	 */
	boolean mAllState[] = new boolean[24];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 1, the first case in every day switch, when the extra is absent.
		mDay = getIntent().getIntExtra("day", 1);
		
		mId = GetInfoId();
		
		// devType 0 takes the 96-block layout; every other value takes the 48-block branch.
		if(UserData.SetDevInfo.devType == 0){
				setContentView(R.layout.schedule_set_mj_layout);
				mTitle = (TextView)findViewById(R.id.text_schedule_set_mj_title);
				// The sum is an int, so setText treats it as a string resource id: day 3 gives the
				// id two past s_schedule_mon. The day names must therefore sit at consecutive
				// resource ids.
				mTitle.setText((mDay - 1) + R.string.s_schedule_mon);
				
				mOk = (Button)findViewById(R.id.bt_schedule_set_mj_ok);
				mCancel = (Button)findViewById(R.id.bt_schedule_set_mj_cancel);
				// Both buttons get a MyClick instance, which tells OK and Cancel apart by view id.
				mOk.setOnClickListener(new MyClick());
				mCancel.setOnClickListener(new MyClick());
				
				// Must come after setContentView, because MJInit looks its block and hour views up
				// in this layout.
				MJInit();
		}else{
				setContentView(R.layout.schedule_set_h264_layout);
				mTitle = (TextView)findViewById(R.id.text_schedule_set_h264_title);
				mTitle.setText((mDay - 1) + R.string.s_schedule_mon);
				
				mOk = (Button)findViewById(R.id.bt_schedule_set_h264_ok);
				mCancel = (Button)findViewById(R.id.bt_schedule_set_h264_cancel);
				mOk.setOnClickListener(new MyClick());
				mCancel.setOnClickListener(new MyClick());
				
				H264Init();
		}

		// The receiver is registered only after the layout is built; onDestroy unregisters it, so
		// every instance that gets destroyed must have reached this point.
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		registerReceiver(mReceiver,filter);
	}
	
	/**
	 * Loads the day's three masks and expands them into mMJState and mAllState. It then binds the
	 * 96 block views and 24 hour views, paints the blocks and attaches the toggle listeners.
	 */
	private void MJInit(){
		int i,j;
		String str1,str2;
		long j_1,j_2,j_3;
		// A day outside 1 to 7 matches no case and leaves the three strings null, so the parseLong
		// calls below throw NumberFormatException and onCreate fails.
		switch(mDay){
		case 1:
			mMJStr_1 = UserData.mMJSetInfo.schedule_mon_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_mon_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_mon_2;
			break;
		case 2:
			mMJStr_1 = UserData.mMJSetInfo.schedule_tue_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_tue_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_tue_2;
			break;
		case 3:
			mMJStr_1 = UserData.mMJSetInfo.schedule_wed_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_wed_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_wed_2;
			break;
		case 4:
			mMJStr_1 = UserData.mMJSetInfo.schedule_thu_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_thu_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_thu_2;
			break;
		case 5:
			mMJStr_1 = UserData.mMJSetInfo.schedule_fri_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_fri_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_fri_2;
			break;
		case 6:
			mMJStr_1 = UserData.mMJSetInfo.schedule_sat_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_sat_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_sat_2;
			break;
		case 7:
			mMJStr_1 = UserData.mMJSetInfo.schedule_sun_0;
			mMJStr_2 = UserData.mMJSetInfo.schedule_sun_1;
			mMJStr_3 = UserData.mMJSetInfo.schedule_sun_2;
			break;
		default:
			break;
		}
		
		// Each string must hold a decimal long; any other text makes parseLong throw.
		j_1 = Long.parseLong(mMJStr_1);
		j_2 = Long.parseLong(mMJStr_2);
		j_3 = Long.parseLong(mMJStr_3);
		
		// Reverse the binary strings so that character n holds bit n (lowest bit first)
		str1 = Long.toBinaryString(j_1);
		str2 = Long.toBinaryString(j_2);
		String str3 = Long.toBinaryString(j_3);
		StringBuffer s = new StringBuffer(str1);
		str1 = s.reverse().toString();
		StringBuffer s1 = new StringBuffer(str2);
		str2 = s1.reverse().toString();
		StringBuffer s2 = new StringBuffer(str3);
		str3 = s2.reverse().toString();
		
		// Bits past a string's length make substring throw, and the catch turns them into false.
		// For example, stored "6" is binary 110, reversed to 011: block 0 is off, blocks 1 and 2
		// are on, and blocks 3 to 31 fall into the catch and stay off.
		for(j=0;j<32;j++){
			try {
				if(str1.substring(j, j+1).equals("1")){
					mMJState[j]=true;
				}else{
					mMJState[j]=false;
				}
			} catch (Exception e) {
				mMJState[j]=false;
			}
			
			try {
				if(str2.substring(j, j+1).equals("1")){
					mMJState[j+32]=true;
				}else{
					mMJState[j+32]=false;
				}
			} catch (Exception e) {
				mMJState[j+32]=false;
			}
			
			try {
				if(str3.substring(j, j+1).equals("1")){
					mMJState[j+64]=true;
				}else{
					mMJState[j+64]=false;
				}
			} catch (Exception e) {
				mMJState[j+64]=false;
			}
		}

		// An hour counts as all-on only if all four of its quarters are set; hour 2 checks indices
		// 8 to 11.
		for(i=0;i<24;i++){
			if(mMJState[i*4] && mMJState[i*4+1] && mMJState[i*4+2] && mMJState[i*4+3]){
				mAllState[i] = true;
			}else{
				mAllState[i] = false;
			}
		}
		
		// Index n here must be bit n of the masks, because the colouring loop, the toggle
		// listeners and MJSetOk all address blocks and state by that same index.
		mMJBlocks[0] = (ImageView)findViewById(R.id.img_schedule_set_mj_00_1);
		mMJBlocks[1] = (ImageView)findViewById(R.id.img_schedule_set_mj_00_2);
		mMJBlocks[2] = (ImageView)findViewById(R.id.img_schedule_set_mj_00_3);
		mMJBlocks[3] = (ImageView)findViewById(R.id.img_schedule_set_mj_00_4);
		mMJBlocks[4] = (ImageView)findViewById(R.id.img_schedule_set_mj_01_1);
		mMJBlocks[5] = (ImageView)findViewById(R.id.img_schedule_set_mj_01_2);
		mMJBlocks[6] = (ImageView)findViewById(R.id.img_schedule_set_mj_01_3);
		mMJBlocks[7] = (ImageView)findViewById(R.id.img_schedule_set_mj_01_4);
		mMJBlocks[8] = (ImageView)findViewById(R.id.img_schedule_set_mj_02_1);
		mMJBlocks[9] = (ImageView)findViewById(R.id.img_schedule_set_mj_02_2);
		mMJBlocks[10] = (ImageView)findViewById(R.id.img_schedule_set_mj_02_3);
		mMJBlocks[11] = (ImageView)findViewById(R.id.img_schedule_set_mj_02_4);
		mMJBlocks[12] = (ImageView)findViewById(R.id.img_schedule_set_mj_03_1);
		mMJBlocks[13] = (ImageView)findViewById(R.id.img_schedule_set_mj_03_2);
		mMJBlocks[14] = (ImageView)findViewById(R.id.img_schedule_set_mj_03_3);
		mMJBlocks[15] = (ImageView)findViewById(R.id.img_schedule_set_mj_03_4);
		mMJBlocks[16] = (ImageView)findViewById(R.id.img_schedule_set_mj_04_1);
		mMJBlocks[17] = (ImageView)findViewById(R.id.img_schedule_set_mj_04_2);
		mMJBlocks[18] = (ImageView)findViewById(R.id.img_schedule_set_mj_04_3);
		mMJBlocks[19] = (ImageView)findViewById(R.id.img_schedule_set_mj_04_4);
		mMJBlocks[20] = (ImageView)findViewById(R.id.img_schedule_set_mj_05_1);
		mMJBlocks[21] = (ImageView)findViewById(R.id.img_schedule_set_mj_05_2);
		mMJBlocks[22] = (ImageView)findViewById(R.id.img_schedule_set_mj_05_3);
		mMJBlocks[23] = (ImageView)findViewById(R.id.img_schedule_set_mj_05_4);
		mMJBlocks[24] = (ImageView)findViewById(R.id.img_schedule_set_mj_06_1);
		mMJBlocks[25] = (ImageView)findViewById(R.id.img_schedule_set_mj_06_2);
		mMJBlocks[26] = (ImageView)findViewById(R.id.img_schedule_set_mj_06_3);
		mMJBlocks[27] = (ImageView)findViewById(R.id.img_schedule_set_mj_06_4);
		mMJBlocks[28] = (ImageView)findViewById(R.id.img_schedule_set_mj_07_1);
		mMJBlocks[29] = (ImageView)findViewById(R.id.img_schedule_set_mj_07_2);
		mMJBlocks[30] = (ImageView)findViewById(R.id.img_schedule_set_mj_07_3);
		mMJBlocks[31] = (ImageView)findViewById(R.id.img_schedule_set_mj_07_4);
		mMJBlocks[32] = (ImageView)findViewById(R.id.img_schedule_set_mj_08_1);
		mMJBlocks[33] = (ImageView)findViewById(R.id.img_schedule_set_mj_08_2);
		mMJBlocks[34] = (ImageView)findViewById(R.id.img_schedule_set_mj_08_3);
		mMJBlocks[35] = (ImageView)findViewById(R.id.img_schedule_set_mj_08_4);
		mMJBlocks[36] = (ImageView)findViewById(R.id.img_schedule_set_mj_09_1);
		mMJBlocks[37] = (ImageView)findViewById(R.id.img_schedule_set_mj_09_2);
		mMJBlocks[38] = (ImageView)findViewById(R.id.img_schedule_set_mj_09_3);
		mMJBlocks[39] = (ImageView)findViewById(R.id.img_schedule_set_mj_09_4);
		mMJBlocks[40] = (ImageView)findViewById(R.id.img_schedule_set_mj_10_1);
		mMJBlocks[41] = (ImageView)findViewById(R.id.img_schedule_set_mj_10_2);
		mMJBlocks[42] = (ImageView)findViewById(R.id.img_schedule_set_mj_10_3);
		mMJBlocks[43] = (ImageView)findViewById(R.id.img_schedule_set_mj_10_4);
		mMJBlocks[44] = (ImageView)findViewById(R.id.img_schedule_set_mj_11_1);
		mMJBlocks[45] = (ImageView)findViewById(R.id.img_schedule_set_mj_11_2);
		mMJBlocks[46] = (ImageView)findViewById(R.id.img_schedule_set_mj_11_3);
		mMJBlocks[47] = (ImageView)findViewById(R.id.img_schedule_set_mj_11_4);
		mMJBlocks[48] = (ImageView)findViewById(R.id.img_schedule_set_mj_12_1);
		mMJBlocks[49] = (ImageView)findViewById(R.id.img_schedule_set_mj_12_2);
		mMJBlocks[50] = (ImageView)findViewById(R.id.img_schedule_set_mj_12_3);
		mMJBlocks[51] = (ImageView)findViewById(R.id.img_schedule_set_mj_12_4);
		mMJBlocks[52] = (ImageView)findViewById(R.id.img_schedule_set_mj_13_1);
		mMJBlocks[53] = (ImageView)findViewById(R.id.img_schedule_set_mj_13_2);
		mMJBlocks[54] = (ImageView)findViewById(R.id.img_schedule_set_mj_13_3);
		mMJBlocks[55] = (ImageView)findViewById(R.id.img_schedule_set_mj_13_4);
		mMJBlocks[56] = (ImageView)findViewById(R.id.img_schedule_set_mj_14_1);
		mMJBlocks[57] = (ImageView)findViewById(R.id.img_schedule_set_mj_14_2);
		mMJBlocks[58] = (ImageView)findViewById(R.id.img_schedule_set_mj_14_3);
		mMJBlocks[59] = (ImageView)findViewById(R.id.img_schedule_set_mj_14_4);
		mMJBlocks[60] = (ImageView)findViewById(R.id.img_schedule_set_mj_15_1);
		mMJBlocks[61] = (ImageView)findViewById(R.id.img_schedule_set_mj_15_2);
		mMJBlocks[62] = (ImageView)findViewById(R.id.img_schedule_set_mj_15_3);
		mMJBlocks[63] = (ImageView)findViewById(R.id.img_schedule_set_mj_15_4);
		mMJBlocks[64] = (ImageView)findViewById(R.id.img_schedule_set_mj_16_1);
		mMJBlocks[65] = (ImageView)findViewById(R.id.img_schedule_set_mj_16_2);
		mMJBlocks[66] = (ImageView)findViewById(R.id.img_schedule_set_mj_16_3);
		mMJBlocks[67] = (ImageView)findViewById(R.id.img_schedule_set_mj_16_4);
		mMJBlocks[68] = (ImageView)findViewById(R.id.img_schedule_set_mj_17_1);
		mMJBlocks[69] = (ImageView)findViewById(R.id.img_schedule_set_mj_17_2);
		mMJBlocks[70] = (ImageView)findViewById(R.id.img_schedule_set_mj_17_3);
		mMJBlocks[71] = (ImageView)findViewById(R.id.img_schedule_set_mj_17_4);
		mMJBlocks[72] = (ImageView)findViewById(R.id.img_schedule_set_mj_18_1);
		mMJBlocks[73] = (ImageView)findViewById(R.id.img_schedule_set_mj_18_2);
		mMJBlocks[74] = (ImageView)findViewById(R.id.img_schedule_set_mj_18_3);
		mMJBlocks[75] = (ImageView)findViewById(R.id.img_schedule_set_mj_18_4);
		mMJBlocks[76] = (ImageView)findViewById(R.id.img_schedule_set_mj_19_1);
		mMJBlocks[77] = (ImageView)findViewById(R.id.img_schedule_set_mj_19_2);
		mMJBlocks[78] = (ImageView)findViewById(R.id.img_schedule_set_mj_19_3);
		mMJBlocks[79] = (ImageView)findViewById(R.id.img_schedule_set_mj_19_4);
		mMJBlocks[80] = (ImageView)findViewById(R.id.img_schedule_set_mj_20_1);
		mMJBlocks[81] = (ImageView)findViewById(R.id.img_schedule_set_mj_20_2);
		mMJBlocks[82] = (ImageView)findViewById(R.id.img_schedule_set_mj_20_3);
		mMJBlocks[83] = (ImageView)findViewById(R.id.img_schedule_set_mj_20_4);
		mMJBlocks[84] = (ImageView)findViewById(R.id.img_schedule_set_mj_21_1);
		mMJBlocks[85] = (ImageView)findViewById(R.id.img_schedule_set_mj_21_2);
		mMJBlocks[86] = (ImageView)findViewById(R.id.img_schedule_set_mj_21_3);
		mMJBlocks[87] = (ImageView)findViewById(R.id.img_schedule_set_mj_21_4);
		mMJBlocks[88] = (ImageView)findViewById(R.id.img_schedule_set_mj_22_1);
		mMJBlocks[89] = (ImageView)findViewById(R.id.img_schedule_set_mj_22_2);
		mMJBlocks[90] = (ImageView)findViewById(R.id.img_schedule_set_mj_22_3);
		mMJBlocks[91] = (ImageView)findViewById(R.id.img_schedule_set_mj_22_4);
		mMJBlocks[92] = (ImageView)findViewById(R.id.img_schedule_set_mj_23_1);
		mMJBlocks[93] = (ImageView)findViewById(R.id.img_schedule_set_mj_23_2);
		mMJBlocks[94] = (ImageView)findViewById(R.id.img_schedule_set_mj_23_3);
		mMJBlocks[95] = (ImageView)findViewById(R.id.img_schedule_set_mj_23_4);
		
		// Hour views are indexed by hour, so mSetAll[i], mAllState[i] and blocks i*4 to i*4+3 all
		// belong to the same hour.
		mSetAll[0] = findViewById(R.id.view_schedule_set_mj_00_all);
		mSetAll[1] = findViewById(R.id.view_schedule_set_mj_01_all);
		mSetAll[2] = findViewById(R.id.view_schedule_set_mj_02_all);
		mSetAll[3] = findViewById(R.id.view_schedule_set_mj_03_all);
		mSetAll[4] = findViewById(R.id.view_schedule_set_mj_04_all);
		mSetAll[5] = findViewById(R.id.view_schedule_set_mj_05_all);
		mSetAll[6] = findViewById(R.id.view_schedule_set_mj_06_all);
		mSetAll[7] = findViewById(R.id.view_schedule_set_mj_07_all);
		mSetAll[8] = findViewById(R.id.view_schedule_set_mj_08_all);
		mSetAll[9] = findViewById(R.id.view_schedule_set_mj_09_all);
		mSetAll[10] = findViewById(R.id.view_schedule_set_mj_10_all);
		mSetAll[11] = findViewById(R.id.view_schedule_set_mj_11_all);
		mSetAll[12] = findViewById(R.id.view_schedule_set_mj_12_all);
		mSetAll[13] = findViewById(R.id.view_schedule_set_mj_13_all);
		mSetAll[14] = findViewById(R.id.view_schedule_set_mj_14_all);
		mSetAll[15] = findViewById(R.id.view_schedule_set_mj_15_all);
		mSetAll[16] = findViewById(R.id.view_schedule_set_mj_16_all);
		mSetAll[17] = findViewById(R.id.view_schedule_set_mj_17_all);
		mSetAll[18] = findViewById(R.id.view_schedule_set_mj_18_all);
		mSetAll[19] = findViewById(R.id.view_schedule_set_mj_19_all);
		mSetAll[20] = findViewById(R.id.view_schedule_set_mj_20_all);
		mSetAll[21] = findViewById(R.id.view_schedule_set_mj_21_all);
		mSetAll[22] = findViewById(R.id.view_schedule_set_mj_22_all);
		mSetAll[23] = findViewById(R.id.view_schedule_set_mj_23_all);
		
		// Paints the decoded state before any tap, so the grid opens showing the stored schedule.
		for(j=0;j<96;j++){
			if(mMJState[j]){
				mMJBlocks[j].setBackgroundColor(Color.RED);
			}else{
				mMJBlocks[j].setBackgroundColor(Color.WHITE);
			}
		}
		
		// The final copy of j gives each listener its own index. A tap flips only that block's
		// state and colour and leaves mAllState as it was.
		for(j=0;j<96;j++){
			final int id = j;
			mMJBlocks[j].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMJState[id] = !mMJState[id];
					
					if(mMJState[id]){
						mMJBlocks[id].setBackgroundColor(Color.RED);
					}else{
						mMJBlocks[id].setBackgroundColor(Color.WHITE);
					}
				}
			});
		}
		
		// An hour tap flips mAllState for that hour and forces all four quarters to the new value.
		// Single-block taps never touch mAllState, so the result follows the flag's last value,
		// not the blocks' current colours: if hour 5 started all-on and one quarter was cleared
		// since, the next hour tap clears all four.
		for(i=0;i<24;i++){
			final int id = i;
			mSetAll[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAllState[id] = !mAllState[id];
					if(mAllState[id]){
						mMJBlocks[id*4].setBackgroundColor(Color.RED);
						mMJBlocks[id*4+1].setBackgroundColor(Color.RED);
						mMJBlocks[id*4+2].setBackgroundColor(Color.RED);
						mMJBlocks[id*4+3].setBackgroundColor(Color.RED);
						mMJState[id*4] = true;
						mMJState[id*4+1] = true;
						mMJState[id*4+2] = true;
						mMJState[id*4+3] = true;
					}else{
						mMJBlocks[id*4].setBackgroundColor(Color.WHITE);
						mMJBlocks[id*4+1].setBackgroundColor(Color.WHITE);
						mMJBlocks[id*4+2].setBackgroundColor(Color.WHITE);
						mMJBlocks[id*4+3].setBackgroundColor(Color.WHITE);
						mMJState[id*4] = false;
						mMJState[id*4+1] = false;
						mMJState[id*4+2] = false;
						mMJState[id*4+3] = false;
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as MJInit, but for 48 blocks at two per hour, decoded from a single mask.
	 */
	private void H264Init(){
		int i,j;
		String str;
		long j_1;
		// A day outside 1 to 7 leaves mH264Str null, and parseLong below then throws
		// NumberFormatException.
		switch(mDay){
		case 1:
			mH264Str = UserData.mH264SetInfo.schedule0;
			break;
		case 2:
			mH264Str = UserData.mH264SetInfo.schedule1;
			break;
		case 3:
			mH264Str = UserData.mH264SetInfo.schedule2;
			break;
		case 4:
			mH264Str = UserData.mH264SetInfo.schedule3;
			break;
		case 5:
			mH264Str = UserData.mH264SetInfo.schedule4;
			break;
		case 6:
			mH264Str = UserData.mH264SetInfo.schedule5;
			break;
		case 7:
			mH264Str = UserData.mH264SetInfo.schedule6;
			break;
		default:
			break;
		}
		
		j_1 = Long.parseLong(mH264Str);

		// Reverse the binary string so that character n holds bit n (lowest bit first)
		str = Long.toBinaryString(j_1);
		StringBuffer s = new StringBuffer(str);
		str = s.reverse().toString();
		
		// For example, stored "3" is binary 11, so blocks 0 and 1 (hour 00) are on, while indices
		// 2 to 47 hit the catch and stay off.
		for(j=0;j<48;j++){
			try {
				if(str.substring(j, j+1).equals("1")){
					mH264State[j]=true;
				}else{
					mH264State[j]=false;
				}
			} catch (Exception e) {
				mH264State[j]=false;
			}
		}
		
		// Hour i counts as all-on when blocks 2i and 2i+1 are both set.
		for(i=0;i<24;i++){
			if(mH264State[i*2] && mH264State[i*2+1]){
				mAllState[i] = true;
			}else{
				mAllState[i] = false;
			}
		}
		
		// Index order must match bit order, as in the MJ table: block hour*2 + (half-1).
		mH264Blocks[0] = (ImageView)findViewById(R.id.img_schedule_set_h264_00_1);
		mH264Blocks[1] = (ImageView)findViewById(R.id.img_schedule_set_h264_00_2);
		mH264Blocks[2] = (ImageView)findViewById(R.id.img_schedule_set_h264_01_1);
		mH264Blocks[3] = (ImageView)findViewById(R.id.img_schedule_set_h264_01_2);
		mH264Blocks[4] = (ImageView)findViewById(R.id.img_schedule_set_h264_02_1);
		mH264Blocks[5] = (ImageView)findViewById(R.id.img_schedule_set_h264_02_2);
		mH264Blocks[6] = (ImageView)findViewById(R.id.img_schedule_set_h264_03_1);
		mH264Blocks[7] = (ImageView)findViewById(R.id.img_schedule_set_h264_03_2);
		mH264Blocks[8] = (ImageView)findViewById(R.id.img_schedule_set_h264_04_1);
		mH264Blocks[9] = (ImageView)findViewById(R.id.img_schedule_set_h264_04_2);
		mH264Blocks[10] = (ImageView)findViewById(R.id.img_schedule_set_h264_05_1);
		mH264Blocks[11] = (ImageView)findViewById(R.id.img_schedule_set_h264_05_2);
		mH264Blocks[12] = (ImageView)findViewById(R.id.img_schedule_set_h264_06_1);
		mH264Blocks[13] = (ImageView)findViewById(R.id.img_schedule_set_h264_06_2);
		mH264Blocks[14] = (ImageView)findViewById(R.id.img_schedule_set_h264_07_1);
		mH264Blocks[15] = (ImageView)findViewById(R.id.img_schedule_set_h264_07_2);
		mH264Blocks[16] = (ImageView)findViewById(R.id.img_schedule_set_h264_08_1);
		mH264Blocks[17] = (ImageView)findViewById(R.id.img_schedule_set_h264_08_2);
		mH264Blocks[18] = (ImageView)findViewById(R.id.img_schedule_set_h264_09_1);
		mH264Blocks[19] = (ImageView)findViewById(R.id.img_schedule_set_h264_09_2);
		mH264Blocks[20] = (ImageView)findViewById(R.id.img_schedule_set_h264_10_1);
		mH264Blocks[21] = (ImageView)findViewById(R.id.img_schedule_set_h264_10_2);
		mH264Blocks[22] = (ImageView)findViewById(R.id.img_schedule_set_h264_11_1);
		mH264Blocks[23] = (ImageView)findViewById(R.id.img_schedule_set_h264_11_2);
		mH264Blocks[24] = (ImageView)findViewById(R.id.img_schedule_set_h264_12_1);
		mH264Blocks[25] = (ImageView)findViewById(R.id.img_schedule_set_h264_12_2);
		mH264Blocks[26] = (ImageView)findViewById(R.id.img_schedule_set_h264_13_1);
		mH264Blocks[27] = (ImageView)findViewById(R.id.img_schedule_set_h264_13_2);
		mH264Blocks[28] = (ImageView)findViewById(R.id.img_schedule_set_h264_14_1);
		mH264Blocks[29] = (ImageView)findViewById(R.id.img_schedule_set_h264_14_2);
		mH264Blocks[30] = (ImageView)findViewById(R.id.img_schedule_set_h264_15_1);
		mH264Blocks[31] = (ImageView)findViewById(R.id.img_schedule_set_h264_15_2);
		mH264Blocks[32] = (ImageView)findViewById(R.id.img_schedule_set_h264_16_1);
		mH264Blocks[33] = (ImageView)findViewById(R.id.img_schedule_set_h264_16_2);
		mH264Blocks[34] = (ImageView)findViewById(R.id.img_schedule_set_h264_17_1);
		mH264Blocks[35] = (ImageView)findViewById(R.id.img_schedule_set_h264_17_2);
		mH264Blocks[36] = (ImageView)findViewById(R.id.img_schedule_set_h264_18_1);
		mH264Blocks[37] = (ImageView)findViewById(R.id.img_schedule_set_h264_18_2);
		mH264Blocks[38] = (ImageView)findViewById(R.id.img_schedule_set_h264_19_1);
		mH264Blocks[39] = (ImageView)findViewById(R.id.img_schedule_set_h264_19_2);
		mH264Blocks[40] = (ImageView)findViewById(R.id.img_schedule_set_h264_20_1);
		mH264Blocks[41] = (ImageView)findViewById(R.id.img_schedule_set_h264_20_2);
		mH264Blocks[42] = (ImageView)findViewById(R.id.img_schedule_set_h264_21_1);
		mH264Blocks[43] = (ImageView)findViewById(R.id.img_schedule_set_h264_21_2);
		mH264Blocks[44] = (ImageView)findViewById(R.id.img_schedule_set_h264_22_1);
		mH264Blocks[45] = (ImageView)findViewById(R.id.img_schedule_set_h264_22_2);
		mH264Blocks[46] = (ImageView)findViewById(R.id.img_schedule_set_h264_23_1);
		mH264Blocks[47] = (ImageView)findViewById(R.id.img_schedule_set_h264_23_2);
		
		mSetAll[0] = findViewById(R.id.view_schedule_set_h264_00_all);
		mSetAll[1] = findViewById(R.id.view_schedule_set_h264_01_all);
		mSetAll[2] = findViewById(R.id.view_schedule_set_h264_02_all);
		mSetAll[3] = findViewById(R.id.view_schedule_set_h264_03_all);
		mSetAll[4] = findViewById(R.id.view_schedule_set_h264_04_all);
		mSetAll[5] = findViewById(R.id.view_schedule_set_h264_05_all);
		mSetAll[6] = findViewById(R.id.view_schedule_set_h264_06_all);
		mSetAll[7] = findViewById(R.id.view_schedule_set_h264_07_all);
		mSetAll[8] = findViewById(R.id.view_schedule_set_h264_08_all);
		mSetAll[9] = findViewById(R.id.view_schedule_set_h264_09_all);
		mSetAll[10] = findViewById(R.id.view_schedule_set_h264_10_all);
		mSetAll[11] = findViewById(R.id.view_schedule_set_h264_11_all);
		mSetAll[12] = findViewById(R.id.view_schedule_set_h264_12_all);
		mSetAll[13] = findViewById(R.id.view_schedule_set_h264_13_all);
		mSetAll[14] = findViewById(R.id.view_schedule_set_h264_14_all);
		mSetAll[15] = findViewById(R.id.view_schedule_set_h264_15_all);
		mSetAll[16] = findViewById(R.id.view_schedule_set_h264_16_all);
		mSetAll[17] = findViewById(R.id.view_schedule_set_h264_17_all);
		mSetAll[18] = findViewById(R.id.view_schedule_set_h264_18_all);
		mSetAll[19] = findViewById(R.id.view_schedule_set_h264_19_all);
		mSetAll[20] = findViewById(R.id.view_schedule_set_h264_20_all);
		mSetAll[21] = findViewById(R.id.view_schedule_set_h264_21_all);
		mSetAll[22] = findViewById(R.id.view_schedule_set_h264_22_all);
		mSetAll[23] = findViewById(R.id.view_schedule_set_h264_23_all);
		
		// Paints the decoded state before any tap.
		for(j=0;j<48;j++){
			if(mH264State[j]){
				mH264Blocks[j].setBackgroundColor(Color.RED);
			}else{
				mH264Blocks[j].setBackgroundColor(Color.WHITE);
			}
		}
		
		// A tap flips one block's state and colour and leaves mAllState untouched.
		for(j=0;j<48;j++){
			final int id = j;
			mH264Blocks[j].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mH264State[id] = !mH264State[id];
					if(mH264State[id]){
						mH264Blocks[id].setBackgroundColor(Color.RED);
					}else{
						mH264Blocks[id].setBackgroundColor(Color.WHITE);
					}
				}
			});
		}
		
		// An hour tap flips that hour's flag and forces both of its blocks to the new value. As
		// with the MJ grid, the outcome follows the flag's last value, not the blocks' current
		// colours.
		for(i=0;i<24;i++){
			final int id = i;
			mSetAll[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAllState[id] = !mAllState[id];
					if(mAllState[id]){
						mH264Blocks[id*2].setBackgroundColor(Color.RED);
						mH264Blocks[id*2+1].setBackgroundColor(Color.RED);
						mH264State[id*2] = true;
						mH264State[id*2+1] = true;
					}else{
						mH264Blocks[id*2].setBackgroundColor(Color.WHITE);
						mH264Blocks[id*2+1].setBackgroundColor(Color.WHITE);
						mH264State[id*2] = false;
						mH264State[id*2+1] = false;
					}
				}
			});
		}
	}
	
	/**
	 * Packs the 96 states back into three masks and stores them as decimal text in the day's MJ
	 * fields. It then closes the screen.
	 */
	private void MJSetOk(){
		String str = "",str_2 = "",str_3 = "";
		long j_1,j_2,j_3;
		// Character j of each string is block j, j+32 or j+64, so the strings start with the
		// lowest bit, the same order MJInit decodes.
		for(int j=0;j<32;j++){
			if(mMJState[j]){
				str += "1";
			}else{
				str += "0";
			}
			
			if(mMJState[j+32]){
				str_2 += "1";
			}else{
				str_2 += "0";
			}
			
			if(mMJState[j+64]){
				str_3 += "1";
			}else{
				str_3 += "0";
			}
		}
		
		// Reversing puts block 0 last, as the least significant digit, which is the order
		// parseLong with radix 2 reads.
		StringBuffer s = new StringBuffer(str);
		str = s.reverse().toString();
		StringBuffer s1 = new StringBuffer(str_2);
		str_2 = s1.reverse().toString();
		StringBuffer s2 = new StringBuffer(str_3);
		str_3 = s2.reverse().toString();
		
		// Thirty-two digits always fit a long, so each value lies between 0 and 2^32-1. For
		// example, with only blocks 1 and 2 on, the digits end in 0110, which is 6, and MJInit
		// turns 6 back into those same two blocks.
		j_1 = Long.parseLong(str,2);
		j_2 = Long.parseLong(str_2,2);
		j_3 = Long.parseLong(str_3,2);
		// A day outside 1 to 7 writes nothing here, but the screen still closes.
		switch(mDay){
		case 1:
			UserData.mMJSetInfo.schedule_mon_0 = j_1+"";
			UserData.mMJSetInfo.schedule_mon_1 = j_2+"";
			UserData.mMJSetInfo.schedule_mon_2 = j_3+"";
			break;
		case 2:
			UserData.mMJSetInfo.schedule_tue_0 = j_1+"";
			UserData.mMJSetInfo.schedule_tue_1 = j_2+"";
			UserData.mMJSetInfo.schedule_tue_2 = j_3+"";
			break;
		case 3:
			UserData.mMJSetInfo.schedule_wed_0 = j_1+"";
			UserData.mMJSetInfo.schedule_wed_1 = j_2+"";
			UserData.mMJSetInfo.schedule_wed_2 = j_3+"";
			break;
		case 4:
			UserData.mMJSetInfo.schedule_thu_0 = j_1+"";
			UserData.mMJSetInfo.schedule_thu_1 = j_2+"";
			UserData.mMJSetInfo.schedule_thu_2 = j_3+"";
			break;
		case 5:
			UserData.mMJSetInfo.schedule_fri_0 = j_1+"";
			UserData.mMJSetInfo.schedule_fri_1 = j_2+"";
			UserData.mMJSetInfo.schedule_fri_2 = j_3+"";
			break;
		case 6:
			UserData.mMJSetInfo.schedule_sat_0 = j_1+"";
			UserData.mMJSetInfo.schedule_sat_1 = j_2+"";
			UserData.mMJSetInfo.schedule_sat_2 = j_3+"";
			break;
		case 7:
			UserData.mMJSetInfo.schedule_sun_0 = j_1+"";
			UserData.mMJSetInfo.schedule_sun_1 = j_2+"";
			UserData.mMJSetInfo.schedule_sun_2 = j_3+"";
			break;
		default:
			break;
		}
		
		// The transition is set right after finish, so this close plays the slide-out animation.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Packs the 48 states into one mask, stores it as decimal text in the day's scheduleN field,
	 * and then closes the screen.
	 */
	private void H264SetOk(){
		String str = "";
		long j_1;
		// Block j becomes character j, so after the reversal block 0 is the lowest bit; 48 digits
		// fit a long with room to spare.
		for(int j=0;j<48;j++){
			if(mH264State[j]){
				str += "1";
			}else{
				str += "0";
			}
		}
		
		StringBuffer s = new StringBuffer(str);
		str = s.reverse().toString();
		
		// For example, with only blocks 0 and 1 on, the digits end in 011, so "3" is stored, which
		// H264Init decodes back to those two blocks.
		j_1 = Long.parseLong(str,2);
		// Case n writes field schedule(n-1), mirroring the read in H264Init.
		switch(mDay){
		case 1:
			UserData.mH264SetInfo.schedule0 = j_1 + "";
			break;
		case 2:
			UserData.mH264SetInfo.schedule1 = j_1 + "";
			break;
		case 3:
			UserData.mH264SetInfo.schedule2 = j_1 + "";
			break;
		case 4:
			UserData.mH264SetInfo.schedule3 = j_1 + "";
			break;
		case 5:
			UserData.mH264SetInfo.schedule4 = j_1 + "";
			break;
		case 6:
			UserData.mH264SetInfo.schedule5 = j_1 + "";
			break;
		case 7:
			UserData.mH264SetInfo.schedule6 = j_1 + "";
			break;
		default:
			break;
		}
		
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Returns the first of the four OnLineDevs slots whose ip, webPort and uid equal those of
	 * SetDevInfo. With no match, or with a null SetDevInfo, it returns 0, the same value as a
	 * match in slot 0.
	 */
	private int GetInfoId(){
		int id = 0;
		for(int i=0;i<4;i++){
			// Empty slots are skipped. Four is the fixed slot count used both here and in
			// MyReceiver.
			if(UserData.OnLineDevs[i] != null && UserData.SetDevInfo != null){
				if(UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) 
						&& UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort
						&& UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)){
					id = i;
					break;
				}
			}
		}
		
		return id;
	}

	/**
	 * Back closes the screen like Cancel, dropping the edits, with the same animation. Returning
	 * true consumes the key so default back handling does not also run; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles the OK and Cancel buttons of both layouts, but only the pair from the inflated
	 * layout can fire. Cancel finishes without touching UserData, so the edited state arrays are
	 * simply dropped.
	 */
	class MyClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_schedule_set_h264_ok:
				H264SetOk();
				break;
			case R.id.bt_schedule_set_h264_cancel:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.bt_schedule_set_mj_ok:
				MJSetOk();
				break;
			case R.id.bt_schedule_set_mj_cancel:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Reacts only to the disconnect action. It closes the screen at once when the home-key or
	 * screen-lock flag is set, and otherwise closes it only when SetDevInfo matches no usable
	 * online slot.
	 */
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fos.disconnect.device")){
				// This branch returns without scanning the slots.
				if (UserData.IsHomeKey || UserData.IsScreenLock) {
					finish();
					return;
				}
				// -1 means no match. The loop keeps scanning after a hit, but only whether id is
				// still -1 at the end matters.
				int id = -1;
				for(int i=0;i<4;i++){
					if(UserData.OnLineDevs[i] != null){
						// A slot that is still connecting does not count, so a device in the
						// middle of connecting also closes the screen.
						if(UserData.IsConnecting[i]){
							continue;
						}
						if((UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)) && (UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort) && (UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid))){
							id = i;
						}
					}
				}
				if(id == -1){
					finish();
				}
			}
		}
	}
	/**
	 * On return to the screen with the home-key flag set, sends the com.fos.backdesk broadcast.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (UserData.IsHomeKey) {
			Intent mIntent = new Intent("com.fos.backdesk");
			sendBroadcast(mIntent);
		}
	}
	
	/**
	 * Pairs with the registerReceiver call in onCreate; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
