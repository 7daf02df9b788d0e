/*
 * Base okhttp-utils callback that returns the body as text, turns network exceptions into
 * user-facing messages, and shows a loading dialog around the request when a subclass supplies an
 * activity. Subclasses override getActivity, showLoading or onDLNetError; by default no activity
 * is set, so loading and toasts are skipped.
 */
package com.sytenix.jade.Api;

import cellcom.com.cn.sytenix.base.BaseFragmentActivity;
import cellcom.com.cn.sytenix.utils.ToastUtils;

import com.zhy.http.okhttp.callback.Callback;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class SytenixCallBack extends Callback<String> {

    public boolean showLoading() {
        return true;
    }

    public BaseFragmentActivity getActivity() {
        return null;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        String result = "";
        int code = response.code();
        switch (code) {
            case 200:
                result = response.body().string();
                break;
        }
        return result;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // UnknownHost and Connect failures both mean no network; timeouts get their own message.
        if (e instanceof UnknownHostException) {
            onDLNetError("没有网络");
        } else if (e instanceof SocketTimeoutException) {
            onDLNetError("网络差，连接超时");
        } else if (e instanceof ConnectException) {
            onDLNetError("没有网络");
        } else {
            onDLNetError("网络请求失败");
        }
    }

    /**
     * Ignores errorMsg and shows a generic toast; overriding it forwards the mapped message
     * instead.
     */
    protected void onDLNetError(String errorMsg) {
        if (getActivity() != null) {
            ToastUtils.show(getActivity().getApplicationContext(), "请检查网络连接！");
        }
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (showLoading() && getActivity() != null) {
            getActivity().showLoading();
        }
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        if (showLoading() && getActivity() != null) {
            getActivity().dismissLoading();
        }
    }
}
