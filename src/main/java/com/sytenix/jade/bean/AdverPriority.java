/*
 * Holds one advert's id together with the begin and end indexes that mark its share of the draw.
 * The id can be set but cannot be read back through this class.
 */
package com.sytenix.jade.bean;

/** An advert's slot range in the weighted draw. */
public class AdverPriority {
    private String adverId;
    private int beginIndex;
    private int endIndex;

    public void setAdverId(String adverId) {
        this.adverId = adverId;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
