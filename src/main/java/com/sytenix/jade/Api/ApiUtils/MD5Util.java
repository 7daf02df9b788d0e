/*
 * Returns the MD5.compile result for a non-null string, or null when given null.
 */
package com.sytenix.jade.Api.ApiUtils;

public class MD5Util {

    public static String encodeMD5(String mystring) {
        String mMD5String = null;
        if (mystring != null) {
            mMD5String = MD5.compile(mystring);
        }
        return mMD5String;
    }
}
