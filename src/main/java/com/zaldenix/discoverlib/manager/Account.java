/*
 * Process-wide static fields with no logic: the logged-in user's id, VIP flag, name and appid, and
 * the fully qualified class names of three Activities.
 */
package com.zaldenix.discoverlib.manager;

public class Account {
    //登录成功的用户ID
    public static int uid;
    //是否VIP
    public static boolean isVip;
    //用户名
    public static String username;
    //appid
    public static String appid;

    //登录界面Activity的完全限定名
    public static String loginActivityClassName;
    //查词界面Activity的完全限定名
    public static String wordActivityClassName;
    //发现好友界面Activity的完全限定名
    public static String findFriendActivityClassName;

}
