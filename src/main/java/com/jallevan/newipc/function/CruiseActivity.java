/*
 * Screen for viewing and editing the PTZ cruise maps of one camera. It fills a preset list from
 * UserData, then asks FSApi for the cruise map list. Replies arrive on the static mHandler as
 * messages whose obj is an Integer command: the map list fills the spinner, and choosing a spinner
 * entry requests that map's info, which fills the cruise list. In add mode the user builds a list
 * of up to 8 presets and saves it under a new name, after which the map list is requested again.
 * UserData.IsTimeOut is set true while a request is pending and false when it completes; every
 * exit path clears mHandler and the static mCruisePosition.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jallevan.adapter.CruiseCruiseAdapter;
import com.jallevan.adapter.CruisePresetAdapter;
import com.jallevan.listener.PTZTextWatcher;
import com.jallevan.newipc.R;
import com.jallevan.object.CruiseItemInfo;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡航设置界面
 *
 */
public class CruiseActivity extends Activity {

	Context mContext;

	/**返回*/
	ImageView mBack;
	/**添加*/
	Button mAdd;
	/**删除*/
	Button mDelete;
	/**刷新*/
	Button mRefresh;
	/**上移*/
	ImageView mUp;
	/**下移*/
	ImageView mDown;
	/**选择巡航映射表*/
	Spinner mCruise;
	/**预置点列表*/
	ListView mPresetList;
	/**巡航列表*/
	ListView mCruiseList;
	/**预置点适配器*/
	CruisePresetAdapter mPresetAdapter;
	/**预置点数据*/
	List<CruiseItemInfo> mPresetData = new ArrayList<CruiseItemInfo>();
	/**预置点选中的position*/
	int mPresetPosition;
	/**巡航适配器*/
	CruiseCruiseAdapter mCruiseAdapter;
	/**巡航数据*/
	List<CruiseItemInfo> mCruiseData = new ArrayList<CruiseItemInfo>();
	/**选中的巡航位置*/
	public static int mCruisePosition = -1;
	/**映射表名称*/
	String[] mMapList;
	/**映射表数目*/
	int mMapNum = 0;
	/**映射表选择的ID
	 * 0：纵向巡航，1：横向巡航
	 * */
	int mMapId = 0;
	/**加载数据对话框*/
	Dialog mLoadDia;
	/**添加、取消View*/
	View mAddView;
	/**控制按钮View*/
	View mControlView;
	/**添加确认按钮*/
	Button mAddOk;
	/**添加取消按钮*/
	Button mAddCancel;
	/**添加名称*/
	EditText mAddEdit;
	/**Handler*/
	public static Handler mHandler;
	/**ID*/
	int mID;
	/**是否是首次请求*/
	boolean IsFirstRequest = false;

