/* Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which is not served: a sign-in/share service. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in (type 1): the answer carries the code the app trades for an access token. */
public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
