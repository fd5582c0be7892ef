/*
 * Lists candidate cameras from an IpcInfo array, showing each one's name, its UID (or its IP when
 * the UID is empty) and a state icon taken from the four global online slots in UserData.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;

public class VideoAddListAdapter extends BaseAdapter {
	
	Context mContext;
	IpcInfo[] infos;
	public VideoAddListAdapter(Context ct,IpcInfo[] info){
		super();
		mContext=ct;
		infos=info;
	}
	@Override
	public int getCount() {
		return infos.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the IpcInfo.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class ItemView {
		public TextView tname;
		public TextView tip;
		public ImageView istate;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ItemView iv;
        if (convertView == null) {
        	iv=new ItemView();
        	convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.video_add_list_item, null);

        	iv.tname = (TextView) convertView.findViewById(R.id.video_add_list_item_name);
        	iv.tip = (TextView) convertView.findViewById(R.id.video_add_list_item_ip);
        	iv.istate = (ImageView) convertView.findViewById(R.id.video_add_list_item_state);

            convertView.setTag(iv);

        } else {
        	
            iv = (ItemView) convertView.getTag();
        }
        
        iv.tname.setText(infos[position].devName);
		if(!infos[position].uid.equals("")){
			iv.tip.setText(infos[position].uid);
		}
		else{
			iv.tip.setText(infos[position].ip);
		}
		// Scans the four slots in order. A slot matches only when ip, webPort and uid all equal
		// the row's; a match shows connecting or online according to IsConnecting and stops the
		// scan. Each non-matching slot sets the offline icon, so the icon stays offline when
		// nothing matches. Example: a device sitting in slot 2 and not connecting makes slots 0
		// and 1 set offline, then slot 2 sets online and breaks.
		for(int i=0;i<4;i++){
			if(UserData.OnLineDevs[i]!=null&&UserData.OnLineDevs[i].ip.equals(infos[position].ip)&&UserData.OnLineDevs[i].webPort==infos[position].webPort&&UserData.OnLineDevs[i].uid.equals(infos[position].uid)){
				if(UserData.IsConnecting[i]){
					iv.istate.setImageResource(R.drawable.icon_connecting);
				}
				else{
					iv.istate.setImageResource(R.drawable.icon_online);
				}
				break;
			}
			else{
				iv.istate.setImageResource(R.drawable.icon_offline);
			}
		}
		return convertView;
	}

}
