/*
 * Runs preset-point control for the camera at index mID in one of two forms chosen by devType.
 * Type 0 (MJ) gets eight numbered slots behind an on/off switch, and every other type (H264) gets
 * the named points held in UserData.mPointList. The constructor registers a timeout receiver and
 * builds the main dialog, the loading dialog and the static mHandler. PresetInit then either opens
 * the MJ view at once or requests the list and waits for Get_preset_point_ok. After an add or
 * delete, a re-request keeps the loader up until Refresh_preset_point_spinner rebuilds the
 * spinner, with IsLoad, IsRequest, IsFirst, UserData.IsTimeOut and mPoint tying the steps
 * together.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.listener.PTZTextWatcher;
import com.jallevan.newipc.R;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class PresetPointDialog {

Context		mContext;
int			mID;
AlertDialog	dialog;
Dialog		mLoadDia;
TextView	mTime;
View		mView;
Window		mWindow;
View		mMJChoose;
View		mMJButton;
View		mH264Choose;
View		mH264MainButton;
View		mH264AddView;
View		mH264AddButton;
ImageView	mSwitcher;
ImageView	mMJSet;
ImageView	mMJGo;
ImageView	mH264Add;
ImageView	mH264Delete;
ImageView	mH264Go;
ImageView	mH264Ok;
ImageView	mH264Cancel;
EditText	mName;
Spinner		mSpinner;

/**
 * A compacted copy of the non-empty names, rebuilt by SpinnerInit; mPoint indexes this array, not
 * mPointList.
 */
String[] 	H264Str;
/**
 * Labels for the eight MJ slots; the device is sent position+1, so label "3" is slot 3.
 */
String[] 	MJStr = {"1","2","3","4","5","6","7","8"};

boolean		IsMJ = false;
/**
 * Set by PresetInit while a list request is pending; only then does Get_preset_point_ok open the
 * dialog.
 */
boolean		IsLoad = false;
/**
 * Set when an add or delete starts a re-request, so that Refresh_preset_point_spinner acts only
 * for those.
 */
boolean		IsRequest = false;
/**
 * True until the first list reply, which lets show() inflate the H264 layout once and afterwards
 * only refresh the spinner.
 */
boolean		IsFirst = false;
int			TimeCount;
/**
 * These local codes travel in Message.obj and share the handler's switch with UserData codes, so
 * their values must differ from those labels; duplicate labels would not compile.
 */
private static final int TIME_CHANGE = 0;
private static final int TIME_OVER = 1;
private static final int REQUEST_DATA_AGAIN = 2;
public static Handler mHandler;

Utils		mUtils;
IntentFilter mFilter;
MyReceiver	mReceiver;

/**
 * Position of the selected spinner entry, kept current by the listener set in SpinnerInit.
 */
int			mPoint = 0;
/**
 * The count of non-empty H264 names at the last SpinnerInit; AddButton refuses a new point when it
 * is 16.
 */
