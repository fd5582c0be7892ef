/*
 * Lists three ShareSDK accounts (SinaWeibo, QZone, Facebook) and lets the user bind or unbind
 * each. Init fetches each Platform and labels its text and button by isValid(). A button click
 * either starts authorize() with a PlatformListener or, for a bound account, opens a confirm
 * dialog that calls removeAccount(). Authorization results come back through PlatformListener,
 * which posts SUCCESS or FAIL to the static mHandler. The handler shows a toast and reruns Init so
 * the labels follow the new state. mHandler is built at the end of onCreate, so it exists before
 * any click can be dispatched.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.HashMap;

public class AccountActivity extends Activity
{
	/**
	 * These codes are boxed into Message.obj and matched as the literals 100 and 101 in mHandler,
	 * so changing one means changing the other.
	 */
	int SUCCESS = 100,FAIL = 101;
	Context mContext;
	Utils mUtils;
	/**
	 * Static, and replaced on every onCreate by a handler bound to the main thread's looper.
	 */
	public static Handler mHandler;
	ImageView mBack;
	TextView mTSina,mTQzone,mTFacebook;
	Button mBSina,mBQzone,mBFacebook;
	
	Platform mSina,mQZone,mFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		
		mContext = this;
		mUtils = new Utils(this);
		mBack = (ImageView) findViewById(R.id.img_account_back);
		mTSina = (TextView) findViewById(R.id.text_account_sina);
		mTQzone = (TextView) findViewById(R.id.text_account_qzone);
		mTFacebook = (TextView) findViewById(R.id.text_account_facebook);
		mBSina = (Button) findViewById(R.id.bt_account_sina);
		mBQzone = (Button) findViewById(R.id.bt_account_qzone);
		mBFacebook = (Button) findViewById(R.id.bt_account_facebook);
		Init();
		
		mBack.setOnClickListener(new MyClick());
		mBSina.setOnClickListener(new MyClick());
		mBQzone.setOnClickListener(new MyClick());
		mBFacebook.setOnClickListener(new MyClick());
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// obj must be a non-null Integer. Anything else throws on the cast or the
				// unboxing.
				int m = (Integer)msg.obj;
				switch (m)
				{
					case 100:
						mUtils.ShowShortToast(mContext, getString(R.string.s_account_bound_success));
						Init();
						break;
					case 101:
						mUtils.ShowShortToast(mContext, getString(R.string.s_account_bound_fail));
						Init();
						break;
					default:
						break;
				}
			}
		};
	}
	
	/**
	 * Calls ShareSDK.getPlatform again on every run, so mSina, mQZone and mFacebook always hold
	 * the objects whose isValid() built the labels. True means bound and shows the unbind action.
	 * It runs from onCreate, after each authorization result and after each unbind.
	 */
	private void Init()
	{
		mSina = ShareSDK.getPlatform(this, "SinaWeibo");
		mSina.SSOSetting(true);
		if(mSina.isValid())
		{
			mTSina.setText(R.string.s_account_bounded);
			mBSina.setText(R.string.s_account_do_unbound);
		}
		else
		{
			mTSina.setText(R.string.s_account_unbounded);
			mBSina.setText(R.string.s_account_do_bound);
		}
		
		mQZone = ShareSDK.getPlatform(this, "QZone");
		if(mQZone.isValid())
		{
			mTQzone.setText(R.string.s_account_bounded);
			mBQzone.setText(R.string.s_account_do_unbound);
		}
		else
		{
			mTQzone.setText(R.string.s_account_unbounded);
			mBQzone.setText(R.string.s_account_do_bound);
		}
	
		mFacebook = ShareSDK.getPlatform(this, "Facebook");
		if(mFacebook.isValid())
		{
			mTFacebook.setText(R.string.s_account_bounded);
			mBFacebook.setText(R.string.s_account_do_unbound);
		}
		else
		{
			mTFacebook.setText(R.string.s_account_unbounded);
			mBFacebook.setText(R.string.s_account_do_bound);
		}
	}
	
	
	class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_account_back:
				AccountActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.bt_account_sina:
				// A bound account goes to the confirm dialog with its index (0 Sina, 1 QZone, 2
				// Facebook). An unbound one gets a fresh listener before authorize(), so the
				// result reaches mHandler.
				if(mSina.isValid())
				{
					ShowUnboundDialog(0);
				}
				else
				{
					mSina.setPlatformActionListener(new PlatformListener());
					mSina.authorize();
				}
				break;
			case R.id.bt_account_qzone:
				if(mQZone.isValid())
				{
					ShowUnboundDialog(1);
				}
				else
				{
					mQZone.setPlatformActionListener(new PlatformListener());
					mQZone.authorize(); 
				}
				break;
			case R.id.bt_account_facebook:
				if(mFacebook.isValid())
				{
					ShowUnboundDialog(2);
				}
				else
				{
					mFacebook.setPlatformActionListener(new PlatformListener());
					mFacebook.authorize();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * onCancel posts nothing, so a cancelled authorization shows no toast and leaves the labels as
	 * they were.
	 */
	class PlatformListener implements PlatformActionListener
	{
		@Override
		public void onCancel(Platform platform, int action)
		{
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res)
		{
			// The callbacks only post a code. The toast and Init run inside mHandler on the thread
			// that created it, not in this callback.
			Message msg = new Message();
			msg.obj = SUCCESS;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t)
		{
			Message msg = new Message();
			msg.obj = FAIL;
			mHandler.sendMessage(msg);
		}
	};
	
	private void ShowUnboundDialog(int platformIndex)
	{
		final int type = platformIndex;
		final Dialog dia;
		// The dialog is shown before setContentView on its window. AlertDialog builds its window
		// content when first shown, which would replace a layout set earlier.
		dia = new AlertDialog.Builder(this).create();
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.exit_dialog_layout);
		
		TextView tv = (TextView) win.findViewById(R.id.text_exit_dialog);
		Button ok = (Button) win.findViewById(R.id.bt_exit_ok);
		Button cancel = (Button) win.findViewById(R.id.bt_exit_cancle);
		// The exit-dialog layout is reused, with only its message text changed to the unbind
		// question.
		tv.setText(R.string.s_account_is_sure_unbound);
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dia.dismiss();
			}
		});
     	
     	ok.setOnClickListener(new View.OnClickListener()
     	{
			@Override
			public void onClick(View v)
			{
				// type picks the platform by the index passed in. Each branch removes the stored
				// authorization, shows a toast, reruns Init so the row flips back to unbound, and
				// then closes the dialog. Any other index leaves the dialog open.
				switch (type)
				{
					case 0:
						mSina.removeAccount();
						mUtils.ShowShortToast(mContext, getString(R.string.s_account_unbound_success));
						Init();
						dia.dismiss();
						break;
					case 1:
						mQZone.removeAccount();
						mUtils.ShowShortToast(mContext, getString(R.string.s_account_unbound_success));
						Init();
						dia.dismiss();
						break;
					case 2:		
						mFacebook.removeAccount();
						mUtils.ShowShortToast(mContext, getString(R.string.s_account_unbound_success));
						Init();
						dia.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
  		  // Consumes Back and finishes with the same slide as the back image. Other keys go to the
  		  // superclass.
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
