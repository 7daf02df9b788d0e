/*
 * Fetches the newest notices when a door is opened, keeps those for the user's stored notice area,
 * and hands the outcome to an OpenAdvertisingUtil. That helper is created in the constructor and
 * shared across calls. show() posts the common request parameters, parses the reply with Gson into
 * a list of NoticeNew and filters it. It then calls showWhat, which passes the current date, a
 * has-notice flag and the matching notices to getAdvers. The request is asynchronous, so show()
 * returns before anything is passed on. dismiss() closes the dialog held by that same helper, and
 * initAdvertisingConfig resets its maximum advert priority to 0.
 */
package com.sytenix.jade.Api.ApiUtils;

import android.app.Activity;
import android.text.TextUtils;

import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.utils.SytenixUtil;
import cellcom.com.cn.sytenix.utils.TimeUtil;

import com.sytenix.jade.Api.Api;
import com.sytenix.jade.Api.BaseCallModel;
import com.sytenix.jade.Api.SytenixCallBack;
import com.sytenix.jade.Api.SytenixParams;
import com.sytenix.jade.bean.NoticeNew;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开门时判断显示什么内容
 * <p>
 * 向指定区域用户显示通知，并显示广告
 */
public class OpenDoorShowWhatUtil {

    private static final String TAG = "OpenDoorShowWhatUtil";
    /**
     * Built once in init() from the constructor; show(), initAdvertisingConfig() and dismiss() all
     * act on this same instance.
     */
    public OpenAdvertisingUtil openAdvertisingUtil;

    private Activity mContext;

    public OpenDoorShowWhatUtil(Activity mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        openAdvertisingUtil = new OpenAdvertisingUtil(mContext);
    }

    /**
     * 初始化广告配置属性
     */
    public void initAdvertisingConfig() {
        openAdvertisingUtil.setMaxAdversPriority(0);
    }


    /**
     * 显示
     */
    public void show() {

        // The request carries only the common parameters built by Api.getSytenixParams.
        SytenixParams sytenixParams = new SytenixParams();

        Map params = Api.getSytenixParams(mContext, sytenixParams);

        RequestCall requestCall = OkHttpUtils
                .post()
                .url("https://api.example/door/dl/" + Api.JADE_GETNOTICENEW)
                .params(params)
                .build();
        // The reply is handled in onResponse below; show() itself returns at once.
        requestCall.execute(new SytenixCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    Gson gson = new Gson();
                    BaseCallModel<List<NoticeNew>> data = gson.fromJson(response, new TypeToken<BaseCallModel<List<NoticeNew>>>() {
                    }.getType());

                    String msg = data.getReturnmessage();
                    String code = data.getReturncode();

                    // Code 1 carries notices. Code 2 ends without calling showWhat, so nothing
                    // reaches the advert helper. Any other code passes no notice on and logs the
                    // server message.
                    switch (code) {
                        case "1":
                            SytenixUtil.log(TAG, "获取通知：" + data.getBody());
                            List<NoticeNew> noticeNew = data.getBody();
                            // An empty or missing body counts as no notice, the same as a body in
                            // which no notice matches the area.
                            if (noticeNew != null && noticeNew.size() > 0) {
                                List<NoticeNew> datas = checkHasMappingAreaNotice(noticeNew);
                                if (datas != null) {
                                    showWhat(true, datas);
                                } else {
                                    showWhat(false, null);
                                }
                            } else {
                                showWhat(false, null);
                            }
                            break;
                        case "2":
                            break;
                        default:
                            showWhat(false, null);
                            SytenixUtil.log(TAG, "getNoticeNew:" + msg);
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 筛选与用户归属小区id相吻合的通知，没有则返回null
             * @param mDatas 全部通知
             */
            private List<NoticeNew> checkHasMappingAreaNotice(List<NoticeNew> mDatas) {
                // With no stored area id, every notice is kept and the input list itself is
                // returned. Otherwise the stored id is parsed, and notices whose areaId equals it
                // are copied to this new list; a value that fails to parse leaves the id at 0.
                // Example: stored "12" and notices with areaIds 12, 7, 12 give the two area-12
                // notices.
                List<NoticeNew> mFilterData = new ArrayList<NoticeNew>();
                String areaId = SpConstant.getNoticeAreaId();
                if (!TextUtils.isEmpty(areaId)) {
                    int cAreaId = 0;
                    try {
                        cAreaId = Integer.valueOf(areaId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < mDatas.size(); i++) {
                        NoticeNew noticeNew = mDatas.get(i);
                        if (noticeNew.getAreaId() == cAreaId) {
                            mFilterData.add(noticeNew);
                        }
                    }
                } else {
                    mFilterData = mDatas;
                }
                // An empty result is reported as null, which the caller treats as no matching
                // notice.
                if (mFilterData.size() <= 0) {
                    mFilterData = null;
                }
                return mFilterData;
            }
        });
    }

    /**
     * Outcomes of show() other than code 2 and parse errors reach getAdvers through here, stamped
     * with TimeUtil.getNowDate().
     */
    private void showWhat(boolean hasNotice, List<NoticeNew> noticeNew) {
        openAdvertisingUtil.getAdvers(TimeUtil.getNowDate(), hasNotice, noticeNew);
    }

    /**
     * dismiss广告窗口
     */
    public void dismiss() {
        // Does nothing when the helper has not created its dialog yet.
        if (openAdvertisingUtil != null && openAdvertisingUtil.adverDialog != null) {
            openAdvertisingUtil.adverDialog.dismiss();
        }
    }
}
