/*
 * Limits an EditText's contents while the user types. After each insertion it first trims the text
 * until its byte length is at most 20, then reads the result afresh and scans for the first
 * character that is not allowed. Allowed characters are ASCII letters, digits, space, hyphen and
 * underscore, plus CJK ideographs when the Chinese flag is set. The first bad character is named
 * in a toast and removed 20 ms later, and that delayed removal scans again, so several bad
 * characters go one per pass.
 */
package com.jallevan.listener;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jallevan.newipc.R;
import com.jallevan.utils.Utils;

public class DeviceNameWatcher implements TextWatcher {
	String mStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -_";
	Context mContext = null;
	Utils mUtils = null;
	EditText mEdit = null;
	boolean IsChinese = false;

	public DeviceNameWatcher(Context c, EditText e, boolean ischinese) {
		mContext = c;
		mEdit = e;
		IsChinese = ischinese;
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
		// Only insertions are checked; the watcher's own deletions arrive with count 0 and so do
		// not start the checks again.
		if (count > 0) {
			String str = s.toString();
			StringLengthCheck(str);
			// The length check may have cut the text, so the character check reads it afresh.
			StringCheck(mEdit.getText().toString());
		}
	}

	private void StringLengthCheck(String str) {
		// getBytes() uses the platform default charset, so under UTF-8 a CJK character costs 3
		// bytes: seven of them make 21 bytes and get trimmed to six.
		if (str.getBytes().length > 20) {
			mUtils.ShowShortToast(mContext, mContext
					.getString(R.string.s_user_info_max_string_length)
					+ " " + 20);
			// Removes the last character of the text, not necessarily the one just typed, then
			// recurses until the byte limit holds.
			mEdit.getText().delete(str.length() - 1, str.length());

			String s = mEdit.getText().toString();
			mEdit.setSelection(s.length());
			StringLengthCheck(s);
		}
	}

	private void StringCheck(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Works one UTF-16 unit at a time, so a surrogate pair is tested as two halves.
			String ss = s.substring(i, i + 1);
			if (mStr.indexOf(ss) < 0) {
				if (!IsChinese) {
					mUtils.ShowShortToast(mContext, mContext
							.getString(R.string.s_user_info_error_string)
							+ " " + ss);
					DeleteChar(i);
					// Stops at the first bad character; the delayed DeleteChar rescans once the
					// text has changed.
					return;
				} else {
					if (!ss.matches("[\u4e00-\u9fa5]+")) {
						mUtils.ShowShortToast(mContext, mContext
								.getString(R.string.s_user_info_error_string)
								+ " " + ss);
						DeleteChar(i);
						return;
					}
				}
			}
		}
	}

	private void DeleteChar(int i) {
		final int index = i;
		// The Handler belongs to the calling thread's looper, so the removal runs on the UI thread
		// after the current change is done.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mEdit.getText().delete(index, index + 1);
				String s = mEdit.getText().toString();
				mEdit.setSelection(s.length());
				StringCheck(s);
			}
		}, 20);

	}
}
