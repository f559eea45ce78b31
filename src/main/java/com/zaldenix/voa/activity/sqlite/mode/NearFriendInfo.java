package com.zaldenix.voa.activity.sqlite.mode;

public class NearFriendInfo {

	public int id;
	public int uid;
	public String username;
	public String description;
	public String signTime;
	public double latitude;
	public double longitude;
	public double distance;

}
