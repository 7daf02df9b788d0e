/*
 * Callback through which request methods report start, success text or a failure message.
 */
package com.sytenix.jade.Api;

public interface ISytenixHttpCallBack {
    void onStart();

    void onSuccess(String msg);

    void onFailure(String errorMsg);
}
