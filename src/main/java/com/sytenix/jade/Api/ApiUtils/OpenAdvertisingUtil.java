/*
 * Fetches ads from the server, picks at most one under a daily play cap and shows it in a dialog,
 * either alone or combined with a notice, and shows a notice alone when no ad is picked. getAdvers
 * loads the day's counters through initAdversInfo and posts the request. The response flows
 * through showAdversByPriority (choice and counting), showInShowTime (time-of-day window) and
 * alertAdvOrNoticeAdv, which routes to alertAdv, alertNoticeAdv or alertNoticeNew. A loaded ad
 * image triggers putDisplayAdvers, which may fetch the play cap through getAdverParam; a tap
 * reports through clickAdvers before opening a detail screen. Play counts are mirrored to
 * SpConstant2 storage per day, notice history to SpConstant, and mAdversFlag blocks overlapping
 * fetches.
 */
package com.sytenix.jade.Api.ApiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.utils.SytenixUtil;
import cellcom.com.cn.sytenix.utils.TimeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sytenix.jade.Api.Api;
import com.sytenix.jade.Api.BaseCallModel;
import com.sytenix.jade.Api.SytenixCallBack;
import com.sytenix.jade.Api.SytenixParams;
import com.sytenix.jade.bean.AdverParam;
import com.sytenix.jade.bean.AdverPriority;
import com.sytenix.jade.bean.Advers;
import com.sytenix.jade.bean.NoticeNew;
import com.sytenix.jade.helper.AdverDetailsActivity;
import com.sytenix.jade.helper.BookManageActivity;
import com.sytenix.jade.helper.SpConstant2;
import com.sytenix.jade.ui.AdverDetailsH5Activity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velmetec.xjwyowner.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

/**
 * Holds per-instance selection state that is reloaded from storage when empty. Each method expects
 * to run on the Activity's main thread or posts back to it, since dialogs are built and shown on
 * mContext.
 */
public class OpenAdvertisingUtil {

    /**
     * This holds the most recently built dialog. Every alert replaces it, and each dialog's own
     * handlers dismiss and show that dialog.
     */
    public Dialog adverDialog;

    private static final String TAG = "OpenAdvertisingUtil";
    /**
     * The Activity used for the window size, dialogs, Glide loads, starting detail screens and
     * posting image callbacks with runOnUiThread.
     */
    private Activity mContext;
    /**
     * 存放广告对象权重index对象集合
     */
    private List<AdverPriority> mAdverPriorityList = new ArrayList<>();
    /**
     * 广告总共播放次数
     */
    private int mAdverPlayCount = 0;
    /**
     * 广告播放记录key-广告id value-该广告播放次数
     */
    private HashMap<Integer, Integer> mAdverRecord = new HashMap<>();
    /**
     * 广告总权重
     */
    private int mAdverPlayPriority = 0;
    /**
     * 广告播放总次数限制，-1表示未获取
     */
    private int mLimitAllAdverCount = -1;
    /**
     * True when a new ad fetch may start. getAdvers sets it false, and server replies, request
     * failure and shown dialogs set it back to true.
     */
    boolean mAdversFlag = true;
    /**
     * 历史上最大权重
     */
    private int mMaxAdversPriority = 0;

    /**
     * Only stores the Activity. Counters, limit and records stay empty or -1 until getAdvers calls
     * initAdversInfo.
     */
    public OpenAdvertisingUtil(Activity context) {
        this.mContext = context;
    }

    /**
     * 设置历史上广告最大权重
     *
     * @param num
     */
    public void setMaxAdversPriority(int num) {
        // Seeds the top weight remembered from earlier selections. With 0 or a value that differs
        // from the next response's top weight, showAdversByPriority shows the top ad directly
        // instead of drawing by weight.
        this.mMaxAdversPriority = num;
    }


