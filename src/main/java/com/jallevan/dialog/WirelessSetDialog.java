/*
 * Builds a dialog for entering a camera's Wi-Fi settings: the SSID, an encryption type, and then
 * either the WEP options (authentication, key format, key index, four keys and their lengths) or a
 * WPA password. The constructor fills the localized labels, picks the authentication list by
 * UserData.SetDevInfo.devType and installs the static mHandler. Show builds the window, wires the
 * text watchers, spinners and buttons, then lets Init pre-fill from an optional WifiInfo. Spinner
 * listeners copy each picked position into an int field, and OkButton sends those fields with the
 * typed text through FSApi.SetWirelessSetting. The encryption position decides which rows are
 * visible and which text is sent.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.listener.WifiTextWatcher;
import com.jallevan.newipc.R;
import com.jallevan.newipc.function.WirelessSettingsActivity;
import com.jallevan.object.WifiInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class WirelessSetDialog {

	View mEncryption;
	View mAuthentication;
	View mKeyForamt;
	View mKey;
	View mKey1;
	View mKey2;
	View mKey3;
	View mKey4;
	View mPwd;
	Button mOk;
	AlertDialog dialog;
	Button mCancel;
	Spinner mEncryptionSpinner;		//选择加密方式
	Spinner mAuthenticationSpinner;	//认证方式
	Spinner mKeyFormatSpinner;		//密钥格式
	Spinner mKeySpinner;			//密钥编号
	Spinner mKey1Spinner;			//密钥类型
	Spinner mKey2Spinner;
	Spinner mKey3Spinner;
	Spinner mKey4Spinner;
	Context mContext;
	Utils mUtils;
	
	EditText mSSID;
	EditText mEditKey1;
	EditText mEditKey2;
	EditText mEditKey3;
	EditText mEditKey4;
	EditText mEditPwd;			
	
	TextView mNotice;			//提示
	
	/**
	 * Static, and replaced by each new instance in DialogInit. It is cleared when the dialog
	 * closes, by a button, back or an outside touch.
	 */
	public static Handler mHandler;
	

	/**
	 * A position in these encryption lists becomes mType: 0 is none, 1 is WEP, 2 and up are WPA
	 * variants. Slot 0 is replaced by a localized string in DialogInit.
	 */
	private String[] H264TypeStr = {"","WEP","WPA","WPA2","WPA/WPA2"};
	private String[] MJTypeStr = {"","WEP","WPA Personal(TKIP)","WPA Personal(AES)","WPA2 Personal(AES)","WPA2 Personal(TKIP)"};
	/**
	 * The empty slots are filled in DialogInit, and AuthStr then points at one of these two
	 * arrays, chosen by device type.
	 */
	private String[] AuthStrH264 = {"","",""};
	private String[] AuthStrMJ = {"",""};
	private String[] FormatStr = {"",""};
	private String[] KeyChooseStr = {"1","2","3","4"};
	private String[] KeyStr = {"64bits","128bits"};
	private String[] AuthStr;
	
	
	/**
	 * Each int below holds the position last reported by its spinner, and OkButton sends it
	 * unchanged.
	 */
	int mType = 0;
	/**
	 * Starts at 2, the default H264 selection, and keeps that value until the authentication
	 * spinner's listener reports a pick.
	 */
	int mAuthen = 2;
	int mNumKeyFormat = 0;		//密钥格式 hex、ascll
	int mNumKey = 0;
	int mNumKey1 = 0;
	int mNumKey2 = 0;
	int mNumKey3 = 0;
	int mNumKey4 = 0;
	
	/**
	 * The network used to pre-fill the dialog; it stays null when the one-argument constructor is
	 * used.
	 */
	WifiInfo mInfo;
	boolean IsWEP;
	
	public WirelessSetDialog(Context c){
		mContext = c;
		mUtils = new Utils(mContext);
		DialogInit();
	}

	public WirelessSetDialog(Context c,WifiInfo i){
		mContext = c;
		mInfo = i;
		mUtils = new Utils(mContext);
		// Needs a non-null WifiInfo whose Type is non-null, or this call throws.
		if(mInfo.Type.equals("WEP")){
			IsWEP = true;
		}
		DialogInit();
	}
	
	private void DialogInit() {
		//初始化所有字符
		H264TypeStr[0] = mContext.getString(R.string.s_dev_set_wireless_set_str_none);
		// The label arrays are instance fields, so filling them here changes only this dialog's
		// lists.
		MJTypeStr[0] = mContext.getString(R.string.s_dev_set_wireless_set_str_none);
		AuthStrH264[0] = mContext.getString(R.string.s_dev_set_wireless_set_str_authen_open);
		AuthStrH264[1] = mContext.getString(R.string.s_dev_set_wireless_set_str_authen_pwd);
		AuthStrH264[2] = mContext.getString(R.string.s_dev_set_wireless_set_str_authen_auto);
		AuthStrMJ[0] = mContext.getString(R.string.s_dev_set_wireless_set_str_authen_open);
		AuthStrMJ[1] = mContext.getString(R.string.s_dev_set_wireless_set_str_authen_pwd);
		FormatStr[0] = mContext.getString(R.string.s_dev_set_wireless_set_str_key_format_hex);
		FormatStr[1] = mContext.getString(R.string.s_dev_set_wireless_set_str_key_format_ascii);
		// devType 0 selects the two-entry list without the auto option; any other value, or no
		// device info at all, selects the three-entry list.
		if(UserData.SetDevInfo != null){
			if(UserData.SetDevInfo.devType == 0){
				//0 为MJPEG 1是H264
				AuthStr = AuthStrMJ;
			}else{
				AuthStr = AuthStrH264;				
			}
		}else{
			AuthStr = AuthStrH264;
		}
		
		
		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// the dialog must be built on a thread that has one, normally the UI thread.
		mHandler = new Handler(){
			@Override
			//消息句柄
			public void handleMessage(Message msg) {
				// msg.obj must be an Integer. For String_Is_Not_Allow, arg1 picks the field (0 to 3
				// are keys 1 to 4, 4 is the password), and the character before the cursor is
				// removed.
				int task = (Integer) msg.obj;
				// A task other than String_Is_Not_Allow, or an id above 4, changes nothing.
				switch (task) {
				case UserData.String_Is_Not_Allow:
					//键盘监听
					int id = msg.arg1;
					int len;
					// Example: a rejected character typed into key 2 with the cursor at 5 gives id
					// 1, and range 4 to 5 is deleted.
					if(id == 0){
						len = mEditKey1.getSelectionEnd();
						mEditKey1.getText().delete(len-1, len);
					}else if(id == 1){
						len = mEditKey2.getSelectionEnd();
						mEditKey2.getText().delete(len-1, len);
					}else if(id == 2){
						len = mEditKey3.getSelectionEnd();
						mEditKey3.getText().delete(len-1, len);
					}else if(id == 3){
						len = mEditKey4.getSelectionEnd();
						mEditKey4.getText().delete(len-1, len);
					}else if(id == 4){
						len = mEditPwd.getSelectionEnd();
						mEditPwd.getText().delete(len-1, len);
					}
					break;
				}
			}
		};	
	}

	public void Show() {
		// Each call creates a new AlertDialog. The dismiss listener is attached before show, so
		// every way of closing it clears mHandler.
		dialog = new AlertDialog.Builder(mContext).create();
		// Any close (a button, back or an outside touch) clears the static handler.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mHandler = null;
			}
		});
		View v = LayoutInflater.from(mContext).inflate(R.layout.wireless_set_dialog_layout, null);
		dialog.setView(v);
		dialog.show();
		Window win = dialog.getWindow();
		// A transparent window background, so only the layout's own background shows.
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// setContentView after show replaces the view given to setView, and all the lookups below
		// find their views in this layout.
		win.setContentView(R.layout.wireless_set_dialog_layout);
		
		mEncryption = win.findViewById(R.id.view_wireless_set_wep_encryption);
		mAuthentication = win.findViewById(R.id.view_wireless_set_wep_authentication);
		mKeyForamt = win.findViewById(R.id.view_wireless_set_wep_key_format);
		mKey = win.findViewById(R.id.view_wireless_set_wep_key);
		mKey1 = win.findViewById(R.id.view_wireless_set_wep_key_1);
		mKey2 = win.findViewById(R.id.view_wireless_set_wep_key_2);
		mKey3 = win.findViewById(R.id.view_wireless_set_wep_key_3);
		mKey4 = win.findViewById(R.id.view_wireless_set_wep_key_4);
		mPwd = win.findViewById(R.id.view_wireless_set_wpa_password);
		
		mEncryptionSpinner = (Spinner)win.findViewById(R.id.spinner_wireless_type);
		mAuthenticationSpinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_authentication);
		mKeyFormatSpinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key_format);
		mKeySpinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key);
		mKey1Spinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key_1);
		mKey2Spinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key_2);
		mKey3Spinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key_3);
		mKey4Spinner = (Spinner)win.findViewById(R.id.spinner_wireless_set_wep_key_4);
		
		mSSID = (EditText)win.findViewById(R.id.edit_wireless_ssid);
		
		mOk = (Button)win.findViewById(R.id.bt_wireless_set_ok);
		mCancel = (Button)win.findViewById(R.id.bt_wireless_set_cancel);
				
		mEditKey1 = (EditText)win.findViewById(R.id.edit_wireless_set_wep_key_1);
		mEditKey2 = (EditText)win.findViewById(R.id.edit_wireless_set_wep_key_2);
		mEditKey3 = (EditText)win.findViewById(R.id.edit_wireless_set_wep_key_3);
		mEditKey4 = (EditText)win.findViewById(R.id.edit_wireless_set_wep_key_4);
		mEditPwd = (EditText)win.findViewById(R.id.edit_wireless_set_wpa_pwd);
		// Watcher ids 0 to 4 must match the field ids handled by the handler's
		// String_Is_Not_Allow case.
		mEditKey1.addTextChangedListener(new WifiTextWatcher(mContext, 0));
		mEditKey2.addTextChangedListener(new WifiTextWatcher(mContext, 1));
		mEditKey3.addTextChangedListener(new WifiTextWatcher(mContext, 2));
		mEditKey4.addTextChangedListener(new WifiTextWatcher(mContext, 3));
		mEditPwd.addTextChangedListener(new WifiTextWatcher(mContext, 4));
		mNotice = (TextView)win.findViewById(R.id.text_wireless_set_notice);
		mNotice.setText(mContext.getString(R.string.s_info_wifi_notice) + " & = ");
		
		// SpinnerInit must run before Init, because NoneShow, WepShow and WpaShow set selections
		// on the encryption spinner, whose adapter is attached in SpinnerInit.
		SpinnerInit();//初始化下拉列表
		
		Init();//初始化界面
		
		// One MyClick instance per button; MyClick tells the two apart by view id.
		mOk.setOnClickListener(new MyClick());
		mCancel.setOnClickListener(new MyClick());
	}

	private void SpinnerInit() {
		
		// Needs UserData.SetDevInfo to be non-null. The MJPEG list has six entries and the H264
		// list five, so mType ranges from 0 to 5 or from 0 to 4.
		if(UserData.SetDevInfo.devType == 0){
			//0 为MJPEG 1是H264
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, MJTypeStr);				
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mEncryptionSpinner.setAdapter(mAdapter);
		}else{
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, H264TypeStr);				
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mEncryptionSpinner.setAdapter(mAdapter);
		}		
		//选择加密方式
		mEncryptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Picking an entry switches the visible fields. WepShow and NoneShow set the same
				// index again, and WpaShow keeps the picked WPA entry.
				mType = arg2;
				if(mType == 1){
					WepShow();
				}else if(mType == 0){
					NoneShow();
				}else{
					WpaShow();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		//选择认证方式
		ArrayAdapter<String> mAdapter1 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, AuthStr);				
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAuthenticationSpinner.setAdapter(mAdapter1);
		
		// The default is the last entry of each list: index 1 of the two MJPEG labels, or index 2
		// (auto) of the three H264 labels.
		if(UserData.SetDevInfo.devType == 0){
			//0 为MJPEG 1是H264
			mAuthenticationSpinner.setSelection(1);
		}else{
			mAuthenticationSpinner.setSelection(2);
		}
				
		mAuthenticationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mAuthen = arg2;				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//选择密钥格式
		ArrayAdapter<String> mAdapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, FormatStr);				
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKeyFormatSpinner.setAdapter(mAdapter2);
		
		mKeyFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKeyFormat = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		//选择密钥编号
		ArrayAdapter<String> mAdapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, KeyChooseStr);				
		mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKeySpinner.setAdapter(mAdapter3);
		
		mKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKey = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		//选择各种密钥格式
		ArrayAdapter<String> mAdapter4 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, KeyStr);				
		mAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKey1Spinner.setAdapter(mAdapter4);
		
		mKey1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKey1 = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		ArrayAdapter<String> mAdapter5 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, KeyStr);				
		mAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKey2Spinner.setAdapter(mAdapter5);
		
		mKey2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKey2 = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		ArrayAdapter<String> mAdapter6 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, KeyStr);				
		mAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKey3Spinner.setAdapter(mAdapter6);
		
		mKey3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKey3 = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		ArrayAdapter<String> mAdapter7 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, KeyStr);				
		mAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKey4Spinner.setAdapter(mAdapter7);
		
		mKey4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				mNumKey4 = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void Init() {
		//初始化界面 若是有传入wifi账号进来则直接选择类型
		if(mInfo != null){
			mSSID.setText(mInfo.SSID);
			// Type "" means an open network and "WEP" means WEP; any other string is treated as
			// WPA.
			if(mInfo.Type.equals ("")){
				//没有密码
				NoneShow();
			}else if(mInfo.Type.equals("WEP")){
				//WEP
				WepShow();
			}else{
				//WPA
				WpaShow();
			}			
		}
		
	}
	
	/**
	 * Hides every WEP and WPA row, leaving only the SSID and the encryption choice.
	 */
	private void NoneShow() {
		mAuthentication.setVisibility(View.GONE);
		mKeyForamt.setVisibility(View.GONE);
		mKey.setVisibility(View.GONE);
		mKey1.setVisibility(View.GONE);
		mKey2.setVisibility(View.GONE);
		mKey3.setVisibility(View.GONE);
		mKey4.setVisibility(View.GONE);
		mPwd.setVisibility(View.GONE);
		mEncryptionSpinner.setSelection(0);
	}

	/**
	 * Shows all WEP rows and hides the password row; selecting index 1 keeps the spinner in step
	 * when this is called from Init.
	 */
	private void WepShow() {
		mAuthentication.setVisibility(View.VISIBLE);
		mKeyForamt.setVisibility(View.VISIBLE);
		mKey.setVisibility(View.VISIBLE);
		mKey1.setVisibility(View.VISIBLE);
		mKey2.setVisibility(View.VISIBLE);
		mKey3.setVisibility(View.VISIBLE);
		mKey4.setVisibility(View.VISIBLE);
		mPwd.setVisibility(View.GONE);
		mEncryptionSpinner.setSelection(1);
	}

	private void WpaShow() {
		mAuthentication.setVisibility(View.GONE);
		mKeyForamt.setVisibility(View.GONE);
		mKey.setVisibility(View.GONE);
		mKey1.setVisibility(View.GONE);
		mKey2.setVisibility(View.GONE);
		mKey3.setVisibility(View.GONE);
		mKey4.setVisibility(View.GONE);
		mPwd.setVisibility(View.VISIBLE);
		// The Type strings differ by device type. For example, MJPEG "WPA2PSK(AES)" maps to index
		// 4, "WPA2 Personal(AES)". An unmatched Type leaves the selection unchanged. Only the call
		// from Init (mType still 0) selects it, so a WPA entry the user picks stays picked.
		if(mInfo != null && mType == 0){
			if(UserData.SetDevInfo.devType == 0){
				//0 为MJPEG 1是H264
				if(mInfo.Type.equals("WPAPSK(TKIP)")){
					mEncryptionSpinner.setSelection(2);
				}else if(mInfo.Type.equals("WPAPSK(AES)")){
					mEncryptionSpinner.setSelection(3);
				}else if(mInfo.Type.equals("WPA2PSK(AES)")){
					mEncryptionSpinner.setSelection(4);
				}else if(mInfo.Type.equals("WPA2PSK(TKIP)")){
					mEncryptionSpinner.setSelection(5);
				}
				
			}else{
				//默认就是H264
				if(mInfo.Type.equals("WPA")){
					mEncryptionSpinner.setSelection(2);
				}else if(mInfo.Type.equals("WPA2")){
					mEncryptionSpinner.setSelection(3);
				}else if(mInfo.Type.equals("WPA/WPA2")){
					mEncryptionSpinner.setSelection(4);
				}	
			}
		}		
	}
	
	/**
	 * Shared by both buttons; a click from any other view id does nothing.
	 */
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.bt_wireless_set_ok:
				OkButton();
				break;
			case R.id.bt_wireless_set_cancel:
				//取消
				dialog.dismiss();
				break;
			}
		}
	}

	private void OkButton() {
		//确认设置 先判断再执行
		String SSID = mSSID.getText().toString();
		// An empty SSID only shows a toast and leaves the dialog open. No check on key or password
		// content is made here.
		if(SSID.equals("")){
			mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_device_wireless_ssid_null));
		}else{
			// All five strings start empty, so any string that mType does not use is sent as "".
			// For example, mType 3 sends pwd and four empty keys, and mType 0 sends five empty
			// strings.
			String key1 = "";
			String key2 = "";
			String key3 = "";
			String key4 = "";
			String pwd = "";
			if(mType == 0){
				//没有密码	
			}else if(mType == 1){
				//WEP密码
				key1 = mEditKey1.getText().toString();
				key2 = mEditKey2.getText().toString();
				key3 = mEditKey3.getText().toString();
				key4 = mEditKey4.getText().toString();
			}else{
				//WPA密码
				pwd = mEditPwd.getText().toString();
			}

			// The authentication, format and key indices are sent whatever the type.
			// The target device is the one the Wi-Fi screen was opened for.
			FSApi.SetWirelessSetting(SSID,mType,pwd,mAuthen,
					mNumKeyFormat,mNumKey,key1,key2,key3,key4,
					mNumKey1,mNumKey2,mNumKey3,mNumKey4,((WirelessSettingsActivity)mContext).mID);
			//关闭, 界面显示成功
			dialog.dismiss();
			// The success toast follows the call directly; the call's outcome is not read here.
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_dev_set_wireless_set_success));				
		}
	}
}
