/*
 * Starts sharing a picture and/or text to one social platform through ShareSDK, chosen by the
 * constructor's method code, and shows a progress dialog meanwhile. Each Do* method fetches its
 * platform. If the account is already authorized, it fills that platform's ShareParams and calls
 * share. Otherwise it calls authorize, and on success calls itself again so the share follows.
 * Listeners report outcomes by putting Share_Success, Share_Fail or Authorize_Error from UserData
 * into a Message for the static MediaFileActivity.mHandler, and every listener callback dismisses
 * the shared dialog field.
 */
package com.jallevan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jallevan.newipc.R;
import com.jallevan.newipc.function.MediaFileActivity;

import java.util.HashMap;

public class SharePicture {
	Context mContext;
	/**
	 * Platform selector, set once in the constructor: 1 Sina Weibo, 2 Wechat Moments, 3 QZone, 4
	 * Facebook.
	 */
	int mMethod;
	Utils mUtils;
	String mPath;
	String mText;
	/**
	 * Only the Do* method matching mMethod assigns its platform field, so the other three stay
	 * null.
	 */
	Platform mSina;
	Platform mWechat;
	Platform mQZone;
	Platform mFacebook;
	/**
	 * One dialog shared by every listener; it is assigned only at the end of the constructor,
	 * after the share or authorize request has been issued.
	 */
	Dialog dia;
	
	/**
	 * Constructing the object starts all the work. path and text must be non-null, because each
	 * Do* method calls equals on them, and an empty string leaves that field unset. Example:
	 * method 3, text "Hi", path "" gives a QZone request with title and text "Hi" and no image.
	 */
	public SharePicture(Context c,int method,String path,String text)
	{
		mContext = c;
		mMethod = method;
		mPath = path;
		mText = text;
		mUtils = new Utils(mContext);
		
		switch(mMethod)
		{
		case 1:
			DoSinaWeibo();
			break;
		case 2:
			DoWeChat();
			break;
		case 3:
			DoQZone();
			break;
		case 4:
			DoFaceBook();
			break;
		// Any other method value starts no share or authorization, yet the dialog below is still
		// created and shown.
		default:
			break;
		}
		
		dia = new AlertDialog.Builder(mContext).create();
		dia.show();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dia.getWindow().setContentView(R.layout.progress_dialog);
	}
	
