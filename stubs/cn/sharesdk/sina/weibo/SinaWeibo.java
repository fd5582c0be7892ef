/*
 * Stand-in for ShareSDK's Sina Weibo platform (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static class ShareParams extends Platform.ShareParams {
	}

	public SinaWeibo(Context context) {
		super(context);
	}
}
