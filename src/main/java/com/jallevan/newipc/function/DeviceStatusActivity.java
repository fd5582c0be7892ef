/*
 * Shows the status of the camera that UserData.SetDevInfo points to, in one of two layouts chosen
 * by devType. For type 0 it sends a Cgi status request and MJInit fills fixed text views from
 * UserData.mOtherInfo[mID]. For other types, four tappable views each send an FSApi request, and
 * the matching reply code on mHandler opens the shared dialog mDia with device info, status, the
 * session list or a page of the log. Every request path shows mLoadDia and sets
 * UserData.IsTimeOut, and the handler or the timeout broadcast clears both. Log paging keeps
 * CurCnt, PageCnt and TotalPage between requests, at 10 entries per page.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jallevan.adapter.LogListAdapter;
import com.jallevan.adapter.SessionListAdapter;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceStatusActivity extends Activity {
	/**
	 * Static, so it is reachable outside this instance; it is set to null on every exit path: back
	 * key, back image, disconnect broadcast and onDestroy.
	 */
	public static Handler mHandler;
	
	/**
	 * True from onCreate until the screen is left; the Get_device_info_ok reply opens its dialog
	 * only while this is true.
	 */
	boolean IsIn=false;
	Context mContext;
	TextView mCamModel,mCamName,mCamID,mCamTime,mSysVer,mAppVer,mPlugVer;
	
	Button mOK;
	TextView mAlarmMotion,mAlarmSound,mRecord,mSD,mSDFree,mSDTotal,mNTP,mDDNS,mUpnp;
	TextView mAlarmTemperature,mWifi,mIR;
	
	Dialog mLoadDia;
	
	/**
	 * Slot index from GetInfoId, in the range 0 to 3; used to index UserData.mOtherInfo and passed
	 * to every FSApi and Cgi request.
	 */
	int mID;
	ImageView mBack,mPre,mNext;
	View mInfo,mStatus,mSession,mLog;
	ListView mSessionList;
	EditText mPage;
	Button mGo;
	
	/**
	 * mDia is the one dialog reused for info, status, sessions and log, and win is its window;
	 * each Show method replaces the window's content, so the view fields below refer to whichever
	 * layout was set last.
	 */
	Window win;
	Dialog mDia;
	SessionListAdapter mSessionAdapter;
	/**
	 * Parallel lists behind LogListAdapter; index 0 of each holds a header row, so log entry n of
	 * the page sits at index n+1.
	 */
	List<String> mLogId=new ArrayList<String>(),mTime=new ArrayList<String>(),
	mUser=new ArrayList<String>(),mIP=new ArrayList<String>(),
	mLogInfo=new ArrayList<String>(); 
	ListView mLogList;
	LogListAdapter mLogAdapter;
	TextView mTotalPage,mCurPage;
	/**
	 * CurCnt is the offset of the first log entry requested, PageCnt the zero-based page shown and
	 * TotalPage the number of 10-entry pages; for page 3, PageCnt is 2 and CurCnt is 20.
	 */
	int CurCnt=0,PageCnt=0,TotalPage=0;
	
	TextView mMJID,mMJFireVer,mMJWebVer,mMJAlias,mMJAlarm;
	TextView mMJDDNS,mMJUpnp,mMJMsn;
	Button mMJRefresh;
	
	Utils mUtils;
    /**
     * The loading dialog goes up first; the layout and the request depend on devType, and then the
     * receiver and the reply handler are set up for both layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        mID=GetInfoId();
        mUtils=new Utils(this);
        IsIn=true;
        mDia=new Dialog(this);
        win=mDia.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back can cancel the loading dialog but a touch outside cannot; its progress layout is
        // put into the window after show().
        mLoadDia=new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		mLoadDia.show(); 
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
        // For type 0, the loading dialog stays up until MJ_cgi_get_device_status_ok fills in the fields. The other
        // layout sends nothing at start, so the dialog is dismissed at once.
        if(UserData.SetDevInfo.devType==0)
        {
	        setContentView(R.layout.mj_device_status_layout);
	        mMJRefresh=(Button)findViewById(R.id.bt_mj_device_status_refresh);
	        mMJID=(TextView)findViewById(R.id.text_mj_device_status_dev_id);
	        mMJFireVer=(TextView)findViewById(R.id.text_mj_device_status_firework_ver);
	        mMJWebVer=(TextView)findViewById(R.id.text_mj_device_status_web_ui_ver);
	    	mMJAlias=(TextView)findViewById(R.id.text_mj_device_status_alias);
	    	mMJAlarm=(TextView)findViewById(R.id.text_mj_device_status_alarm_status);
	    	mMJDDNS=(TextView)findViewById(R.id.text_mj_device_status_ddns_status);
	    	mMJUpnp=(TextView)findViewById(R.id.text_mj_device_status_upnp_status);
	    	mMJMsn=(TextView)findViewById(R.id.text_mj_device_status_msn_status);
	    	mBack=(ImageView)findViewById(R.id.img_dev_status_back);
	    	// The reply arrives on mHandler as MJ_cgi_get_device_status_ok, or MJ_cgi_get_error,
	    	// which repeats this request.
	    	Cgi cgi=new Cgi(UserData.SetDevInfo);
	    	cgi.GetMJDeviceStatus(mID);
	    	mMJRefresh.setOnClickListener(new MyClick());
        }
        else
        {
        	mLoadDia.dismiss();
        	setContentView(R.layout.device_status_layout);
	        mBack=(ImageView)findViewById(R.id.img_dev_status_back);
	        mInfo=findViewById(R.id.view_device_status_info);
	        mStatus=findViewById(R.id.view_device_status_status);
	        mSession=findViewById(R.id.view_device_status_session_status);
	        mLog=findViewById(R.id.view_device_status_log);
	        mInfo.setOnClickListener(new MyClick());
	        mStatus.setOnClickListener(new MyClick());
	        mSession.setOnClickListener(new MyClick());
	        mLog.setOnClickListener(new MyClick());
        }
        
        // Both layouts contain an img_dev_status_back view, so one lookup in each branch serves
        // this line.
        mBack.setOnClickListener(new MyClick());
        // Handled by MyReceiver and unregistered in onDestroy.
        filter=new IntentFilter();
        mReceiver=new MyReceiver();
        filter.addAction("com.fos.disconnect.device");
        filter.addAction("com.fos.cgi.time.out");
        registerReceiver(mReceiver,filter);
        mHandler = new Handler(){ 
			public void handleMessage(Message msg) { 
				// msg.obj must be an Integer reply code; any other type fails the cast and a null
				// fails on unboxing.
				int m=(Integer)msg.obj;
				switch(m)
				{
				case UserData.MJ_cgi_get_error:
					// On a Cgi error the same status request is sent again, and the loading dialog
					// stays up meanwhile.
					Cgi cgi=new Cgi(UserData.SetDevInfo);
					cgi.GetMJDeviceStatus(mID);
					break;
				case UserData.MJ_cgi_get_device_status_ok:
					MJInit();
					mLoadDia.dismiss();
					break;
				case UserData.Get_device_info_ok:
					// The loading dialog and the info dialog are touched only while the screen is
					// still open.
					if(IsIn)
					{
						mLoadDia.dismiss();
						ShowDeviceInfoDialog();
					}
					// Each handled reply clears the flag that MyClick set when the request went
					// out.
					UserData.IsTimeOut=false;
					break;
				case UserData.Get_device_status_ok:
					mLoadDia.dismiss();
					UserData.IsTimeOut=false;
					ShowDeviceStatusDialog();
					break;
				case UserData.Get_device_session_list_ok:
					mLoadDia.dismiss();
					UserData.IsTimeOut=false;
					ShowSessionListDialog();
					break;
				case UserData.Get_log_ok:
					mLoadDia.dismiss();
					UserData.IsTimeOut=false;
					ShowLogDialog();
					break;
				default:
					break;
				}
			} 
		};
    }
    
    /**
     * Sets the info layout into the shared window, binds its views afresh and copies six strings
     * from mOtherInfo[mID] as they are.
     */
    private void ShowDeviceInfoDialog()
    {
    	mDia.show();
        win.setContentView(R.layout.h264_device_status_info);
        mCamModel=(TextView)win.findViewById(R.id.text_h264_device_status_info_model);
        mCamName=(TextView)win.findViewById(R.id.text_h264_device_status_info_name);
        mCamID=(TextView)win.findViewById(R.id.text_h264_device_status_info_id);
        mCamTime=(TextView)win.findViewById(R.id.text_h264_device_status_info_time);
        mSysVer=(TextView)win.findViewById(R.id.text_h264_device_status_info_sys_version);
        mAppVer=(TextView)win.findViewById(R.id.text_h264_device_status_info_app_version);
        mOK=(Button)win.findViewById(R.id.bt_h264_device_static_info_ok);
        mOK.setOnClickListener(new MyClick());
        
        mCamModel.setText(UserData.mOtherInfo[mID].DevModel);
        mCamName.setText(UserData.mOtherInfo[mID].H264CamName);
        mCamID.setText(UserData.mOtherInfo[mID].H264CamID);
        mCamTime.setText(UserData.mOtherInfo[mID].H264CamTime);
        mSysVer.setText(UserData.mOtherInfo[mID].H264SysVersion);
        mAppVer.setText(UserData.mOtherInfo[mID].H264AppVersion);
        
    }
    /**
     * Maps each status code string to a text resource, mostly "0", "1" and "2"; a code outside
     * these leaves the view as the layout defines it. Record, SD, NTP, DDNS, UPnP, Wi-Fi and IR
     * strings are compared without a null check, so they must be set before Get_device_status_ok
     * is posted.
     */
    private void ShowDeviceStatusDialog()
    {
    	mDia.show();
        win.setContentView(R.layout.h264_device_status_status);
        mOK=(Button)win.findViewById(R.id.bt_h264_device_status_status_ok);
        mAlarmMotion=(TextView)win.findViewById(R.id.text_h264_device_status_alram_motion);
        mAlarmSound=(TextView)win.findViewById(R.id.text_h264_device_status_alram_sound);
        mAlarmTemperature=(TextView)win.findViewById(R.id.text_h264_device_status_alram_temperature);
        mRecord=(TextView)win.findViewById(R.id.text_h264_device_status_record);
        mSD=(TextView)win.findViewById(R.id.text_h264_device_status_sd_status);
        mSDFree=(TextView)win.findViewById(R.id.text_h264_device_status_sd_free);
        mSDTotal=(TextView)win.findViewById(R.id.text_h264_device_status_sd_total);
        mNTP=(TextView)win.findViewById(R.id.text_h264_device_status_ntp);
        mDDNS=(TextView)win.findViewById(R.id.text_h264_device_status_ddns);
        mUpnp=(TextView)win.findViewById(R.id.text_h264_device_status_upnp);
        mWifi=(TextView)win.findViewById(R.id.text_h264_device_status_wifi);
        mIR=(TextView)win.findViewById(R.id.text_h264_device_status_ir);
        View mSDView=win.findViewById(R.id.view_h264_dev_status_sd_view);
    	View mWifiView=win.findViewById(R.id.view_h264_dev_status_wifi_view);
        TableRow tableSound=(TableRow)win.findViewById(R.id.tableRow_sound);
        TableRow tableTemperature=(TableRow)win.findViewById(R.id.tableRow_temperature);
        // The motion row is never hidden; a null value only leaves its text as laid out.
        if(UserData.mOtherInfo[mID].H264MotionAlarm!=null)
        {
	        if(UserData.mOtherInfo[mID].H264MotionAlarm.equals("0"))
	        {
	        	mAlarmMotion.setText(R.string.s_device_h264_status_disable_motion);
	        }
	        else if(UserData.mOtherInfo[mID].H264MotionAlarm.equals("1"))
	        {
	        	mAlarmMotion.setText(R.string.s_device_h264_status_no_alarm_motion);
	        }
	        else if(UserData.mOtherInfo[mID].H264MotionAlarm.equals("2"))
	        {
	        	mAlarmMotion.setText(R.string.s_device_h264_status_detect_alarm_motion);
	        }
        }
        if(UserData.mOtherInfo[mID].H264SoundAlarm!=null)
        {
	        if(UserData.mOtherInfo[mID].H264SoundAlarm.equals("0"))
	        {
	        	mAlarmSound.setText(R.string.s_device_h264_status_disable_sound);
	        }
	        else if(UserData.mOtherInfo[mID].H264SoundAlarm.equals("1"))
	        {
	        	mAlarmSound.setText(R.string.s_device_h264_status_no_alarm_sound);
	        }
	        else if(UserData.mOtherInfo[mID].H264SoundAlarm.equals("2"))
	        {
	        	mAlarmSound.setText(R.string.s_device_h264_status_detect_alarm_sound);
	        }
        }
        else tableSound.setVisibility(View.GONE);
        
        // The temperature row is shown only when the value is non-null and the device has IsBaby
        // set; either missing hides it.
        if(UserData.mOtherInfo[mID].H264TemperatureAlarm!=null)
        {
	        if(UserData.mOtherInfo[mID].IsBaby)
	        {
	        	if(UserData.mOtherInfo[mID].H264TemperatureAlarm.equals("0"))
		        {
		        	mAlarmTemperature.setText(R.string.s_device_h264_status_disable_temperature);
		        }
		        else if(UserData.mOtherInfo[mID].H264TemperatureAlarm.equals("1"))
		        {
		        	mAlarmTemperature.setText(R.string.s_device_h264_status_no_alarm_temperature);
		        }
		        else if(UserData.mOtherInfo[mID].H264TemperatureAlarm.equals("2"))
		        {
		        	mAlarmTemperature.setText(R.string.s_device_h264_status_detect_alarm_temperature);
		        }
	        }
	        else
	        	tableTemperature.setVisibility(View.GONE);
        }
        else tableTemperature.setVisibility(View.GONE);
        if(UserData.mOtherInfo[mID].H264RecordStatus.equals("0"))
        {
        	mRecord.setText(R.string.s_device_h264_status_not_record);
        }
        else if(UserData.mOtherInfo[mID].H264RecordStatus.equals("1"))
        {
        	mRecord.setText(R.string.s_device_h264_status_in_record);
        }
        
        if(UserData.mOtherInfo[mID].H264SDStatus.equals("0"))
        {
        	mSD.setText(R.string.s_device_h264_status_no_sd);
        }
        else if(UserData.mOtherInfo[mID].H264SDStatus.equals("1"))
        {
        	mSD.setText(R.string.s_device_h264_status_sd_ok);
        }
        else if(UserData.mOtherInfo[mID].H264SDStatus.equals("2"))
        {
        	mSD.setText(R.string.s_device_h264_status_sd_read_only);
        }
        // Free and total SD space are shown exactly as stored, with no unit conversion here.
        mSDFree.setText(UserData.mOtherInfo[mID].H264SDFree);
        mSDTotal.setText(UserData.mOtherInfo[mID].H264SDTotal);
        if(UserData.mOtherInfo[mID].H264NtpStatus.equals("0"))
        {
        	mNTP.setText(R.string.s_device_h264_status_disable);
        }
        else if(UserData.mOtherInfo[mID].H264NtpStatus.equals("1"))
        {
        	mNTP.setText(R.string.s_device_h264_status_success);
        }
        else if(UserData.mOtherInfo[mID].H264NtpStatus.equals("2"))
        {
        	mNTP.setText(R.string.s_device_h264_status_fail);
        }
        if(UserData.mOtherInfo[mID].H264DDNSStatus.equals("0"))
        {
        	mDDNS.setText(R.string.s_device_h264_status_disable);
        }
        else if(UserData.mOtherInfo[mID].H264DDNSStatus.equals("1"))
        {
        	mDDNS.setText(R.string.s_device_h264_status_success);
        }
        else if(UserData.mOtherInfo[mID].H264DDNSStatus.equals("2"))
        {
        	mDDNS.setText(R.string.s_device_h264_status_fail);
        }
        if(UserData.mOtherInfo[mID].H264UpnpStatus.equals("0"))
        {
        	mUpnp.setText(R.string.s_device_h264_status_disable);
        }
        else if(UserData.mOtherInfo[mID].H264UpnpStatus.equals("1"))
        {
        	mUpnp.setText(R.string.s_device_h264_status_success);
        }
        else if(UserData.mOtherInfo[mID].H264UpnpStatus.equals("2"))
        {
        	mUpnp.setText(R.string.s_device_h264_status_fail);
        }
        if(UserData.mOtherInfo[mID].H264WifiStatus.equals("0"))
        {
        	mWifi.setText(R.string.s_device_h264_status_no_connect);
        }
        else if(UserData.mOtherInfo[mID].H264WifiStatus.equals("1"))
        {
        	mWifi.setText(R.string.s_device_h264_status_connected);
        }
        if(UserData.mOtherInfo[mID].H264IRStatus.equals("0"))
        {
        	mIR.setText(R.string.s_device_h264_status_off);
        }
        else if(UserData.mOtherInfo[mID].H264IRStatus.equals("1"))
        {
        	mIR.setText(R.string.s_device_h264_status_on);
        }
        // The SD and Wi-Fi sections are hidden by the capability flags alone, even though their
        // status text was set above.
        if(!UserData.mOtherInfo[mID].IsHaveSD)
        {
        	mSDView.setVisibility(View.GONE);
        }
        if(!UserData.mOtherInfo[mID].IsHaveWifi)
        {
        	mWifiView.setVisibility(View.GONE);
        }
        mOK.setOnClickListener(new MyClick());
    }
    /**
     * Builds a two-column list: the header row first, then one row per non-empty slot among the 8
     * in SessionList.
     */
    private void ShowSessionListDialog()
    {
    	mDia.show();
        win.setContentView(R.layout.h264_device_status_session_list);
        mSessionList=(ListView)win.findViewById(R.id.list_h264_device_session_list);
        mOK=(Button)win.findViewById(R.id.bt_h264_device_session_list_ok);
        
        List<String> user=new ArrayList<String>(),ip=new ArrayList<String>();
        String u=mContext.getString(R.string.s_username);
        String i=mContext.getString(R.string.s_ipaddress);
        user.add(u);
        ip.add(i);
        for(int idx=0;idx<8;idx++)
        {
        	if(UserData.mOtherInfo[mID].SessionList[idx]!=null&&
        			!UserData.mOtherInfo[mID].SessionList[idx].equals(""))
        	{
	        	String ret=UserData.mOtherInfo[mID].SessionList[idx];
	        	// When the web and media ports match the entry is URL-decoded first; URLDecoder
	        	// turns a literal '+' into a space, so on this path the separator must arrive
	        	// encoded as %2B for the split below to find it.
	        	if(UserData.SetDevInfo.webPort==UserData.SetDevInfo.mediaPort)
	        		ret=URLDecoder.decode(ret);
	        	String uu=ret.substring(0,ret.indexOf("+"));
	        	String ii=ret.substring(ret.indexOf("+")+1,ret.length());
	        	user.add(uu);
	        	ip.add(ii);
        	}
        }
        mOK.setOnClickListener(new MyClick());
        mSessionAdapter=new SessionListAdapter(mContext,user,ip);
        mSessionList.setAdapter(mSessionAdapter);
    }
	/**
	 * Shows one page of the log; called for each Get_log_ok reply, including later pages.
	 */
	private void ShowLogDialog()
	{
		mDia.show();
		// The layout, views and adapter are built for the offset 0, or when another dialog's layout
		// took the window. Later pages reuse them and just refill the shared lists.
		if(CurCnt==0||win.findViewById(R.id.list_h264_device_status_log)==null)
		{
	        win.setContentView(R.layout.h264_device_status_log);
	        mLogList=(ListView)win.findViewById(R.id.list_h264_device_status_log);
	        mTotalPage=(TextView)win.findViewById(R.id.text_h264_device_log_total_page);
	        mCurPage=(TextView)win.findViewById(R.id.text_h264_device_log_cur_page);
	        mPre=(ImageView)win.findViewById(R.id.img_h264_device_log_pre);
	        mNext=(ImageView)win.findViewById(R.id.img_h264_device_log_next);
	        mPage=(EditText)win.findViewById(R.id.edit_h264_device_log_page);
	        mGo=(Button)win.findViewById(R.id.bt_h264_device_log_page);
	        
			mLogAdapter=new LogListAdapter(mContext,mLogId,mTime,mUser,mIP,mLogInfo);
			mLogList.setAdapter(mLogAdapter);
			mPre.setOnClickListener(new MyClick());
			mNext.setOnClickListener(new MyClick());
			mGo.setOnClickListener(new MyClick());
		}
		// The lists are refilled in place because the adapter holds these same list objects; the
		// header row goes in again at index 0.
		mLogId.clear();mTime.clear();mUser.clear();mIP.clear();mLogInfo.clear();mPage.setText("");
		mLogId.add(mContext.getString(R.string.s_device_h264_status_log_id));
		mTime.add(mContext.getString(R.string.s_device_h264_status_log_time));
		mUser.add(mContext.getString(R.string.s_device_h264_status_log_user));
		mIP.add(mContext.getString(R.string.s_device_h264_status_log_ip));
		mLogInfo.add(mContext.getString(R.string.s_device_h264_status_log_log));
		
		// An empty reply leaves only the header rows, and the page counters stay as they were.
		String ret=FSApi.GetLog(mID);
		if(ret.equals(""))
		{
			mLogAdapter.notifyDataSetChanged();
			return;
		}
		
		// The offsets 10 and 8 are the lengths of "<totalCnt>" and "<curCnt>", so each substring
		// is the text between the tags.
		String total=ret.substring(ret.indexOf("<totalCnt>")+10, ret.indexOf("</totalCnt>"));
		String c=ret.substring(ret.indexOf("<curCnt>")+8, ret.indexOf("</curCnt>"));
		int CurNum=Integer.parseInt(c);
		TotalPage=Integer.parseInt(total);
		// Ceiling division into pages of 10: a total of 25 gives 2, then 3 for the remainder; a
		// total of 20 stays at 2.
		TotalPage/=10;
		if(Integer.parseInt(total)%10>0)
		{
			TotalPage+=1;
		}
		mTotalPage.setText(""+TotalPage);
		mCurPage.setText(""+(PageCnt+1));
		for(int i=0;i<CurNum;i++)
		{
			// Entries are numbered across pages: on PageCnt 2 the first entry gets 21.
			int id=PageCnt*10+i+1;
			mLogId.add(""+id);
			// The +6 skips "<logN>" for a single-digit N, so this holds for i from 0 to 9.
			String data=ret.substring(ret.indexOf("<log"+i+">")+6, ret.indexOf("</log"+i+">"));
			if(UserData.SetDevInfo.webPort==UserData.SetDevInfo.mediaPort)
			{
				data=URLDecoder.decode(data);
			}
			
			// Each record is "seconds+user+ip+code"; the seconds are scaled to milliseconds for
			// Calendar and shown in the device's default time zone.
			String time=data.substring(0,data.indexOf("+"));
			
			long t=Long.parseLong(time);
			t*=1000;
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(t);
			String y=""+mCalendar.get(Calendar.YEAR);
			String m=""+( mCalendar.get(Calendar.MONTH)+1);
			// Each field below 10 gets a leading zero, so 5 becomes "05".
			if(m.length()==1) m="0"+m;
			String d=""+mCalendar.get(Calendar.DATE);
			if(d.length()==1) d="0"+d;
			String h=""+mCalendar.get(Calendar.HOUR_OF_DAY);
			if(h.length()==1) h="0"+h;
			String mi=""+mCalendar.get(Calendar.MINUTE);
			if(mi.length()==1) mi="0"+mi;
			String s=""+mCalendar.get(Calendar.SECOND);
			if(s.length()==1) s="0"+s;
			mTime.add(y+"/"+m+"/"+d+"  "+h+":"+mi+":"+s);
			
			data=data.substring(data.indexOf("+")+1,data.length());
			
			String user=data.substring(0,data.indexOf("+"));
			mUser.add(user);
			data=data.substring(data.indexOf("+")+1,data.length());
			
			String ip=data.substring(0,data.indexOf("+"));
			
			// the address arrives as a number; build the dotted form one byte at a time
			long ipValue=Long.parseLong(ip);
			ip="";
			// x runs 2^24, 2^16, 2^8, 1, and each quotient is put in front, so the lowest byte
			// comes first: 83994816 gives "5.", "1.5.", "168.1.5.", then "192.168.1.5.".
			int x=16777216;
			for(int idx=0;idx<4;idx++)
			{
				ip=ipValue/x+"."+ip;
				ipValue=ipValue%x;
				x/=256;
			}
			ip=ip.substring(0,ip.length()-1);//去掉最後一個點
			mIP.add(ip);
			data=data.substring(data.indexOf("+")+1,data.length());
			String log=data;
			// The code must be numeric or parseInt throws; codes 0 to 4 and 6 have their own text,
			// and 5 or any other value falls to the off-line text.
			int logCode=Integer.parseInt(log);
			switch(logCode)
			{
			case 0:
				log=mContext.getString(R.string.s_device_h264_status_log_power_on);
				break;
			case 1:
				log=mContext.getString(R.string.s_device_h264_status_log_motion_alarm);
				break;
			case 2:
				log=mContext.getString(R.string.s_device_h264_status_log_sound_alarm);
				break;
			case 3:
				log=mContext.getString(R.string.s_device_h264_status_log_login);
				break;
			case 4:
				log=mContext.getString(R.string.s_device_h264_status_log_logout);
				break;
			case 6:
				log=mContext.getString(R.string.s_device_h264_status_log_io_alarm);
				break;
			default:
				log=mContext.getString(R.string.s_device_h264_status_log_off_line);
				break;
			}
			mLogInfo.add(log);
		}
		// Redraws the list from the refilled lists.
		mLogAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Fills the type 0 layout from mOtherInfo[mID]. Alarm codes "0" to "3" map to text and others
	 * leave it unchanged; DDNS, UPnP and MSN show success only for "1". All of these strings must
	 * be non-null.
	 */
	private void MJInit()
	{
		mMJID.setText(UserData.mOtherInfo[mID].MJDeviceID);
		mMJFireVer.setText(UserData.mOtherInfo[mID].MJFireVersion);
		mMJWebVer.setText(UserData.mOtherInfo[mID].MJWebVersion);
		mMJAlias.setText(UserData.mOtherInfo[mID].MJAlias);
		
		String sAlarm=UserData.mOtherInfo[mID].MJAlarmStatus;
		if(sAlarm.equals("0"))
		{
			mMJAlarm.setText(R.string.s_device_mj_device_alarm_status_none);
		}
		else if(sAlarm.equals("1"))
		{
			mMJAlarm.setText(R.string.s_device_mj_device_alarm_status_motion);
		}
		else if(sAlarm.equals("2"))
		{
			mMJAlarm.setText(R.string.s_device_mj_device_alarm_status_input);
		}
		else if(sAlarm.equals("3"))
		{
			mMJAlarm.setText(R.string.s_device_mj_device_alarm_status_sound);
		}
		
		if(UserData.mOtherInfo[mID].MJDDNSStatus.equals("1"))
		{
			mMJDDNS.setText(R.string.s_device_mj_device_static_success);
		}
		else
		{
			mMJDDNS.setText(R.string.s_device_mj_device_static_no_action);
		}
		if(UserData.mOtherInfo[mID].MJUpnpStatus.equals("1"))
		{
			mMJUpnp.setText(R.string.s_device_mj_device_static_success);
		}
		else
		{
			mMJUpnp.setText(R.string.s_device_mj_device_static_no_action);
		}
		if(UserData.mOtherInfo[mID].MJMsnStatus.equals("1"))
		{
			mMJMsn.setText(R.string.s_device_mj_device_static_success);
		}
		else
		{
			mMJMsn.setText(R.string.s_device_mj_device_static_no_action);
		}
	}
	
	/**
	 * Scans the 4 OnLineDevs slots for the one whose ip, webPort and uid equal SetDevInfo's;
	 * setting i to 4 stops at the first match. With no match, or a null SetDevInfo, it returns 0.
	 */
	private int GetInfoId()
	{
		int id=0;
		for(int i=0;i<4;i++)
		{
			if((UserData.OnLineDevs[i]!=null)&&(UserData.SetDevInfo!=null))
			{
				if(UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)&&
					UserData.OnLineDevs[i].webPort==UserData.SetDevInfo.webPort&&
					UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid))
					{
						id=i;
						i=4;
					}
			}
		}
		return id;
	}
	
    /**
     *  键盘按下事件监听触发： 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;

		// Back ends the screen the same way as the back image, with the slide-out animation; other
		// keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ 
			IsIn=false;
			mHandler=null;
			finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
    private IntentFilter filter;
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen while IsHomeKey is set sends the "com.fos.backdesk" broadcast.
		if(UserData.IsHomeKey==true)
		{
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	private MyReceiver mReceiver;
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		mHandler=null;
		super.onDestroy();
	}
	/**
	 * Listens for the disconnect and CGI timeout broadcasts registered in onCreate.
	 */
	class MyReceiver extends BroadcastReceiver	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	if(intent.getAction().equals("com.fos.disconnect.device"))
	    	{
	    		// While the home key or screen lock flag is set, a disconnect closes the screen at
	    		// once.
	    		if(UserData.IsHomeKey==true||UserData.IsScreenLock==true)
    			{
	    			IsIn=false;
	    			mHandler=null;
	    			finish();
    			}
	    		else{
		    		// Otherwise the screen stays only if some slot that is not connecting still
		    		// matches this device; if several match, the last one found is kept.
		    		int id=-1;
		    		for(int i=0;i<4;i++)
		    		{
		    			if(UserData.OnLineDevs[i]!=null&&
		    					UserData.IsConnecting[i]==false)
		    			{
		    				IpcInfo in=UserData.OnLineDevs[i];
		    				if(in.ip.equals(UserData.SetDevInfo.ip)&&
		    						in.webPort==UserData.SetDevInfo.webPort&&
		    						in.uid.equals(UserData.SetDevInfo.uid))
		    				{
		    					id=i;
		    				}
		    			}
		    		}
		    		if(id==-1)
		    		{
		    			IsIn=false;
		    			mHandler=null;
		    			finish();
		    		}
	    		}
	    		return;
	    	}
	    	// A timeout drops the loading dialog, clears the flag and shows a short notice; any
	    	// open dialog keeps its old content.
	    	if(intent.getAction().equals("com.fos.cgi.time.out"))
	    	{
	    		mLoadDia.dismiss();
	    		UserData.IsTimeOut=false;
	    		mUtils.ShowShortToast(mContext,mContext.getString(R.string.s_cgi_time_out_notice));
	    		return;
	    	}
	    }
	}
	/**
	 * One listener for every clickable view, picked by view id. Each request branch shows mLoadDia
	 * and sets IsTimeOut; the reply code on mHandler or the timeout broadcast clears them.
	 */
	class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			switch(view.getId())
			{
			case R.id.view_device_status_info:
				mLoadDia.show();
				FSApi.RequestDevInfo(mID);
				UserData.IsTimeOut=true;
				break;
			case R.id.view_device_status_status:
				mLoadDia.show();
				// Baby devices also get a temperature request, which feeds the temperature row.
				FSApi.RequestDevState(mID);
				if(UserData.mOtherInfo[mID].IsBaby)
				FSApi.RequestTemperatureState(mID);
				UserData.IsTimeOut=true;
				break;
			case R.id.view_device_status_log:
				mLoadDia.show();
				// Uses the current CurCnt, so reopening the log asks for the page last viewed.
				FSApi.RequestLog(CurCnt,mID);
				
				UserData.IsTimeOut=true;
				break;
			case R.id.view_device_status_session_status:
				mLoadDia.show();
				FSApi.RequestSessionList(mID);
				
				UserData.IsTimeOut=true;
				break;
			case R.id.bt_h264_device_static_info_ok:
				mDia.dismiss();
				break;
			case R.id.bt_h264_device_log_page:
				// An empty box gets a notice; otherwise the number must parse and lie between 1
				// and TotalPage. Page 3 sets CurCnt 20 and PageCnt 2, and any other number closes
				// the loading dialog and shows an error.
				if(mPage.getText().toString().equals(""))
				{
					mUtils.ShowShortToast(mContext,mContext.getString(R.string.s_info_device_log_go_null));
				}
				else
				{
					mLoadDia.show();
					String str=mPage.getText().toString();
					int p=Integer.parseInt(str);
					if(p>=1&&p<=TotalPage)
					{
						CurCnt=(p-1)*10;
						PageCnt=p-1;
						FSApi.RequestLog(CurCnt,mID);
						mPage.setText("");
						
						UserData.IsTimeOut=true;
					}
					else
					{
						mLoadDia.dismiss();
						mUtils.ShowShortToast(mContext,mContext.getString(R.string.s_device_h264_status_log_error_page_num));
					}
				}
				break;
			case R.id.img_dev_status_back:
				IsIn=false;
				mHandler=null;
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			case R.id.bt_h264_device_session_list_ok:
				mDia.dismiss();
				break;
			case R.id.bt_h264_device_status_status_ok:
				mDia.dismiss();
				break;
			case R.id.img_h264_device_log_pre:
				mLoadDia.show();
				// PageCnt is moved first and restored if it falls below 0: from page 0 it goes to
				// -1 and back, and no request is sent.
				PageCnt--;
				if(PageCnt>=0)
				{
					CurCnt=PageCnt*10;
					FSApi.RequestLog(CurCnt,mID);
					
					UserData.IsTimeOut=true;
				}
				else
				{
					PageCnt++;
					mLoadDia.dismiss();
				}
				break;
			case R.id.img_h264_device_log_next:
				mLoadDia.show();
				// Forward only while PageCnt stays below TotalPage: with TotalPage 3 and PageCnt
				// 2, the step to 3 is undone and nothing is sent.
				PageCnt++;
				if(PageCnt<TotalPage)
				{
					CurCnt=PageCnt*10;
					FSApi.RequestLog(CurCnt,mID);
					
					UserData.IsTimeOut=true;
				}
				else
				{
					PageCnt--;
					mLoadDia.dismiss();
				}
				break;
			case R.id.bt_mj_device_status_refresh:
				// Repeats the type 0 status request; MJ_cgi_get_device_status_ok refills the views
				// and dismisses the loading dialog.
				mLoadDia.show();
				Cgi cgi=new Cgi(UserData.SetDevInfo);
		    	cgi.GetMJDeviceStatus(mID);
		    	break;
			default:
				break;
			}
		}
	}
}
