/* Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which is not served: a sign-in/share service. */
package com.tencent.mm.sdk.modelmsg;

/** The content of a shared message. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject o) {
        mediaObject = o;
    }

    /** Text, image or web page. */
    public interface IMediaObject {
    }
}
