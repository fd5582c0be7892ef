/*
 * Stand-in for the WeChat SDK's message that the WeChat app hands to the entry activity.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
