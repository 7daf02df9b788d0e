/* Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which is not served: a sign-in/share service. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Hands a request to the WeChat app; false when it could not be handed on. */
    boolean sendReq(BaseReq req);

    /** Reads the answer the WeChat app put into the intent and gives it to the handler; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
