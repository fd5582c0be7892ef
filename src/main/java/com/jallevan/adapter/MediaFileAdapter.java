package com.jallevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the snapshot (mode 1) and video (mode 2) lists: names and paths are parallel lists.
 * A folder shows the folder icon; a snapshot shows itself scaled down, a video the thumbnail
 * SavePath/.Cache/<name>.jpg; the file icon stands in when there is no picture.
 */
public class MediaFileAdapter extends BaseAdapter{
	private static final int THUMB_SIZE = 96;
	Context mContext;
	ArrayList<String> names;
	ArrayList<String> paths;
	int mode;
	String CachePath = UserData.SavePath + "/.Cache/";
	public MediaFileAdapter(Context ct,ArrayList<String> names,ArrayList<String> paths,int mode){
		mContext=ct;
		this.names=names;
		this.paths=paths;
		this.mode=mode;
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int arg0) {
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
			view=new ViewHolder();
			if(mode==2){
				convertView=LinearLayout.inflate(mContext, R.layout.video_file_item, null);
				view.Icon=(ImageView) convertView.findViewById(R.id.video_file_image);
				view.Name=(TextView) convertView.findViewById(R.id.video_file_text);
			}else{
				convertView=LinearLayout.inflate(mContext, R.layout.image_file_item, null);
				view.Icon=(ImageView) convertView.findViewById(R.id.image_file_image);
				view.Name=(TextView) convertView.findViewById(R.id.image_file_text);
			}
			convertView.setTag(view);
		}
		else{
			view=(ViewHolder)convertView.getTag();
		}
		String name=names.get(position);
		view.Name.setText(name);
		File f=new File(paths.get(position));
		Bitmap bit=null;
		if(f.isDirectory()){
			view.Icon.setImageResource(R.drawable.format_folder);
			return convertView;
		}else if(mode==2){
			bit=Thumbnail(CachePath+name+".jpg");
		}else{
			bit=Thumbnail(f.getPath());
		}
		if(bit!=null){
			view.Icon.setImageBitmap(bit);
		}else{
			view.Icon.setImageResource(R.drawable.format_file);
		}
		return convertView;
	}

	/** Decodes the picture at about THUMB_SIZE pixels wide, or null if there is none. */
	private Bitmap Thumbnail(String path){
		if(!new File(path).isFile()){
			return null;
		}
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, opt);
		int sample=1;
		while(opt.outWidth/(sample*2)>=THUMB_SIZE){
			sample*=2;
		}
		opt.inJustDecodeBounds=false;
		opt.inSampleSize=sample;
		return BitmapFactory.decodeFile(path, opt);
	}

}
