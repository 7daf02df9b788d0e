/* Stand-in for okhttputils' request builder (see com.zhy.http.okhttp.OkHttpUtils). */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike okhttputils, there are no header or id setters here.
 */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        // Merges into the existing map, whereas okhttputils replaces its map with the one given.
        this.params.putAll(params);
        return (T) this;
    }

    public abstract RequestCall build();
}
