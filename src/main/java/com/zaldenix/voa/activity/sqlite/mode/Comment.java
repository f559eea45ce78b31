package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 评论：文字评论(shuoshuoType 0)或语音评论(1: 评论页录音, 2: 跟读句子录音)
 */
public class Comment {
	/** Relative voice paths from the comment server are resolved against this address. */
	private static final String VOICE_BASE = "http://comments.example/voa/";

	public String id;
	public String userid;
	public String username;
	public String imgsrc;
	/** The text, or for a voice comment the path/url of its audio file. */
	public String shuoshuo;
	public String createdate;
	public int shuoshuoType;
	public int agreeCount;
	public int againstCount;

	// 语音评论是否正在播放(列表刷新后由CommentItemView恢复)
	public boolean isAudioCommentPlaying;

	public boolean isAudioComment() {
		return shuoshuoType != 0;
	}

	public String getShuoShuoUrl() {
		if (shuoshuo == null) {
			return "";
		}
		if (shuoshuo.startsWith("http://") || shuoshuo.startsWith("https://")) {
			return shuoshuo;
		}
		return VOICE_BASE + (shuoshuo.startsWith("/") ? shuoshuo.substring(1) : shuoshuo);
	}
}
