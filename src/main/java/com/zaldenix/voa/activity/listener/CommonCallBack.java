package com.zaldenix.voa.activity.listener;

/**
 * 通用结果回调：成功走 onPositive，失败走 onNegative
 */
public interface CommonCallBack {
	void onPositive(Object object);

	void onNegative(Object object);
}
