/*
 * Shows folder names, and getItem returns the path at the same index. names and paths must
 * therefore have the same length and order; the count comes from names alone, so a shorter paths
 * list fails in getItem.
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

import java.util.ArrayList;

/**
 * Rows of the folder picker: names and paths are parallel lists of folders, each row a folder
 * icon and its name.
 */
public class FileListAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<String> names;
	ArrayList<String> paths;
	public FileListAdapter(Context ct,ArrayList<String> names,ArrayList<String> paths){
		mContext=ct;
		this.names=names;
		this.paths=paths;
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int arg0) {
		// The path, not the shown name, is what a click handler gets back.
		return paths.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class ViewHolder{
		private ImageView Icon;
		private TextView Name;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder view;
		if(convertView==null){
			convertView=LinearLayout.inflate(mContext, R.layout.file_item, null);
			view=new ViewHolder();
			view.Icon=(ImageView) convertView.findViewById(R.id.file_item_img);
			view.Name=(TextView) convertView.findViewById(R.id.file_item_name);
			convertView.setTag(view);
		}
		else{
			view=(ViewHolder)convertView.getTag();
		}
		// Every row gets the folder icon, set on each call.
		view.Icon.setImageResource(R.drawable.format_folder);
		view.Name.setText(names.get(position));
		return convertView;
	}

}
