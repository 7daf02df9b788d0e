package com.sytenix.jade.Api;

/** The jade reply: {"returncode": "1" on success, "returnmessage": ..., "body": ...}. */
public class BaseCallModel<T> {
    private String returncode;
    private String returnmessage;
    private T body;

    public String getReturncode() {
        return returncode;
    }

    public String getReturnmessage() {
        return returnmessage;
    }

    public T getBody() {
        return body;
    }
}
