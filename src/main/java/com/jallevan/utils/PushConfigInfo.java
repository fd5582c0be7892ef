package com.jallevan.utils;

public class PushConfigInfo {
	public int isEnable = 1;// 是否启用
	public String statusMsg = "";// 状态信息
	public int pushServer = 1;// 推送服务
	public String tag = "";// 推送标签
	public int hasReg = 0;// 是否注册

}
