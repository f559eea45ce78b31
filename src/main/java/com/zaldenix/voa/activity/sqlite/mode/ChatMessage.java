package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 私信对话中的一条消息
 */
public class ChatMessage {
	/** 发送者用户名 */
	public String fromname;
	/** 消息内容 */
	public String message;
	/** 发送时间（秒） */
	public String dateline;
}
