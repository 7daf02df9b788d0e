/*
 * A serializable booking record whose serial number, name and phone can be read but not set.
 */
package com.sytenix.jade.helper;

import java.io.Serializable;

/** A booking made through jade_adverorder. */
public class AdverOrder implements Serializable {
    private String serialNum;
    private String name;
    private String phone;

    public String getSerialNum() {
        return serialNum;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
