/*
 * Stand-in for the ShareSDK sign-in and sharing service (a third-party social SDK). It hands
 * out the platforms by name; their bound accounts are kept in the app's preferences.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** Nothing to load: the platforms keep their accounts in preferences. */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** A new platform object for the name, or null for a name the stand-in does not know. */
	public static Platform getPlatform(Context context, String name) {
		if ("SinaWeibo".equals(name)) return new SinaWeibo(context);
		if ("QZone".equals(name)) return new QZone(context);
		if ("Facebook".equals(name)) return new Facebook(context);
		if ("WechatMoments".equals(name)) return new WechatMoments(context);
		return null;
	}
}
