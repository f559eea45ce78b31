/*
 * Event pairing an int voaid with a list of VoaDetail entries; it holds the list by reference.
 */
package com.zaldenix.voa.event;

import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;

import java.util.List;

// 刷新原文查看界面
public class RefreshVoaDetailEvent {
	public int voaid;
	public List<VoaDetail> details;

	public RefreshVoaDetailEvent(int voaid, List<VoaDetail> details) {
		super();
		this.voaid = voaid;
		this.details = details;
	}

}
