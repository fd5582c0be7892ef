/*
 * Shows sessions as rows of user name and IP, read from two parallel lists that share the same
 * index. The row count follows the user list, so the ip list must hold at least as many entries,
 * or ip.get throws IndexOutOfBoundsException for the missing index.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.newipc.R;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends BaseAdapter{
	Context mContext;
	List<String> user=new ArrayList<String>();
	List<String> ip=new ArrayList<String>();
	public SessionListAdapter(Context ct,List<String> user,List<String> ip){
		mContext=ct;
		// The caller's lists replace the empty lists made by the field initializers and are kept
		// by reference.
		this.user=user;
		this.ip=ip;
	}
	@Override
	public int getCount() {
		return user.size();
	}

	@Override
	public Object getItem(int arg0) {
		return user.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class ViewHolder{
		private TextView User;
		private TextView IP;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		ViewHolder view;
		if(convertView==null){
			convertView=LinearLayout.inflate(mContext, R.layout.session_list_item_layout, null);
			view=new ViewHolder();
			view.User=(TextView) convertView.findViewById(R.id.text_session_list_item_user);
			view.IP=(TextView) convertView.findViewById(R.id.text_session_list_item_ip);
			convertView.setTag(view);
		}
		else{
			view=(ViewHolder)convertView.getTag();
		}
		view.User.setText(user.get(position));
		view.IP.setText(ip.get(position));
		return convertView;
	}

}
