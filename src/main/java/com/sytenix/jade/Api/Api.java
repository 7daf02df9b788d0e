/*
 * Builds the form parameters shared by the requests: device, app and session details plus an MD5
 * auth string over service and timestamp, merged with the caller's own parameters into one JSON
 * string. Each method reads a TrackingInfo, adds the stored user id and token, logs a copy with
 * token and auth string masked, and returns a map whose only entry is "json". The two methods
 * differ only in the fixed suffix hashed into the auth string.
 */
package com.sytenix.jade.Api;

import android.content.Context;
import android.os.Build;

import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.utils.SytenixUtil;

import com.sytenix.jade.Api.ApiUtils.MD5Util;
import com.sytenix.jade.Api.ApiUtils.TrackingInfo;
import com.sytenix.jade.Api.ApiUtils.TrackingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Api {

    /**
     * Each request URL is this prefix plus one endpoint name below, e.g. BASE_URL + JADE_CANCELKEY
     * ends in "dl/jade_cancelkey".
     */
    public static final String BASE_URL = "https://www.doorservice.example/door/dl/";
    public static final String TAG = Api.class.getSimpleName();
    public static String JADE_REGISTER1 = "jade_register1";//获取开门凭证

    public static String JADE_GETUSERINFO = "jade_getuserinfo";//获取用户信息
    public static String JADE_KEYINFO = "jade_keyinfo";//获取钥匙信息

    public static String JADE_DOOROPENNOTIFY = "dl_dooropennotify";//单条开门通知
    public static String JADE_DOOROPENLIST = "dl_dooropenlist";//提交开门记录列表

    public static String JADE_ADVERPARAM = "jade_adverparam";//获取广告机参数
    public static String JADE_CLICKADVERS = "jade_clickadvers";//广告点击
    public static String JADE_FETCHBONOUS = "jade_fetchbonous";//获取优惠券
    public static String JADE_ADVERORDER = "jade_adverorder";//预订商户
    public static String JADE_CANCELKEY = "jade_cancelkey";//注销钥匙

    public static String JADE_GETNOTICENEW = "jade_getnoticenew";//用户获取通知
    public static String JADE_GETADVERS = "jade_getadvers";//获取广告
    public static String JADE_DISPLAYADVERS = "jade_displayadvers";//广告机显示广告


    /**
     * 封装公共参数
     */
    public static Map getSytenixParams(Context context, SytenixParams params) {

        TrackingInfo trackingInfo = TrackingUtils.getTrackingInfo(context);

        String celltype;
        // Any model name containing "HUA" is sent as plain "HUAWEI", e.g. "HUAWEI P30" becomes
        // "HUAWEI"; other names pass through as they are.
        if (Build.MODEL.contains("HUA")) {
            celltype = "HUAWEI";
        } else {
            celltype = Build.MODEL;
        }
        try {
            // URL-encoding turns spaces into '+' and non-ASCII bytes into %XX, e.g. "SM G960"
            // becomes "SM+G960"; UTF-8 is always available in Java, so the catch does not run in
            // practice.
            celltype = URLEncoder.encode(celltype, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The auth string is the MD5 of the text service + timestamp + a fixed suffix, e.g.
        // service "s" and timestamp 123 hash "s123" followed by the suffix.
        String authstring = MD5Util.encodeMD5(trackingInfo.getService() + trackingInfo.getTimeStamp() + "AUTH_SALT_PLACEHOLDER_1");

        SytenixParams commonparams = new SytenixParams();
        commonparams.put("celltype", celltype);
        commonparams.put("os", "android");
        commonparams.put("imsi", trackingInfo.getImsi());
        commonparams.put("version", trackingInfo.getVersion());
        commonparams.put("deviceid", trackingInfo.getDeviceId());
        commonparams.put("service", trackingInfo.getService());
        commonparams.put("authstring", authstring);
        commonparams.put("osversion", trackingInfo.getOsVersion());
        // Sent as text, taken from the same getter that fed the auth string.
        commonparams.put("timestamp", trackingInfo.getTimeStamp() + "");
        // Read from SpConstant, which SytenixHttpHelper.init initializes and which registration
        // and key cancellation write.
        commonparams.put("userid", SpConstant.getUserId());
        commonparams.put("token", SpConstant.getToken());
        commonparams.put("method", "client");

        // Caller parameters are merged in after the common ones; null sends the common set alone.
        if (params != null) {
            commonparams.putAll(params.toMap());
        }
        //日志中隐藏凭证
        SytenixParams logparams = new SytenixParams();
        // Masking works on this copy, so the token and auth string in the JSON that is sent stay
        // intact.
        logparams.putAll(commonparams.toMap());
        logparams.put("token", "***");
        logparams.put("authstring", "***");
        SytenixUtil.log(TAG, "http请求参数：" + logparams.toJson());
        Map<String, String> paramss = new HashMap<>();
        // The server gets a single form field, "json", holding the whole parameter set serialized.
        paramss.put("json", commonparams.toJson());
        return paramss;

    }

    /**
     * Identical to getSytenixParams except for the suffix hashed into authstring; OpenNotify and
     * OpenNotifyBatch use this variant.
     */
    public static Map getSytenixParams2(Context context, SytenixParams params) {

        TrackingInfo trackingInfo = TrackingUtils.getTrackingInfo(context);

        String celltype;
        if (Build.MODEL.contains("HUA")) {
            celltype = "HUAWEI";
        } else {
            celltype = Build.MODEL;
        }
        try {
            celltype = URLEncoder.encode(celltype, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String authstring = MD5Util.encodeMD5(trackingInfo.getService() + trackingInfo.getTimeStamp() + "AUTH_SALT_PLACEHOLDER_2");

        SytenixParams commonparams = new SytenixParams();
        commonparams.put("celltype", celltype);
        commonparams.put("os", "android");
        commonparams.put("imsi", trackingInfo.getImsi());
        commonparams.put("version", trackingInfo.getVersion());
        commonparams.put("deviceid", trackingInfo.getDeviceId());
        commonparams.put("service", trackingInfo.getService());
        commonparams.put("authstring", authstring);
        commonparams.put("osversion", trackingInfo.getOsVersion());
        commonparams.put("timestamp", trackingInfo.getTimeStamp() + "");
        commonparams.put("userid", SpConstant.getUserId());
        commonparams.put("token", SpConstant.getToken());
        commonparams.put("method", "client");

        if (params != null) {
            commonparams.putAll(params.toMap());
        }
        //日志中隐藏凭证
        SytenixParams logparams = new SytenixParams();
        logparams.putAll(commonparams.toMap());
        logparams.put("token", "***");
        logparams.put("authstring", "***");
        SytenixUtil.log(TAG, "http请求参数：" + logparams.toJson());
        Map<String, String> paramss = new HashMap<>();
        paramss.put("json", commonparams.toJson());
        return paramss;

    }

}
