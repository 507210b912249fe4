/*
 * Stand-in written for this app of the ShareSDK library: finds platforms by name and remembers
 * the last share, so the share can be read back (getLastShareParams / getLastSharePlatform).
 * Only the members the app calls, and the record.
 */
package cn.sharesdk.framework;

import java.util.Arrays;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static String lastSharePlatform;
    private static Platform.ShareParams lastShareParams;

    /**
     * The platform of that name, or null for a name this app does not share to.
     */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }

    /**
     * The name of the platform of the last share.
     */
    public static String getLastSharePlatform() {
        return lastSharePlatform;
    }

    public static Platform.ShareParams getLastShareParams() {
        return lastShareParams;
    }

    static void recordShare(String platform, Platform.ShareParams params) {
        lastSharePlatform = platform;
        lastShareParams = params;
    }

    static boolean isClientMissing(String platform) {
        String missing = System.getProperty("sharesdk.missing", "");
        return Arrays.asList(missing.split("\\s*,\\s*")).contains(platform);
    }
}
