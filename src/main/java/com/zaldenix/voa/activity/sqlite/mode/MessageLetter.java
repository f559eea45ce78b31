package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 私信会话摘要：与某位用户的最近一条消息
 */
public class MessageLetter {
	/** 对方用户 id */
	public String friendid;
	/** 对方用户名 */
	public String name;
	/** 会话中的消息条数 */
	public String pmnum;
	/** 最近一条消息的时间（秒） */
	public String dateline;
	/** 最近一条消息内容（可含 HTML） */
	public String lastmessage;
	/** "1" 表示有未读消息 */
	public String isnew;
}
