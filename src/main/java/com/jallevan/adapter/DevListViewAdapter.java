/*
 * Shows one row per HashMap and recycles row views through an ItemView kept in the view's tag.
 * Values are read by fixed keys and cast: dev_frame must be a Drawable, dev_name and dev_ip
 * Strings, and dev_state an Integer drawable resource id. A wrong type throws ClassCastException.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the camera list, built by Utils2.RefreshDevList: thumbnail (dev_frame), name
 * (dev_name), ip or uid (dev_ip) and the online state icon (dev_state).
 */
public class DevListViewAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference; the caller refills it and redraws the list.
	 */
	ArrayList<HashMap<String, Object>> mList;

	public DevListViewAdapter(Context ct, ArrayList<HashMap<String, Object>> list) {
		super();
		mContext = ct;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemView {
		public ImageView iframe;
		public TextView tname;
		public TextView tip;
		public ImageView istate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		if (convertView == null) {
			iv = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null);
			iv.iframe = (ImageView) convertView.findViewById(R.id.DevList_Item_Frame);
			iv.tname = (TextView) convertView.findViewById(R.id.DevList_Item_DevName);
			iv.tip = (TextView) convertView.findViewById(R.id.DevList_Item_DevIp);
			iv.istate = (ImageView) convertView.findViewById(R.id.DevList_Item_State);
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}
		HashMap<String, Object> hash = mList.get(position);
		// A missing dev_frame gives null, which clears the thumbnail.
		iv.iframe.setImageDrawable((Drawable) hash.get("dev_frame"));
		iv.tname.setText((String) hash.get("dev_name"));
		iv.tip.setText((String) hash.get("dev_ip"));
		// When dev_state is absent the icon is not reset, so a recycled row keeps the previous
		// row's state icon.
		Integer state = (Integer) hash.get("dev_state");
		if (state != null) {
			iv.istate.setImageResource(state);
		}
		return convertView;
	}
}
