/* Stand-in for ShareSDK's cn.sharesdk.framework.Platform (share SDK, not served): a plain stand-in
 * that shares nothing; a share is reported to the listener as cancelled, never as done. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onCancel(this, 9);
        }
    }

    /** What a share carries. */
    public static class ShareParams {
        public final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String s) { values.put("title", s); }
        public void setTitleUrl(String s) { values.put("titleUrl", s); }
        public void setText(String s) { values.put("text", s); }
        public void setSite(String s) { values.put("site", s); }
        public void setSiteUrl(String s) { values.put("siteUrl", s); }
        public void setImageUrl(String s) { values.put("imageUrl", s); }
    }
}