    /**
     * Brings the in-memory counters in line with the stored day. On a new day it zeroes them both
     * in memory and in storage; on the same day it fills any empty in-memory value from storage
     * without overwriting values already held.
     */
    private void initAdversInfo() {
        String lastDate = SpConstant2.getLastgetadverdate();
        SytenixUtil.logAdv("getNowDate11：", TimeUtil.getNowDate());
        SytenixUtil.logAdv("lastDate：", lastDate + "!!");
        // The stored date and TimeUtil.getNowDate() are compared as strings, so any difference,
        // not only a later day, counts as a new day and resets the count, the per-ad record and
        // the fetched limit.
        if (!lastDate.equals(TimeUtil.getNowDate())) {
            SytenixUtil.logAdv("不是同一天", "不是同一天");
            mAdverPlayCount = 0;
            mAdverRecord.clear();
            mLimitAllAdverCount = -1;
            SpConstant2.setAlladverplaycount(0);
            SpConstant2.setAdverrecord("");
            SpConstant2.setLimitalladvercount(-1);

        } else {
            SytenixUtil.logAdv("是同一天", "是同一天");
            // A count of 0 in memory is read as not yet loaded, so the stored count replaces it. A
            // count already above 0 is kept as the newer value.
            if (mAdverPlayCount <= 0) {
                mAdverPlayCount = SpConstant2.getAlladverplaycount();
            }
            if (mAdverRecord.size() <= 0) {
                String recordStr = SpConstant2.getAdverrecord();
                SytenixUtil.logAdv("获取到记录：", recordStr);
                if (recordStr.length() > 0) {
                    Gson gson = new Gson();
                    // The stored record is the JSON object written by saveAdverInfo, with ad ids
                    // and counts both as strings, for example {"12":"3","15":"1"}, so each key and
                    // value is parsed back to Integer here.
                    Map<String, String> myRecords1 = gson.fromJson(recordStr, new TypeToken<Map<String, String>>() {
                    }.getType());
                    Iterator<Map.Entry<String, String>> myRecords = myRecords1.entrySet().iterator();
                    while (myRecords.hasNext()) {
                        Map.Entry<String, String> record = myRecords.next();
                        mAdverRecord.put(Integer.valueOf(record.getKey()), Integer.valueOf(record.getValue()));
                    }
                }
            }
            if (mLimitAllAdverCount == -1) {
                mLimitAllAdverCount = SpConstant2.getLimitalladvercount();
            }
        }
        // The date is written after the checks so the next call on the same day takes the reload
        // branch instead of resetting again.
        SpConstant2.setLastgetadverdate(TimeUtil.getNowDate());
        SytenixUtil.logAdv("getNowDate22：", SpConstant2.getLastgetadverdate());

    }


