/*
 * Reads the stored camera list once in the constructor, closing the database handle right after
 * the read, and on Show opens either a picker listing those cameras or an error prompt when the
 * list is null or empty. Each row click in the picker goes to VideoAddListItemClick together with
 * the cameras, the target slot mId and the dialog itself, so that class decides what a pick does
 * and can close the dialog. The error prompt's button closes it and broadcasts the
 * com.fos.jump.ipc action.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.adapter.VideoAddListAdapter;
import com.jallevan.adapter.VideoAddListItemClick;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;

public class VideoAddDialog {
	
	Context mContext;
	int mId;			//添加到哪个位置
	/**
	 * Filled once in the constructor; Show treats null and a zero-length array the same way.
	 */
	IpcInfo[] infos;

	private DBHandle mDbHandle;
	
	public VideoAddDialog(Context c,int id) {
		mContext = c;
		mId = id;
		mDbHandle = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
		// Read before DBClose, because the handle is closed on the next line.
		infos = mDbHandle.GetDbInfo();	
		mDbHandle.DBClose();			//关闭DB
	}
	
	public void Show(){
		if(infos == null){
			//没有设备，弹框提示
			ShowNullDialog();
		}else if (infos.length > 0) {
			Dialog dia = new AlertDialog.Builder(mContext).create();
			// The dialog is shown first and its window content is then replaced with the list
			// layout; the findViewById calls below look views up in that layout.
			dia.show();
			Window win = dia.getWindow();
			win.setContentView(R.layout.video_add_list_layout);
			
			Button cancel = (Button)win.findViewById(R.id.bt_video_add_dialog_cancel);
			ListView mListView = (ListView)win.findViewById(R.id.list_video_add_dialog);
			mListView.setAdapter(new VideoAddListAdapter(mContext,infos));
			mListView.setOnItemClickListener(new VideoAddListItemClick(mContext,infos,mId,dia));
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dia.dismiss();
				}
			});
			
		}else{
			//没有设备，弹框提示
			ShowNullDialog();
		}
	}
	
	private void ShowNullDialog(){
		final AlertDialog adg = new AlertDialog.Builder(mContext).create();
		adg.show();
		Window window = adg.getWindow();
		window.setContentView(R.layout.file_error_layout);				
		TextView text = (TextView)window.findViewById(R.id.text_file_error);
		Button bt = (Button)window.findViewById(R.id.bt_file_dialog);				
		text.setText(R.string.s_video_add_have_no_device);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				adg.dismiss();	
				mContext.sendBroadcast(new Intent("com.fos.jump.ipc"));		
			}
		});
	}

}
