/*
 * Menu screen with three entries, for settings, the guide and about. A click on any entry opens
 * its activity after setting the right-in, left-out transition through AnimCommon. Keys are
 * reported as unhandled, and a restart with UserData.IsHomeKey set sends the backdesk broadcast.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.UserData;

public class MoreMain extends Activity{
	private View  mSetting, mHelp, mAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view5);	
		mSetting = findViewById(R.id.view_more_0);
		mHelp = findViewById(R.id.view_more_1);
		mAbout = findViewById(R.id.view_more_2);
		mSetting.setOnClickListener(new MyClick());
		mHelp.setOnClickListener(new MyClick());
		mAbout.setOnClickListener(new MyClick());
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(UserData.IsHomeKey){		
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	
	class MyClick implements View.OnClickListener{
		
	
		@Override
		public void onClick(View v) {
			Intent i;
			// Each view id maps to exactly one target activity. An id with no case here is
			// ignored.
			switch(v.getId()){
			case R.id.view_more_0:
				i = new Intent(MoreMain.this, SetActivity.class);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left); 
				startActivity(i);				
				break;
			case R.id.view_more_1:
				i = new Intent(MoreMain.this, GuideActivity.class);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left); 
				startActivity(i);
				break;
			case R.id.view_more_2:
				i = new Intent(MoreMain.this, AboutActivity.class); 
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left); 
				startActivity(i);
				break;
			}
		}
		
	}
}