    /**
     * 取系统广告投放的广告
     */
    public void getAdvers(final String time, final boolean hasNotice, List<NoticeNew> noticeNew) {

        // This guards against overlapping requests. It is cleared again when a response is parsed,
        // the request fails or a dialog is shown.
        if (mAdversFlag) {
            // Counters must be current before the response arrives, because showAdversByPriority
            // compares them against the cap and against each ad's share.
            initAdversInfo();
            SytenixUtil.logAdv("OpenAdvertisingUtil--getAdvers", "取系统广告投放的广告");
            mAdversFlag = false;
            SytenixParams sytenixParams = new SytenixParams();
            sytenixParams.put("dtype", "0");
            Map<String, String> params = Api.getSytenixParams(mContext, sytenixParams);
            OkHttpUtils
                    .post()
                    .url("https://api.example/door/dl/" + Api.JADE_GETADVERS)
                    .params(params)
                    .build().execute(new SytenixCallBack() {
                @Override
                public void onResponse(String response, int id) {

                    try {

                        BaseCallModel<List<Advers>> baseCallModel = new Gson().
                                fromJson(response, new TypeToken<BaseCallModel<List<Advers>>>() {
                                }.getType());
                        baseCallModel.getReturnmessage();
                        String code = baseCallModel.getReturncode();
                        // The flag is released as soon as a reply parses, before any branch, so
                        // later branches that show nothing still allow a new fetch.
                        mAdversFlag = true;

                        switch (code) {

                            // A picked ad still has to pass its time window in showInShowTime.
                            // When no ad is picked, the notice alone may be shown.
                            case "1":
                                List<Advers> advers = baseCallModel.getBody();
                                Advers adver = showAdversByPriority(advers);
                                if (adver != null) {
                                    showInShowTime(adver, time, hasNotice, noticeNew);
                                } else {
                                    alertAdvOrNoticeAdv(null, "", hasNotice, noticeNew);
                                }
                                break;

                            // This return code shows nothing at all, neither ad nor notice.
                            case "2":

                                break;

                            // Any other return code falls back to showing only the notice, when
                            // one is available.
                            default:
                                alertAdvOrNoticeAdv(null, "", hasNotice, noticeNew);
                                break;

                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // On a parse failure nothing is shown, and only the flag is released so
                        // the next call can fetch again.
                        mAdversFlag = true;

                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    mAdversFlag = true;
                }

            });
        }

    }

    /*
    * 按权重展示广告:
    * 最大权重与历史最大权重不同时直接展示最大权重的广告；
    * 否则按权重随机选中一条，若其已播放比例过高，则轮询其他广告，找不到合适的才播放选中的广告
    * */
    private Advers showAdversByPriority(List<Advers> mDatas) {
        // A limit of -1 means no limit has been fetched, so ads are not capped. The cap applies
        // once the count reaches the limit.
        if (mAdverPlayCount >= mLimitAllAdverCount && mLimitAllAdverCount != -1) {
            return null;
        } else {
            // mFilterDatas ends up as the same list object as mDatas, so the sort below reorders
            // the response list itself.
            List<Advers> mFilterDatas = new ArrayList<>();
            mFilterDatas = mDatas;
            int index = 0;
            mAdverPriorityList.clear();
            mAdverPlayPriority = 0;
            if (mFilterDatas.size() > 0) {
                // Bubble sort into descending display priority. It swaps only when the earlier
                // item is strictly smaller, so ads with equal priority keep their response order;
                // for priorities 2,5,3 the result is 5,3,2.
                for (int i = 0; i < mFilterDatas.size(); i++) {
                    for (int j = 1; j < mFilterDatas.size(); j++) {
                        Advers middle = mFilterDatas.get(j - 1);
                        Advers behind = mFilterDatas.get(j);

                        Integer front = Integer.valueOf(mFilterDatas.get(j - 1).getDisplayPriority());
                        Integer behindNumber = Integer.valueOf(mFilterDatas.get(j).getDisplayPriority());
                        if (front.compareTo(behindNumber) < 0) {
                            mFilterDatas.set(j - 1, behind);
                            mFilterDatas.set(j, middle);
                        }//按权重降序排列
                    }
                }
                // After sorting, index 0 holds the ad with the highest priority, and the first of
                // several ties.
                String maxId = mFilterDatas.get(0).getId();
                int maxPriority = mFilterDatas.get(0).getDisplayPriority();
                SytenixUtil.logAdv("OpenAdvertisingUtil", "--历史最大权重:" + mMaxAdversPriority + ",当前最大权重:" + maxPriority + ",广告id:" + maxId);

                // Direct path: when no top weight is remembered or the top weight changed, the top
                // ad is shown without a draw and its weight is remembered. With priorities 5,3,2
                // and 0 remembered, the 5 ad is shown and 5 is stored, so the next call with the
                // same list draws by weight.
                if (mMaxAdversPriority == 0 || mMaxAdversPriority != maxPriority) {

                    if (mAdverRecord.get(Integer.valueOf(maxId)) != null) {
                        int hasPlayCount = mAdverRecord.get(Integer.valueOf(maxId));
                        int countThisDay = hasPlayCount + 1;
                        mAdverRecord.put(Integer.valueOf(maxId), countThisDay);
                    } else {
                        mAdverRecord.put(Integer.valueOf(maxId), 1);
                    }
                    // Plays are counted here at selection time. The time window check and image
                    // load that decide whether a dialog appears come afterwards, and give the play
                    // back (cancelAdverPlay) when none does.
                    mAdverPlayCount += 1;
                    saveAdverInfo();
                    mMaxAdversPriority = maxPriority;
                    return mFilterDatas.get(0);

                } else {
                    // Each ad gets an inclusive range of priority+1 slots. For priorities 5,3,2
                    // the ranges are 0-5, 6-9 and 10-12, index ends at 13, and mAdverPlayPriority
                    // is 10. With non-negative priorities the ranges are contiguous and cover
                    // every value the draw below can return.
                    for (int i = 0; i < mFilterDatas.size(); i++) {
                        AdverPriority advers = new AdverPriority();
                        Advers adver = mFilterDatas.get(i);
                        advers.setAdverId(adver.getId());
                        advers.setBeginIndex(index);
                        SytenixUtil.logAdv("OpenAdvertisingUtil--第 + " + i + "条", index + "开始");
                        index = index + adver.getDisplayPriority();
                        advers.setEndIndex(index);
                        SytenixUtil.logAdv("OpenAdvertisingUtil--第 + " + i + "条", index + "结束");
                        mAdverPlayPriority += adver.getDisplayPriority();
                        index += 1;
                        mAdverPriorityList.add(advers);
                    }

                    // nextInt(13) in that example returns 0 to 12, so the ads are hit with odds of
                    // 6, 4 and 3 in 13. index is at least 1 for a non-empty list, so the bound is
                    // positive.
                    Random random = new Random();
                    int number = random.nextInt(index);
                    SytenixUtil.logAdv("随机数", number + ";已广告播放总数：" + mAdverPlayCount + ";总权重：" + mAdverPlayPriority);
                    for (int i = 0; i < mAdverPriorityList.size(); i++) {
                        AdverPriority advers = mAdverPriorityList.get(i);
                        if (Integer.valueOf(advers.getBeginIndex()) <= number
                                && Integer.valueOf(advers.getEndIndex()) >= number) {

                            int mAdverId = Integer.valueOf(mFilterDatas.get(i).getId());
                            SytenixUtil.logAdv("选中的广告：", mFilterDatas.get(i).getTitle() + ";广告id:" + mFilterDatas.get(i).getId() + ";已播放：" + mAdverRecord.get(mAdverId));

                            // The drawn ad is played as is when nothing has been played today or
                            // this ad has no record yet, and it gets a first or an extra count.
                            if (mAdverPlayCount <= 0 || mAdverRecord.get(mAdverId) == null) {
                                SytenixUtil.logAdv("播放当前广告,至今未播或首条：", mFilterDatas.get(i).getTitle());
                                if (mAdverRecord.get(mAdverId) != null) {
                                    int count = mAdverRecord.get(mAdverId);
                                    count = count + 1;
                                    mAdverRecord.put(mAdverId, count);
                                } else {
                                    mAdverRecord.put(mAdverId, 1);
                                }
                                mAdverPlayCount += 1;
                                saveAdverInfo();
                                return mFilterDatas.get(i);
                            } else {
                                // Share test: the ad's count after this play over the total after
                                // this play must not exceed its weight share. With priority 5 of
                                // total 10 (0.5) and 3 of 5 plays so far, nowRate is 4/6 = 0.67,
                                // so the ad is skipped.
                                int hasPlayCount = mAdverRecord.get(mAdverId);
                                int countThisDay = hasPlayCount + 1;
                                float nowRate = (float) countThisDay / (mAdverPlayCount + 1);
                                float mRate = (float) mFilterDatas.get(i).getDisplayPriority() / mAdverPlayPriority;
                                if (nowRate <= mRate) {
                                    SytenixUtil.logAdv("播放当前广告,符合条件：", mFilterDatas.get(i).getTitle());
                                    mAdverRecord.put(mAdverId, countThisDay);
                                    mAdverPlayCount++;
                                    saveAdverInfo();
                                    return mFilterDatas.get(i);
                                } else {
                                    SytenixUtil.logAdv("第一次概率过高", "nowRate:"+nowRate+";rate:"+mRate+";如果再播放当前,则播放"+countThisDay+"次了");
                                    // Looks through the other ads in descending priority and takes
                                    // the first that is unplayed today or below its weight share.
                                    int lp = 0;
                                    for (; lp <= mFilterDatas.size() - 1; lp++) {

                                        SytenixUtil.logAdv("进入轮询", "进入轮询");
                                        if (lp == i) {
                                            continue;
                                        }
                                        int mAdverId1 = Integer.valueOf(mFilterDatas.get(lp).getId());
                                        SytenixUtil.logAdv("轮询中", mFilterDatas.get(lp).getTitle());

                                        if (mAdverRecord.get(mAdverId1) == null) {
                                            mAdverRecord.put(mAdverId1, 1);
                                            SytenixUtil.logAdv("不播放当前广告,直接播放下一条至今没有播放：", mFilterDatas.get(lp).getTitle());
                                            mAdverPlayCount++;
                                            saveAdverInfo();
                                            return mFilterDatas.get(lp);
                                        }

                                        int adverSubCount = mAdverRecord.get(mAdverId1);

                                        // Unlike the drawn ad, this share uses the counts before
                                        // the play. An ad with 1 of 5 plays and priority 3 of 10
                                        // gives 0.2 below 0.3, so it is played.
                                        float rate1 = (float) adverSubCount / mAdverPlayCount ;
                                        float rate2 = (float) mFilterDatas.get(lp).getDisplayPriority() / mAdverPlayPriority;
                                        SytenixUtil.logAdv("轮询中：", "比例："+rate1 + ";" + rate2);

                                        if (rate1 < rate2) {
                                            SytenixUtil.log("不播放当前广告,直接播放下一条符合条件：", mFilterDatas.get(lp).getTitle());
                                            mAdverRecord.put(mAdverId1, (mAdverRecord.get(mAdverId1) + 1));
                                            mAdverPlayCount++;
                                            saveAdverInfo();
                                            return mFilterDatas.get(lp);
                                        }
                                    }

                                    // lp equals the size only when the loop ran to the end without
                                    // returning, so the drawn ad is played anyway and counted.
                                    if (lp == mFilterDatas.size()) {
                                        SytenixUtil.logAdv("不得不播放当前广告了：", mFilterDatas.get(i).getTitle());
                                        mAdverRecord.put(mAdverId, countThisDay);
                                        mAdverPlayCount++;
                                        saveAdverInfo();
                                        return mFilterDatas.get(i);
                                    }

                                }

                            }

                        }
                    }
                    // Reached only if no range contains the drawn number.
                    return null;
                }
            } else {
                return null;
            }

        }
    }

    /**
     * 保存广告播放次数记录
     */
    private void saveAdverInfo() {
        // Stores the total and the per-ad counts as a JSON object with string keys and values, the
        // form initAdversInfo parses back.
        SpConstant2.setAlladverplaycount(mAdverPlayCount);
        // An empty map (its last play given back) clears the stored per-ad record.
        if (mAdverRecord.size() > 0) {
            Iterator<Map.Entry<Integer, Integer>> myRecords = mAdverRecord.entrySet().iterator();
            JsonObject jsonObject = new JsonObject();
            while (myRecords.hasNext()) {
                Map.Entry<Integer, Integer> record = myRecords.next();
                jsonObject.addProperty("" + String.valueOf(record.getKey()), "" + String.valueOf(record.getValue()));
            }
            SytenixUtil.logAdv("记录每条广告播放的次数", jsonObject.toString());
            SpConstant2.setAdverrecord(jsonObject.toString());
        } else {
            SpConstant2.setAdverrecord("");
        }

    }

    /**
     * 广告未能展示时，撤销选中时记下的播放次数
     */
    private void cancelAdverPlay(Advers adver) {
        // Expects the ad to have a record entry, which holds because it was counted when it was
        // picked. A count of 1 drops the entry instead of keeping a zero, and the total goes down
        // by one.
        int adverId = Integer.valueOf(adver.getId());
        int count = mAdverRecord.get(adverId) - 1;
        if (count > 0) {
            mAdverRecord.put(adverId, count);
        } else {
            mAdverRecord.remove(adverId);
        }
        mAdverPlayCount -= 1;
        saveAdverInfo();
    }

    private void showInShowTime(Advers adver, String time, boolean hasNotice, List<NoticeNew> noticeNew) {
        //根据广告开始时间和结束时间范围去进行广告控制，如果不在时间范围内，则不弹出广告，跳过
        String showTimeBegin = adver.getShowTimeBegin();
        String showTimeEnd = adver.getShowTimeEnd();

        // Current time as "HH:mm" in the device locale, so the substrings below can read hour and
        // minute.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long strTime = System.currentTimeMillis();
        Date currentDate = new Date(strTime);
        String dateStr = sdf.format(currentDate);

        // Begin and end times are expected in the same "HH:mm" shape, with hour at positions 0-1
        // and minute at positions 3-4.
        int nowHour = Integer.valueOf(dateStr.substring(0, 2));
        int nowMinute = Integer.valueOf(dateStr.substring(3, 5));
        int beginTimeHour = Integer.valueOf(showTimeBegin.substring(0, 2));
        int beginTimeMinute = Integer.valueOf(showTimeBegin.substring(3, 5));
        int endTimeHour = Integer.valueOf(showTimeEnd.substring(0, 2));
        int endTimeMinute = Integer.valueOf(showTimeEnd.substring(3, 5));

        // All three calendars are set to one fixed day so only hour and minute are compared. A
        // window whose end is earlier than its begin cannot contain any time in this comparison.
        Calendar begin = Calendar.getInstance();
        begin.set(2016, 1, 1, beginTimeHour, beginTimeMinute);
        Calendar end = Calendar.getInstance();
        end.set(2016, 1, 1, endTimeHour, endTimeMinute);
        Calendar now = Calendar.getInstance();
        now.set(2016, 1, 1, nowHour, nowMinute);
        // after and before are both strict comparisons, so the result is true only when the
        // current time falls strictly between begin and end.
        boolean result = now.after(begin) && now.before(end);
        if (result) {
            // The minute is padded and the hour is not: 9 hours 5 minutes gives "9:05". Outside
            // the window the play counted at selection is given back.
            alertAdvOrNoticeAdv(adver, nowHour + ":" + ((nowMinute < 10) ? ("0" + nowMinute) : nowMinute), hasNotice, noticeNew);
        } else {
            cancelAdverPlay(adver);
        }
    }


    private void alertAdvOrNoticeAdv(Advers adver, String time, boolean hasNotice, List<NoticeNew> noticeNew) {

        // Without an ad or a time, only the notice can be shown, and nothing is shown if no notice
        // is wanted or the list is null. With an ad, a wanted notice list chooses the mixed
        // dialog, otherwise the ad alone.
        if (adver == null || time.equals("")) {
            if (hasNotice && noticeNew != null) {
                SytenixUtil.logAdv("OpenAdvertisingUtil", "纯通知弹窗");
                alertNoticeNew(noticeNew);
            }
        } else {
            if (hasNotice && noticeNew != null) {
                if (adver != null && !TextUtils.isEmpty(time) && hasNotice && noticeNew != null) {
                    SytenixUtil.logAdv("OpenAdvertisingUtil", "通过广告混合弹窗");
                    alertNoticeAdv(adver, time, hasNotice, noticeNew);
                }
            } else {
                if (adver != null && !TextUtils.isEmpty(time)) {
                    SytenixUtil.logAdv("OpenAdvertisingUtil", "纯广告弹窗");
                    alertAdv(adver, time);
                }
            }

        }
    }

     /*
    * 按权重展示通知:
    * 优先展示未展示过的通知，全部展示过则清空记录并展示权重最高的通知
    * */

    private NoticeNew showOneNoticeNew(List<NoticeNew> mDatas) {
        // Same descending bubble sort as for ads, so notices with equal priority keep their list
        // order.
        if (mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                for (int j = 1; j < mDatas.size(); j++) {
                    NoticeNew middle = mDatas.get(j - 1);
                    NoticeNew behind = mDatas.get(j);

                    Integer front = Integer.valueOf(mDatas.get(j - 1).getDisplayPriority());
                    Integer behindNumber = Integer.valueOf(mDatas.get(j).getDisplayPriority());
                    if (front.compareTo(behindNumber) < 0) {
                        mDatas.set(j - 1, behind);
                        mDatas.set(j, middle);
                    }
                }
            }

            // The shown-notice map is loaded from SpConstant storage only while the in-memory map
            // is empty. It holds notice id to shown flag, stored by saveNoticNewMap.
            if (mNoticeNewPalyMap.size() <= 0) {
                String recordStr = SpConstant.getNoticeNewRecord();
                SytenixUtil.logAdv("获取到记录：", recordStr);
                if (recordStr.length() > 0) {
                    Gson gson = new Gson();
                    Map<Integer, Boolean> myRecords1 = gson.fromJson(recordStr, new TypeToken<Map<Integer, Boolean>>() {
                    }.getType());
                    Iterator<Map.Entry<Integer, Boolean>> myRecords = myRecords1.entrySet().iterator();
                    while (myRecords.hasNext()) {
                        Map.Entry<Integer, Boolean> record = myRecords.next();
                        mNoticeNewPalyMap.put(record.getKey(), record.getValue());
                    }
                }
            }

            // Takes the first notice, in descending priority, that is not yet marked shown, marks
            // it and saves. An entry stored as false counts as not shown.
            for (int i = 0; i < mDatas.size(); i++) {
                NoticeNew mNoticeNew = mDatas.get(i);
                int noticeId = mNoticeNew.getNoticeId();
                if (mNoticeNewPalyMap.containsKey(noticeId)) {
                    if (mNoticeNewPalyMap.get(noticeId)) {
                        continue;
                    } else {
                        mNoticeNewPalyMap.remove(noticeId);
                        mNoticeNewPalyMap.put(noticeId, true);
                        saveNoticNewMap();
                        return mNoticeNew;
                    }
                } else {
                    mNoticeNewPalyMap.put(noticeId, true);
                    saveNoticNewMap();
                    return mNoticeNew;
                }
            }

            // Once every notice is marked shown, the history restarts with only the top notice
            // marked. With A(3) and B(2), calls give A, then B, then A again.
            mNoticeNewPalyMap.clear();
            mNoticeNewPalyMap.put(mDatas.get(0).getNoticeId(), true);
            saveNoticNewMap();
            return mDatas.get(0);

        } else {
            return null;
        }

    }


    /**
     * Notice id to whether that notice has been shown. It spans calls and is mirrored to
     * SpConstant storage.
     */
    Map<Integer, Boolean> mNoticeNewPalyMap = new HashMap<>();

    /**
     * Writes the map as a JSON object with string keys and values, such as {"7":"true"}. An empty
     * map stores an empty string, which showOneNoticeNew reads as no history.
     */
    public void saveNoticNewMap() {
        if (mNoticeNewPalyMap.size() > 0) {
            Iterator<Map.Entry<Integer, Boolean>> myRecords = mNoticeNewPalyMap.entrySet().iterator();
            JsonObject jsonObject = new JsonObject();
            while (myRecords.hasNext()) {
                Map.Entry<Integer, Boolean> record = myRecords.next();
                jsonObject.addProperty("" + String.valueOf(record.getKey()), "" + String.valueOf(record.getValue()));
            }
            SytenixUtil.logAdv("记录每条通知显示的情况", jsonObject.toString());
            SpConstant.setNoticeNewRecord(jsonObject.toString());
        } else {
            SytenixUtil.logAdv("记录每条通知显示的情况", "清空");
            SpConstant.setNoticeNewRecord("");
        }
    }

    private void alertNoticeNew(List<NoticeNew> noticeNew) {
        // The dialog is built before a notice is chosen. When showOneNoticeNew returns null it is
        // never shown and the flag is left unchanged.
        adverDialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        adverDialog.setContentView(R.layout.alert_noticenew_adv_dialog_layout_new);
        final Dialog dialog = adverDialog;

        WindowManager m = mContext.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = adverDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Integer arithmetic: a 1080 by 1920 display gives a 972 by 1344 dialog.
        p.width = (int) (d.getWidth() * 9 / 10);    //宽度设置为屏幕的0.9
        p.height = (int) (d.getHeight() * 7 / 10);   //高度设置为屏幕的0.7
        adverDialog.getWindow().setAttributes(p);     //设置生效
        adverDialog.setCancelable(true);
        adverDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        NoticeNew mNoticeNew = showOneNoticeNew(noticeNew);

        if (mNoticeNew != null) {
            SytenixUtil.logAdv("OpenAdvertisingUtil", "显示通知：" + mNoticeNew.getTitle());

            TextView tv_title = (TextView) adverDialog.findViewById(R.id.tv_title);
            tv_title.setText(Html.fromHtml(mNoticeNew.getTitle()));

            TextView tv_content = (TextView) adverDialog.findViewById(R.id.tv_content);
            String content = mNoticeNew.getContent();
            // Replaces the two-character text sequences backslash-n and backslash-t, not real
            // newline or tab characters, with an HTML break and eight non-breaking spaces before
            // Html.fromHtml renders it.
            String wk_content_html = content.replace("\\n", "<br/>").replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            tv_content.setText(Html.fromHtml(wk_content_html));

            TextView tv_areaname = (TextView) adverDialog.findViewById(R.id.tv_areaname);
            tv_areaname.setText(mNoticeNew.getAreaname());

            TextView tv_postdate = (TextView) adverDialog.findViewById(R.id.tv_postdate);
            tv_postdate.setText(mNoticeNew.getShowDateBegin());

            Button bt_close = (Button) adverDialog.findViewById(R.id.bt_close_dialog);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            adverDialog.show();
            // Showing the notice releases the fetch guard.
            mAdversFlag = true;
        }

    }

    /**
     * The dialog appears only after the image loads. If the load fails, a toast is shown instead,
     * no display report is sent and the play is given back.
     */
    public void alertAdv(final Advers adver, String time) {
        SytenixUtil.logAdv("开门成功广告弹窗", "id:" + adver.getId() + ";imgUrl:" + adver.getImgurl() + ";linkUrl:" + adver.getLinkurl());
        // This dialog becomes adverDialog, replacing any earlier one, while the listeners below
        // act on the local copy.
        adverDialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        adverDialog.setContentView(R.layout.alert_adv_dialog_layout_new);
        final Dialog dialog = adverDialog;

        WindowManager m = mContext.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = adverDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 9 / 10);    //宽度设置为屏幕的0.9
        p.height = (int) (d.getHeight() * 7 / 10);   //高度设置为屏幕的0.7
        adverDialog.getWindow().setAttributes(p);     //设置生效
        adverDialog.setCancelable(true);
        adverDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

        // The close icon only dismisses and reports nothing.
        View imageView_close_dialog = adverDialog.findViewById(R.id.iv_close_dialog);

        imageView_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A tap on the content dismisses the dialog and reports the click. Navigation happens
        // later, inside clickAdvers, once the server confirms.
        View rl_adv_content = adverDialog.findViewById(R.id.rl_adv_content);
        rl_adv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickAdvers(adver);
            }
        });

        final ImageView imageView_adv = (ImageView) adverDialog.findViewById(R.id.iv_adv_img);
        // The image is decoded at the dialog's computed size.
        Glide.with(mContext)
                .load(adver.getImgurl())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Toast.makeText(mContext, "资源加载异常", Toast.LENGTH_SHORT).show();
                        cancelAdverPlay(adver);
                        // Returning false in both callbacks lets Glide go on with its default
                        // handling, which on success puts the image into imageView_adv.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Posted to the main thread, which reports the display, releases the fetch
                        // guard and shows the dialog, in that order.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                putDisplayAdvers(adver);
                                mAdversFlag = true;
                                dialog.show();
                            }
                        });
                        return false;
                    }
                }).override(p.width, p.height)
                .into(imageView_adv);


    }

    /**
     * 通知与广告混合弹窗，没有可展示的通知时只弹出广告
     *
     * @param adver
     * @param time
     * @param hasNotice
     * @param noticeNew
     */
    private void alertNoticeAdv(final Advers adver, String time, boolean hasNotice, List<NoticeNew> noticeNew) {
        // Picking a notice marks it shown. When no notice is available, the ad is shown alone
        // through alertAdv.
        NoticeNew mNoticeNew = showOneNoticeNew(noticeNew);
        if (mNoticeNew == null) {
            alertAdv(adver, time);
        } else {
            SytenixUtil.logAdv("OpenAdvertisingUtil", "显示通知：" + mNoticeNew.getTitle());
            adverDialog = new Dialog(mContext, R.style.Translucent_NoTitle);
            adverDialog.setContentView(R.layout.alert_noticenewandadv_adv_dialog_layout_new);
            final Dialog dialog = adverDialog;


            WindowManager m = mContext.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = adverDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = (int) (d.getWidth() * 9 / 10);    //宽度设置为屏幕的0.9
            p.height = (int) (d.getHeight() * 7 / 10);   //高度设置为屏幕的0.7
            adverDialog.getWindow().setAttributes(p);     //设置生效
            adverDialog.setCancelable(true);
            adverDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

            View bt_close = adverDialog.findViewById(R.id.bt_close_dialog);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView iv_close = (ImageView) adverDialog.findViewById(R.id.iv_adv);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clickAdvers(adver);
                }
            });

            TextView tv_title = (TextView) adverDialog.findViewById(R.id.tv_title);
            tv_title.setText(Html.fromHtml(mNoticeNew.getTitle()));
            TextView tv_content = (TextView) adverDialog.findViewById(R.id.tv_content);
            String content = mNoticeNew.getContent();
            String wk_content_html = content.replace("\\n", "<br/>").replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            tv_content.setText(Html.fromHtml(wk_content_html));
            TextView tv_areaname = (TextView) adverDialog.findViewById(R.id.tv_areaname);
            tv_areaname.setText(mNoticeNew.getAreaname());
            TextView tv_postdate = (TextView) adverDialog.findViewById(R.id.tv_postdate);
            tv_postdate.setText(mNoticeNew.getShowDateBegin());

            // The fetch guard is released here, before the image loads, so an image failure still
            // leaves fetching possible.
            mAdversFlag = true;


            //加载广告小图，加载完成后再显示弹窗
            final ImageView imageView_adv = (ImageView) adverDialog.findViewById(R.id.iv_adv);

            // The mixed dialog uses the ad's small image rather than the full one used by
            // alertAdv.
            Glide.with(mContext)
                    .load(adver.getImgsmallurl())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure a toast appears and the dialog is shown anyway, without a
                            // display report and without giving the play back.
                            Toast.makeText(mContext, "资源加载异常", Toast.LENGTH_SHORT).show();
                            dialog.show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    putDisplayAdvers(adver);
                                    mAdversFlag = true;
                                    dialog.show();
                                }
                            });
                            return false;
                        }
                    }).override(p.width, p.height)
                    .into(imageView_adv);

        }
    }

    /**
     * 显示广告汇报接口
     *
     * @param adver
     */
    private void putDisplayAdvers(final Advers adver) {
        // Reports one display of the ad, with its id and the OS name, merged into the common
        // parameters by Api.getSytenixParams.
        SytenixParams sytenixParams = new SytenixParams();
        sytenixParams.put("adverid", adver.getId());
        sytenixParams.put("phoneos", "Android");
        Map<String, String> params = Api.getSytenixParams(mContext, sytenixParams);
        OkHttpUtils
                .post()
                .url("https://api.example/door/dl/" + Api.JADE_DISPLAYADVERS)
                .params(params)
                .build().execute(new SytenixCallBack() {
            @Override
            public void onResponse(String response, int id) {

                try {

                    BaseCallModel baseCallModel = new Gson().
                            fromJson(response, new TypeToken<BaseCallModel>() {
                            }.getType());
                    baseCallModel.getReturnmessage();
                    String code = baseCallModel.getReturncode();
                    mAdversFlag = true;
                    switch (code) {

                        case "2":

                            break;

                        // A confirmed display is when the play cap is fetched, if it is not yet
                        // known.
                        case "1":

                            getAdverParam();

                            break;

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                }
            }

        });
    }

    /**
     * 获取广告参数接口
     */
    private void getAdverParam() {
        // Fetches only while the cap is -1. Once a value is stored, the next request happens after
        // a new day resets it in initAdversInfo.
        if (mLimitAllAdverCount == -1) {
            SytenixParams sytenixParams = new SytenixParams();
            Map<String, String> params = Api.getSytenixParams(mContext, sytenixParams);
            OkHttpUtils
                    .post()
                    .url("https://api.example/door/dl/" + Api.JADE_ADVERPARAM)
                    .params(params)
                    .build().execute(new SytenixCallBack() {
                @Override
                public void onResponse(String response, int id) {

                    try {
                        BaseCallModel<List<AdverParam>> baseCallModel = new Gson().
                                fromJson(response, new TypeToken<BaseCallModel<List<AdverParam>>>() {
                                }.getType());
                        baseCallModel.getReturnmessage();
                        String code = baseCallModel.getReturncode();
                        mAdversFlag = true;

                        switch (code) {

                            case "2":

                                break;

                            case "1":
                                List<AdverParam> mLimitList = baseCallModel.getBody();
                                for (int i = 0; i < mLimitList.size(); i++) {
                                    // Only entries typed "popcount" set the cap. With several such
                                    // entries the last one wins; with none the cap stays -1 and
                                    // plays are not capped.
                                    if (mLimitList.get(i).getType().equals("popcount")) {
                                        mLimitAllAdverCount = Integer.valueOf(mLimitList.get(i).getValue());
                                        SpConstant2.setLimitalladvercount(mLimitAllAdverCount);
                                        SytenixUtil.logAdv("OpenAdvertisingUtil--getAdverParam", "限制广告次数：" + mLimitAllAdverCount);
                                    }
                                }

                                break;

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();

                    }
                }

            });
        }

    }


    /*
     *点击广告统计
     *
     */
    private void clickAdvers(final Advers adver) {
        // Reports the tap with the ad id and OS name. No screen opens unless the server returns
        // code "1".
        SytenixParams sytenixParams = new SytenixParams();
        sytenixParams.put("phoneos", "Android");
        sytenixParams.put("adverid", adver.getId());
        Map<String, String> params = Api.getSytenixParams(mContext, sytenixParams);
        OkHttpUtils
                .post()
                .url("https://api.example/door/dl/" + Api.JADE_CLICKADVERS)
                .params(params)
                .build().execute(new SytenixCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {

                    BaseCallModel baseCallModel = new Gson().
                            fromJson(response, new TypeToken<BaseCallModel>() {
                            }.getType());
                    baseCallModel.getReturnmessage();
                    String code = baseCallModel.getReturncode();
                    mAdversFlag = true;

                    switch (code) {

                        case "2":

                            break;

                        case "1":

                            Intent intent = null;
                            // The ad type picks the screen: "0" opens the web page screen only
                            // when a link is set, "1" the details screen, and "2" to "4" the
                            // booking screen. Any other type leaves intent null, so nothing opens.
                            switch (adver.getAdverType()) {
                                case "0":
                                    String linkUrl = adver.getLinkurl();
                                    if (!TextUtils.isEmpty(linkUrl)) {
                                        intent = new Intent(mContext, AdverDetailsH5Activity.class);
                                        intent.putExtra("adver", adver);
                                    }
                                    break;

                                case "1":
                                    intent = new Intent(mContext, AdverDetailsActivity.class);
                                    intent.putExtra("adver", adver);
                                    break;

                                case "2":
                                    intent = new Intent(mContext, BookManageActivity.class);
                                    intent.putExtra("adver", adver);
                                    break;

                                case "3":
                                    intent = new Intent(mContext, BookManageActivity.class);
                                    intent.putExtra("adver", adver);
                                    break;

                                case "4":
                                    intent = new Intent(mContext, BookManageActivity.class);
                                    intent.putExtra("adver", adver);
                                    break;
                            }
                            if (intent != null) {
                                mContext.startActivity(intent);
                            }

                            break;

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                }
            }

        });
    }

}
