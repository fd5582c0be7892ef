/*
 * Stand-in for ShareSDK's Tencent QZone platform (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static class ShareParams extends Platform.ShareParams {
		public String title;
	}

	public QZone(Context context) {
		super(context);
	}
}
