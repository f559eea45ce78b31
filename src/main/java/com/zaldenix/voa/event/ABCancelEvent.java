package com.zaldenix.voa.event;

/*用于管理地A-B复读功能，当取消A,B复读时，通知其他相关监听者如：歌词view等，
 * 到底哪两句是A-B，由监听者自己定。*/
public class ABCancelEvent {

}
