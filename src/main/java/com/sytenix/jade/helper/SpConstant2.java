/*
 * Holds the key names and typed getters and setters for one app-private SharedPreferences file,
 * all reached through a static Context that init must supply before any accessor runs. Each
 * accessor opens the file by name. Typed pairs delegate to the generic helpers at the bottom,
 * which either put the stored user id in front of the key or use the key unchanged. The user id is
 * read again on every prefixed call, so whichever id is stored at that moment decides which set of
 * values is read and written.
 */
package com.sytenix.jade.helper;

import android.content.Context;

/**
 * Static access to the "sytenix_sp" preferences file. Most values are stored per user by putting
 * the current user id in front of the key. The "Common" helpers and a few accessors use the key
 * as-is, so those values are shared by every user on the device.
 */
public class SpConstant2 {
    /**
     * Every accessor uses this field; while it is null, any get or set throws a
     * NullPointerException at the getSharedPreferences call.
     */
    public static Context mContext;

    /**
     * Keeps the context as given; a later call replaces it, and all accessors use whichever was
     * set last.
     */
    public static void init(Context context) {
        mContext = context;
    }//初始化后才可使用

    /**
     * The platform broadcast action for an incoming text message, kept here as a plain string.
     */
    public static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static String SMS_CONTENT = "【示例门禁】您的验证码为";
    public static final int SMS_YZMCD = 4;//验证码长度
    /**
     * Name of the single preferences file that every accessor in this class opens, always in
     * private mode.
     */
    public static String SP_NAME = "sytenix_sp";
    /**
     * Prefix for most key names, giving for example "sp_avatar"; a per-user read then looks up the
     * user id followed by that name, such as "42sp_avatar" for user id "42".
     */
    public static String SP = "sp_";
    /**
     * Read and written without the user-id prefix, since the prefix itself comes from this value;
     * TOKEN, AUTHSTRINGKEY and DESKEY are also read unprefixed by their own accessors.
     */
    public static final String USERID = SP + "userid";//通用参数
    public static final String TOKEN = SP + "token";//通用参数
    public static final String AUTHSTRINGKEY = SP + "authstringkey";
    public static final String DESKEY = SP + "deskey";
    public static final String AREAIMAGE = SP + "areaimage";//Sp_社区图片
    public static final String NEWAREAIMAGE = SP + "newareaimage"; //Sp_社区图片
    public static final String AREACOMPANY = SP + "areacompany";
    public static final String AREANAME = SP + "areaname";
    public static final String AREAPHONE = SP + "areaphone";
    public static final String AVATAR = SP + "avatar";//Sp_头像
    public static final String NEWAVATAR = SP + "newavatar"; //Sp_头像
    public static final String NICKNAME = SP + "nickname";
    public static final String REALNAME = SP + "realname";
    public static final String PHONE = SP + "phone";
    public static final String GENDER = SP + "gender";
    public static final String USERTYPE = SP + "usertype";
    public static final String KEYNUM = SP + "keynum";
    public static final String KEYSTATE = SP + "keystate";
    public static final String KEYLIST = SP + "keylist";
    public static final int requestCode_refreshapplykeylog = 800;
    public static final String DOWNLOADURL = SP + "downloadurl";
    public static final String INTRODUCE = SP + "introduce";
    public static final String NEWVERSION = SP + "newversion";
    public static final String MINVERSION = SP + "minversion";
    public static final String APKLOCALPATH = SP + "apklocalpath";
    public static final String SHAREURL = SP + "shareurl";
    public static final String SHARECONTENT = SP + "sharecontent";
    public static final String GRANTURL = SP + "granturl";
    public static final String GRANTCONTENT = SP + "grantcontent";

