/*
 * Plain data holder for one user entry on the find-friends screen, including a numeric distance.
 */
package com.zaldenix.discoverlib.model;

/**
 * description:查找好友界面对象
 */

public class FindFriends {
    public int userid;
    public String followers;
    public int appid;
    public String vip;
    public String appName;
    public String userName;
    public String gender;
    public String doing;
    public double distance;
}
