package com.jallevan.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.jallevan.newipc.R;
import com.jallevan.newipc.function.ChangeDevInfoActivity;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

/**
 * Caps the user name at 20 characters. Every character must appear in AllowString, and the
 * correction is sent to ChangeDevInfoActivity.mHandler as obj 120.
 */
public class UserNameTextWatcher implements TextWatcher {

	Context mContext;
	int id;
	Utils mUtils;
	private final String AllowString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-@$*";
	
	public UserNameTextWatcher(Context c,int i){
		mContext = c;
		id = i;
		mUtils = new Utils(mContext);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length() > 20){
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_user_info_max_string_length) + 
					" " + 20);
			Message msg = new Message();
			msg.obj = UserData.String_Is_Not_Allow;
			msg.arg1 = id;
			ChangeDevInfoActivity.mHandler.sendMessage(msg);
		}else{
			if(count > 0){
				// Each character typed or pasted is tested, wherever it went. The cursor is put
				// just after the first refused one, so that the handler removes that one.
				for(int i = start; i < start + count; i++){
					String str = s.subSequence(i, i + 1).toString();
					// Because str is a single character, -1 means it is not in the allowed set.
					int pos = AllowString.indexOf(str);
					if(pos < 0){
						mUtils.ShowShortToast(mContext, 
								mContext.getString(R.string.s_user_info_error_string) + " " + str);
						final int end = i + 1;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Selection.setSelection((Spannable) s, end);
								Message msg = new Message();
								msg.obj = UserData.String_Is_Not_Allow;
								msg.arg1 = id;
								ChangeDevInfoActivity.mHandler.sendMessage(msg);
							}
						}, 100);
						break;
					}
				}
			}
		}
	}

}
