/* Stand-in for okhttputils' RequestCall (see com.zhy.http.okhttp.OkHttpUtils). */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** onBefore, then onResponse (2xx, parsed off the main thread) or onError, then onAfter; all but parsing on the main thread. */
    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // Every callback gets id 0 here, whereas okhttputils passes the id set on the request
        // builder.
        final int id = 0;
        utils.runOnMain(() -> callback.onBefore(request, id));
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Success is OkHttp's 2xx check here, not the library's overridable
                    // Callback.validateReponse.
                    if (!response.isSuccessful()) {
                        fail(call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final Object o = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(() -> {
                        callback.onResponse(o, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    fail(call, e);
                } finally {
                    response.close();
                }
            }

            private void fail(Call call, Exception e) {
                utils.runOnMain(() -> {
                    callback.onError(call, e, id);
                    callback.onAfter(id);
                });
            }
        });
    }
}
