/*
 * Limits an EditText to 20 bytes and to letters, digits, '-' and '_', and also allows ideographs
 * U+4E00 to U+9FA5 when the constructor flag is true. Each insertion runs the byte trim first,
 * then the character scan.
 */
package com.jallevan.listener;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jallevan.newipc.R;
import com.jallevan.utils.Utils;

public class PTZTextWatcher implements TextWatcher {

	Context mContext;
	EditText mEdit;
	String mStr;
	boolean IsChinese;
	Utils mUtils;
	
	public PTZTextWatcher(Context c,EditText e,boolean is){
		mContext = c;
		mEdit = e;
		mStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";
		IsChinese = is;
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
			String str = s.toString();
			StringLengthCheck(str);
			StringCheck(str);
		}
	}
	
	private void StringLengthCheck(String str){
		// Bytes come from the platform charset, which is UTF-8 on Android, so 7 ideographs at 3
		// bytes each make 21 and lose the last one, leaving 18. Each recursive call removes one
		// trailing character, and each delete fires onTextChanged with count 0, which skips both
		// checks.
		if(str.getBytes().length > 20){
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_user_info_max_string_length)
					+ " " + 20);
			mEdit.getText().delete(str.length()-1, str.length());
			String s = mEdit.getText().toString();
			mEdit.setSelection(s.length());
			StringLengthCheck(s);
		}
	}
	
	private void StringCheck(String str){

		for (int m = 0; m < str.length(); m++) {
			String s = str.substring(m, m + 1);
			if (mStr.indexOf(s) < 0) {
				if (!IsChinese) {
					mUtils.ShowShortToast(mContext,
							mContext.getString(R.string.s_user_info_error_string)
									+ " " + s);

					DeleteChar(m);
					return;
				} else {
					if (!s.matches("[\u4E00-\u9FA5]+")) {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_user_info_error_string)
										+ " " + s);
						DeleteChar(m);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Removal is posted 20 ms later and then rescans the whole text, so 'a#b!' loses '#' first and
	 * '!' on the next pass. The index test covers text that shrank in the meantime.
	 */
	private void DeleteChar(final int index) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int len = mEdit.getText().toString().length();
				if(index < len){
					mEdit.getText().delete(index, index + 1);
				}
				String s = mEdit.getText().toString();
				mEdit.setSelection(s.length());
				StringCheck(s);
			}
		}, 20);
	}

}
