/*
 * Keeps a media file name to at most 50 characters and free of | % : ? # * /, double quote and
 * backslash. Each violation shows a toast and sends MediaFileActivity.mHandler a message with obj
 * UserData.String_Is_Not_Allow and arg1 set to the id given to the constructor.
 */
package com.jallevan.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.jallevan.newipc.R;
import com.jallevan.newipc.function.MediaFileActivity;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class RenameTextWatcher implements TextWatcher {

	Context mContext;
	int id;
	Utils mUtils;
	
	public RenameTextWatcher(Context c,int i){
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
		// The cap counts chars. Past 50 the message is sent at once, and the cursor is left where
		// it is.
		if(s.length() > 50){
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_user_info_max_string_length) + 
					" " + 50);
			Message msg = new Message();
			msg.obj = UserData.String_Is_Not_Allow;
			msg.arg1 = id;
			MediaFileActivity.mHandler.sendMessage(msg);
		}else{
			if(count > 0){
				// Each character typed or pasted is tested, wherever it went. The cursor is put
				// just after the first refused one, so that the handler removes that one.
				for(int i = start; i < start + count; i++){
					CharSequence ch = s.subSequence(i, i + 1);
					char c = ch.charAt(0);
					String str = ch.toString();
					if(str.equals("|") || str.equals("%") || str.equals(":") || 
							str.equals("?") || str.equals("#") || str.equals("*") ||
							str.equals("/") || c=='"' || c=='\\'){
						mUtils.ShowShortToast(mContext, 
								mContext.getString(R.string.s_user_info_error_string) + " " + str);
						// Example: pasting 'a/b' at start 0 with count 3 refuses '/' at index 1,
						// so end is 2. The cursor move and the message follow 100 ms later, and
						// only that first refused character is reported.
						final int end = i + 1;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Selection.setSelection((Spannable) s, end);
								Message msg = new Message();
								msg.obj = UserData.String_Is_Not_Allow;
								msg.arg1 = id;
								MediaFileActivity.mHandler.sendMessage(msg);
							}
						}, 100);
						break;
					}
				}
			}
		}
	}

	

}
