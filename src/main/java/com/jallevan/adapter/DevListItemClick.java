package com.jallevan.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the camera list opens, for that row, the same menu as a long press
 * (connect or disconnect, edit, settings, delete); IpcSet.onContextItemSelected carries it out.
 */
public class DevListItemClick implements AdapterView.OnItemClickListener {
	Activity mActivity;

	public DevListItemClick(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mActivity.openContextMenu(view);
	}
}
