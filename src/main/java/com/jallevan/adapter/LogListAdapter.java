/*
 * Holds five parallel lists by reference and recycles row views through a ViewHolder in the view's
 * tag. Each getView fills all five cells from the same index. Because the count comes from id,
 * every other list needs at least as many entries, or getView throws IndexOutOfBoundsException.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.newipc.R;

import java.util.List;

/**
 * Rows of the device log: id, time, user, ip and log are parallel lists, row 0 holding the
 * column headers. The count comes from id.
 */
public class LogListAdapter extends BaseAdapter {
	Context mContext;
	List<String> id, time, user, ip, log;

	public LogListAdapter(Context ct, List<String> id, List<String> time, List<String> user,
			List<String> ip, List<String> log) {
		mContext = ct;
		this.id = id;
		this.time = time;
		this.user = user;
		this.ip = ip;
		this.log = log;
	}

	@Override
	public int getCount() {
		return id.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Only the log text is returned; the other columns are reached through the lists
		// themselves.
		return log.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class ViewHolder {
		private TextView Id, Time, User, IP, Log;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder view;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.log_list_item_layout, null);
			view = new ViewHolder();
			view.Id = (TextView) convertView.findViewById(R.id.text_h264_log_item_id);
			view.Time = (TextView) convertView.findViewById(R.id.text_h264_log_item_time);
			view.User = (TextView) convertView.findViewById(R.id.text_h264_log_item_user);
			view.IP = (TextView) convertView.findViewById(R.id.text_h264_log_item_ip);
			view.Log = (TextView) convertView.findViewById(R.id.text_h264_log_item_log);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// The header row 0 uses the same layout as the data rows; its cells are just the header
		// strings at index 0.
		view.Id.setText(id.get(position));
		view.Time.setText(time.get(position));
		view.User.setText(user.get(position));
		view.IP.setText(ip.get(position));
		view.Log.setText(log.get(position));
		return convertView;
	}
}