int			OldStrNum = 0;
	
	public PresetPointDialog(Context context,int ID){
		mContext = context;
		mID = ID;
		if(UserData.OnLineDevs[mID].devType == 0){
			IsMJ = true;
		}
		mUtils = new Utils(mContext);
		mFilter = new IntentFilter();
		mReceiver = new MyReceiver();
		// This receiver is unregistered only in the loading dialog's cancel listener, so that
		// cancel is the single teardown for the receiver and the static handler. Closing the
		// preset dialog, or the end of the MJ switch countdown, cancels the loading dialog too.
		mFilter.addAction("com.fos.cgi.time.out");
		mContext.registerReceiver(mReceiver, mFilter);
		IsFirst = true;
		
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				mLoadDia.cancel();
			}
		});
		
		mLoadDia = new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		
		if(!IsMJ){
			mLoadDia.show();
		}
		
		mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				mHandler = null;
				UserData.IsTimeOut = false;
				mContext.unregisterReceiver(mReceiver);
			}
		});

		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		
				
		mHandler =new Handler(){
			public void handleMessage(Message m){
				// Every message sent here must carry an Integer in obj, or this cast throws.
				int distribution = (Integer)m.obj;
				switch(distribution){
				case TIME_CHANGE:
					mTime.setText(""+TimeCount);
					break;
				case TIME_OVER:
					// Ends the MJ switch countdown: the device is reconnected, then cancelling the
					// loading dialog runs the shared teardown.
					mUtils.ReConnect(mID);
					mLoadDia.cancel();
					break;
				case REQUEST_DATA_AGAIN:
					// Sent 100 ms after a new name is saved. It hides the main dialog behind the
					// loader and asks for the list again.
					IsRequest = true;
					dialog.dismiss();
					mLoadDia.show();
					PresetInit();
					break;
					
				// Acts only while a re-request started by REQUEST_DATA_AGAIN or
				// Delete_preset_point_success is pending. It rebuilds the list and swaps the
				// loading dialog for the main one.
				case UserData.Refresh_preset_point_spinner:
					if(IsRequest == true){
						IsRequest = false;
						SpinnerInit();						
						mLoadDia.dismiss();
						dialog.show();
					}
					break;
				case UserData.Delete_preset_point_success:
					IsRequest = true;
					dialog.dismiss();
					mLoadDia.show();
					PresetInit();
					break;
				// On the first reply IsFirst is still true while show() runs, so the H264 layout
				// is built and shown. On later replies show() only refreshes the spinner, and the
				// dialog stays hidden until Refresh_preset_point_spinner.
				case UserData.Get_preset_point_ok:
					if(IsLoad == true){
						IsLoad = false;
						mLoadDia.dismiss();
						show();
						UserData.IsTimeOut = false;
					}
					if(IsFirst == true){
						IsFirst = false;
					}
					break;
				case UserData.Delete_preset_point_fail_on_start:
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_preset_point_delete_fail_on_start));
					break;
				case UserData.Delete_preset_point_fail_in_cruise_map:
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_preset_point_delete_fail_in_cruise_map));
					break;
				case UserData.String_Is_Not_Allow:
					// delete the character before the cursor
					int start = mName.getSelectionEnd();
					mName.getText().delete(start-1, start);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * MJ devices have no list to fetch, so their view opens directly. Otherwise IsLoad and
	 * UserData.IsTimeOut stay set until a Get_preset_point_ok reply clears them.
	 */
	public void PresetInit(){
		if(!IsMJ){
			IsLoad = true;
			FSApi.RequestPresetPointList(mID);
			UserData.IsTimeOut = true;
		}
		else{
			show();
		}
	}

	public void show(){
		// The MJ view is inflated again on every call. IsPresetOn decides whether the spinner and
		// both buttons accept taps.
		if(IsMJ){
			mView = LayoutInflater.from(mContext).inflate(R.layout.mj_preset_layout, null);//绑定对话框要显示的布局的layout
			dialog.setView(mView);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			mWindow = dialog.getWindow();
			mWindow.setContentView(R.layout.mj_preset_layout);
			
			mMJChoose = mWindow.findViewById(R.id.view_preset_mj_choose_view);
			mMJButton = mWindow.findViewById(R.id.view_preset_mj_button_view);
			mSwitcher = (ImageView)mWindow.findViewById(R.id.img_preset_mj_switcher);
			mMJSet = (ImageView)mWindow.findViewById(R.id.img_preset_mj_set);
			mMJGo = (ImageView)mWindow.findViewById(R.id.img_preset_mj_go);
			mSwitcher.setOnClickListener(new MyClick());
			mMJSet.setOnClickListener(new MyClick());
			mMJGo.setOnClickListener(new MyClick());
			
			mSpinner = (Spinner)mWindow.findViewById(R.id.spinner_preset_mj);
			SpinnerInit();
			
			if(UserData.mOtherInfo[mID].IsPresetOn){
				mSwitcher.setImageResource(R.drawable.icon_state_on);
				mSpinner.setClickable(true);
				mMJSet.setClickable(true);
				mMJGo.setClickable(true);
			}
			else{
				mSwitcher.setImageResource(R.drawable.icon_state_off);
				mSpinner.setClickable(false);	
				mMJSet.setClickable(false);
				mMJGo.setClickable(false);
			}
		}
		else{
			if(IsFirst){
				mView = LayoutInflater.from(mContext).inflate(R.layout.h264_preset_layout, null);//绑定对话框要显示的布局的layout
				dialog.setView(mView);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				mWindow = dialog.getWindow();
				mWindow.setContentView(R.layout.h264_preset_layout);
				
				mH264Choose = mWindow.findViewById(R.id.view_preset_h264_choose_view);
				mH264MainButton = mWindow.findViewById(R.id.view_preset_h264_main_button_view);
				mH264AddView = mWindow.findViewById(R.id.view_preset_h264_add_view);
				mH264AddButton = mWindow.findViewById(R.id.view_preset_h264_add_button_view);
				mH264Add = (ImageView)mWindow.findViewById(R.id.img_preset_h264_add);
				mH264Delete = (ImageView)mWindow.findViewById(R.id.img_preset_h264_delete);
				mH264Go = (ImageView)mWindow.findViewById(R.id.img_preset_h264_go);
				mH264Ok = (ImageView)mWindow.findViewById(R.id.img_preset_h264_add_ok);
				mH264Cancel = (ImageView)mWindow.findViewById(R.id.img_preset_h264_add_cancel);
				mName = (EditText)mWindow.findViewById(R.id.edit_preset_h264_add);
				
				// Only permission "2" keeps add and delete visible; any other value hides them but
				// leaves go usable.
				if(!UserData.mOtherInfo[mID].Permission.equals("2")){
					mH264Add.setVisibility(View.INVISIBLE);
					mH264Delete.setVisibility(View.INVISIBLE);
				}
				
				// The text watcher gets true or false by IsChinese. For other languages the input
				// type also changes to the visible-password variation.
				if(UserData.mOtherInfo[mID].IsChinese){
					mName.addTextChangedListener(new PTZTextWatcher(mContext, mName,true));
				}
				else{
					mName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mName.addTextChangedListener(new PTZTextWatcher(mContext, mName,false));
				}
				mSpinner = (Spinner)mWindow.findViewById(R.id.spinner_h264_preset);
				mH264Add.setOnClickListener(new MyClick());
				mH264Delete.setOnClickListener(new MyClick());
				mH264Go.setOnClickListener(new MyClick());
				mH264Ok.setOnClickListener(new MyClick());
				mH264Cancel.setOnClickListener(new MyClick());
			}
			// Runs on every H264 call, so later replies refresh the list inside the view that
			// already exists.
			SpinnerInit();
		}
	}
	
	/**
	 * The icon flips to the opposite of IsPresetOn, and the device is sent 1 when IsPresetOn is
	 * true and 0 otherwise; IsPresetOn itself is not changed here. The main dialog then gives way
	 * to a 30-second countdown that the user cannot cancel.
	 */
	private void MJSwitcherButton(){
		if(UserData.mOtherInfo[mID].IsPresetOn){
			mSwitcher.setImageResource(R.drawable.icon_state_off);
			new Cgi(UserData.OnLineDevs[mID]).SetMJPresetSwitch(1);
		}
		else{
			mSwitcher.setImageResource(R.drawable.icon_state_on);
			new Cgi(UserData.OnLineDevs[mID]).SetMJPresetSwitch(0);
		}
		dialog.dismiss();
		AlertDialog dia = new AlertDialog.Builder(mContext).create();
		dia.show();
		dia.setCanceledOnTouchOutside(false);
		dia.setCancelable(false);
		Window win = dia.getWindow();
		win.setContentView(R.layout.time_wait_dialog);
		mTime = (TextView)win.findViewById(R.id.text_time_wait_dialog);
		TimeCount = 30;
		mTime.setText(""+TimeCount);
		Timer mTimer = new Timer();
		// The Timer runs on its own thread, so it posts TIME_CHANGE and TIME_OVER through mHandler
		// rather than touching mTime. Starting from 30, the first tick after one second shows 29,
		// and the thirtieth tick reaches 0, sends TIME_OVER and stops the timer.
		mTimer.schedule(new TimerTask() {
			public void run() {
				TimeCount--;
				Message msg1 = new Message();
				msg1.obj = TIME_CHANGE;
				mHandler.sendMessage(msg1);
				if(TimeCount == 0){
					Message msg2 = new Message();
					msg2.obj = TIME_OVER;
					mHandler.sendMessage(msg2);
					mTimer.cancel();
					dia.dismiss();
				}
			}
		}, 1000, 1000);
	}
	
	private void MJSetButton(){
		// MJ slots are numbered from 1: spinner position 0 sets slot 1, with an empty name.
		FSApi.SetPresetPoint(mPoint+1,"",mID);
	}
	
	private void AddButton(){
		// A full list of 16 only shows a toast. Otherwise the spinner and main buttons give way to
		// the name field and its OK and cancel buttons.
		if(OldStrNum == 16){
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_preset_point_cannot_add));
		}
		else{
			mH264Choose.setVisibility(View.GONE);
			mH264AddView.setVisibility(View.VISIBLE);
			mH264MainButton.setVisibility(View.GONE);
			mH264AddButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void DeleteButton(){
		String str;
		boolean IsCan = true;
		// The four edge entries appear under the UserData display names and map to fixed keys;
		// those entries cannot be deleted, and any other name is sent as shown.
		if(H264Str[mPoint].equals(UserData.TopMost)){
			IsCan = false;
			str = "TopMost";
		}
		else if(H264Str[mPoint].equals(UserData.BottomMost)){
			IsCan = false;
			str = "BottomMost";
		}
		else if(H264Str[mPoint].equals(UserData.LeftMost)){
			IsCan = false;
			str = "LeftMost";
		}
		else if(H264Str[mPoint].equals(UserData.RightMost)){
			IsCan = false;
			str = "RightMost";
		}
		else{
			str = H264Str[mPoint];
		}
		if(IsCan){
			FSApi.DeletePresetPoint(str, mID);
		}
		else{
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_preset_point_cannot_delete));
		}
	}
	
	private void GoButton(){
		String str;
		// MJ goes to a slot number with an empty name. H264 sends 0 and the name, turning an edge
		// display name back into its key, so an entry equal to UserData.LeftMost is sent as
		// "LeftMost".
		if(IsMJ){
			FSApi.GoPresetPoint(mPoint+1,"", mID);
		}
		else{
			if(H264Str[mPoint].equals(UserData.TopMost)){
				str = "TopMost";
			}
			else if(H264Str[mPoint].equals(UserData.BottomMost)){
				str = "BottomMost";
			}
			else if(H264Str[mPoint].equals(UserData.LeftMost)){
				str = "LeftMost";
			}
			else if(H264Str[mPoint].equals(UserData.RightMost)){
				str = "RightMost";
			}
			else{
				str = H264Str[mPoint];
			}
			FSApi.GoPresetPoint(0, str, mID);
		}
	}
	
	private void Add_Ok_Button(){
		String name = mName.getText().toString();
		if(name.replace(" ", "").equals("") == false){
			// A name of spaces alone counts as empty. The stripped name is what gets compared
			// and sent.
			name = name.replace(" ", "");
			int mSame = 0;
			// Each of the 16 slots and the four reserved keys are checked, and null slots never
			// match. Any match blocks the add with a toast.
			for(int i=0;i<16;i++){
				if(name.equals(UserData.mPointList[mID][i]) || name.equals("TopMost") 
				|| name.equals("BottomMost") || name.equals("LeftMost") || name.equals("RightMost")){
					mSame++;
				}
			}
			if(mSame>0){
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_preset_point_name_exist));
				return;
			}
			else{
				mName.setText("");
				// The name is sent with slot 0. The add form closes at once, while the list is
				// fetched again 100 ms later through REQUEST_DATA_AGAIN.
				FSApi.SetPresetPoint(0,name,mID);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Message m = new Message();
						m.obj = REQUEST_DATA_AGAIN;
						mHandler.sendMessage(m);
					}
	
			}, 100);
				Add_Cancel_Button();
			}
		}
		else{
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cruise_name_cannot_null));
		}
	}
	
	private void Add_Cancel_Button(){
		mH264Choose.setVisibility(View.VISIBLE);
		mH264AddView.setVisibility(View.GONE);
		mH264MainButton.setVisibility(View.VISIBLE);
		mH264AddButton.setVisibility(View.GONE);
	}
	
	private void SpinnerInit(){
		if(!IsMJ){
			H264Str = null;
			int m=0;
			// Two passes: the first counts the non-empty slots to size the array, the second
			// copies them in order. For slots {"A", null, "", "B", rest empty}, H264Str becomes
			// {"A","B"} and OldStrNum is 2.
			for(int i=0;i<16;i++){
				if(UserData.mPointList[mID][i] != null && !UserData.mPointList[mID][i].equals("")){
					m++;
				}
			}
			OldStrNum = m;
			H264Str = new String[m];
			int j=0;
			for(int i=0;i<16;i++){
				if(UserData.mPointList[mID][i] != null && !UserData.mPointList[mID][i].equals("")){
					H264Str[j] = UserData.mPointList[mID][i];
					j++;
				}
			}
			ArrayAdapter <String> mAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, H264Str);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(mAdapter);
		}
		else{
			ArrayAdapter <String> mAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, MJStr);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(mAdapter);
		}
		
		 // A new listener replaces the old one on each rebuild, so mPoint follows positions in the
		 // current adapter.
		 mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	            	mPoint = position;
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	            });
	}
	
	class MyClick implements View.OnClickListener {
		public void onClick(View v) {
			// The H264 and MJ buttons share this listener, and both go buttons end in GoButton,
			// which branches on IsMJ.
			switch(v.getId()){
			case R.id.img_preset_h264_add:
				AddButton();
				break;
			case R.id.img_preset_h264_delete:
				DeleteButton();
				break;
			case R.id.img_preset_h264_go:
				GoButton();
				break;
			case R.id.img_preset_h264_add_ok:
				Add_Ok_Button();
				break;
			case R.id.img_preset_h264_add_cancel:
				Add_Cancel_Button();
				break;
				case R.id.img_preset_mj_switcher:
					MJSwitcherButton();
					break;
				case R.id.img_preset_mj_set:
					MJSetButton();
					break;
				case R.id.img_preset_mj_go:
					GoButton();
					break;
				default:
					break;
			}
		}
	}
	
	class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			// On the CGI timeout broadcast both dialogs close. Cancelling mLoadDia runs the shared
			// teardown, then UserData.IsTimeOut is reset and a toast is shown.
			if(intent.getAction().equals("com.fos.cgi.time.out")){
				mLoadDia.dismiss();
				mLoadDia.cancel();
				if(dialog != null){
					dialog.dismiss();
					dialog.cancel();	
				}
				UserData.IsTimeOut = false;
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cgi_time_out_notice));
			}
		}
	}	
}
