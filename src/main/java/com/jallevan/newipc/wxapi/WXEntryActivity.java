/*
 * Receives WeChat requests through ShareSDK's handler activity; both message callbacks are
 * overridden with empty bodies and do nothing.
 */
package com.jallevan.newipc.wxapi;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {

	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {

	}
}