    /**
     * Keys from here to WITHDRAWCASHNUM lack the "sp_" part but still get the user-id prefix
     * through the per-user helpers, e.g. "7lastgetkeytime" for user id "7".
     */
    public static final String LASTGETKEYTIME = "lastgetkeytime";//Sp_用户上次请求钥匙列表的时间
    public static final String ALLADVERPLAYCOUNT = "alladverplaycount";//Sp_广告播放次数
    public static final String LIMITALLADVERCOUNT = "limitalladvercount";//Sp_广告最大播放次数
    public static final String LASTGETADVERDATE = "lastgetadverdate";
    public static final String ADVERRECORD = "adverrecord";//Sp_广告播放记录

    public static final String NOTICENEWAREAID = "noticenewareaid";//Sp_获取该用户上次所在地区
    public static final String NOTICENEWRECORD = "noticenewrecord";//Sp_获取该用户上次查看地区

    public static final String LASTGETENVELOPESDATE = "lastgetenvelopesDate";
    public static final String FIRSTGETENVELOPESTIME="firstgetenvelopestime";

    public static final String LASTWITHDRAWCASHDATE = "lastwithdrawcashdate";
    public static final String WITHDRAWCASHNUM = "withDrawCashNum";
    //  省、市、区数据更新时间
    public static final String PROVINCEDATETIME = SP + "provincedatetime";
    public static final String CITYDATETIME = SP + "citydatetime";
    public static final String REGIONDATETIME = SP + "regiondatetime";

    //提醒弹窗设置
    private static final String UPLOADWARNINGDATE = SP + "uploadwarningdate";//记录上传提醒信息的日期
    private static final String SHOWWARNINGDIALOGDATE = SP + "showwarningdialogdate";//记录弹出提醒窗的日期
    private static final String UPLOADWARNINGCOUNT = SP + "uploadwarningcount";//记录当天已上传的提醒次数
    private static final String SHOWWARNINGCOUNT = SP + "showwarningcount";//记录当天弹窗提醒的次数
    /**
     * From here on, the warning keys go through the per-user helpers, while the two dates and two
     * daily counts above use the Common helpers and so hold one value for the whole device.
     */
    private static final String STARTWARNINGTIME = SP + "startwarningtime";//记录第一次超出阀值的时间戳
    private static final String WARNINGTIMECOUNT = SP + "warningtimecount";//记录超出阀值的次数
    private static final String WARNINGTIMELIMIT = SP + "warningtimelimit";//记录提醒阀值
    /**
     * Accessed directly rather than through getBoolean, because that helper has a fixed default of
     * false while this switch reads as true when nothing is stored.
     */
    private static final String AUTOOPENDOOR = SP + "autoopendoor";//记录摇一摇开门功能开关(默认允许摇一摇开门)

    //=================================================================
    public static String getUserId() {
        // Read with no prefix and an empty-string default. Every per-user helper calls this first,
        // so one prefixed get makes two preference lookups.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(USERID, "");
    }

    /**
     * Changing the id switches which per-user values later calls see. Values saved under the
     * previous id stay in the file but are no longer read, so the new id has to be stored before
     * the new user's data is saved.
     */
    public static void setUserId(String value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(USERID, value).apply();
    }

    //---------
    public static String getToken() {
        // The token, authstringkey and deskey pairs skip the generic helpers and use their keys
        // unprefixed, so these values are not tied to the stored user id.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(TOKEN, "");
    }

    public static void setToken(String value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(TOKEN, value).apply();
    }

