/*
 * Supplies the preset list with one row per CruiseItemInfo and recycles row views through a
 * ViewHolder kept in the view's tag. Unlike the cruise list, the marked state comes from each
 * item's own IsClick flag, so more than one row can be marked if more than one flag is set. The
 * add message carries only the Cruise_add_preset tag and no row index.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.newipc.function.CruiseActivity;
import com.jallevan.object.CruiseItemInfo;
import com.jallevan.utils.UserData;

import java.util.List;

/**
 * Preset list of the cruise screen. The clicked row (IsClick) is marked and shows its add button,
 * which posts Cruise_add_preset to CruiseActivity.mHandler to add that preset to the cruise.
 */
public class CruisePresetAdapter extends BaseAdapter {
	Context mContext;
	List<CruiseItemInfo> mList;

	public CruisePresetAdapter(Context ct, List<CruiseItemInfo> list) {
		mContext = ct;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class ViewHolder {
		private TextView mName;
		private ImageView mAdd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder view;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.cruise_preset_item_layout, null);
			view = new ViewHolder();
			view.mName = (TextView) convertView.findViewById(R.id.text_cruise_preset_item);
			view.mAdd = (ImageView) convertView.findViewById(R.id.img_cruise_preset_item);
			// Set once per inflated row; it uses no position, so recycled rows keep it unchanged.
			view.mAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the handler is checked here; no selection is checked before the message
					// is sent.
					if (CruiseActivity.mHandler != null) {
						Message msg = new Message();
						msg.obj = UserData.Cruise_add_preset;
						CruiseActivity.mHandler.sendMessage(msg);
					}
				}
			});
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		CruiseItemInfo info = mList.get(position);
		view.mName.setText(info.name);
		// Both the button and the background are set on every call, so a recycled view never keeps
		// another row's highlight.
		view.mAdd.setVisibility(info.IsClick ? View.VISIBLE : View.INVISIBLE);
		convertView.setBackgroundColor(info.IsClick ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
		return convertView;
	}
}
