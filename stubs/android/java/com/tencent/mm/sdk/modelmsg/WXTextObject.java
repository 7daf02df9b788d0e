/* Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which is not served: a sign-in/share service. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
