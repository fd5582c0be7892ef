/*
 * Shows a pan-tilt cruise control dialog for the device at index mID, with content chosen by the
 * online entry's devType. For type 0 the four MJPEG buttons are shown at once. For any other type,
 * a loading dialog is shown and the cruise map list is requested. The H.264 view is built only
 * when mHandler receives Cruise_map_list_get_ok while UserData.IsTimeOut is still true. That flag
 * marks a pending request and is cleared by the reply, the back key or the timeout receiver, so a
 * late reply builds nothing. The timeout receiver registered in the constructor is unregistered
 * when an offline device is found or on the dismiss of whichever dialog ends the wait.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jallevan.newipc.R;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class CruiseDialog {


    ImageView mH264Start;
    ImageView mH264Stop;
    ImageView mMJVer;
    ImageView mMJHori;
    ImageView mMJVerStop;
    ImageView mMJHoriStop;

    boolean IsGetOk = false;

    Spinner mMapSpinner;
    String[] mMapList;
    /**
     * Index of the selected spinner entry. It starts at 0, matching setSelection(0), and indexes
     * PTZCruiseMapList directly.
     */
    int mPosition;
    AlertDialog dialog;
    View v;
    Window win;
    Context mContext;
    int mID;
    /**
     * Static, so each new CruiseDialog replaces the previous instance's handler, and a reply
     * reaches only the instance built last. The no-argument Handler binds to the constructing
     * thread's Looper, so the constructor must run on a thread that has one.
     */
    public static Handler mHandler;
    IntentFilter mFilter;
    MyReceiver mReceiver;
    Utils mUtils;
    Dialog mLoadDia;
    public CruiseDialog(Context context, int ID) {
        this.mContext = context;
        this.mID = ID;
        mUtils = new Utils(context);

        mFilter = new IntentFilter();
        mReceiver = new MyReceiver();
        mFilter.addAction("com.fos.cgi.time.out");
        // Unregistering happens only inside show: at once for an offline device, otherwise in a
        // dialog's dismiss listener.
        mContext.registerReceiver(mReceiver, mFilter);
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must hold an Integer command code; codes other than the map-list reply
                // fall through the switch untouched.
                int CMD  = (Integer) msg.obj;
                switch (CMD){
                    case UserData.Cruise_map_list_get_ok:
                        /**运行到这里说明是H264  而且还没超时  因为超时的时候在广播接收器里销毁 mHandler 对象了 */

                        if(UserData.IsTimeOut){
                            H264Init();
                            UserData.IsTimeOut = false;
                        }

                        break;
                }
            }
        };
    }

    public void show(){
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the static handler drops any later map-list reply. Dialog.cancel fires
                // this listener, so the timeout receiver's cancel call reaches it too.
                mHandler = null;
            }
        });
        // With no online entry the dialog is built but never shown, and no timeout is awaited.
        if(UserData.OnLineDevs[mID] == null){
            mContext.unregisterReceiver(mReceiver);
            return;
        }
        if(UserData.OnLineDevs[mID].devType == 0){
            /**MJPEG*/
            v = LayoutInflater.from(mContext).inflate(R.layout.mj_cruise_dialog_layout, null);
            // No loading dialog here, so the timeout receiver goes with this dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mContext.unregisterReceiver(mReceiver);
                }
            });
            dialog.setView(v);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            win = dialog.getWindow();
            // setContentView replaces the content given by setView, and the buttons are looked up
            // from the window, so the lookups must follow this call.
            win.setContentView(R.layout.mj_cruise_dialog_layout);
            mMJVer = (ImageView)win.findViewById( R.id.img_cruise_mj_ver);
            mMJVerStop = (ImageView) win.findViewById(R.id.img_cruise_mj_ver_stop);
            mMJHori = (ImageView) win.findViewById(R.id.img_cruise_mj_hori);
            mMJHoriStop = (ImageView)win.findViewById(R.id.img_cruise_mj_hori_stop);
            mMJVer.setOnClickListener(new MyClick());
            mMJVerStop.setOnClickListener(new MyClick());
            mMJHori.setOnClickListener(new MyClick());
            mMJHoriStop.setOnClickListener(new MyClick());
        }else{
            /**H.264*/
            mLoadDia = new AlertDialog.Builder(mContext).create();
            mLoadDia.setCancelable(true);/**设置返回键 可以取消 进度条*/
            mLoadDia.setCanceledOnTouchOutside(false); //强制用户请求完毕在取消
            mLoadDia.show();
            mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The back key abandons the request, so stop listening for the reply.
                    mHandler = null;
                    UserData.IsTimeOut = false;
                }
            });
            mLoadDia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // However the loading ends (the map list, the back key or a timeout), the
                    // timeout is no longer awaited.
                    mContext.unregisterReceiver(mReceiver);
                }
            });
            mLoadDia.getWindow().setContentView(R.layout.progress_dialog);


            FSApi.RequestPTZCruiseMapList(mID);
            // The flag is raised after the request is sent. handleMessage runs from the Handler's
            // message queue, so when show runs on that thread the flag is set before the reply is
            // read.
            UserData.IsTimeOut = true;
        }
    }


    private void H264Init(){
        // Dismissing the loading dialog fires its dismiss listener, which unregisters the timeout
        // receiver now that the reply has arrived.
        mLoadDia.dismiss();
        v = LayoutInflater.from(mContext).inflate(R.layout.h264_cruise_dialog_layout, null);
        dialog.setView(v);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        win = dialog.getWindow();
        win.setContentView(R.layout.h264_cruise_dialog_layout);
        dialog.show();

        mH264Start = (ImageView) win.findViewById(R.id.img_cruise_h264_start);
        mH264Stop = (ImageView) win.findViewById(R.id.img_cruise_h264_stop);
        mMapSpinner = (Spinner) win.findViewById(R.id.spinner_cruise_dialog);
        // Counts usable names among the eight slots, skipping null and empty ones. Example: slots
        // Vertical, Horizontal, empty, then null give count 2.
        int count = 0;
        for(int i = 0; i < 8; i ++){
            if(UserData.mOtherInfo[mID].PTZCruiseMapList[i]!= null){
                if(!UserData.mOtherInfo[mID].PTZCruiseMapList[i].equals("")){
                    count ++;
                }
            }
        }

        mMapList = new String[count];

        // Copies entries by slot index from 0, so with count 2 only slots 0 and 1 are used. The
        // names Vertical and Horizontal are swapped for UserData's display strings; other names
        // show as stored.
        for(int i = 0; i < mMapList.length; i ++){
            mMapList[i] = UserData.mOtherInfo[mID].PTZCruiseMapList[i];
            //用于翻译横向和竖向巡航
            if(mMapList[i].equals("Vertical")){
                mMapList[i] = UserData.Vertical;
            }else if (mMapList[i].equals("Horizontal")){
                mMapList[i] = UserData.Horizontal;
        }
        }
        ArrayAdapter<String> mAdapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mMapList);
        mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMapSpinner.setAdapter(mAdapter3);
        mMapSpinner.setSelection(0);
        // Only the position is kept; the start button turns it back into a map name.
        mMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mH264Start.setOnClickListener(new MyClick());
        mH264Stop.setOnClickListener(new MyClick());
    }
    class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.img_cruise_h264_start:
                    // Reads the stored name rather than the spinner label, so the device gets its
                    // own map name, such as Vertical, even when the spinner shows
                    // UserData.Vertical.
                    String name = UserData.mOtherInfo[mID].PTZCruiseMapList[mPosition];

                    FSApi.SetCruiseStart(name, mID);
                    break;
                case R.id.img_cruise_h264_stop:
                    FSApi.SetCruiseStop(mID);
                    break;

                case R.id.img_cruise_mj_ver:
                    // Each MJPEG button sends its own fixed code with the device index, while the
                    // H.264 buttons instead start a named map or stop.
                    FSApi.SetCruiseMJ(26, mID);
                    break;
                case R.id.img_cruise_mj_ver_stop:
                    FSApi.SetCruiseMJ(27, mID);
                    break;
                case R.id.img_cruise_mj_hori:
                    FSApi.SetCruiseMJ(28, mID);
                    break;
                case R.id.img_cruise_mj_hori_stop:
                    FSApi.SetCruiseMJ(29, mID);
                    break;
            }
        }
    }

    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.fos.cgi.time.out")){
                // An MJPEG dialog has no loading dialog.
                if(mLoadDia != null){
                    mLoadDia.dismiss();
                    // cancel after dismiss still fires the cancel listener, which nulls mHandler
                    // and clears the pending flag, so a reply arriving after the timeout is
                    // ignored.
                    mLoadDia.cancel();
                }
                if(dialog != null){
                    dialog.dismiss();
                    // For the main dialog the cancel listener nulls mHandler. For an MJPEG dialog,
                    // the dismiss here unregisters the receiver.
                    dialog.cancel();
                }
                UserData.IsTimeOut = false;
                // Shown for every timeout broadcast received while registered, whether or not a
                // request was pending.
                mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cgi_time_out_notice));
            }
        }
    }

}
