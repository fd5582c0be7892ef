/*
 * Lets the user edit a stored camera entry, save it and, when its connection details change,
 * re-login the device if it was online. The constructor finds the entry's slot among the four in
 * UserData.OnLineDevs. ShowDialog builds the form, wires the spinners through SpinnerInit and
 * fills the form with ShowDeviceInfo. The OK button runs UpdateDeviceInfo, which validates the
 * form and writes the entry to the database. For an online device whose connection fields changed,
 * it then calls DisConnectDevice on the old slot and starts a LoginThread with the new details.
 * The spinner listeners keep DevType, MethodType and StreamType current, and UpdateDeviceInfo
 * reads those fields rather than the spinners.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.LoginThread;
import com.jallevan.thread.HttpFrameThread;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.Utils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoEditDialog {

	Context mContext;
    DBHandle mDbHandle;
    Utils mUtils;
	/**
	 * Slot index of this device in UserData.OnLineDevs; it stays 0 when no slot matches, so it
	 * only means something while IsOnline is true.
	 */
	int id;
	Utils2 mDoEvent;
    View mHttpView;
    View mMediaView;
    View mStream;
    EditText eDevName;
    EditText ePassword;
    EditText eHttp;
    EditText eMedia;
    EditText eMethod;
    EditText eUsername;
    TextView HttpShow;
    Spinner DevSpinner;
    Spinner StreamSpinner;
    Spinner MethodSpinner;
	/**
	 * Device type written into the saved entry; it starts as the stored type and is changed by the
	 * type spinner.
	 */
	int DevType;
    int StreamType;
    /**
     * Position chosen in the method spinner (0 address, 1 URL, 2 UID); it decides which stored
     * field the method text replaces.
     */
    int MethodType;
    boolean IsOnline=false;
	IpcInfo info;
	/**
	 * Set by UpdateDeviceInfo when any connection field changed; the OK handler shows the success
	 * toast only then.
	 */
	boolean IsChange=false;
	public InfoEditDialog(Context context, IpcInfo info) {
		super();

		this.mContext = context;
		this.info=info;
		mUtils=new Utils(mContext);
		// A slot counts as this device only when every connection field and the name all match;
		// the first matching slot wins.
		for(int i=0;i<4;i++){
			IpcInfo ipcInfo=UserData.OnLineDevs[i];
			if (ipcInfo!=null&&ipcInfo.devName.equals(info.devName)
					&& ipcInfo.devType==info.devType
					&& ipcInfo.ip.equals(info.ip)
					&& ipcInfo.uid.equals(info.uid)

					&& ipcInfo.streamType==info.streamType

					&& ipcInfo.webPort==info.webPort
					&& ipcInfo.mediaPort==info.mediaPort
					&& ipcInfo.userName.equals(info.userName)
					&& ipcInfo.passWord.equals(info.passWord)) {

                    id=i;
					IsOnline=true;
					break;
			}
		}
		mDoEvent=new Utils2(mContext);
	}


	public  void ShowDialog() {

		final AlertDialog dialog;
		 dialog = new AlertDialog.Builder(mContext).create();
	         LayoutInflater inflater = LayoutInflater.from(mContext);
	         View v = inflater.inflate(R.layout.dev_edit_view_layout, null);
		         dialog.setView(v);
		         dialog.show();
		         Window win = dialog.getWindow();
		         win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		         // The window content is replaced with a fresh inflation of the layout after show,
		         // so every view below is looked up through win rather than v.
		         win.setContentView(R.layout.dev_edit_view_layout);

	      	     eDevName=(EditText)win.findViewById(R.id.edit_add_dev_name);
	     		 eMethod=(EditText)win.findViewById(R.id.edit_add_method);
	     		eHttp=(EditText)win.findViewById(R.id.edit_add_http_port);
	     		eMedia=(EditText)win.findViewById(R.id.edit_add_media_port);
	     		eUsername=(EditText)win.findViewById(R.id.edit_add_username);
	     		ePassword=(EditText)win.findViewById(R.id.edit_add_password);

	     		mStream=win.findViewById(R.id.view_edit_streamType);

	     		mHttpView=win.findViewById(R.id.edit_view_http_port);
	     		mMediaView=win.findViewById(R.id.edit_view_media_port);

	     		// Caps the port at 65535, the largest TCP/UDP port. Typing 70000 replaces the text
	     		// with "65535" and puts the cursor after its five characters. That setText fires
	     		// this watcher again, but 65535 is not above the cap, so it stops there.
	     		eHttp.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String str =s.toString();
						if(!str.equals(""))
						{
							if (Long.parseLong(str)>65535) {
								eHttp.setText("65535");
								eHttp.setSelection(5);
							}
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	     		// Same 65535 cap for the media port.
	     		eMedia.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String str =s.toString();
						if(!str.equals(""))
						{
							if (Long.parseLong(str)>65535) {
								eMedia.setText("65535");
								eMedia.setSelection(5);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	     		HttpShow=(TextView)win.findViewById(R.id.text_add_dev_ip_http);
	     		HttpShow.setVisibility(View.GONE);
	     		DevSpinner=(Spinner)win.findViewById(R.id.add_dev_type_spinner);
	     		StreamSpinner=(Spinner)win.findViewById(R.id.add_stream_type_spinner);
	     		MethodSpinner=(Spinner)win.findViewById(R.id.add_method_spinner);
	     		// DevType must be set before SpinnerInit, which picks the method adapter from it.
	     		// SpinnerInit must run before ShowDeviceInfo, whose setSelection calls need the
	     		// adapters in place.
	     		DevType=info.devType;
	     		SpinnerInit();
	         Button ok = (Button) win.findViewById(R.id.bt_addok);
	         Button cancle = (Button) win.findViewById(R.id.bt_addcancle);
	         ShowDeviceInfo(info);
	         ok.setOnClickListener(new View.OnClickListener() {

	             @Override
	             public void onClick(View v) {
	            	// The frame thread starts whether or not the save succeeded. The dialog closes
	            	// only on success, so after a validation toast the form stays open for
	            	// correction.
	            	boolean ret=UpdateDeviceInfo();
	         		HttpFrameThread httpFrameThread = new HttpFrameThread();
	 				httpFrameThread.start();
	            	if(ret){
	             		dialog.dismiss();
	             		if(IsChange){
	             			mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_device_h264_status_success));
	             		}
	            	}
	             }
	         });
	         cancle.setOnClickListener(new View.OnClickListener() {

	             @Override
	             public void onClick(View v) {
	            	 dialog.dismiss();
	             }
	         });
	         dialog.show();
	}

	/**
	 * Fills the form from the stored entry and picks the method from which of ip and uid are set.
	 */
	private void ShowDeviceInfo(IpcInfo info) {
		int devType=info.devType;
		// The type spinner has two entries, so every stored type from 1 up shows as the second
		// one; a stored type 3 selects position 1.
		if(devType>=1)devType=1;
		DevSpinner.setSelection(devType);
		if(info.devType==0)mStream.setVisibility(View.GONE);
		eDevName.setText(info.devName);
		// When only an address is set, a valid IP selects the address method and anything else is
		// shown as a URL. A non-empty uid selects the UID method and hides both port rows. With
		// neither set, the address method is shown with a hint.
		if(!info.ip.equals("")&&info.uid.equals("")){
			if(mDoEvent.isIpValid(info.ip)){
				MethodSpinner.setSelection(0);
				eMethod.setText(info.ip);
				MethodType=0;
			}else{
				MethodSpinner.setSelection(1);
				eMethod.setText(info.ip);
				MethodType=1;
			}
		}else if(!info.uid.equals("")){
			MethodSpinner.setSelection(2);
			eMethod.setText(info.uid);
			MethodType=2;
			mHttpView.setVisibility(View.GONE);
			mMediaView.setVisibility(View.GONE);
		}else {
			MethodSpinner.setSelection(0);
			eMethod.setHint(R.string.s_add_hint_ip);
			MethodType=0;
		}
		StreamSpinner.setSelection(info.streamType);
		eHttp.setText(info.webPort+"");
		eMedia.setText(info.mediaPort+"");
		eUsername.setText(info.userName);
		ePassword.setText(info.passWord);



	}


	/**
	 * Builds a new IpcInfo from the form, validates it and stores it over the old entry. When
	 * connection fields changed and the device is online, it also reconnects it. Returns true only
	 * when the edit was saved and the dialog may close; an empty method field returns false with
	 * no message.
	 */
	private  boolean UpdateDeviceInfo() {
		 boolean ret=false;
         if(!eMethod.getText().toString().equals(""))
         {
        	 IpcInfo dev=new IpcInfo();
        	 dev.devType=DevType;
        	 dev.devName=eDevName.getText().toString();
        	 if(dev.devName==null)dev.devName="";
        	 // Only the field matching the method is taken from the form, with spaces stripped.
        	 // The other field keeps its stored value, so switching an entry to UID keeps its old
        	 // ip.
        	 switch(MethodType){
	         case 0: dev.ip=eMethod.getText().toString();
	         		 dev.ip=dev.ip.replaceAll(" ", "");
	 				 dev.uid=info.uid;
	         		 break;
	         case 1: dev.ip=eMethod.getText().toString();
	         		 dev.ip=dev.ip.replaceAll(" ", "");
	 				 dev.uid=info.uid;
	         		 break;
	         case 2: dev.uid=eMethod.getText().toString();
	         		 dev.uid=dev.uid.replaceAll(" ", "");
	 				 dev.ip=info.ip;
	         		 break;
	         default:break;
        	 }
        	 if(dev.ip==null)dev.ip="";
        	 if(dev.uid==null)dev.uid="";
	         // An invalid address is rejected only for the address method with no uid; the cursor
	         // moves to the end of the field and a toast explains.
	         if(!mDoEvent.isIpValid(dev.ip)&&MethodType==0&&dev.uid.equals("")){
	        	 eMethod.requestFocus();
	        	 eMethod.setSelection(dev.ip.length());
	            mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_add_ip_format_error));
	         }else{
	        	 dev.streamType=StreamType;
	        	// The web port must be digits only. It may be empty only for the UID method, whose
	        	// port rows are hidden.
	        	if(!eHttp.getText().toString().equals("")){
	        		 String s =eHttp.getText().toString();
		  			  Pattern pattern = Pattern.compile("[0-9]*");
		  			  Matcher isNum = pattern.matcher(s);
		  			 if (!isNum.matches()) {

		  	            mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_add_webport_format_error));

		  	            return false;
		  	       	 	}
		  			dev.webPort=Integer.parseInt(s);
	        	 }else if(MethodType!=2){
	        		 mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_add_webport_is_null));
	            	 return false;
	        	 }
	    		 if(!eMedia.getText().toString().equals(""))
	             {
	    			 String s1 =eMedia.getText().toString();
		  			  Pattern pattern = Pattern.compile("[0-9]*");
		  			  Matcher isNum = pattern.matcher(s1);
		  			 if (!isNum.matches()) {

		  	            mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_add_mediaport_format_error));

		  	            return false;
		  	       	 	}

	            	 dev.mediaPort=Integer.parseInt(eMedia.getText().toString());
	             }
	    		 // A media port still at 0 takes the web port: web 8080 with media 0 saves media
	    		 // 8080.
	    		 if(dev.mediaPort==0)dev.mediaPort=dev.webPort;
	    		 dev.userName=eUsername.getText().toString();
	    		 dev.userName=dev.userName.replaceAll(" ", "");
	    		 dev.passWord=ePassword.getText().toString();
	    		 if(dev.passWord==null)dev.passWord="";
	    		 else dev.passWord=dev.passWord.replaceAll(" ", "");
	    		 mDbHandle=new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
				//判断该设备是否存在
				if(!dev.ip.equals(info.ip)||!dev.uid.equals(info.uid)){
					if(mDbHandle.IsDeviceHave(dev)) {
						mDbHandle.DBClose();
						mDoEvent.AddInfoCheck(dev);
					return  false;
					}
				}
        		// The stored row is overwritten before the code checks whether anything changed.
        		mDbHandle.UpdateInfo(info, dev);
        		mDbHandle.DBClose();
        		 // The name is left out of this comparison, so a rename alone is saved without the
        		 // alert-table update, the reconnect or the success toast.
        		 if(dev.devType!=info.devType

        				 ||!dev.ip.equals(info.ip)
        				 ||dev.streamType!=info.streamType

        				 ||dev.webPort!=info.webPort
        				 ||!dev.uid.equals(info.uid)
        				 ||dev.mediaPort!=info.mediaPort
        				 ||!dev.userName.equals(info.userName)
        				 ||!dev.passWord.equals(info.passWord)
        				 ){
        			 IsChange=true;
        			 DBCancelAlertIPC mDBCancel =new DBCancelAlertIPC(DatabaseHelper.getInstance(mContext).getWritableDatabase());
        			 mDBCancel.UpdateInfo(info, dev);
        			 mDBCancel.DBClose();
        			 // The old session in the slot is torn down first. If four devices are still
        			 // online afterwards, the method returns false: the database is already
        			 // updated, but the dialog stays open and the device is not logged in again.
        			 if(IsOnline){
         				DisConnectDevice(id);
         				Message msg=new Message();
    			         msg.obj=UserData.Refresh_List;
    			         IpcSet.mHandler.sendMessage(msg);
         				if(mUtils.GetOnlineNum()==4){
         					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_dev_login_num_max));
     		        		 return false;
         				}
         				// The slot is reused for the edited device and marked as connecting before
         				// the login thread starts, and the online count is recomputed with it
         				// included.
         				UserData.CurId=id;
    	 				UserData.OnLineDevs[id]=dev;

    	 				UserData.IsConnecting[id]=true;
    	 				UserData.OnLineNum=mUtils.GetOnlineNum();
    	 				String tempUID;
    	 				// Login gets at most the first 20 characters of the uid, so a 24-character
    	 				// uid is cut to its first 20.
    	 				if (dev.uid!=null&&dev.uid.length()>20) {
    						tempUID =dev.uid.substring(0, 20);
    					}
    					else{
    						tempUID =dev.uid;
    					}
						LoginThread loginThread = new LoginThread(dev,tempUID, id);
							loginThread.start();
        			 }
        		 }
        		 // The list refresh is posted on every successful save, whether or not anything
        		 // changed.
        		 Message msg=new Message();
    	         msg.obj=UserData.Refresh_List;
    	         IpcSet.mHandler.sendMessage(msg);
        		 ret=true;
	         }

         }
         return ret;

	}

	//界面图片的Spinner功能的初始化
	private void SpinnerInit() {
		// Type 0 gets the two-entry method list without UID, and every other type gets all three.
		String[] DevTypeStr=new String[]{
				mContext.getString(R.string.s_dev_type_mj),
				mContext.getString(R.string.s_dev_type_h264),
		};
		String[] StreamTypeStr=new String[]{
				mContext.getString(R.string.s_dev_stream_type_sub),
				mContext.getString(R.string.s_dev_stream_type_main),
		};
		String[] DataTypeStr=new String[]{
				mContext.getString(R.string.s_ipaddress),
				mContext.getString(R.string.s_dev_url),
				mContext.getString(R.string.s_dev_uid),

		};
		String[] DataTypeStr1=new String[]{
				mContext.getString(R.string.s_ipaddress),
				mContext.getString(R.string.s_dev_url),
		};
		final ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, DevTypeStr);
		final ArrayAdapter<String> mAdapter2=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, DataTypeStr);
		final ArrayAdapter<String> mAdapter3=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, DataTypeStr1);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DevSpinner.setAdapter(mAdapter);
		if(DevType==0){
			MethodSpinner.setAdapter(mAdapter3);
		}
		else MethodSpinner.setAdapter(mAdapter2);

		final ArrayAdapter<String> mAdapter1=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, StreamTypeStr);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		StreamSpinner.setAdapter(mAdapter1);
		DevSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Changing the type swaps the method adapter, and the method is chosen again from
				// the stored device, not from the text being edited. The second entry stands for a
				// stored type above 1 too, so that type is kept.
				DevType=(arg2==1&&info.devType>1)?info.devType:arg2;
				// For position 0, the choice between address and URL rests on the stored ip alone,
				// and the stream row is hidden. For any other type, a stored uid takes precedence.
				if(arg2==0){
					MethodSpinner.setAdapter(mAdapter3);
					if(mDoEvent.isIpValid(info.ip))
						MethodSpinner.setSelection(0);
					else MethodSpinner.setSelection(1);
					mStream.setVisibility(View.GONE);
				}
				else {
					MethodSpinner.setAdapter(mAdapter2);
					if(!info.uid.equals("")){
						MethodSpinner.setSelection(2);
					}
					else if(mDoEvent.isIpValid(info.ip))
						MethodSpinner.setSelection(0);
					else MethodSpinner.setSelection(1);
					mStream.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		MethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The selected position becomes MethodType directly, and the method text is
				// refilled from the stored entry, so text typed before switching is discarded. The
				// address and URL cases show the stored ip only when it fits that method;
				// otherwise the field is emptied and given a hint.
				MethodType=arg2;
				switch(MethodType){
					case 0:
						HttpShow.setVisibility(View.VISIBLE);
						mHttpView.setVisibility(View.VISIBLE);
						mMediaView.setVisibility(View.VISIBLE);
						if(mDoEvent.isIpValid(info.ip))
							eMethod.setText(info.ip);
						else {
							eMethod.setText("");
							eMethod.setHint(R.string.s_add_hint_ip);
						}
						break;
					case 1:
						HttpShow.setVisibility(View.VISIBLE);
						mHttpView.setVisibility(View.VISIBLE);
						mMediaView.setVisibility(View.VISIBLE);
						if(!mDoEvent.isIpValid(info.ip)){
							eMethod.setText(info.ip);
						}
						else {
							eMethod.setText("");
							eMethod.setHint(R.string.s_add_hint_url);
						}
						break;
					case 2:
						// The UID method hides both port rows, matching UpdateDeviceInfo, which
						// does not require a web port for it.
						HttpShow.setVisibility(View.GONE);
						mHttpView.setVisibility(View.GONE);
						mMediaView.setVisibility(View.GONE);
						if(info.uid!=null&&!info.uid.equals("")){
							eMethod.setText(info.uid);
						}else {
							eMethod.setText("");
							eMethod.setHint(R.string.s_add_hint_uid);
						}
						break;
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		StreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position is stored as StreamType unchanged. ShowDeviceInfo selects by the
				// stored streamType, so positions and stored values share one numbering.
				StreamType=arg2;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}
	/**
	 * Ends the session held in a slot and resets that slot's state; it does nothing when the slot
	 * is already empty.
	 */
	private void DisConnectDevice(int id) {
		if (UserData.OnLineDevs[id]!=null) {
			// The name is read before the slot is cleared, for the closing toast. Clearing the
			// slot before the recount makes the count exclude it.
			String name=UserData.OnLineDevs[id].devName;
			UserData.OnLineDevs[id]=null;
			UserData.OnLineNum=mUtils.GetOnlineNum();
				VideoMain.sfv.DisConnect(id);
				// If the slot was the current channel, the current channel moves to the lowest
				// occupied slot and the logo check is posted. With no device left, the channel
				// resets to 0.
				if(UserData.OnLineNum>0){
					if(id==UserData.CurChannel)
					{
						 for(int i=0;i<4;i++)
						 {
							 if(UserData.OnLineDevs[i]!=null)
							 {
								 UserData.CurChannel=i;
								 UserData.IsLogoShow[id]=true;
								 if(VideoMain.VideoHandler!=null)
							     {
									 Message msg1=new Message();
							    	 msg1.obj=UserData.Video_Logo_Check;
							    	 VideoMain.VideoHandler.sendMessage(msg1);
							     }
								 break;
							 }
						 }
					}
				}else if(UserData.OnLineNum==0){
					UserData.CurChannel=0;
					UserData.IsDuoLu=false;
				}
				if(UserData.IsRecord[id]){
					FSApi.StopRecord(id);
					UserData.IsRecord[id]=false;
				}
				// Stream stops are skipped while the slot is still marked as connecting; logout
				// runs in both cases.
				if(!UserData.IsConnecting[id]){
					FSApi.stopAudioStream(id);
					FSApi.stopTalk(id);
					FSApi.stopVideoStream(id);
				}

				FSApi.usrLogOut(id);
				mUtils.RefreshOtherInfo(id);
				mUtils.RefreshFosbabyInfo(id);
				// Zoom, IR state and both motion flags are reset for the slot; the motion flags
				// only when their objects exist.
				UserData.ZOOM=1.0f;
				UserData.mOtherInfo[id].IRState=0;
				if(UserData.mMotionInfos[id]!=null) UserData.mMotionInfos[id].isEnable="0";
				if(UserData.mMjMotionInfos[id]!=null) UserData.mMjMotionInfos[id].motion_armed="0";

				mUtils.ShowShortToast(mContext, name+"  "+mContext.getString(R.string.s_menu_unconnect_ok));

		}
	}
}