	private void DoSinaWeibo()
	{
		// The platform is looked up on every call, so the call made again after authorization sees
		// the new account state.
		mSina = ShareSDK.getPlatform(mContext,"SinaWeibo");
		// isValid decides between sharing now and authorizing first.
		if(mSina.isValid())
		{
    		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
    		if(!mText.equals(""))
    		{
    			sp.text = mText;
    		}
    		
    		if(!mPath.equals(""))
    		{
    			sp.imagePath = mPath;
    		}
    		
    	    // Set before share() so that this share's callbacks reach this listener rather than
    	    // one attached during an earlier authorization pass.
    	    mSina.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					// The outcome code travels in obj as a boxed Integer while what stays 0, so
					// the handler must read obj to tell outcomes apart.
					Message msg = new Message();
					msg.obj = UserData.Share_Success;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Message msg = new Message();
					msg.obj = UserData.Share_Fail;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}
    	    	
    	    });
    	    mSina.share(sp);
		}
		else{
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_unbound));
			// When the account is not bound yet, the user gets a toast and authorization starts.
			// Success calls DoSinaWeibo again, which fetches the platform afresh and shares if it
			// is now valid. An error posts Authorize_Error, and calls DoSinaWeibo again only if the
			// account got bound meanwhile, so a failing authorization is not started over and over.
			mSina.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					dia.dismiss();
					DoSinaWeibo();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					dia.dismiss();
					Message msg = new Message();
					msg.obj = UserData.Authorize_Error;
					MediaFileActivity.mHandler.sendMessage(msg);
					
					if (mSina.isValid()) {
						DoSinaWeibo();
					}
				}
    	    	
    	    });
    	    mSina.authorize();
		}
	}
	
	/**
	 * Same share-or-authorize flow as DoSinaWeibo, for the Wechat Moments platform.
	 */
	private void DoWeChat()
	{
		mWechat = ShareSDK.getPlatform(mContext,"WechatMoments");
		if(mWechat.isValid())
		{
			WechatMoments.ShareParams wcp = new WechatMoments.ShareParams();
			// share as image
			wcp.shareType = 2;
			if(!mText.equals(""))
			{
				wcp.text = mText;
			}
			if(!mPath.equals(""))
			{
				wcp.imagePath = mPath;
			}
			mWechat.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					Message msg = new Message();
					msg.obj = UserData.Share_Success;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Message msg = new Message();
					msg.obj = UserData.Share_Fail;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}
    	    	
    	    });
			mWechat.share(wcp);
		}
		else
		{
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_unbound));
			// Here authorize() is issued before the listener below is attached. An authorization
			// error posts Authorize_Error and is not retried.
			mWechat.authorize();
			mWechat.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					dia.dismiss();
					DoWeChat();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					dia.dismiss();
					Message msg = new Message();
					msg.obj = UserData.Authorize_Error;
					MediaFileActivity.mHandler.sendMessage(msg);
				}
    	    	
    	    });
		}
	}
	
	/**
	 * Same flow for QZone, except that text fills both title and text, so a share with empty text
	 * also carries no title.
	 */
	private void DoQZone()
	{
		mQZone = ShareSDK.getPlatform(mContext,"QZone");
		if(mQZone.isValid())
		{
			QZone.ShareParams sp = new QZone.ShareParams();
			if(!mText.equals(""))
			{
				sp.title = mText;
				sp.text = mText;
			}
			if(!mPath.equals(""))
			{
				sp.imagePath = mPath;
			}
			mQZone.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					// Console trace only; the handler message below is what the app acts on.
					System.out.println("share ok");
					Message msg = new Message();
					msg.obj = UserData.Share_Success;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("share error: "+arg2);
					Message msg = new Message();
					msg.obj = UserData.Share_Fail;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}
    	    	
    	    });
			mQZone.share(sp);
		}
		else
		{
			// No toast is shown before authorizing. The callbacks instead toast success or
			// failure, and success calls DoQZone again to perform the share.
			mQZone.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					dia.dismiss();
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_success));
					DoQZone();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					dia.dismiss();
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_failed));
					Message msg = new Message();
					msg.obj = UserData.Authorize_Error;
					MediaFileActivity.mHandler.sendMessage(msg);
				}
    	    	
    	    });
			mQZone.authorize();
		}
	}
	/**
	 * Mirrors DoQZone's flow but sets only text, no title.
	 */
	private void DoFaceBook()
	{
		mFacebook = ShareSDK.getPlatform(mContext,"Facebook");
		if(mFacebook.isValid())
		{
			Facebook.ShareParams sp = new Facebook.ShareParams();
			if(!mText.equals(""))
			{
				sp.text = mText;
			}
			if(!mPath.equals(""))
			{
				sp.imagePath = mPath;
			}
			mFacebook.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					System.out.println("share ok");
					Message msg = new Message();
					msg.obj = UserData.Share_Success;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("share error: "+arg2);
					Message msg = new Message();
					msg.obj = UserData.Share_Fail;
					MediaFileActivity.mHandler.sendMessage(msg);
					dia.dismiss();
				}
    	    	
    	    });
			mFacebook.share(sp);
		}
		else
		{
			mFacebook.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					dia.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					dia.dismiss();
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_success));
					DoFaceBook();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// An authorization failure toasts, posts Authorize_Error and does not retry.
					dia.dismiss();
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_share_authorize_failed));
					Message msg = new Message();
					msg.obj = UserData.Authorize_Error;
					MediaFileActivity.mHandler.sendMessage(msg);
				}
    	    	
    	    });
			mFacebook.authorize();
		}
	}
}
