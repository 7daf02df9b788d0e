/* Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (share SDK, not served): the platform's name. */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
