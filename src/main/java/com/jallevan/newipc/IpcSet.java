/*
 * Runs the camera device screen. It loads saved devices from the database into a list and lets the
 * user connect, disconnect, rename, configure or delete them from a context menu. Manual add, QR
 * and demo panels share one layout and are switched by changing view visibility. Most refreshes go
 * through the static mHandler, whose Refresh_List case rereads the database, rebinds the list and
 * starts an HttpFrameThread. Online devices sit in the four-slot shared array UserData.OnLineDevs,
 * which the menu actions read and fill. Deleting a registered device starts an UnRegIPCThread, and
 * its outcome arrives through the static result field and handler messages.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.adapter.DemoListAdapter;
import com.jallevan.adapter.DevListItemClick;
import com.jallevan.base.Globals;
import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.dialog.InfoEditDialog;
import com.jallevan.listener.MyCreateContextMenuListener;
import com.jallevan.newipc.function.DevSetActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.DevInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.thread.HttpFrameThread;
import com.jallevan.thread.UnRegIPCThread;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.Utils2;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for the device screen; all panels live in the one content view set in onCreate, and
 * only their visibility changes.
 */
@SuppressWarnings("unused")
public class IpcSet extends Activity {
	private Context mContext = null;
	private Utils2 mDoEvent = null;
	private Utils mUtils = null;
	private DBHandle mDbHandle = null;
	private View mDeviceListView;
	private View mAddView;
	private View mDemoView;
	private View mQrView;
	private View mQrEditView;
	private View mAddStream;
	private View mHttpView;
	private View mMediaView;
	private ListView mDeviceList;
	private EditText eDevName;
	private EditText eMethod;
	private EditText eHttp;
	private EditText eMedia;
	private EditText eUsername;
	private EditText ePassword;
	private TextView HttpShow;
	private TextView mTitle;
	private EditText QrName;
	private EditText QrCode;
	private EditText QrUserName;
	private EditText QrPassWord;
	private Button BtAddOk;
	private Button BtAddCancle;
	private Button BtQrOk;
	private Button BtQrCancle;
	private Spinner DevSpinner;
	private Spinner StreamSpinner;
	private Spinner MethodSpinner;
	private ListView mDemoList;
	private ImageView mScan;
	private ImageView mScanQr;
	private ImageView mAdd;
	private ImageView mDemo;
	/**
	 * DevType, MethodType and StreamType hold spinner positions written by the listeners in
	 * SpinnerInit; for MethodType, 0 is IP, 1 is URL and 2 is UID, following the order of the
	 * method adapter entries.
	 */
	private int DevType;
	private int MethodType;
	private int StreamType;
	private DevInfo[] mDevices;
	private boolean IsQrBack = false;
	/**
	 * True while the manual-add panel is showing; ShowScanView reads it to decide whether the add
	 * form must be reset.
	 */
	private boolean IsInAdd = false;
	/**
	 * OldTime marks when the current search started or was cancelled; the delayed check in
	 * ShowSearchList shows results only when 4000 ms have passed since then.
	 */
	private long OldTime = 0;
	private long CurTime = 0;
	// 删除IPC
	private PopupWindow pwDelIPC = null;
	private Thread t_delIPC = null;
	private UnRegIPCThread unRegThread = null; 
	private DBCancelAlertIPC mDBCancel;
	private Runnable r_delIPC = null;
	/**
	 * Number of one-second polls r_delIPC makes on result before it reports a timeout.
	 */
	private final int ICANCEL_IPC_TIMEOUT = 8;
	/**
	 * Not assigned in this class after its initializer; r_delIPC and the -9999 handler case only
	 * read it.
	 */
	public static int result = -1; // 注销结果：-1 未完成，0 成功，1 失败
	private IpcInfo willDelIPC = null;
	
