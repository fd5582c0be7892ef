/*
 * Supplies the list with one row per CruiseItemInfo and recycles row views through a ViewHolder
 * kept in the view's tag. The selected row is not stored here: every getView compares its position
 * with the static CruiseActivity.mCruisePosition, so rows only change after that field changes and
 * the list is redrawn. The delete message holds only the Cruise_delete_preset tag and no row
 * index.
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
 * Cruise point list of the cruise screen. The row at CruiseActivity.mCruisePosition is marked and
 * shows its remove button, which posts Cruise_delete_preset to CruiseActivity.mHandler to remove
 * that point.
 */
public class CruiseCruiseAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list show here once the list is
	 * redrawn.
	 */
	List<CruiseItemInfo> mList;

	public CruiseCruiseAdapter(Context ct, List<CruiseItemInfo> list) {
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
		private ImageView mDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder view;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.cruise_cruise_item_layout, null);
			view = new ViewHolder();
			view.mName = (TextView) convertView.findViewById(R.id.text_cruise_cruise_item);
			view.mDelete = (ImageView) convertView.findViewById(R.id.img_cruise_cruise_item);
			// The listener is attached only when a row is inflated; it reads no position, so a
			// recycled row can keep it.
			view.mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is sent when the handler is unset or no point is selected
					// (mCruisePosition below 0).
					if (CruiseActivity.mHandler != null && CruiseActivity.mCruisePosition >= 0) {
						Message msg = new Message();
						msg.obj = UserData.Cruise_delete_preset;
						CruiseActivity.mHandler.sendMessage(msg);
					}
				}
			});
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// Both states are set on every call because a recycled view keeps the last row's look;
		// with mCruisePosition 2, only row 2 shows the button and highlight, and every other row
		// is reset to INVISIBLE and TRANSPARENT.
		boolean selected = position == CruiseActivity.mCruisePosition;
		view.mName.setText(mList.get(position).name);
		view.mDelete.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		convertView.setBackgroundColor(selected ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
		return convertView;
	}
}
