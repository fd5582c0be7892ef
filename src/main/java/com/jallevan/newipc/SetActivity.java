/*
 * Shows the settings screen with two on/off toggles and a link to the account screen. Each toggle
 * flips a static flag in UserData, swaps its icon, writes the flag to the "data" preferences and
 * sends a broadcast. The back button and the Back key both finish with a left-to-right slide, and
 * a restart after the Home key sends com.fos.backdesk.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallevan.newipc.function.AccountActivity;
import com.jallevan.utils.UserData;

public class SetActivity extends Activity
{
	View mAccount;
	ImageView back,Img3G,mMsgSound;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		
		back = (ImageView) findViewById(R.id.img_setting_back);
		Img3G = (ImageView) findViewById(R.id.img_setting_3g);
		mAccount = findViewById(R.id.view_setting_account);
		mMsgSound = (ImageView) findViewById(R.id.img_setting_message_sound);
		
	    // The 3G icon shows the on state while UserData.Is3G is false, and the click handler below
	    // keeps the same mapping.
	    if(!UserData.Is3G)
	    {
	    	Img3G.setImageResource(R.drawable.icon_state_on);
	    }
	    else
	    {
	    	Img3G.setImageResource(R.drawable.icon_state_off);
	    }
	    
	    if(!UserData.IsMsgSound)
	    {
	    	mMsgSound.setImageResource(R.drawable.icon_state_off);
	    }
	    else
	    {
	    	mMsgSound.setImageResource(R.drawable.icon_state_on);
	    }
	    
		back.setOnClickListener(new MyClick());
		Img3G.setOnClickListener(new MyClick());
		mAccount.setOnClickListener(new MyClick());
		mMsgSound.setOnClickListener(new MyClick());
	}
	
	private void Save3GState()
	{
		// Mode 0 is MODE_PRIVATE, and commit() writes synchronously. The stored value is the new
		// one because the click handler flips the flag before calling here.
		SharedPreferences appdata = getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = appdata.edit(); 
		editor.putBoolean("3g", UserData.Is3G);
		editor.commit();
	}
	
	private void SaveMsgSoundState()
	{
		SharedPreferences appdata = getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = appdata.edit(); 
		editor.putBoolean("msg_sound", UserData.IsMsgSound);
		editor.commit();
	}

	class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_setting_back:
				SetActivity.this.finish();
				SetActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.img_setting_3g:
				if(!UserData.Is3G)
				{
					Img3G.setImageResource(R.drawable.icon_state_off);
					UserData.Is3G = true;
				}
				else
				{
					Img3G.setImageResource(R.drawable.icon_state_on);
					UserData.Is3G = false;
				}
				// Saving and broadcasting come after the flip, so both follow the new value. The
				// 3G intent carries only its action and no extras.
				Save3GState();
				sendBroadcast(new Intent("com.fos.3g"));
				break;
			case R.id.img_setting_message_sound:
				// Unlike 3G, the sound state is sent as one of two actions, on or off, chosen by
				// the new value.
				if(UserData.IsMsgSound)
				{
					UserData.IsMsgSound = false;
					mMsgSound.setImageResource(R.drawable.icon_state_off);
					sendBroadcast(new Intent("com.fos.message.sound.off"));
				}
				else
				{
					UserData.IsMsgSound = true;
					mMsgSound.setImageResource(R.drawable.icon_state_on);
					sendBroadcast(new Intent("com.fos.message.sound.on"));
				}
				SaveMsgSoundState();
				
				break;
			case R.id.view_setting_account:
				startActivity(new Intent(SetActivity.this, AccountActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
  		  // Returning true stops the default Back handling, so only this finish with its slide
  		  // runs. Other keys fall through to the superclass.
  		  if(keyCode == KeyEvent.KEYCODE_BACK)
  		  {
  			 this.finish();
  			 overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  			 flag = true;
  		  }
  		  
  		  else
  		  {
  			flag = super.onKeyDown(keyCode, event);
  		  }
		return flag;
	}

	@Override
	protected void onRestart() { 
		super.onRestart(); 
		// A restart sends com.fos.backdesk only while UserData.IsHomeKey is set.
		if(UserData.IsHomeKey)
		{
			Intent i= new Intent("com.fos.backdesk"); 
			sendBroadcast(i); 
		}
	}
}
