package com.jallevan.utils;

public class PushOperateReq {
	public int cmd_oper = 2;// 推送业务操作
	public int device_type = 3;// 设备类型
	public String channel_id = "";// 渠道id
	public String user_id = "";// user_id
	public int msg_type = 0;// 消息类型
	public String title = "";// 标题
	public String description = "";// 内容
}