	Utils mUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cruise_layout);

		mContext = this;
		// mID must be resolved first, because every later UserData lookup (mOtherInfo, mPointList)
		// is indexed by it.
		mID = GetInfoId();
		mUtils = new Utils(mContext);

		mBack = (ImageView)findViewById(R.id.img_cruise_back);
		mAdd = (Button)findViewById(R.id.bt_cruise_add);
		mDelete = (Button)findViewById(R.id.bt_cruise_delete);
		mRefresh = (Button)findViewById(R.id.bt_cruise_refresh);
		mUp = (ImageView)findViewById(R.id.img_cruise_h264_up);
		mDown = (ImageView)findViewById(R.id.img_cruise_h264_down);
		mCruise = (Spinner)findViewById(R.id.spinner_cruise);
		mPresetList = (ListView)findViewById(R.id.list_cruise_preset);
		mCruiseList = (ListView)findViewById(R.id.list_cruise_cruise);
		mAddView = findViewById(R.id.view_cruise_add_view);
		mControlView = findViewById(R.id.view_cruise_control_view);
		mAddOk = (Button)findViewById(R.id.bt_cruise_add_ok);
		mAddCancel = (Button)findViewById(R.id.bt_cruise_add_cancel);
		mAddEdit = (EditText)findViewById(R.id.edit_cruise_add_map);

		if(UserData.mOtherInfo[mID].IsChinese){
			mAddEdit.addTextChangedListener(
				new PTZTextWatcher(mContext, mAddEdit, true));
		} else {
			// The visible-password variation shows plain text without word suggestions; either way
			// PTZTextWatcher checks each edit, with the boolean saying whether Chinese mode is on.
			mAddEdit.setInputType(
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mAddEdit.addTextChangedListener(
				new PTZTextWatcher(mContext, mAddEdit, false));
		}

		// Each control gets its own MyClick instance; they share no state and all dispatch on the
		// view id.
		mAdd.setOnClickListener(new MyClick());
		mDelete.setOnClickListener(new MyClick());
		mRefresh.setOnClickListener(new MyClick());
		mUp.setOnClickListener(new MyClick());
		mDown.setOnClickListener(new MyClick());
		mBack.setOnClickListener(new MyClick());
		mAddOk.setOnClickListener(new MyClick());
		mAddCancel.setOnClickListener(new MyClick());

		// The dialog is shown before the first request, and its custom layout is set only after
		// show(), once the window exists.
		mLoadDia = new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		mLoadDia.show();
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		mLoadDia.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling while the first load is still pending closes the screen, since
				// nothing has loaded yet; later cancels only clear the request flag.
				if(IsFirstRequest) {
					mCruisePosition = -1;
					mHandler = null;
					CruiseActivity.this.finish();
					CruiseActivity.this.overridePendingTransition(
		                R.anim.in_from_left, R.anim.out_to_right);
				}
				/*
				 * 设置正在请求数据标记
				 * true：请求数据
				 * false：请求完毕
				 */
				UserData.IsTimeOut = false;
			}
		});

		//获取预置点信息
		if(UserData.mPointList[mID][0] != null) {
			// Up to 16 slots are read, and null or empty slots are skipped, so list positions need
			// not match slot numbers: slots 0 and 3 filled give positions 0 and 1. If slot 0 is
			// null, no presets are loaded at all.
			for(int i=0; i<16; i++) {
				if(UserData.mPointList[mID][i] != null &&
						!UserData.mPointList[mID][i].equals("")) {
					CruiseItemInfo in = new CruiseItemInfo();
					in.name = UserData.mPointList[mID][i];
					in.IsClick = false;
					mPresetData.add(in);
				}
			}// end for
		}

		mPresetAdapter = new CruisePresetAdapter(mContext, mPresetData);
		mCruiseAdapter = new CruiseCruiseAdapter(mContext, mCruiseData);
		mPresetList.setAdapter(mPresetAdapter);
		mCruiseList.setAdapter(mCruiseAdapter);

		mPresetList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps a single selection: only the tapped row gets IsClick true. The remembered
				// position is what Cruise_add_preset later copies.
				mPresetPosition = position;
				for (int i = 0; i < mPresetData.size(); i++) {
					CruiseItemInfo in = new CruiseItemInfo();
					in = mPresetData.get(i);
					if (i == position) {
						in.IsClick = true;
					} else {
						in.IsClick = false;
					}
					mPresetData.set(i, in);
				}
				mPresetAdapter.notifyDataSetChanged();
			}
		});

		mCruiseList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only records the index in the shared static field; the redraw picks up the new
				// selection.
				mCruisePosition = position;
				mCruiseAdapter.notifyDataSetChanged();
			}
		});

		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		registerReceiver(mReceiver, filter);

		// Created in onCreate, so messages are handled on the main thread; msg.obj must be an
		// Integer command or the cast fails.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int command = (Integer)msg.obj;

				switch(command) {
					//巡航映射表列表
					case UserData.Cruise_map_list_get_ok:
						int num = 0;
						// Counts the filled slots among 8, but the copy below takes slots
						// 0..num-1. The two agree only when the filled names sit at the front,
						// e.g. slots 0,1,2 filled give num 3 and copy slots 0 to 2.
						for(int i=0; i<8; i++) {
							if(UserData.mOtherInfo[mID].PTZCruiseMapList[i] != null
									&& !UserData.mOtherInfo[mID].PTZCruiseMapList[i].equals("")) {
								num++;
							}
						}

						mMapList = new String[num];
						mMapNum = num;
						for(int i=0; i<num; i++) {
							mMapList[i] = UserData.mOtherInfo[mID].PTZCruiseMapList[i];
							// Device keywords for the built-in maps are shown with the labels held
							// in UserData; the spinner position still indexes PTZCruiseMapList
							// directly, so the order must stay aligned.
							if(mMapList[i].equals("Vertical")) {
								mMapList[i] = UserData.Vertical;
							} else if(mMapList[i].equals("Horizontal")) {
								mMapList[i] = UserData.Horizontal;
							}
						}

						// The spinner reports its initial item to the listener as well, which is
						// what requests the first map's info after each list reload.
						SpinnerInit();
						break;

					//巡航映射表信息
					case UserData.Cruise_map_info_get_ok:
						// A new map's info replaces the list entirely, and any old row selection
						// is dropped.
						mCruiseData.clear();
						mCruisePosition = -1;
						for(int i=0; i<8; i++) {
							if(UserData.mOtherInfo[mID].PTZCruiseMapInfo[i] != null
									&& !UserData.mOtherInfo[mID].PTZCruiseMapInfo[i].equals("")) {
								String s = UserData.mOtherInfo[mID].PTZCruiseMapInfo[i];
								// Edge keywords are swapped for their UserData labels for display;
								// the add-OK handler maps them back before sending.
								if(s.equals("TopMost")) {
									s = UserData.TopMost;
								} else if(s.equals("BottomMost")) {
									s = UserData.BottomMost;
								} else if(s.equals("LeftMost")) {
									s = UserData.LeftMost;
								} else if(s.equals("RightMost")) {
									s = UserData.RightMost;
								}
								CruiseItemInfo ii = new CruiseItemInfo();
								ii.name = s;
								ii.IsClick = false;
								mCruiseData.add(ii);
							}
						}

						// This is the last step of a load: the dialog closes, and later cancels no
						// longer finish the screen.
						mCruiseAdapter.notifyDataSetChanged();
						mLoadDia.dismiss();
						IsFirstRequest = false;
						UserData.IsTimeOut = false;
						break;

					//添加预置点到巡航列表
					case UserData.Cruise_add_preset:
						// At most 8 entries, matching the 8 point slots sent by SetPTZCruiseMap.
						// The preset object itself is added, not a copy. OK becomes usable from
						// the second entry, matching the minimum of 2 checked on save.
						if(mCruiseData.size() < 8) {
							CruiseItemInfo in = new CruiseItemInfo();
							in = mPresetData.get(mPresetPosition);
							in.IsClick = false;
							mCruiseData.add(in);
							mCruiseAdapter.notifyDataSetChanged();
							mCruiseList.setSelection(mCruiseData.size() - 1);
							if(mCruiseData.size() > 1) {
								mAddOk.setClickable(true);
								mAddOk.setTextColor(Color.BLACK);
							}
						} else {
							mUtils.ShowShortToast(mContext,
									mContext.getString(R.string.s_preset_point_cannot_add));
						}
						break;

					//从巡航列表移除预置点
					case UserData.Cruise_delete_preset:
						// Relies on mCruisePosition being a valid row; afterwards it is reset to
						// -1 so no row stays selected.
						CruiseItemInfo in = new CruiseItemInfo();
						in = mCruiseData.get(CruiseActivity.mCruisePosition);
						in.IsClick = false;
						mCruiseData.set(CruiseActivity.mCruisePosition, in);
						mCruiseData.remove(CruiseActivity.mCruisePosition);
						CruiseActivity.mCruisePosition = -1;
						mCruiseAdapter.notifyDataSetChanged();
						break;

					//删除输入框最后一个字符
					case UserData.String_Is_Not_Allow:
						// Removes the single character just before the cursor, i.e. the one just
						// typed.
						int len = mAddEdit.getSelectionEnd();
						mAddEdit.getText().delete(len - 1, len);
						break;

					default:
						break;
				}
			}
		};

		// Asked once mHandler exists, so the reply (145) is not lost.
		//请求巡航映射表列表
		FSApi.RequestPTZCruiseMapList(mID);
		// Flag set after the request so a cancel before the first reply finishes the screen.
		IsFirstRequest = true;
		/*
		 * 设置正在请求数据标记
		 * true：请求数据
		 * false：请求完毕
		*/
		UserData.IsTimeOut = true;
	}// end onCreate

	/**映射表选择监听事件*/
	private void SpinnerInit() {
		// Rebuilt after every map list load from the current mMapList.
		ArrayAdapter<String> mAdapter2=new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item, mMapList);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCruise.setAdapter(mAdapter2);
		mCruise.setSelection(0);
		mCruise.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?>parent, View view, int position, long id) {
				// mMapId keeps the spinner position; the delete button uses it both to protect the
				// built-in maps and to pick the name to delete.
				mMapId = position;
				mLoadDia.show();
				FSApi.RequestPTZCruiseMapInfo(
					UserData.mOtherInfo[mID].PTZCruiseMapList[position], mID);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**获取实体ID*/
	private int GetInfoId() {
		// Finds the online slot (0 to 3) whose ip, webPort and uid all match SetDevInfo; with no
		// match, or a null SetDevInfo, it falls back to slot 0.
		int id = 0;
		for(int i=0; i<4; i++) {
			if(UserData.OnLineDevs[i] != null && UserData.SetDevInfo != null &&
				UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) &&
				UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort &&
				UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)) {
				id = i;
				return id;
			}
		}// end for

		return id;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the back image: static state is cleared so no late reply reaches this
		// finished screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			mCruisePosition = -1;
			mHandler = null;
			CruiseActivity.this.finish();
			CruiseActivity.this.overridePendingTransition(
		                R.anim.in_from_left, R.anim.out_to_right);
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning after the home key, asks other screens to go back to the desk via
		// broadcast.
		if(UserData.IsHomeKey) {
			Intent intent = new Intent("com.fos.backdesk");
			sendBroadcast(intent);
		}
	}

	private MyReceiver mReceiver;
	private IntentFilter filter;
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**广播类*/
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fos.disconnect.device")) {
				// With the app in the background or the screen locked, the screen closes without
				// checking which device dropped.
				if(UserData.IsHomeKey || UserData.IsScreenLock) {
					mHandler = null;
					CruiseActivity.this.finish();
					return;
				}

				int id = -1;
				// Only slots that are online and not reconnecting count; if the edited camera is
				// not among them, the screen closes.
				for(int i=0; i<4; i++) {
					if(UserData.OnLineDevs[i] == null ||
							UserData.IsConnecting[i]) {
						continue;
					}
					IpcInfo in = UserData.OnLineDevs[i];
					if(in.ip.equals(UserData.SetDevInfo.ip) &&
						in.webPort == UserData.SetDevInfo.webPort &&
						in.uid.equals(UserData.SetDevInfo.uid)){
						id = i;
					}
				}// end for
				if(id == -1) {
					mHandler = null;
					CruiseActivity.this.finish();
				}
			} else if(intent.getAction().equals("com.fos.cgi.time.out")) {
				// cancel() also fires the OnCancelListener, so a timeout on the very first load
				// closes the screen as well.
				mLoadDia.dismiss();
				mLoadDia.cancel();
				UserData.IsTimeOut = false;
				mUtils.ShowShortToast(mContext,
						mContext.getString(R.string.s_cgi_time_out_notice));
			}
		}
	}

	/**监听事件*/
	class MyClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.img_cruise_back:
					mCruisePosition = -1;
					mHandler = null;
					CruiseActivity.this.finish();
					CruiseActivity.this.overridePendingTransition(
		                R.anim.in_from_left, R.anim.out_to_right);
					break;

				case R.id.bt_cruise_add_ok:
					String name = mAddEdit.getText().toString();
					// Checks run in order: fewer than 2 points quietly does nothing, a name equal
					// to an existing spinner entry or either built-in keyword is rejected, then an
					// empty name.
					if(mCruiseData.size() < 2) {
						break;
					}

					for(int i=0; i<mMapList.length; i++) {
						if(name.equals(mMapList[i]) ||
							name.equals("Vertical") ||
							name.equals("Horizontal")) {
							mUtils.ShowShortToast(mContext,
									mContext.getString(R.string.s_preset_point_name_exist));
							return;
						}
					}

					if(name == null || name.equals("")) {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_cruise_name_cannot_null));
						break;
					}

					// Unused slots are sent as empty strings, e.g. 3 points fill slots 0 to 2 and
					// leave 5 blank; display labels are turned back into device keywords.
					String str[] = new String[8];
					for(int i=0; i<8; i++) {
						str[i] = "";
					}
					for(int i=0; i<mCruiseData.size(); i++) {
						CruiseItemInfo info = new CruiseItemInfo();
						info = mCruiseData.get(i);
						str[i] = info.name;
						if(str[i].equals(UserData.TopMost)) {
							str[i] = "TopMost";
						} else if(str[i].equals(UserData.BottomMost)) {
							str[i] = "BottomMost";
						} else if(str[i].equals(UserData.LeftMost)) {
							str[i] = "LeftMost";
						} else if(str[i].equals(UserData.RightMost)) {
							str[i] = "RightMost";
						}
					}
					/**添加巡航映射表*/
					FSApi.SetPTZCruiseMap(name, str[0], str[1],
								str[2], str[3], str[4], str[5], str[6], str[7], mID);

					// Leaves add mode, then asks for the map list again after a 100 ms delay; the
					// dialog and IsTimeOut are set inside the delayed task.
					mControlView.setVisibility(View.VISIBLE);
					mAddView.setVisibility(View.GONE);
					mCruise.setVisibility(View.VISIBLE);
					mAddEdit.setVisibility(View.GONE);
					mAddEdit.setText("");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mLoadDia.show();
							FSApi.RequestPTZCruiseMapList(mID);
							UserData.IsTimeOut = true;
						}
					}, 100);
					break;

				case R.id.bt_cruise_add_cancel:
					// Cancelling reloads the map list, which through the spinner reloads the
					// selected map's points that entering add mode had cleared.
					mLoadDia.show();
					FSApi.RequestPTZCruiseMapList(mID);
					mControlView.setVisibility(View.VISIBLE);
					mAddView.setVisibility(View.GONE);
					mCruise.setVisibility(View.VISIBLE);
					mAddEdit.setVisibility(View.GONE);
					mAddEdit.setText("");
					UserData.IsTimeOut = true;
					break;

				case R.id.bt_cruise_add:
					// Eight maps is the limit, matching the 8 slots read from PTZCruiseMapList.
					if(mMapNum == 8) {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_cruise_map_full));
						break;
					}

					// Add mode starts from an empty cruise list, with OK greyed out and not
					// clickable until two presets are added.
					mControlView.setVisibility(View.GONE);
					mAddView.setVisibility(View.VISIBLE);
					mCruiseData.clear();
					mCruisePosition = -1;
					mCruiseAdapter.notifyDataSetChanged();
					mCruise.setVisibility(View.GONE);
					mAddEdit.setVisibility(View.VISIBLE);
					mAddOk.setClickable(false);
					mAddOk.setTextColor(Color.LTGRAY);
					break;

				case R.id.bt_cruise_delete:
					// Positions 0 and 1 are the built-in vertical and horizontal maps, so the
					// delete button refuses to delete them.
					if(mMapId == 0 || mMapId == 1) {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_cruise_cannot_delete));
						break;
					}
					/**删除巡航映射表*/
					FSApi.DeletePTZCruiseMap(mMapList[mMapId], mID);
					// The map list is refreshed 100 ms after the delete request, showing the
					// dialog then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mLoadDia.show();
							FSApi.RequestPTZCruiseMapList(mID);
							UserData.IsTimeOut = true;
						}
					}, 100);
					break;

				case R.id.bt_cruise_refresh:
					mLoadDia.show();
					FSApi.RequestPTZCruiseMapList(mID);
					UserData.IsTimeOut = true;
					break;

				case R.id.img_cruise_h264_up:
					// Swaps the selected row with the one above it, and the selection follows: row
					// 2 swaps with row 1 and the selection becomes 1. Row 0, or no selection, does
					// nothing.
					if(mCruisePosition < 0 || (mCruisePosition - 1) < 0) {
						break;
					}
					{
						CruiseItemInfo temp = new CruiseItemInfo();
						temp = mCruiseData.get(mCruisePosition);
						CruiseItemInfo temp1 = new CruiseItemInfo();
						temp1 = mCruiseData.get(mCruisePosition - 1);

						mCruiseData.set(mCruisePosition - 1, temp);
						mCruiseData.set(mCruisePosition, temp1);
						mCruisePosition = mCruisePosition - 1;
					}
					mCruiseAdapter.notifyDataSetChanged();
					mCruiseList.setSelection(mCruisePosition);
					break;

				case R.id.img_cruise_h264_down:
					// Mirror of move up, bounded by the list size: in a 3-row list row 0 moves to
					// 1, and row 2 stays where it is.
					if(mCruisePosition < 0 ||
						(mCruisePosition + 1) >= mCruiseData.size()) {
						break;
					}
					{
						CruiseItemInfo temp = new CruiseItemInfo();
						temp = mCruiseData.get(mCruisePosition);
						CruiseItemInfo temp1 = new CruiseItemInfo();
						temp1 = mCruiseData.get(mCruisePosition + 1);

						mCruiseData.set(mCruisePosition + 1, temp);
						mCruiseData.set(mCruisePosition, temp1);
						mCruisePosition = mCruisePosition + 1;
					}
					mCruiseAdapter.notifyDataSetChanged();
					mCruiseList.setSelection(mCruisePosition);
					break;

				default:
					break;
			}
		}
	}
}// end class
