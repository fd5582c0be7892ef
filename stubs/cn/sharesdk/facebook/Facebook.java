/*
 * Stand-in for ShareSDK's Facebook platform (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
	public static class ShareParams extends Platform.ShareParams {
	}

	public Facebook(Context context) {
		super(context);
	}
}
