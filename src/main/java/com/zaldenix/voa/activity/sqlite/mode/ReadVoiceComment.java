package com.zaldenix.voa.activity.sqlite.mode;

import com.zaldenix.voa.activity.setting.Constant;

/**
 * 已发送的跟读录音评论(一个句子的录音)，可分享
 */
public class ReadVoiceComment extends Comment implements Shareable {
	private Voa voaRef;
	private ReadEvaluateItem item;

	public ReadVoiceComment(Voa voa, ReadEvaluateItem item) {
		this.voaRef = voa;
		this.item = item;
		this.shuoshuoType = 2;
	}

	public Voa getVoaRef() {
		return voaRef;
	}

	@Override
	public String getShareTitle() {
		return voaRef.title;
	}

	@Override
	public String getShareShortText() {
		return "我在" + Constant.getAppname() + "跟读了一句: " + item.sentence;
	}

	@Override
	public String getShareLongText() {
		return getShareShortText() + " 得分" + item.readScore + "分";
	}

	@Override
	public String getShareImageUrl() {
		return voaRef.pic;
	}

	@Override
	public String getShareUrl() {
		return getShuoShuoUrl();
	}

	@Override
	public String getShareAudioUrl() {
		return getShuoShuoUrl();
	}

	@Override
	public String toString() {
		return "ReadVoiceComment{id=" + id + ", voaid=" + voaRef.voaid + ", sentence=" + item.order
				+ ", score=" + item.readScore + ", shuoshuo=" + shuoshuo + "}";
	}
}
