/* Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which is not served: a sign-in/share service. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * No WeChat app exists here: sendReq keeps the request in {@link #SENT} and answers false, and nothing answers by
 * itself. An answer arrives only as an intent to the app's wxapi.WXEntryActivity carrying the extras RESP_*.
 */
public final class WXAPIFactory {
    public static final String RESP_TYPE = "wx_resp_type", RESP_ERR = "wx_resp_errcode", RESP_CODE = "wx_resp_code";
    public static final List<BaseReq> SENT = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(RESP_TYPE, 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp r = new SendAuth.Resp();
                    r.code = intent.getStringExtra(RESP_CODE);
                    resp = r;
                } else if (type == SendMessageToWX.TYPE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(RESP_ERR, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
