// Stand-in for ShareSDK (MobTech, not served by any registry): hands out the platform stand-ins
// by name and keeps a log of what was shared (sharedRecords()); nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

public final class ShareSDK {

    private static final List<String> sRecords = new ArrayList<>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static Platform getPlatform(String name) {
        return getPlatform(null, name);
    }

    /** The platform with this NAME, or null for an unknown name. */
    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (QZone.NAME.equals(name)) return new QZone(context);
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
        if (WechatFavorite.NAME.equals(name)) return new WechatFavorite(context);
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        return null;
    }

    /** What was shared so far, oldest first, one line each ("<platform>: <content>"). */
    public static synchronized List<String> sharedRecords() {
        return new ArrayList<>(sRecords);
    }

    /** Adds a line to sharedRecords() (used by the stand-ins themselves). */
    public static synchronized void record(String line) {
        sRecords.add(line);
    }
}