	/**
	 * These codes share the handler switch with the UserData message codes, so their values must
	 * not match any of them.
	 */
	private final int MSG_CANCEL_IPC_TIMEOUT = 10000;
	private final int MSG_CANCEL_IPC_FAIL = 10001;
	private final int MSG_CANCEL_IPC_SUCC = 10002;
	/**
	 * Static so that code outside this activity can post to it; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	public static Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view2);
		mContext = this;
		mDoEvent = new Utils2(this);
		mUtils = new Utils(this);
		Init();
		// create delipcalarm thread
		r_delIPC = new Runnable() {
			public void run() {
				int time = 0;
				while (time < ICANCEL_IPC_TIMEOUT) {
					time++;
					if (result == 0) { // get the result
						// success
						Message msg = new Message();
						msg.obj = MSG_CANCEL_IPC_SUCC;
						mHandler.sendMessage(msg);
						break;
					} else if (result == 1) {
						// fail
						Message msg = new Message();
						msg.obj = MSG_CANCEL_IPC_FAIL;
						mHandler.sendMessage(msg);
						break;
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (time >= ICANCEL_IPC_TIMEOUT) {
					// handle timeout
					Message msg = new Message();
					msg.obj = MSG_CANCEL_IPC_TIMEOUT;
					mHandler.sendMessage(msg);
				}
			}
		};
		// Every message sent here must carry an Integer in obj, because handleMessage unboxes it
		// before switching; a message with a null or non-Integer obj throws.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int type = (Integer) msg.obj;
				switch (type) {
				case UserData.JUMP_TO_VIDEO: // 开启检测在线Thread
					// The video broadcast is sent only while fewer than 5 devices are online.
					if (mUtils.GetOnlineNum() < 5) {
						Intent ii = new Intent("com.fos.videodolog");
						sendBroadcast(ii);
					}
					// After the optional broadcast, Refresh_List follows so the device list is always
					// reloaded afterwards.
					Message msg1 = new Message();
					msg1.obj = UserData.Refresh_List;
					mHandler.sendMessage(msg1);
					break;
				case UserData.Refresh_List:
					// Opens the database, reads all device rows and closes it before rebinding the
					// list. Each pass also starts a new HttpFrameThread, sends the check broadcast
					// and, when VideoMain has a handler, asks it to refresh its settings view.
					mDbHandle = new DBHandle(
							DatabaseHelper.getInstance(mContext)
									.getWritableDatabase());
					IpcInfo[] infos = mDbHandle.GetDbInfo();
					mDbHandle.DBClose();
					mDoEvent.RefreshDevList(mDeviceList, infos);
					new HttpFrameThread().start();
					Intent intent_m = new Intent("com.fos.video.check.add");
					sendBroadcast(intent_m);
					if (VideoMain.VideoHandler != null) {
						Message videoMsg = new Message();
						videoMsg.obj = UserData.Setting_View_Refresh;
						VideoMain.VideoHandler.sendMessage(videoMsg);
					}
					break;
				case UserData.Refresh_ListItem:
					// Only redraws existing rows through the shared adapter, with no database
					// read.
					if (UserData.adapter != null) {
						UserData.adapter.notifyDataSetChanged();
					}
					break;
				case UserData.Show_Scan_View:
					ShowScanView();
					break;
				case UserData.Refresh_message_state:
					Intent intent1 = new Intent("com.fos.refresh.message.num");
					sendBroadcast(intent1);
					break;
				case UserData.Message_in_edit:
					Intent in = new Intent("com.fos.eidt.message.view");
					sendBroadcast(in);
					break;
				case UserData.Device_have_Connected:
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_dev_have_connected));
					break;
				case UserData.Go_Foscam_APP:
					// The positive button only dismisses; the negative button opens the store page
					// through Utils2.activityGoUrl.
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.s_no_add_text)
							.setPositiveButton(R.string.s_no_add_negativebtn,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.s_no_add_postivebtn,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 打开Google Play
											Utils2.activityGoUrl(
															(Activity) mContext,"https://play.google.com/store/apps/details?id=com.example.camera");
										}
									})
							.create().show();
					break;
				// Timeout is handled like failure: the pending device is marked with flag 1 in the
				// cancel database and added to Globals.unRegistIpc.
				case MSG_CANCEL_IPC_TIMEOUT: // 取消报警超时
					{
						if (pwDelIPC != null) {
							pwDelIPC.dismiss();
						}
						
						if (willDelIPC != null) {
							mDBCancel = new DBCancelAlertIPC(DatabaseHelper
									.getInstance(mContext).getWritableDatabase());

							mDBCancel.UpdateInfoToDel(willDelIPC, 1);
							mDBCancel.DBClose();
							Globals.unRegistIpc.add(willDelIPC);
						}

						t_delIPC = null;
					}
					break;
				// On success only the popup is dismissed; nothing is recorded for the device.
				case MSG_CANCEL_IPC_SUCC: // 取消注册成功
					{
						if (pwDelIPC != null) {
							pwDelIPC.dismiss();
						}
						t_delIPC = null;
					}
					break;
				case MSG_CANCEL_IPC_FAIL: // 取消失败
					{
						if (pwDelIPC != null) {
							pwDelIPC.dismiss();
						}

						if (willDelIPC != null) {
							mDBCancel = new DBCancelAlertIPC(DatabaseHelper
									.getInstance(mContext).getWritableDatabase());

							mDBCancel.UpdateInfoToDel(willDelIPC, 1);
							mDBCancel.DBClose();
							Globals.unRegistIpc.add(willDelIPC);
						}						
						t_delIPC = null;
					}
					break;
				// When the unregister thread ends while result is still -1, the device is recorded
				// as not unregistered. Clearing unRegThread lets MenuItem_Delete start a new
				// thread.
				case -9999://通知线程已经死亡
					{
						if (result == -1 && willDelIPC != null) {
							mDBCancel = new DBCancelAlertIPC(DatabaseHelper
									.getInstance(mContext).getWritableDatabase());
		
							mDBCancel.UpdateInfoToDel(willDelIPC, 1);
							mDBCancel.DBClose();							
							Globals.unRegistIpc.add(willDelIPC);
						}						
						unRegThread = null;
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Init has already loaded the list once; this extra Refresh_List also starts a second
		// HttpFrameThread and sends the check broadcast.
		Message msg = new Message();
		msg.obj = UserData.Refresh_List;
		mHandler.sendMessage(msg);
	}

	/**
	 * Init
	 */
	private void Init() {
		// Binds every view, wires click listeners, loads the device list from the database and
		// installs port clamps; mContext and mDoEvent must be set before this runs.
		mDeviceListView = findViewById(R.id.devicelist);
		mAddView = findViewById(R.id.addview);
		mDemoView = findViewById(R.id.demolist);
		mQrView = findViewById(R.id.qr_view);
		mQrEditView = findViewById(R.id.qr_edit_view);
		mAddStream = findViewById(R.id.view_add_streamType);
		mHttpView = findViewById(R.id.view_http_port);
		mMediaView = findViewById(R.id.view_media_port);
		HttpShow = (TextView) findViewById(R.id.text_add_dev_ip_http);
		mTitle = (TextView) findViewById(R.id.text_ipc_set_title);
		// The screen opens on the list panel with the add, QR and demo panels hidden.
		mDeviceListView.setVisibility(View.VISIBLE);
		mQrView.setVisibility(View.GONE);
		mAddView.setVisibility(View.GONE);
		mDemoView.setVisibility(View.GONE);
		DevSpinner = (Spinner) findViewById(R.id.add_dev_type_spinner);
		StreamSpinner = (Spinner) findViewById(R.id.add_stream_type_spinner);
		MethodSpinner = (Spinner) findViewById(R.id.add_method_spinner);
		// The three spinners must be assigned before SpinnerInit, which sets their adapters and
		// listeners.
		SpinnerInit();
		mScan = (ImageView) findViewById(R.id.img_scan);
		mScanQr = (ImageView) findViewById(R.id.img_qr);
		mAdd = (ImageView) findViewById(R.id.img_add);
		mDemo = (ImageView) findViewById(R.id.img_demo);
		BtAddOk = (Button) findViewById(R.id.bt_set_add_ok);
		BtAddCancle = (Button) findViewById(R.id.bt_set_add_cancle);
		BtQrOk = (Button) findViewById(R.id.bt_qr_ok);
		BtQrCancle = (Button) findViewById(R.id.bt_qr_cancle);
		mScan.setOnClickListener(new MyClick());
		mScanQr.setOnClickListener(new MyClick());
		mAdd.setOnClickListener(new MyClick());
		mDemo.setOnClickListener(new MyClick());
		BtAddOk.setOnClickListener(new MyClick());
		BtAddCancle.setOnClickListener(new MyClick());
		BtQrOk.setOnClickListener(new MyClick());
		BtQrCancle.setOnClickListener(new MyClick());
		eDevName = (EditText) findViewById(R.id.edit_add_dev_name);
		eMethod = (EditText) findViewById(R.id.edit_add_method);
		eHttp = (EditText) findViewById(R.id.edit_add_http_port);
		eMedia = (EditText) findViewById(R.id.edit_add_media_port);

		eUsername = (EditText) findViewById(R.id.edit_add_username);
		ePassword = (EditText) findViewById(R.id.edit_add_password);
		ePassword.setTypeface(Typeface.SANS_SERIF);
		QrName = (EditText) findViewById(R.id.edit_qr_dev_name);
		QrCode = (EditText) findViewById(R.id.edit_qr_dev_code);
		QrUserName = (EditText) findViewById(R.id.edit_qr_dev_username);
		QrPassWord = (EditText) findViewById(R.id.edit_qr_dev_password);
		mDeviceList = (ListView) findViewById(R.id.deviceListView);
		mDbHandle = new DBHandle(DatabaseHelper.getInstance(mContext)
				.getWritableDatabase());
		IpcInfo[] infos = mDbHandle.GetDbInfo();
		mDbHandle.DBClose();
		mDoEvent.RefreshDevList(mDeviceList, infos);
		// Short taps go to DevListItemClick; long presses build the context menu whose choices
		// arrive in onContextItemSelected.
		mDeviceList.setOnItemClickListener(new DevListItemClick(this));
		mDeviceList.setOnCreateContextMenuListener(new MyCreateContextMenuListener(mDeviceList));
		mDemoList = (ListView) findViewById(R.id.demoListView);
		mDemoList.setAdapter(new DemoListAdapter(this));
		Handler handler = new Handler();
		// Starts HttpFrameThread 50 ms after Init, outside onCreate. Every Refresh_List message starts
		// another one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new HttpFrameThread().start();
			}
		}, 50);
		// Caps the web port at 65535 as the user types.
		eHttp.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ss = s.toString();
				// Example: typing up to "70000" replaces the text with "65535" and puts the cursor
				// after its 5 characters; the change event this triggers sees 65535 and makes no
				// further change.
				if (!ss.equals("") && Long.parseLong(ss) > 65535) {
					eHttp.setText("65535");
					eHttp.setSelection(5);
				}
			}
		});
		eMedia.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ss = s.toString();
				// Same clamp for the media port field.
				if (!ss.equals("") && Long.parseLong(ss) > 65535) {
					eMedia.setText("65535");
					eMedia.setSelection(5);
				}
			}
		});
	}

	/**
	 * 选中要做的事情
	 */
	public boolean onContextItemSelected(MenuItem item) {

		// Finds the device at the menu position in UserData.HashList, then looks for its online
		// slot by matching ip, webPort and uid; mId is meaningful only when IsOnline is true.
		boolean IsOnline = false;
		int mId = 0;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final int position = menuInfo.position;
		IpcInfo info = (IpcInfo) ((HashMap<?, ?>) UserData.HashList.get(position)).get("dev_info");
		for (int j = 0; j < 4; j++) { // 判断选定设备是否登录
			if (UserData.OnLineDevs[j] != null
					&& info.ip.equals(UserData.OnLineDevs[j].ip)
					&& info.webPort == UserData.OnLineDevs[j].webPort
					&& info.uid.equals(UserData.OnLineDevs[j].uid)) {
				IsOnline = true;
				mId = j;
				// Setting j to 4 ends the loop at the first matching slot.
				j = 4;
			}
		}
		switch (item.getItemId()) {
		case 0: // Connect or UnConnect
			Menu_Connect_Unconnect(info);
			break;
		case 1: // Edit Name
			new InfoEditDialog(this, info).ShowDialog();
			break;
		case 2: // Setting
			// Settings open only for an online device whose Permission is "2" and which is not
			// still connecting; in every other case this item deletes the device.
			if (IsOnline && UserData.mOtherInfo[mId].Permission.equals("2")
					&& !UserData.IsConnecting[mId]) {
				Menu_Setting(info);
			} 
			else {
				MenuItem_Delete(info);
			}
			break;
		case 3: // 删除
			MenuItem_Delete(info);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 上线或下线设备
	 */
	private void Menu_Connect_Unconnect(IpcInfo info) {
		// Matches online slots by ip and uid only, not by port; j counts matches and id keeps the
		// last one, so any match leads to a disconnect.
		int OnlineNum;
		int j = 0;
		int i;
		int id = 0;
		for (i = 0; i < UserData.OnLineDevs.length; i++) {
			if (UserData.OnLineDevs[i] != null
					&& info.ip.equals(UserData.OnLineDevs[i].ip)
					&& info.uid.equals(UserData.OnLineDevs[i].uid)) {
				j++;
				id = i;
			}
		}
		if (j == 0) {// 连接
			OnlineNum = mUtils.GetOnlineNum();
			// Four devices is the limit, matching the four slots of UserData.OnLineDevs.
			if (OnlineNum == 4) {
				mUtils.ShowShortToast(mContext,
						getString(R.string.s_info_dev_login_num_max));
				return;
			}
			if (mDoEvent.CheckNetwork(this)) {
				// Unless UserData.Is3G allows it, a device cannot be connected while the active
				// network is mobile data.
				if (UserData.Is3G == false) { // 当wifi网络下才允许登陆
					ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo net = connectMgr.getActiveNetworkInfo();
					if (net != null && net.getType() == ConnectivityManager.TYPE_MOBILE) { //当前是3G
						mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_info_login_not_wifi));
						return;
					}
				}
				// With a saved user name the device takes the first free slot and is marked as
				// connecting; without one, ShowLogDialog collects the credentials instead.
				if (!info.userName.equals("")) {
					for (i = 0; i < 4; i++) {
						if (UserData.OnLineDevs[i] == null) {
							UserData.OnLineDevs[i] = info;
							UserData.CurId = i;
							UserData.IsConnecting[i] = true;
							UserData.OnLineNum = mUtils.GetOnlineNum();
							// Setting i to 4 stops after the first free slot is filled.
							i = 4;
						}
					}
					Message msg = new Message();
					msg.obj = UserData.JUMP_TO_VIDEO;
					mHandler.sendMessage(msg);

				} else {
					mUtils.ShowLogDialog(info);
				}
			}
		} else { // 断开连接
			mUtils.DisConnectDevice(id, true);
		}
		// Reached on every path except the early returns; on the connect path JUMP_TO_VIDEO also
		// queues a Refresh_List, so the list reloads twice.
		Message msg = new Message();
		msg.obj = UserData.Refresh_List;
		mHandler.sendMessage(msg);
	}

	private void Menu_Setting(IpcInfo info) {
		// Settings open only when CheckDeviceIsOnline finds the device. It is handed to
		// DevSetActivity through UserData.SetDevInfo, and the transition animation is set before
		// startActivity.
		boolean InList = CheckDeviceIsOnline(info);
		if (InList) {
			Intent intent = new Intent(mContext, DevSetActivity.class);
			UserData.SetDevInfo = info;
			AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(intent);
		} else {
			mUtils.ShowShortToast(mContext, getResources().getString(
					R.string.s_user_info_error_not_connect));
		}
	}

	private void MenuItem_Delete(IpcInfo info) {
		int i;
		// Disconnects every matching slot, not only the first: by uid when the device has no ip,
		// otherwise by ip and webPort.
		for (i = 0; i < 4; i++) {
			if (info.ip == null || info.ip.equals("")) {
				if (UserData.OnLineDevs[i] != null
						&& UserData.OnLineDevs[i].uid.equals(info.uid)) {
					mUtils.DisConnectDevice(i, true);
				}
			}else {
				if (UserData.OnLineDevs[i] != null
						&& UserData.OnLineDevs[i].ip.equals(info.ip)
						&& UserData.OnLineDevs[i].webPort == info.webPort) {
					mUtils.DisConnectDevice(i, true);
				}				
			}

		}

		// 加入到数据库或删除数据库
		willDelIPC = info;
		// willDelIPC keeps the device for the handler cases that record a failed unregistration. A
		// thread starts only when the device exists in the cancel database, has a MAC and no
		// unregister thread is running, so at most one runs at a time.
		mDBCancel = new DBCancelAlertIPC(DatabaseHelper
				.getInstance(mContext).getWritableDatabase());		
		if (mDBCancel.IsDeviceHave(willDelIPC)) {
			if (mDBCancel.isHasMac(willDelIPC) && (null == unRegThread)) {
				unRegThread = new UnRegIPCThread(mHandler,willDelIPC);
				unRegThread.start();
			}			
		}
		mDBCancel.DBClose();
		
		// The device row is removed from the main table at once, whatever the unregistration
		// outcome.
		mDbHandle = new DBHandle(DatabaseHelper.getInstance(mContext)
				.getWritableDatabase());
		mDbHandle.DeleteInfo(info);
		mDbHandle.DBClose();
		mUtils.ShowShortToast(mContext,	info.devName + "   "
				+ getString(R.string.s_menu_delete_ok));

		Message msg = new Message();
		msg.obj = UserData.Refresh_List;
		mHandler.sendMessage(msg);
	}

	// 弹出删除对话框
	private void getDelIPCAlarmDialog() {	
		// Builds the popup once and reuses it. It is shown centred, ignores outside touches, and
		// its hide button only dismisses it.
		final LayoutInflater myinflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) myinflater.inflate(
				R.layout.pw_delipcalarm, null, true);
		if (null == pwDelIPC) {
			pwDelIPC = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		pwDelIPC.setAnimationStyle(R.style.animFade);
		pwDelIPC.setOutsideTouchable(false);
		pwDelIPC.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tran));
		pwDelIPC.showAtLocation(view, Gravity.CENTER, 0, 0);

		Button btn_hide = (Button) view.findViewById(R.id.btn_hide);
		btn_hide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != pwDelIPC) {
					pwDelIPC.dismiss();
				}
			}
		});
	}

	/**
	 * QRScan
	 */
	private void QrScan() {
		// Request code 0; the scanned text comes back in onActivityResult.
		Intent i = new Intent(this, CaptureActivity.class);
		startActivityForResult(i, 0);
	}

	/**
	 * Show SearchList
	 */
	private void ShowSearchList() {
		// Starts a search, shows a progress dialog and reads the results 4000 ms later, unless a
		// cancel has moved OldTime forward.
		OldTime = System.currentTimeMillis();
		if (mDoEvent.CheckNetwork(this)) {
			FSApi.searchDev();
			final Dialog dia = new AlertDialog.Builder(this).create();
			dia.show();
			dia.setCanceledOnTouchOutside(false);
			dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					OldTime = System.currentTimeMillis();
				}
			});
			dia.getWindow().setContentView(R.layout.progress_dialog);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					CurTime = System.currentTimeMillis();
					// Example: search at t, cancel at t+3000 sets OldTime to t+3000; at t+4000 the
					// difference is 1000, so the results are neither read nor shown.
					if ((CurTime - OldTime) >= 4000) {
						mDevices = FSApi.getDevList();
						// GET UID
						for (int i = 0; i < mDevices.length; i++) {
							if (mDevices[i].uid.contains("u=")) {
								if (mDevices[i].uid.contains("e=")) {
									String str1 = mDevices[i].uid.substring(
											mDevices[i].uid.indexOf("u=") + 2,
											mDevices[i].uid.indexOf(";"));
									String str2 = mDevices[i].uid.substring(
											mDevices[i].uid.indexOf("e=") + 2,
											mDevices[i].uid.length());
									mDevices[i].uid = str1 + str2;
								} else {
									mDevices[i].uid = mDevices[i].uid
											.substring(
													mDevices[i].uid
															.indexOf("u=") + 2,
													mDevices[i].uid.length());
								}
							}
						}
						// The dialog closes before either the device list dialog or the
						// nothing-found dialog is shown.
						dia.dismiss();
						if (mDevices.length > 0) {
							mDoEvent.ShowListDailog(mDevices);
						} else {
							mDoEvent.ShowInfoDialog();
						}
					}
				}
			}, 4000);
		}
	}

	/**
	 * Qr Info OK
	 */
	private void QrInfoOk() {
		// Scanned data is not saved here; the QR form is cleared, the list shown, and then the
		// store dialog is posted.
		QrInfoCancle();
		Message message = new Message();
		message.obj = UserData.Go_Foscam_APP;
		mHandler.sendMessage(message);
	}

	/**
	 * Qr Info Cancle
	 */
	private void QrInfoCancle() {
		// Clears all four QR fields and returns to the list panel.
		mQrEditView.setVisibility(View.GONE);
		QrName.setText("");
		QrCode.setText("");
		QrUserName.setText("");
		QrPassWord.setText("");
		ShowScanView();
	}

	/**
	 * Add Device Info
	 */
	private void AddDeviceInfo() {
		// Builds an IpcInfo from the add form. The method field holds an IP or URL for method 0 or
		// 1 and a UID for method 2; spaces are stripped from it and from the user name and
		// password.
		if (!eMethod.getText().toString().equals("")) {
			IpcInfo dev = new IpcInfo();
			dev.devType = DevType;
			dev.devName = eDevName.getText().toString();
			switch (MethodType) {
			case 0:
				dev.ip = eMethod.getText().toString();
				dev.ip = dev.ip.replaceAll(" ", "");
				break;
			case 1:
				dev.ip = eMethod.getText().toString();
				dev.ip = dev.ip.replaceAll(" ", "");
				break;
			case 2:
				dev.uid = eMethod.getText().toString();
				dev.uid = dev.uid.replaceAll(" ", "");
				break;
			default:
				break;
			}
			// ip and uid start out null unless set by the method switch; they are normalised to ""
			// so the later equals and length calls work.
			if(dev.ip== null){
				dev.ip = "";
			}
			if(dev.uid== null){
				dev.uid = "";
			}
			// Only method 0 is checked as an IP address; URLs are accepted as typed.
			if (!(mDoEvent.isIpValid(dev.ip)) && MethodType == 0 && dev.uid.equals("")) {
				eMethod.requestFocus();
				eMethod.setSelection(dev.ip.length());
				mUtils.ShowLongToast(mContext,
						getString(R.string.s_add_ip_format_error));
			} else {
				dev.streamType = StreamType;
				if (!eHttp.getText().toString().equals("")) {
					String s = eHttp.getText().toString();
					// The pattern accepts only digits; for example "8a0" is rejected with a toast
					// and the cursor moves to the end of the field.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(s);
					if (!isNum.matches()) {
						eHttp.requestFocus();
						eHttp.setSelection(s.length());
						mUtils.ShowLongToast(mContext,
								getString(R.string.s_add_webport_format_error));
						return;
					} else {
						dev.webPort = Integer.parseInt(s);
					}
				} else {
					// The web port may be empty only for the UID method.
					if (MethodType != 2) {
						mUtils.ShowLongToast(mContext,
								getString(R.string.s_add_webport_is_null));
						return;
					}
				}

				if (!eMedia.getText().toString().equals("")) {
					String s = eMedia.getText().toString();
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(s);
					if (!isNum.matches()) {
						eMedia.requestFocus();
						eMedia.setSelection(s.length());
						mUtils.ShowLongToast(mContext,
								getString(R.string.s_add_mediaport_format_error));
						return;
					} else {
						dev.mediaPort = Integer.parseInt(eMedia.getText().toString());
					}					
				}
				
				// When no media port is given it falls back to the web port; for example web 88
				// with an empty media field stores 88 for both.
				if (dev.mediaPort == 0) {
					dev.mediaPort = dev.webPort;
				}
				// 去掉用户名和密码中的空格
				dev.userName = eUsername.getText().toString();
				dev.userName = dev.userName.replaceAll(" ", "");	
				dev.passWord = ePassword.getText().toString();
				if(dev.passWord== null){
					dev.passWord = "";
				}else{
					dev.passWord = dev.passWord.replaceAll(" ", "");
				}

				
				// A device with a uid is not saved. The form is reset and the Go_Foscam_APP dialog is
				// shown instead.
				if(!dev.uid.equals("")){
					CancleAddDeviceInfo();
					Message sMessage = new Message();
					sMessage.obj = UserData.Go_Foscam_APP;
					mHandler.sendMessage(sMessage);
				}else{
					// Reached when the UID text was only spaces: "   " becomes "" after stripping.
					if((MethodType == 2)&&(dev.uid.length() == 0)){
						mUtils.ShowLongToast(mContext, getString(R.string.s_add_uid_null));
						return;	
					}
					mDbHandle = new DBHandle(DatabaseHelper
							.getInstance(mContext).getWritableDatabase());
					// A false result from InsertSearchInfo passes the device to AddInfoCheck, and
					// the form stays open; on success the form is reset and the list reloaded.
					boolean IsOk = mDbHandle.InsertSearchInfo(dev);
					mDbHandle.DBClose();
					if (!IsOk) {
						mDoEvent.AddInfoCheck(dev);
					} else {
						CancleAddDeviceInfo();
						Message msg = new Message();
						msg.obj = UserData.Refresh_List;
						mHandler.sendMessage(msg);
					}
				}
				
	
				
			}
		} else {
			mUtils.ShowLongToast(mContext, getString(R.string.s_add_ip_null));
		}
	}

	/**
	 * Cancle Device Info
	 */
	private void CancleAddDeviceInfo() {
		// IsInAdd is cleared first because ShowScanView calls this method again while it is true;
		// the order ends that loop after one pass.
		IsInAdd = false;
		// Device type goes back to position 1, the same default SpinnerInit sets.
		DevSpinner.setSelection(1);
		eDevName.setText("");
		MethodSpinner.setSelection(0);
		eMethod.setText("");
		StreamSpinner.setSelection(0);
		eHttp.setText("");
		eMedia.setText("");
		eUsername.setText("");
		ePassword.setText("");
		ShowScanView();
	}

	/**
	 * Show Scan View
	 */
	private void ShowScanView() {
		// Shows the list panel and hides the add buttons; when leaving the add panel it also
		// resets the add form.
		UserData.IsInListView = true;
		BtAddOk.setVisibility(View.GONE);
		BtAddCancle.setVisibility(View.GONE);
		mDeviceListView.setVisibility(View.VISIBLE);
		mQrView.setVisibility(View.GONE);
		mAddView.setVisibility(View.GONE);
		mDemoView.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.s_ipc_set_title_device_list);
		if (IsInAdd) {
			CancleAddDeviceInfo();
		}
	}

	/**
	 * Show Qr View
	 */
	private void ShowQrView() {
		// The QR edit panel is hidden here; onActivityResult shows it after a scan.
		UserData.IsInListView = false;
		BtAddOk.setVisibility(View.GONE);
		BtAddCancle.setVisibility(View.GONE);
		mDeviceListView.setVisibility(View.GONE);
		mQrView.setVisibility(View.VISIBLE);
		mQrEditView.setVisibility(View.GONE);
		mAddView.setVisibility(View.GONE);
		mDemoView.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
	}

	/**
	 * Show Add View
	 */
	private void ShowAddView() {
		UserData.IsInListView = false;
		// Marks add mode so a later ShowScanView resets the form.
		IsInAdd = true;
		BtAddOk.setVisibility(View.VISIBLE);
		BtAddCancle.setVisibility(View.VISIBLE);
		mDeviceListView.setVisibility(View.GONE);
		mQrView.setVisibility(View.GONE);
		mAddView.setVisibility(View.VISIBLE);
		mDemoView.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
	}

	/**
	 * Show Demo View
	 */
	private void ShowDemoView() {
		UserData.IsInListView = false;
		// Only the cancel button shows on the demo panel, and it returns through
		// CancleAddDeviceInfo.
		BtAddOk.setVisibility(View.GONE);
		BtAddCancle.setVisibility(View.VISIBLE);
		mDeviceListView.setVisibility(View.GONE);
		mQrView.setVisibility(View.GONE);
		mAddView.setVisibility(View.GONE);
		mDemoView.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.s_ipc_set_title_demo);
	}

	/**
	 * Builds the spinner adapters. The method list has two versions: DataTypeStr with IP, URL and
	 * UID, and DataTypeStr1 without UID.
	 */
	private void SpinnerInit() {
		String[] DevTypeStr = new String[] {
				getString(R.string.s_dev_type_mj),
				getString(R.string.s_dev_type_h264) };
		String[] StreamTypeStr = new String[] {
				getString(R.string.s_dev_stream_type_sub),
				getString(R.string.s_dev_stream_type_main) };
		String[] DataTypeStr = new String[] { getString(R.string.s_ipaddress),
				getString(R.string.s_dev_url), getString(R.string.s_dev_uid) };
		String[] DataTypeStr1 = new String[] {
				getString(R.string.s_ipaddress),
				getString(R.string.s_dev_url) };
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, DevTypeStr);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DevSpinner.setAdapter(mAdapter);
		DevSpinner.setSelection(1);
		final ArrayAdapter<String> mAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,DataTypeStr);
		final ArrayAdapter<String> mAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,DataTypeStr1);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		MethodSpinner.setAdapter(mAdapter2);
		MethodSpinner.setSelection(0);
		ArrayAdapter<String> mAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,StreamTypeStr);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		StreamSpinner.setAdapter(mAdapter1);
		StreamSpinner.setSelection(0);
		DevSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				DevType = position;
				// Device type 0 uses the method list without UID and hides the stream row; setting
				// the adapter again and selecting 0 resets MethodType through its listener.
				if (position == 0) {
					MethodSpinner.setAdapter(mAdapter3);
					MethodSpinner.setSelection(0);
					mAddStream.setVisibility(View.GONE);
				} else {
					MethodSpinner.setAdapter(mAdapter2);
					MethodSpinner.setSelection(0);
					mAddStream.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		MethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The UID method hides the HTTP and media port rows, because AddDeviceInfo does
				// not require ports for it.
				MethodType = position;
				switch (position) {
				case 0:
					eMethod.setHint(R.string.s_add_hint_ip);
					HttpShow.setVisibility(View.VISIBLE);
					mHttpView.setVisibility(View.VISIBLE);
					mMediaView.setVisibility(View.VISIBLE);
					break;
				case 1:
					eMethod.setHint(R.string.s_add_hint_url);
					HttpShow.setVisibility(View.VISIBLE);
					mHttpView.setVisibility(View.VISIBLE);
					mMediaView.setVisibility(View.VISIBLE);
					break;
				case 2:
					eMethod.setHint(R.string.s_add_hint_uid);
					HttpShow.setVisibility(View.GONE);
					mHttpView.setVisibility(View.GONE);
					mMediaView.setVisibility(View.GONE);
					break;
				default:
					break;
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		StreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				StreamType = position;

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Treats a device as online when a slot has the same non-empty uid, or else the same non-empty
	 * ip and the same webPort; setting i to 4 stops at the first match.
	 */
	private boolean CheckDeviceIsOnline(IpcInfo info) {
		boolean ret = false;
		IpcInfo in;
		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null) {
				in = UserData.OnLineDevs[i];
				if (in.uid.equals(info.uid) && !in.uid.equals("")) {
					ret = true;
					i = 4;
				} else if (in.ip.equals(info.ip)
						&& in.webPort == info.webPort && !in.ip.equals("")) {
					ret = true;
					i = 4;
				}
			}
		}
		return ret;
	}

	/**
	 * 按键事件不在此处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so this activity consumes no
		// key press itself.
		return false;
	}

	/**
	 * Get QR Result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK is handled; the scan text in the "result" extra fills
		// the QR code field and the QR edit panel is shown.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String uid = data.getExtras().getString("result");
			QrCode.setText(uid);
			IsQrBack = true;
			ShowQrView();
			mQrEditView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IsQrBack, set in onActivityResult, is cleared on the onResume that follows it.
		if (IsQrBack) {
			IsQrBack = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Sends the broadcast on restart only when UserData.IsHomeKey is set.
		if (UserData.IsHomeKey) {
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * My onClick Listener
	 * 
	 */
	class MyClick implements View.OnClickListener {
		/**
		 * A separate MyClick instance is attached to each view; the action is chosen only by the
		 * clicked view's id.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_qr_ok: // Qr Info OK
				QrInfoOk();
				break;
			case R.id.bt_qr_cancle: // Qr Info Cancle
				QrInfoCancle();
				break;
			case R.id.bt_set_add_ok: // Add Info Ok
				AddDeviceInfo();
				break;
			case R.id.bt_set_add_cancle: // Add Info Cancle
				CancleAddDeviceInfo();
				break;
			case R.id.img_scan: // Scan
				// The list panel is shown first so the search dialog opens over it.
				ShowScanView();
				ShowSearchList();
				break;
			case R.id.img_qr: // Qr Scan
				QrScan();
				break;
			case R.id.img_add: // Add Info
				ShowAddView();
				break;
			case R.id.img_demo: // Demo
				ShowDemoView();
				break;
			default:
				break;
			}
		}
	}
}
