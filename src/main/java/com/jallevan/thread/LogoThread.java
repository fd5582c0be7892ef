/*
 * Decodes two drawable logos and writes each one as a JPEG at quality 90 into the dot-named .Logo
 * folder under UserData.SavePath. A file that is already there is overwritten. The thread needs a
 * Context only to reach the resources.
 */
package com.jallevan.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallevan.newipc.R;
import com.jallevan.utils.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the two vendor logos that AboutActivity shows, SavePath/.Logo/logo_cn.jpg and
 * logo_us.jpg, from the app's logo images.
 */
public class LogoThread extends Thread {
	Context mContext;

	public LogoThread(Context c) {
		mContext = c;
	}

	@Override
	public void run() {
		String LogoPath = UserData.SavePath + "/.Logo";
		// The mkdirs result is ignored, since it is also false when the folder already exists.
		new File(LogoPath).mkdirs();
		SaveLogo(R.drawable.icon_about_3_cn, LogoPath + "/logo_cn.jpg");
		SaveLogo(R.drawable.icon_about_3_us, LogoPath + "/logo_us.jpg");
	}

	private void SaveLogo(int id, String path) {
		File f = new File(path);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
		// A resource that does not decode is skipped, and any earlier file stays as it was.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out stays null when the file cannot be opened, so only a stream that was opened is
			// closed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
