/*
 * Shows an about screen whose product image comes from a logo file under UserData.SavePath: the CN
 * file when the device country is CN, the US file otherwise. Tapping the image opens a web address
 * for that same locale with ACTION_VIEW. The back arrow and the hardware back key both finish the
 * screen with a left-to-right slide. On restart it broadcasts com.fos.backdesk when
 * UserData.IsHomeKey is set.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallevan.utils.UserData;

import java.io.File;

public class AboutActivity extends Activity{
	ImageView mBack,mProduct;
	/**
	 * Both paths are built once per instance, from the value UserData.SavePath has when the
	 * activity is constructed.
	 */
	private String CNpath = (UserData.SavePath+"/.Logo/logo_cn.jpg");
	private String USpath = (UserData.SavePath+"/.Logo/logo_us.jpg");
	private String LogoPath = "";
	Bitmap bitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_view_layout);
        mBack = (ImageView) findViewById(R.id.img_about_back);
        mProduct = (ImageView) findViewById(R.id.Image_about);
        
        if(getResources().getConfiguration().locale.getCountry().equals("CN"))
        {
        	LogoPath = CNpath;
        }
        else
        {
        	LogoPath = USpath;
        }
        File logoFile = new File(LogoPath);
        // When the file is missing, the image keeps the source and visibility given by the layout,
        // since only this branch changes them.
        if(logoFile.exists())
        {
        	// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
        	// view with no image.
        	bitmap = BitmapFactory.decodeFile(LogoPath);
        	mProduct.setImageBitmap(bitmap);
        	mProduct.setVisibility(View.VISIBLE);
        }
        mBack.setOnClickListener(new MyClick());
        mProduct.setOnClickListener(new MyClick());
	}
	
	class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_about_back:
				finish();
				// Called right after finish so that the slide animation replaces the default exit
				// transition.
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			case R.id.Image_about:
				Intent intent = new Intent();
				// The country is read again at click time rather than reusing the choice made in
				// onCreate.
				if(getResources().getConfiguration().locale.getCountry().equals("CN"))
	        	intent.setData(Uri.parse("http://www.vendor-cn.example/"));
				else
				intent.setData(Uri.parse("http://www.vendor.example/"));
			 	intent.setAction(Intent.ACTION_VIEW);
			 	startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	 /**
	  * Consumes back presses so they leave with the same slide as the back arrow; any other key
	  * goes to the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	finish();
		    	overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		@Override
		protected void onRestart()
		{
			super.onRestart();
			// Tell the app that it came back after the home key was pressed
			if(UserData.IsHomeKey)
			{
    			Intent i = new Intent("com.fos.backdesk");
    			sendBroadcast(i);
			}
		}
}
