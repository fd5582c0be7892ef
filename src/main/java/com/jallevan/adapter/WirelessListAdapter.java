/*
 * Lists Wi-Fi networks with SSID, security type and a five-step signal icon. The icon is hidden
 * when the device in UserData.SetDevInfo has devType 0. Otherwise Level is mapped through one of
 * two scales chosen by its sign.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.WifiInfo;
import com.jallevan.utils.UserData;

import java.util.List;

public class WirelessListAdapter extends BaseAdapter {
	List<WifiInfo> mList;
	Context mContext;
	public WirelessListAdapter(Context ct,List<WifiInfo> list){
		mContext=ct;
		mList=list;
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
	class ViewHolder{
		private TextView mSSID;
		private TextView mType;
		private ImageView mSignal;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		WifiInfo wifi=mList.get(position);
		// The level is read once per row and drives only the icon choice.
		int signal=wifi.Level;
		ViewHolder view;
		if(convertView==null){
			convertView = LinearLayout.inflate(mContext,R.layout.wireless_list_item_layout, null);
			view = new ViewHolder();
			view.mSSID = (TextView) convertView.findViewById(R.id.text_wireless_item_ssid);
			view.mType = (TextView) convertView.findViewById(R.id.text_wireless_item_type);
			view.mSignal = (ImageView) convertView.findViewById(R.id.img_wireless_item_signal);
			convertView.setTag(view);
		}
		else{
			view=(ViewHolder)convertView.getTag();
		}
		if(UserData.SetDevInfo.devType==0){
			// GONE also removes the icon's space from the row layout.
			view.mSignal.setVisibility(View.GONE);
		}
		else{
			// positive levels are percentages, negative levels are dBm
			if (signal > 0) {
				// Percent buckets of 20: 85 gives wifi_5, 70 gives wifi_4, 50 gives wifi_3, 30
				// gives wifi_2, and 20 or lower gives wifi_1. A level of exactly 0 matches neither
				// scale and sets no icon.
				if (signal > 80) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_5);
				} else if (signal > 60 && signal <= 80) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_4);
				} else if (signal > 40 && signal <= 60) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_3);
				} else if (signal > 20 && signal <= 40) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_2);
				} else if (signal <= 20) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_1);
				}
			}
			else if (signal < 0) {
				// dBm buckets of 10 starting at -55: -50 gives wifi_5, -60 gives wifi_4, -70 gives
				// wifi_3, -80 gives wifi_2, and -85 or lower gives wifi_1.
				if (signal > -55) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_5);
				} else if (signal > -65 && signal <= -55) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_4);
				} else if (signal > -75 && signal <= -65) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_3);
				} else if (signal > -85 && signal <= -75) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_2);
				} else if (signal <= -85) {
					view.mSignal.setImageResource(R.drawable.icon_wifi_1);
				}
			}
		}
		
		view.mSSID.setText(wifi.SSID);
		view.mType.setText(wifi.Type);
		// An empty Type removes the label from the layout. Any other value makes the label visible
		// again, which a recycled row that was hidden before needs.
		if (wifi.Type.equals("")) {
			view.mType.setVisibility(View.GONE);
		} else {
			view.mType.setVisibility(View.VISIBLE);
			view.mType.setText(wifi.Type);
		}
		return convertView;
	}

}
