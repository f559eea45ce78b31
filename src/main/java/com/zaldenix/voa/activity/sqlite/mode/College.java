package com.zaldenix.voa.activity.sqlite.mode;

public class College {

	public int collegeId;
	public int collegeType;
	public String collegeName;
	public int uid;

}
