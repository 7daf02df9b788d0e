/* Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (share SDK, not served): hands out plain
 * stand-in platforms by name. */
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
