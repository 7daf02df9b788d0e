/*
 * Stand-in for okhttputils (com.zhy:okhttputils 2.6.x, not on Maven Central): the members the app
 * calls, handing every request on to OkHttp 3 and every answer back on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        return instance == null ? initClient(null) : instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void runOnMain(Runnable r) {
        main.post(r);
    }
}
