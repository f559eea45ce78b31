package com.zaldenix.voa.activity.sqlite.mode;

import com.zaldenix.play.Playable;

/**
 * 文章（voa）信息，也是播放列表中的条目
 */
public class Voa implements Playable {
	/** 下载任务的分类，DLManager 按它区分文章音频与其他下载 */
	private static final String DOWNLOAD_CATEGORY = "voa";
	public int voaid;
	public String title = "";
	public String title_cn = "";
	public String desccn = "";
	public int category;
	public String sound = "";
	public String url = "";
	public String pic = "";
	public String creattime = "";
	public int readcount;
	public String hotflg = "";
	public boolean favourite = false;
	/** 0 为未读，否则为阅读时间（毫秒） */
	public long isRead = 0;
	public boolean isDelete = false;
	/** 搜索结果中标题、正文的匹配数 */
	public String titleFind;
	public String textFind;

	private String playableUrl;

	public boolean isReaded() {
		return isRead != 0;
	}

	public String getDownloadTag() {
		return DOWNLOAD_CATEGORY + "_" + voaid;
	}

	public static String getDownloadCategory() {
		return DOWNLOAD_CATEGORY;
	}

	/**
	 * 音频地址：VIP 取高速服务器上的同一文件（/audio/ 换为 /vipaudio/），其他用户取 Sound
	 */
	public String getAudioUrl(boolean isVip) {
		if (isVip && sound != null) {
			return sound.replaceFirst("/audio/", "/vipaudio/");
		}
		return sound;
	}

	/**
	 * 文章按 voaid 由新到旧排列（服务器与本地数据库同序）；空白的 Voa（voaid 为 0）比任何文章都旧
	 */
	public boolean isNewerThan(Voa other) {
		return other == null || voaid > other.voaid;
	}

	@Override
	public void refreshPlayableUrl() {
		playableUrl = VoaRefreshPlayUtil.refresh(this);
	}

	@Override
	public String getPlayableUrl() {
		if (playableUrl == null) {
			refreshPlayableUrl();
		}
		return playableUrl;
	}
}
