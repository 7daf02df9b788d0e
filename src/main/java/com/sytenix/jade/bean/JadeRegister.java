package com.sytenix.jade.bean;

import java.util.List;

import cellcom.com.cn.sytenix.bean.KeyInfo;

/** jade_register1's body: the user's keys and the jade user id and token. */
public class JadeRegister {
    private List<KeyInfo> keys;
    private String userid;
    private String token;

    public List<KeyInfo> getKeys() {
        return keys;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }
}
