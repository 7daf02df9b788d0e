/*
 * Sends the app's requests through OkHttpUtils and turns the replies into stored state or caller
 * callbacks. init must run first: it prepares both preference stores and installs the shared HTTP
 * client. Each request method builds its parameters with Api, posts to BASE_URL plus an endpoint,
 * tags the call with the context, and handles the reply in an anonymous SytenixCallBack.
 * Registration and key cancellation check a returncode and, on "1", save the user id, token,
 * key-fetch time and an encrypted key list; the door-open notices only log or clear local records,
 * and the booking and coupon calls hand back the raw body.
 */
package com.sytenix.jade.Api;

import android.content.Context;
import android.text.TextUtils;

import cellcom.com.cn.sytenix.bean.KeyInfo;
import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.db.SytenixDbManager;
import cellcom.com.cn.sytenix.utils.SytenixUtil;
import cellcom.com.cn.sytenix.utils.TimeUtil;

import com.sytenix.jade.Api.ApiUtils.Des3;
import com.sytenix.jade.bean.JadeRegister;
import com.sytenix.jade.helper.SpConstant2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SytenixHttpHelper {
    public static final String TAG = SytenixHttpHelper.class.getSimpleName();

    /**
     * Passes the application context, so neither store keeps a reference to an Activity given
     * here.
     */
    public static void init(Context context) {

        //初始化sp
        SpConstant.init(context.getApplicationContext());
        SpConstant2.init(context.getApplicationContext());
        //设置网络参数
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Every later OkHttpUtils.post() call uses this client, so each request gets 10000 ms (10
        // s) to connect and 10 s to read.
        OkHttpUtils.initClient(okHttpClient);

    }

    /**
     * userid and oalist go out as "userid" and "data"; oalist is sent as given, with no parsing
     * here.
     */
    public static void registerForJade(final Context context, String userid, String oalist, final ISytenixHttpCallBack callBack) {

        SytenixParams params = new SytenixParams();
        params.put("userid", userid);
        params.put("data", oalist);
        //封装公共参数
        Map param = Api.getSytenixParams(context, params);
        //创建请求并将公共参数一并传递
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils
                .post()
                .url(Api.BASE_URL + Api.JADE_REGISTER1);
        // The context is the tag, the key OkHttpUtils uses when calls are cancelled by tag.
        postFormBuilder.params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {
                    //开始请求
                    @Override
                    public void onBefore(Request request, int id) {
                        // super keeps the base loading handling, which does nothing here since
                        // getActivity() is not overridden; the caller's onStart is the only start
                        // signal.
                        super.onBefore(request, id);
                        callBack.onStart();
                    }

                    //请求错误
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // super maps the exception to a message that shows nothing without an
                        // activity; the caller instead gets the exception's own message after the
                        // prefix, not the mapped text.
                        super.onError(call, e, id);
                        callBack.onFailure("请求失败：" + e.getMessage());
                    }

                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The anonymous TypeToken subclass keeps the generic argument, so the
                            // body is built as a JadeRegister rather than a plain map.
                            BaseCallModel<JadeRegister> baseCallModel = new Gson().fromJson(response, new TypeToken<BaseCallModel<JadeRegister>>() {
                            }.getType());
                            String returnmessage = baseCallModel.getReturnmessage();
                            String returncode = baseCallModel.getReturncode();
                            // Only returncode "1" counts as success; any other code passes the
                            // server's returnmessage to onFailure.
                            switch (returncode) {
                                // The fetch time is saved before the credentials, so it is set
                                // even if a later store step throws.
                                case "1":

                                    //存储获取到钥匙的时间戳
                                    SpConstant.setLastgetkeytime(System.currentTimeMillis());
                                    //钥匙列表
                                    JadeRegister body = baseCallModel.getBody();
                                    List<KeyInfo> keyinfolist = body.getKeys();
                                    // Appending "" turns the id into its text form for storage.
                                    String userid = body.getUserid() + "";
                                    String token = body.getToken();
                                    // The key list is stored as Des3 ciphertext of its JSON rather
                                    // than plain JSON, so anything reading it back must decode it
                                    // with the same key.
                                    try {
                                        SpConstant.setUserId(userid);
                                        // Registration writes the id to both stores; key
                                        // cancellation writes only SpConstant.
                                        SpConstant2.setUserId(userid);
                                        SpConstant.setToken(token);
                                        // the list is kept per user: store it once the new user id is set
                                        SpConstant.setKeyList(Des3.encode(new Gson().toJson(keyinfolist), "DES3_KEY_PLACEHOLDER_24B"));
                                        // The message is empty; results reach the caller only
                                        // through the stores.
                                        callBack.onSuccess("");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    callBack.onFailure("请求失败：" + returnmessage);
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callBack.onFailure("请求失败：" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * userid, areaname and gatename must be non-empty; roomnum is sent unchecked.
     */
    public static void cancelKeyForJade(final Context context, String userid, String areaname, String gatename, String roomnum, final ISytenixHttpCallBack callBack) {

        // TextUtils.isEmpty treats null and "" alike; a failed check calls onFailure at once,
        // before any request and without onStart.
        if (TextUtils.isEmpty(userid)) {
            callBack.onFailure("用户id不能为空！");
            return;
        }
        if (TextUtils.isEmpty(areaname)) {
            callBack.onFailure("小区名称不能为空！");
            return;
        }
        if (TextUtils.isEmpty(gatename)) {
            callBack.onFailure("楼栋名称不能为空！");
            return;
        }
        //封装参数
        Map param = Api.getSytenixParams(context, null);
        // With null the common map holds only "json"; these puts add separate form fields beside
        // it rather than inside the JSON string, giving fields json, userid, area, gate and room.
        param.put("userid", userid);
        param.put("area", areaname);
        param.put("gate", gatename);
        param.put("room", roomnum);

        //创建请求
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils.post().url(Api.BASE_URL + Api.JADE_CANCELKEY);
        postFormBuilder
                .params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {
                    //开始请求
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        callBack.onStart();
                    }

                    //请求错误
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        callBack.onFailure("请求失败：" + e.getMessage());
                    }

                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The reply is read the same way as in registration; on "1" the
                            // returned user id, token and key list replace the stored ones.
                            BaseCallModel<JadeRegister> baseCallModel = new Gson().fromJson(response, new TypeToken<BaseCallModel<JadeRegister>>() {
                            }.getType());
                            String returnmessage = baseCallModel.getReturnmessage();
                            String returncode = baseCallModel.getReturncode();
                            switch (returncode) {
                                case "1":

                                    //存储获取到钥匙的时间戳
                                    SpConstant.setLastgetkeytime(System.currentTimeMillis());
                                    //钥匙列表
                                    JadeRegister body = baseCallModel.getBody();
                                    List<KeyInfo> keyinfolist = body.getKeys();
                                    String userid = body.getUserid() + "";
                                    String token = body.getToken();
                                    try {
                                        SpConstant.setUserId(userid);
                                        SpConstant.setToken(token);
                                        // the list is kept per user: store it once the new user id is set
                                        SpConstant.setKeyList(Des3.encode(new Gson().toJson(keyinfolist), "DES3_KEY_PLACEHOLDER_24B"));
                                        callBack.onSuccess("");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    callBack.onFailure("请求失败：" + returnmessage);
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callBack.onFailure("请求失败：" + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Reports one unlock attempt without a caller callback: cloudid goes as "pid", unlockresult as
     * "state", err2 as "msg", time as "mode", e.g. unlockresult 1 and time 2 send "state":"1" and
     * "mode":"2".
     */
    public static void OpenNotify(final Context context, String cloudid, int unlockresult, String err2, int time, int rssi) {

        // These params go through getSytenixParams2, as in OpenNotifyBatch, so the auth string
        // uses the second fixed suffix.
        SytenixParams params = new SytenixParams();
        params.put("pid", cloudid);
        params.put("state", unlockresult + "");
        params.put("msg", err2);
        // opentime is the client clock when this method runs, not a value passed in.
        params.put("opentime", TimeUtil.getNowDateTime());
        params.put("mode", time + "");
        params.put("rssi", rssi + "");

        //封装公共参数
        Map param = Api.getSytenixParams2(context, params);
        //创建请求并将公共参数一并传递
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils
                .post()
                .url(Api.BASE_URL + Api.JADE_DOOROPENNOTIFY);
        // Only onResponse is overridden: network errors go to the base handling, which shows
        // nothing here without an activity, and a code other than "1" is ignored.
        postFormBuilder.params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {

                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            BaseCallModel baseCallModel = new Gson().fromJson(response,
                                    new TypeToken<BaseCallModel>() {
                                    }.getType());
                            baseCallModel.getReturnmessage();
                            String returncode = baseCallModel.getReturncode();
                            switch (returncode) {
                                case "1":
                                    SytenixUtil.log(TAG, "上传单条开门记录成功");
                                    break;
                                default:
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * oplist is sent unchanged as "openlist", so the caller must have serialized the records
     * already.
     */
    public static void OpenNotifyBatch(final Context context, String oplist) {
        SytenixUtil.log(TAG, "批量上传开门记录");
        SytenixParams params = new SytenixParams();
        params.put("openlist", oplist);
        //封装公共参数
        Map param = Api.getSytenixParams2(context, params);
        //创建请求并将公共参数一并传递
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils
                .post()
                .url(Api.BASE_URL + Api.JADE_DOOROPENLIST);
        postFormBuilder.params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {
                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            BaseCallModel baseCallModel = new Gson().fromJson(response,
                                    new TypeToken<BaseCallModel>() {
                                    }.getType());
                            baseCallModel.getReturnmessage();
                            String returncode = baseCallModel.getReturncode();
                            switch (returncode) {
                                case "1":
                                    SytenixUtil.log(TAG, "上传离线开门记录成功");
                                    // Stored door-open logs are deleted only after the server
                                    // answers "1"; on any other code, a parse failure or a network
                                    // error they stay in the database.
                                    SytenixDbManager.deleteAllOpenDoorLog(context);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends a booking with name, phone, advert id, address and the stored user id; the caller gets
     * the raw body and must read returncode itself.
     */
    public static void bookManager(Context context, String name, String phoneNumber, String adversid, String address, final ISytenixHttpCallBack callBack) {
        //封装公共参数
        SytenixParams params = new SytenixParams();
        params.put("phone", phoneNumber);
        params.put("name", name);
        params.put("adverid", adversid);
        params.put("address", address);
        params.put("userid", SpConstant.getUserId());

        Map param = Api.getSytenixParams(context, params);
        //创建请求
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils
                .post().url(Api.BASE_URL + Api.JADE_ADVERORDER);

        postFormBuilder.params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {
                    //请求错误
                    @Override
                    protected void onDLNetError(String errorMsg) {
                        // super still runs, toasting only with an activity (none here); the caller
                        // then gets the mapped text, e.g. a SocketTimeoutException becomes
                        // "网络差，连接超时".
                        super.onDLNetError(errorMsg);
                        callBack.onFailure(errorMsg);
                    }

                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        // The body is passed through unparsed; a non-200 status arrives here as an
                        // empty string.
                        callBack.onSuccess(response);
                    }
                });
    }

    /**
     * Works like bookManager with only the advert id and the stored user id, but it also signals
     * onStart.
     */
    public static void getBonous(Context context, String adversid, final ISytenixHttpCallBack callBack) {
        //封装公共参数
        SytenixParams params = new SytenixParams();
        params.put("adverid", adversid);
        params.put("userid", SpConstant.getUserId());

        Map param = Api.getSytenixParams(context, params);
        //创建请求
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils
                .post().url(Api.BASE_URL + Api.JADE_FETCHBONOUS);

        postFormBuilder.params(param)
                //请求的标签
                .tag(context)
                .build()
                .execute(new SytenixCallBack() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        callBack.onStart();
                    }

                    //请求错误
                    @Override
                    protected void onDLNetError(String errorMsg) {
                        super.onDLNetError(errorMsg);
                        callBack.onFailure(errorMsg);
                    }

                    //请求成功
                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onSuccess(response);
                    }
                });

    }
}
