package com.jallevan.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.jallevan.dialog.WirelessSetDialog;
import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

/**
 * Rejects '&' and '=' in the Wi-Fi keys and password. The text itself is changed by
 * WirelessSetDialog.mHandler on a message with obj 120 and arg1 set to the field id (0 to 3 are
 * keys 1 to 4, 4 is the password).
 */
public class WifiTextWatcher implements TextWatcher {

	Context mContext;
	int id;
	Utils mUtils;
	
	public WifiTextWatcher(Context c,int i){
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
		if(count > 0){
			// The character just typed, which is the one before the cursor.
			String str = s.subSequence(start + count - 1, start + count).toString();
			if(str.equals("&") || str.equals("=")){
				mUtils.ShowShortToast(mContext, 
						mContext.getString(R.string.s_user_info_error_string) + " " + str);
				Handler handler = new Handler();
				// The text is not changed from inside this callback, so the removal is posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(WirelessSetDialog.mHandler != null){
							Message msg = new Message();
							msg.obj = UserData.String_Is_Not_Allow;
							msg.arg1 = id;
							WirelessSetDialog.mHandler.sendMessage(msg);
						}
					}
				}, 100);
			}
		}
	}

}