    //---------
    public static String getAuthstringkey() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(AUTHSTRINGKEY, "");
    }

    public static void setAuthstringkey(String value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(AUTHSTRINGKEY, value).apply();
    }

    //---------
    public static String getDeskey() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(DESKEY, "");
    }

    public static void setDeskey(String value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(DESKEY, value).apply();
    }

    //---------
    public static String getAreaImage() {
        // From here the accessors delegate to the generic helpers; getString returns an empty
        // string when nothing is stored for the current user.
        return getString(AREAIMAGE);
    }

    public static void setAreaImage(String value) {
        setString(AREAIMAGE, value);
    }

    //---------
    public static String getNewareaimage() {
        return getString(NEWAREAIMAGE);
    }

    public static void setNewareaimage(String value) {
        setString(NEWAREAIMAGE, value);
    }

    //---------
    public static String getAreaCompany() {
        return getString(AREACOMPANY);
    }

    public static void setAreaCompany(String value) {
        setString(AREACOMPANY, value);
    }

    //---------
    public static String getAreaName() {
        return getString(AREANAME);
    }

    public static void setAreaName(String value) {
        setString(AREANAME, value);
    }

    //---------
    public static String getAreaPhone() {
        return getString(AREAPHONE);
    }

    public static void setAreaPhone(String value) {
        setString(AREAPHONE, value);
    }

    //---------
    public static String getAvatar() {
        return getString(AVATAR);
    }

    public static void setAvatar(String value) {
        setString(AVATAR, value);
    }

    //---------
    public static String getNewavatar() {
        return getString(NEWAVATAR);
    }

    public static void setNewavatar(String value) {
        setString(NEWAVATAR, value);
    }

    //---------
    public static String getNickName() {
        return getString(NICKNAME);
    }

    public static void setNickName(String value) {
        setString(NICKNAME, value);
    }

    //---------
    public static String getRealname() {
        return getString(REALNAME);
    }

    public static void setRealname(String value) {
        setString(REALNAME, value);
    }

    //---------
    public static String getPhone() {
        // Unlike the profile fields around it, the phone goes through the Common helpers, so one
        // value is shared across all user ids.
        return getCommonString(PHONE);
    }

    public static void setPhone(String value) {
        setCommonString(PHONE, value);
    }

    //---------
    public static String getGender() {
        return getString(GENDER);
    }

    public static void setGender(String value) {
        setString(GENDER, value);
    }

    //---------
    public static int getUserType() {
        // Returns -1 when no type is stored for the current user, which keeps "never set" apart
        // from a stored 0.
        return getInt(USERTYPE, -1);
    }

    public static void setUserType(int value) {
        setInt(USERTYPE, value);
    }

    //---------
    public static int getKeyNum() {
        return getInt(KEYNUM, 0);
    }

    public static void setKeyNum(int value) {
        setInt(KEYNUM, value);
    }

    //---------
    public static Boolean getKeyState() {
        // getBoolean yields a primitive that is boxed here, so this never returns null; with
        // nothing stored it is false.
        return getBoolean(KEYSTATE);
    }

    public static void setKeyState(boolean value) {
        setBoolean(KEYSTATE, value);
    }

    //---------
    public static String getKeyList() {
        return getString(KEYLIST);
    }

    public static void setKeyList(String value) {
        setString(KEYLIST, value);
    }

    //---------
    public static long getLastgetkeytime() {//Sp_用户上次请求钥匙列表的时间
        // Returns 0 when nothing is stored; getLong widens the int default to long.
        return getLong(LASTGETKEYTIME, 0);
    }

    public static void setLastgetkeytime(long value) {
        setLong(LASTGETKEYTIME, value);
    }

    //---------
    public static String getLastgetadverdate() {
        return getString(LASTGETADVERDATE);
    }

    public static void setLastgetadverdate(String value) {
        setString(LASTGETADVERDATE, value);
    }

    //---------
    public static int getAlladverplaycount() {
        return getInt(ALLADVERPLAYCOUNT, 0);
    }

    public static void setAlladverplaycount(int value) {
        setInt(ALLADVERPLAYCOUNT, value);
    }

    //---------
    public static int getLimitalladvercount() {
        // Defaults to -1 rather than 0 when no limit is stored for this user, unlike the play
        // count above.
        return getInt(LIMITALLADVERCOUNT, -1);
    }

    public static void setLimitalladvercount(int value) {
        setInt(LIMITALLADVERCOUNT, value);
    }

    //---------
    public static String getAdverrecord() {
        return getString(ADVERRECORD);
    }

    public static void setAdverrecord(String value) {
        setString(ADVERRECORD, value);
    }

    //---------
    public static String getNoticeAreaId() {
        return getString(NOTICENEWAREAID);
    }

    public static void setNoticeAreaId(String value) {
        setString(NOTICENEWAREAID, value);
    }

    //---------
    public static String getNoticeNewRecord() {
        return getString(NOTICENEWRECORD);
    }

    public static void setNoticeNewRecord(String value) {
        setString(NOTICENEWRECORD, value);
    }

    //-------------------------------------------------------
    public static String getLastgetenvelopesDate() {
        return getString(LASTGETENVELOPESDATE);
    }

    public static void setLastgetenvelopesDate(String value) {
        setString(LASTGETENVELOPESDATE, value);
    }

    public static long getFirstgetenvelopestime() {
        return getLong(FIRSTGETENVELOPESTIME, 0);
    }

    public static void setFirstgetenvelopestime(long value) {
        setLong(FIRSTGETENVELOPESTIME, value);
    }
    public static String getLastwithdrawcashdate() {
        return getString(LASTWITHDRAWCASHDATE);
    }

    public static void setLastwithdrawcashdate(String value) {
        setString(LASTWITHDRAWCASHDATE, value);
    }

    public static int getWithDrawCashNum() {
        return getInt(WITHDRAWCASHNUM, 0);
    }

    public static void setWithDrawCashNum(int value) {
        setInt(WITHDRAWCASHNUM, value);
    }

    /**
     * The update, sharing and region-time values from here through getShowwarningcount use the
     * Common helpers. They are stored under their bare keys and do not change when the user id
     * does.
     */
    public static String getDownLoadUrl() {
        return getCommonString(DOWNLOADURL);
    }

    public static void setDownLoadUrl(String value) {
        setCommonString(DOWNLOADURL, value);
    }


    public static String getIntroduce() {
        return getCommonString(INTRODUCE);
    }

    public static void setIntroduce(String value) {
        setCommonString(INTRODUCE, value);
    }


    public static String getNewversion() {
        return getCommonString(NEWVERSION);
    }

    public static void setNewversion(String value) {
        setCommonString(NEWVERSION, value);
    }


    public static String getMinVersion() {
        return getCommonString(MINVERSION);
    }

    public static void setMinVersion(String value) {
        setCommonString(MINVERSION, value);
    }

    public static String getApklocalpath() {
        return getCommonString(APKLOCALPATH);
    }

    public static void setApklocalpath(String value) {
        setCommonString(APKLOCALPATH, value);
    }

    public static String getShareUrl() {
        return getCommonString(SHAREURL);
    }

    public static void setShareUrl(String value) {
        setCommonString(SHAREURL, value);
    }

    public static String getShareContent() {
        return getCommonString(SHARECONTENT);
    }

    public static void setShareContent(String value) {
        setCommonString(SHARECONTENT, value);
    }

    public static String getGrantUrl() {
        return getCommonString(GRANTURL);
    }

    public static void setGrantUrl(String value) {
        setCommonString(GRANTURL, value);
    }

    public static String getGrantContent() {
        return getCommonString(GRANTCONTENT);
    }

    public static void setGrantContent(String value) {
        setCommonString(GRANTCONTENT, value);
    }

    //-------------------省、市、区数据更新时间-----------------------
    public static String getProvincedatetime() {
        // The value is stored exactly as passed, with no format check.
        return getCommonString(PROVINCEDATETIME);
    }

    public static void setProvincedatetime(String Provincedatetime) {
        setCommonString(PROVINCEDATETIME, Provincedatetime);
    }

    public static String getCitydatetime() {
        return getCommonString(CITYDATETIME);
    }

    public static void setCitydatetime(String Citydatetime) {
        setCommonString(CITYDATETIME, Citydatetime);
    }

    public static String getRegiondatetime() {
        return getCommonString(REGIONDATETIME);
    }

    public static void setRegiondatetime(String Regiondatetime) {
        setCommonString(REGIONDATETIME, Regiondatetime);
    }

    //---------提醒弹窗设置
    public static String getUploadwarningdate() {
        return getCommonString(UPLOADWARNINGDATE);
    }

    public static void setUploadwarningdate(String date) {
        setCommonString(UPLOADWARNINGDATE, date);
    }

    public static String getShowwarningdialogdate() {
        return getCommonString(SHOWWARNINGDIALOGDATE);
    }

    public static void setShowwarningdialogdate(String date) {
        setCommonString(SHOWWARNINGDIALOGDATE, date);
    }


    /**
     * The caller chooses the fallback returned when no count is stored, unlike the per-user
     * counters, which fix it inside the accessor.
     */
    public static int getUploadwarningcount(int defautValue) {
        return getCommonInt(UPLOADWARNINGCOUNT, defautValue);
    }

    public static void setUploadwarningcount(int value) {
        setCommonInt(UPLOADWARNINGCOUNT, value);
    }


    public static int getShowwarningcount(int defautValue) {
        return getCommonInt(SHOWWARNINGCOUNT, defautValue);
    }

    public static void setShowwarningcount(int Showwarningcount) {
        setCommonInt(SHOWWARNINGCOUNT, Showwarningcount);
    }


    /**
     * 0 is returned when no start time is stored for the current user id.
     */
    public static long getStartwarningtime() {
        return getLong(STARTWARNINGTIME, 0);
    }

    public static void setStartwarningtime(long value) {
        setLong(STARTWARNINGTIME, value);
    }


    public static int getWarningtimecount() {
        return getInt(WARNINGTIMECOUNT, 0);
    }

    public static void setWarningtimecount(int value) {
        setInt(WARNINGTIMECOUNT, value);
    }


    public static int getWarningtimelimit() {
        // Falls back to 20 when no limit is stored for the current user, so a user without a
        // stored value gets that limit until setWarningtimelimit runs.
        return getInt(WARNINGTIMELIMIT, 20);
    }

    public static void setWarningtimelimit(int value) {
        setInt(WARNINGTIMELIMIT, value);
    }

    //------------------摇一摇开门开关----boolean------------------------------------
    public static boolean getAutoopendoor() {
        // Builds the per-user key itself, e.g. "42sp_autoopendoor" for user id "42", and returns
        // true when that key is absent.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(getUserId() + AUTOOPENDOOR, true);
    }

    /**
     * Writes under the same prefixed key that getAutoopendoor reads. After a change of user id,
     * the getter returns true again unless the new id has its own stored value.
     */
    public static void setAutoopendoor(boolean value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(getUserId() + AUTOOPENDOOR, value).apply();
    }

    //=================================================================
    public static String getString(String key) {
        // The key is rebuilt from the current user id on each call, so a read after setUserId
        // looks under the new id; a missing value gives "".
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(getUserId() + key, "");
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory copy at once and writes the file in the background, so this
        // returns without waiting for the disk, and an immediate getString already sees the new
        // value.
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(getUserId() + key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // The default is fixed at false; an accessor that needs another default, such as
        // getAutoopendoor, reads the file directly.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(getUserId() + key, false);
    }

    public static void setBoolean(String key, boolean value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(getUserId() + key, value).apply();
    }

    public static int getInt(String key, int defautValue) {
        // The caller supplies the default, and the key gets the same user-id prefix as in
        // getString.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(getUserId() + key, defautValue);
    }

    public static void setInt(String key, int value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(getUserId() + key, value).apply();
    }

    public static long getLong(String key, int defautValue) {
        // Takes the default as an int, which Java widens to long, so callers can only pass
        // defaults within int range.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(getUserId() + key, defautValue);
    }

    public static void setLong(String key, long value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(getUserId() + key, value).apply();
    }

    //=================================================================
    public static int getCommonInt(String key, int defautValue) {
        // The Common helpers use the key exactly as given, so the device keeps one value per key
        // whatever user id is stored.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, defautValue);
    }

    public static void setCommonInt(String key, int value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static String getCommonString(String key) {
        // Returns an empty string when the key is absent, matching getString.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setCommonString(String key, String value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getCommonBoolean(String key) {
        // Returns false when the key is absent, matching getBoolean but without the user-id
        // prefix.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setCommonBoolean(String key, boolean value) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

}
