/*
 * Static helpers shared across the app, grouped by concern rather than by type. Preference getters
 * and setters read and write OApplication.sharedPreferences, and the XMPP vCard and avatar helpers
 * use the "service_name" stored there to build each user's Jabber id. Avatars fetched from a vCard
 * or a URL are written under OConstants.AVATAR_ALBUM_PATH by saveAvatar. Several time helpers turn
 * server strings or epoch values into display text, and the countdown methods write the remaining
 * time into a TextView hint. downFile and update are a pair: the first writes the APK to
 * "DownLoadUpdateApk" on external storage, and the second opens that same file in the installer.
 */
package com.talvifen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.application.OApplication;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.provider.OProvider;
import com.velmetec.xjwyowner.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("NewApi")
public class PublicFunction {
    
    /**
     * Trims before testing, so a whitespace-only string such as "   " counts as empty, the same as
     * null or "".
     */
    public static boolean isStringNullOrEmpty(String s) {
        if (s == null || "".equals(s.trim()) || TextUtils.isEmpty(s.trim())) {
            return true;
        }
        return false;
    }
    
    public static String getResourceString(Context mContext, int resId) {
    	// A null context yields null instead of throwing, so callers must handle a null result.
    	if(mContext == null){return null;}
        return mContext.getResources().getString(resId);
    }
    
    public static long minuteBetweenTimes(long time1, long time2) {
        // Takes the absolute difference, so argument order does not matter, and truncates toward
        // zero: 150000 ms apart gives 150000 / 60000 = 2 minutes.
        long mis = Math.abs(time1 - time2);
        long minutes = mis / (1000 * 60);
        return minutes;
    }
    
    @SuppressWarnings("deprecation")
    public static Date stringToDate(String dateString, String format) {
        // Stays null when the input is empty or cannot be parsed with the pattern, so callers must
        // null-check the result.
        Date targetDate = null;
        if (!isStringNullOrEmpty(dateString)) {
            if (isStringNullOrEmpty(format)) {
                format = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat sf = new SimpleDateFormat(format);
            try {
                targetDate = sf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return targetDate;
    }
    
    public static boolean isWiFiConnected(Context inContext) {
        // Uses the application context so the system service lookup does not hold on to an
        // Activity; returns true only when a network of type WIFI reports connected.
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 检查网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network of any type reports connected; false when the
        // service or its network list is missing.
        ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo network : info) {
                    if (network.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    public static String dateLine2String(long timeLine, String format) {
        // timeLine is in seconds, so it is scaled to milliseconds: 60 becomes 60000 ms, one minute
        // after the epoch, formatted in the device's time zone.
        Date date = new Date(timeLine * 1000);
        if (format == null) {
            format = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String milMillis2String(long milliSeconds, String format) {
        // Same as dateLine2String except the input is already in milliseconds; a null format falls
        // back to "yyyy-MM-dd HH:mm".
        Date date = new Date(milliSeconds);
        if (format == null) {
            format = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    @SuppressWarnings("deprecation")
    public static String string2String(String dateStr, String format) {
        if (isStringNullOrEmpty(dateStr)) {
            return "";
        }
        // The source pattern is chosen per input by TimeRender.getStringFormat, and the output
        // pattern comes from the caller.
        SimpleDateFormat dateFrom = new SimpleDateFormat(TimeRender.getStringFormat(dateStr));
        Date date = null;
        try {
        	long tempTime = dateFrom.parse(dateStr).getTime();
        	date = new Date(tempTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (format == null) {
            format = "yyyy-MM-dd HH:mm";
        }
        // When parsing failed the original string is returned unchanged, so the caller still gets
        // something displayable.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } else {
            return dateStr;
        }
    }
    
    public static String getPrefString(String key, String defValue) {
        // Every preference getter and setter below goes through OApplication.sharedPreferences, so
        // that field must be initialised before any of them runs.
        SharedPreferences settings = OApplication.sharedPreferences;
        return settings.getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        SharedPreferences settings = OApplication.sharedPreferences;
        // commit writes synchronously and blocks until the value is stored, so a following get on
        // any thread sees it.
        settings.edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        SharedPreferences settings = OApplication.sharedPreferences;
        return settings.getBoolean(key, defValue);
    }
    
    public static boolean hasKey(Context context, String key) {
        // Unlike the other preference helpers, this checks PreferenceManager's default preferences
        // for the given context rather than OApplication.sharedPreferences.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferences settings = OApplication.sharedPreferences;
        settings.edit().putBoolean(key, value).commit();
    }

    public static void setPrefInt(String key, int value) {
        SharedPreferences settings = OApplication.sharedPreferences;
        settings.edit().putInt(key, value).commit();
    }

    public static int getPrefInt(String key, int defValue) {
        SharedPreferences settings = OApplication.sharedPreferences;
        return settings.getInt(key, defValue);
    }

    public static void setPrefLong(String key, long value) {
        SharedPreferences settings = OApplication.sharedPreferences;
        settings.edit().putLong(key, value).commit();
    }

    public static long getPrefLong(String key, long defValue) {
        SharedPreferences settings = OApplication.sharedPreferences;
        return settings.getLong(key, defValue);
    }
    
    public static void setPrefFloat(String key, float value) {
        SharedPreferences settings = OApplication.sharedPreferences;
        settings.edit().putFloat(key, value).commit();
    }

    public static float getPrefFloat(String key, float defValue) {
        SharedPreferences settings = OApplication.sharedPreferences;
        return settings.getFloat(key, defValue);
    }
    
    /** APP前后台状态监听 */
	public static boolean isAppOnForeground() { 
		ActivityManager mActivityManager =
				(ActivityManager) OApplication.context.getSystemService(Context.ACTIVITY_SERVICE);    
		// Only the most recent task is asked for; the app counts as in the foreground when that
		// task's top activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);    
		if (taskInfos.size() > 0 && TextUtils.equals(OApplication.context.getPackageName(), taskInfos.get(0).topActivity.getPackageName())) {    
			return true; 
		} return false; 
	}
	
    /**
     * Same outcome as isNetworkAvailable: true when any network reports connected, found with an
     * index loop that breaks at the first match.
     */
    public static boolean isNetworkAvailableNoShow(Context context) {
		boolean isNetworkAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						isNetworkAvailable = true;
						break;
					}
				}
			}
		}
		return isNetworkAvailable;
	}
    
    @SuppressWarnings("static-access")
    public static VCard getVCard(String userId) {
        // The Jabber id is built as userId + "@" + the stored "service_name"; if that preference
        // is missing the id ends in a bare "@".
        String servicename = PublicFunction.getPrefString("service_name", "");
        String user = userId + "@" + servicename;
        VCard vcard = new VCard();
        vcard.setJabberId(user);

        try {
        	// The vCard is loaded only over an existing, authenticated connection; in every other
        	// case, and on an XMPPException, the method returns null.
        	if(ConnectManager.getConnection() != null && ConnectManager.mXMPPConnection.isAuthenticated() ){
        		vcard.load(ConnectManager.getConnection(), user);
        	}else{
        		vcard = null;
        	}
        } catch (XMPPException e) {
        	vcard = null;
        	e.printStackTrace();
        }
        
        return vcard;
    }
    
    @SuppressWarnings("static-access")
    public static Bitmap getAvatar(String userId) {
        // Builds the Jabber id the same way as getVCard and needs the same authenticated
        // connection.
        String servicename = PublicFunction.getPrefString("service_name", "");
        String user = userId + "@" + servicename;
        VCard vcard = new VCard();
        vcard.setJabberId(user);
        Bitmap bitmap = null;
        try {
        	if(ConnectManager.getConnection() != null && ConnectManager.mXMPPConnection.isAuthenticated() ){
        		vcard.load(ConnectManager.getConnection(), user);
        		// Returns null when the loaded vCard has no avatar, and also when its bytes cannot
        		// be decoded, because the decoder returns null for them.
        		if ((vcard == null) || (vcard.getAvatar() == null)) {
        			return null;
        		} else {
        			byte[] bytes = vcard.getAvatar();
        			if (bytes != null && bytes.length > 0) {
        				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        			}
        		}
        	}else{
        		bitmap = null;
        	}
        } catch (XMPPException e) {
        	bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Decodes the vCard's avatar bytes and stores them through saveAvatar; returns the saved path,
     * or null when there is no vCard, no avatar, the bytes do not decode or the write fails.
     */
    public static String getAvatarPathOfVCard(String userId, VCard vCard) {
        String imagePath = null;
        if (vCard != null) {
            Bitmap bitmap = null;
            byte[] bytes = vCard.getAvatar();
            if (bytes != null && bytes.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (bitmap != null) {
            	imagePath = saveAvatar(bitmap, userId);
            }
        }
        return imagePath;
    }
    
    public static String getAvatarPathOfNetPic(String url, String userId) {
        String imagePath = null;
        HttpURLConnection con = null;
        try {
            // Any exception, including a malformed URL or a network error, is caught, so the
            // method returns null rather than throwing.
            URL initUrl = new URL(url);
            con = (HttpURLConnection) initUrl.openConnection();
            con.setRequestMethod("GET");
            // Only the connect phase is limited to 5 seconds; reading the body has no timeout set
            // here.
            con.setConnectTimeout(5 * 1000);
            // The body is decoded straight from the stream, then handed to saveAvatar, which names
            // the file after userId.
            InputStream inStream = con.getInputStream();
            Bitmap bitmap = null;
            if (inStream != null) {
                bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
            }
            if (bitmap != null) {
            	imagePath = saveAvatar(bitmap, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return imagePath;
    } 
    
    public static String saveAvatar(Bitmap bitmap, String userId) {
    	// The file is named userId + ".bmp" under OConstants.AVATAR_ALBUM_PATH, so a later save
    	// for the same user overwrites the earlier file.
    	String path = OConstants.AVATAR_ALBUM_PATH + userId + ".bmp";
        try {
            File fileDir = new File(OConstants.AVATAR_ALBUM_PATH);
            // Missing parent directories are created before the stream is opened; without them
            // FileOutputStream would throw.
            if (!fileDir.exists()) {
            	fileDir.mkdirs();
            }
            File mFile = new File(OConstants.AVATAR_ALBUM_PATH, userId + ".bmp");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
            try {
                // Writes at quality 80; the finally block closes the stream even if compress or
                // flush throws, and an IOException turns the returned path into null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * Returns null on any IOException, a malformed URL included, since that is an IOException
     * subclass; the connection is always disconnected in finally.
     */
    public static Bitmap getBitMapByUrl(String url) {
        URL initUrl;
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        try {
            initUrl = new URL(url);
            con = (HttpURLConnection) initUrl.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5 * 1000);
            InputStream inStream = con.getInputStream();
            if (inStream != null) {
                bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }
    
    public static String getPackageName(Context context) {
        String runningActivity = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and returns the package of its top activity, or null
        // when the list is empty.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            runningActivity = tasksInfo.get(0).topActivity.getPackageName();
        }
        return runningActivity;
    }
    
    public static void closeKeyBoard(Context context, Activity act) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (null != act.getCurrentFocus()) {
            manager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() must cover the whole string, so this accepts exactly eleven digits starting
        // with 1; null or empty input returns false before the regex runs.
        String telRegex = "[1]\\d{10}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    
    public static String jidToName(String jid) {
        if (!isStringNullOrEmpty(jid)) {
            if (jid.contains("@")) {
                // Keeps the text before the first "@": "alice@host/res" gives "alice". Null, blank
                // or "@"-free input is returned unchanged.
                return jid.split("@")[0];
            }
        }
        return jid;
    }
    
    public static String getRandomUUID() {
       return UUID.randomUUID().toString();
    }
    
    /**
     * Empties a directory depth first: each child's contents are removed before the child itself
     * is deleted. The directory passed in is kept, and a plain file returns true without being
     * touched.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteDir(children[i]);
                boolean success = children[i].delete();
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // remaining children in place.
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }
    
    public static boolean saveFile(String path) {
    	// Compresses the image in place, with the same path as source and target; success is
    	// judged only by ImageUtil returning a bitmap.
    	Bitmap b = ImageUtil.compressImageToFile(path, path);
        return b != null;
    }
    
    /**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 2.0 gives 20.5, which truncates to 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 33 px at density 1.5 gives 22.5, which
		// truncates to 22 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	 /**
     * 根据手机的分辨率从px(像素)的单位 转成为 sp 
     */
    public static int px2sp(Context context, float pxValue) {
    	// Uses scaledDensity, which also reflects the user's font size setting, so text sizes
    	// follow accessibility scaling.
    	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    	return (int) (pxValue / fontScale + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从sp的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
    	// Same as dip2px but with scaledDensity: 14 sp at 3.0 gives 42.5, which truncates to 42
    	// px.
    	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    	return (int) (spValue * fontScale + 0.5f);
    }
    
    public static String getThumbnailUrl(String originUrl){
    	// Defaults to type 1, the small variant.
    	return getThumbnailUrl(originUrl, 1);
    }
    
    public static String getThumbnailUrl(String originUrl, int type){
    	if(isStringNullOrEmpty(originUrl)){return "";}
    	// The suffix is inserted before the last dot, so originUrl must contain one: "a/b.jpg"
    	// with type 1 becomes "a/b_small.jpg", and any other type gives "a/b_middle.jpg".
    	int lastPointIndex = originUrl.lastIndexOf(".");
    	String namePrefix = originUrl.substring(0, lastPointIndex);
    	String suffix = originUrl.substring(lastPointIndex);
    	// type 1 为小图，其他为中图
    	String postfix = type == 1 ? "_small" : "_middle";
    	String newUrl = namePrefix + postfix + suffix;
    	return newUrl;
    }
    
    public static int serviceCode2Resid(String serviceCode){
    	// The launcher icon is the fallback for empty codes and for any code not listed below.
    	int resid = R.drawable.ic_launcher;
    	if(PublicFunction.isStringNullOrEmpty(serviceCode)){return resid;}
    	if("shoujiweixiu".equals(serviceCode)){
    		resid = R.drawable.shoujiweixiu;
    	}else if("diannaoweixiu".equals(serviceCode)){
    		resid = R.drawable.diannaoweixiu;
    	}else if("kaisuoxiusuo".equals(serviceCode)){
    		resid = R.drawable.kaisuoxiusuo;
    	}else if("zhuangshiweixiu".equals(serviceCode)){
    		resid = R.drawable.zhuangshiweixiu;
    	}else if("fangshuibulou".equals(serviceCode)){
    		resid = R.drawable.fangshuibulou;
    	}else if("jidianweixiu".equals(serviceCode)){
    		resid = R.drawable.jidianweixiu;
    	}else if("dianluweixiu".equals(serviceCode)){
    		resid = R.drawable.dianluweixiu;
    	}else if("yiwuganxi".equals(serviceCode)){
    		resid = R.drawable.yiwuganxi;
    	}else if("jiuwuhuishou".equals(serviceCode)){
    		resid = R.drawable.jiuwuhuishou;
    	}else if("jiazhengyuesao".equals(serviceCode)){
    		resid = R.drawable.jiazhengyuesao;
    	}else if("banjia".equals(serviceCode)){
    		// This entry alone draws from a different R class than the other codes.
    		resid = com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point;
    	}else if("more".equals(serviceCode)){
    		resid = R.drawable.more;
    	}else if("guandaosutong".equals(serviceCode)){
    		resid = R.drawable.guandaosutong;
    	}else if("fangwuweixiu".equals(serviceCode)){
    		resid = R.drawable.fangwuweixiu;
    	}else if("shuidiannuanweixiu".equals(serviceCode)){
    		resid = R.drawable.shuidiannuanweixiu;
    	}else if("wujinpeijian".equals(serviceCode)){
    		resid = R.drawable.wujinpeijian;
    	}
    	return resid;
    }
    
    /**
	 * 将此人的图片保存到sd卡里面
	 * 
	 * @param photo
	 */
	public static String saveImage2SDCard(final Bitmap photo) {
		// The target file is FILE_DIR + "friends_avatar/" + the stored "userAccount" + ".bmp"; the
		// directory is created first if it is missing.
		String tempPath = OConstants.FILE_DIR + "friends_avatar/";
		File fileDir = new File(tempPath);
		// 如果目标文件夹不存在，则创建
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// 文件名
		tempPath += PublicFunction.getPrefString("userAccount", "") + ".bmp";
		File file = new File(tempPath);
		// An existing file at the path is deleted and then recreated, so the new image fully
		// replaces the old one.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Writes at JPEG quality 100. A null or recycled bitmap, a failed compress or an
				// IOException all make the method return null instead of the path.
				if (photo != null && !photo.isRecycled() && fos != null) {
					if (!photo.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						tempPath = null;
					}
				} else {
					tempPath = null;
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tempPath = null;
		}
		return tempPath;
	}

	/**
	 * 将本地头像上传到服务器
	 * 
	 * @param connection
	 * @param f
	 * @throws XMPPException
	 * @throws IOException
	 */
	public static void changeImage(XMPPConnection connection, File f) throws XMPPException, IOException
	{
		VCard vcard = new VCard();
		// The current vCard is loaded first, so only the avatar changes and the other fields are
		// saved back as they were.
		vcard.load(connection);
		byte[] bytes=getBytesFromImage(f);
		vcard.setAvatar(bytes);
		vcard.save(connection);
	}
	
	/**
	 * 将图片转换成byte数组
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static byte[] getFileBytes(File file) throws IOException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			// The buffer size comes from file.length(), so this assumes the file fits in an int
			// and does not change while it is read.
			int bytes = (int) file.length();
			byte[] buffer = new byte[bytes];
			int readBytes = bis.read(buffer);
			// Expects one read() to fill the buffer and throws when fewer bytes arrive.
			if (readBytes != buffer.length) {
				throw new IOException("Entire file not read");
			}
			return buffer;
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
	public static byte[]getBytesFromImage(File f){
		FileInputStream fileInputStream=null;
		byte[]bts=null;
		try {
			fileInputStream=new FileInputStream(f);
			// Reads the whole file in one read() call into a buffer of file.length() bytes; any
			// IOException closes the stream and returns null.
			bts=new byte[(int)f.length()];
			fileInputStream.read(bts);
			fileInputStream.close();
		} catch (IOException e) {
			if(fileInputStream!=null){
				try {
					fileInputStream.close();
				} catch (IOException e1) {
				}
			}
			bts=null;
		}
		return bts;
	}
	
	/**
	 * 判断是否应该提交
	 * @param v
	 * @return
	 */
	public static boolean shouldCommit(View v){
		// The view's tag holds the last click time as a String of milliseconds, so the tag must be
		// null or such a String; null or blank counts as 0, which lets the first click pass.
		String clickTime = (String) v.getTag();
		if(isStringNullOrEmpty(clickTime)) clickTime = "0";
		long lastClickTime = Long.parseLong(clickTime);
		long currentClickTime = System.currentTimeMillis();
		// The tag is updated on every call, rejected ones included, so taps every 2 seconds keep
		// failing until a full 3-second gap occurs.
		v.setTag(String.valueOf(System.currentTimeMillis()));
		// Example: a tag of 1000 and a click at 3500 are 2500 ms apart, below 3000, so the click
		// is ignored.
		if(Math.abs(currentClickTime - lastClickTime) < 3000){
			return false;// 小于3秒重复点击无效
		}else{
			return true;
		}
	}
	
	public static Bitmap createCircleImage(Bitmap source){
		if(source == null) return null;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		int w = source.getWidth();
		int h = source.getHeight();
		// The output is a square of the shorter side: a 200x100 source gives 100x100 with a circle
		// of radius 50 centred at (50, 50).
		int min = w > h ? h : w;
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		// The circle is drawn first; SRC_IN then keeps source pixels only where that circle is
		// opaque. The source is drawn at (0, 0), so for a non-square image only the top-left
		// square shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		// The source bitmap is recycled here, so callers must not use it after this call.
		if(!source.isRecycled()){
			source.recycle();
			System.gc();
		}
		return target;
	}
	
	public static boolean isIn(String substring, String[] source){
		  // A null or empty array returns false; otherwise this is an exact, case-sensitive equals
		  // against each element.
		  if (source == null || source.length == 0){
		        return false;
		      }
		  for (int i = 0; i < source.length; i++) {
		    String aSource = source[i];
		    if (aSource.equals(substring)){
		      return true;
		    }
		  }
		  return false;
	}
	
	public static int[] getScreenSize(Context mContext){
		int []widthAndheight=null;
		DisplayMetrics dm = new DisplayMetrics();
	    // Only an Activity gives access to a window manager here; any other context returns null
	    // rather than a size.
	    if(mContext instanceof Activity){
	    	((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int screenWidth = dm.widthPixels;
		    int screenHeight = dm.heightPixels;
		    // The result is {width, height} in pixels for the current orientation.
		    widthAndheight=new int[]{screenWidth,screenHeight};
	    }
		return widthAndheight;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static int  IsLimitTimeOver(String server_EndTime_str ){
		// 今日此刻所处 时间 毫秒数
		long current_time=System.currentTimeMillis();
		// 格式化 服务器传过来的时间
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		int i = 0;
		try {
			// Expects "yyyy-MM-dd HH:mm:ss"; a parse failure is caught and the method returns 0,
			// the same as "not over".
			Date list_date=sf.parse(server_EndTime_str);
			// 列表元素的 限时结束时间 减去 当前时间，所得结果的 毫秒数
			long  time=list_date.getTime()-current_time;
			// The branches only classify the remaining time. The result becomes 1 only when 1000
			// ms or less remain, the past included, and is 0 otherwise.
			if( time/30.0/24/60/60/1000 -  1 > 0){
				double month = time/30/24/60/60/1000;
				double day = time/24/60/60/1000;
				double real_day = day - (30*month);
			}else if(time/24.0/60/60/1000 - 1 > 0){
				double day = time/24/60/60/1000;
				double hour = time/60/60/1000;
				double real_hour = hour - (24*day);
			}else if(time/60.0/60/1000 - 1 > 0){
				double hour = time/60/60/1000;
				double min = time/60/1000;
				double real_min = min - (60*hour);
			}else if(time/60.0/1000 - 1 > 0){
				double min = time/60/1000;
				double second = time/1000;
				double real_second = second - (60*min);
			}else if(time/1000.0 - 1 > 0){
				double  second = time/1000;
			}else{
				i = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}
	/**
	 * 计算当前时间到结束时间的剩余时间，显示在checkTextView的提示中；已过期返回1
	 * @param checkTextView
	 * @param server_EndTime_str	结束时间
	 */
	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	public static int  TeamcheckLimitTime(TextView checkTextView,String server_EndTime_str ){
		
		long current_time=System.currentTimeMillis();
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		int i = 0;
		try {
			// Same parsing and return rule as checkLimitTime, but with three display bands instead
			// of five.
			Date list_date=sf.parse(server_EndTime_str);
			// 列表元素的 限时结束时间 减去 当前时间，所得结果的 毫秒数
			long  time=list_date.getTime()-current_time;
			// Over 30 days the hint shows months and leftover days, where a month is a fixed 30
			// days.
			if( time/30.0/24/60/60/1000 -  1 > 0){//月
				double month = time/30/24/60/60/1000;
				double day = time/24/60/60/1000;
				double real_day = day - (30*month);
				checkTextView.setHint("剩余"+(int)month+"月"+ (int)real_day+"天");
				
			}else if(time/60.0/60/1000 - 1 > 0){//天
				double day = time/24/60/60/1000;
				double hour = time/60/60/1000;
				double real_hour = hour - (24*day);
				double min = time/60/1000;
				double real_min = min - (60*hour);
				double second = time/1000;
				double real_second = second - (60*min);
				checkTextView.setHint("剩余"+(int)day +"天"+ (int)real_hour+"小时"+(int)real_min+"分钟"+(int)real_second+"秒");
			}else if(time/1000.0 - 1 > 0){//分
				double min = time/60/1000;
				double second = time/1000;
				double real_second = second - (60*min);
				checkTextView.setHint("剩余"+(int)min+"分钟"+(int)real_second+"秒");
				
			}else{//已过期
				checkTextView.setHint("已过期");
				i = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}
	/**
	 * 计算当前时间到结束时间的剩余时间，显示在checkTextView的提示中；已过期返回1
	 * @param checkTextView
	 * @param server_EndTime_str	结束时间
	 */
	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	public static int  checkLimitTime(TextView checkTextView,String server_EndTime_str ){

		long current_time=System.currentTimeMillis();
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		int i = 0;
		try {
			Date list_date=sf.parse(server_EndTime_str);
			// 列表元素的 限时结束时间 减去 当前时间，所得结果的 毫秒数
			long  time=list_date.getTime()-current_time;
			if( time/30.0/24/60/60/1000 -  1 > 0){//月
				// Example: 40 days left gives month = 1 and day = 40, so real_day = 40 - 30 = 10
				// and the hint reads "剩余1月10天".
				double month = time/30/24/60/60/1000;
				double day = time/24/60/60/1000;
				double real_day = day - (30*month);
				checkTextView.setHint("剩余"+(int)month+"月"+ (int)real_day+"天");
			}else if(time/24.0/60/60/1000 - 1 > 0){//日
				// Between one and 30 days: day and total hours are whole numbers, and real_hour is
				// the hours left after full days.
				double	day = time/24/60/60/1000;//天
				double hour = time/60/60/1000;
				double real_hour = hour - (24*day);//天 小时
				checkTextView.setHint("剩余"+(int) day+"天"+(int)real_hour+"小时");
			}else if(time/60.0/60/1000 - 1 > 0){//时
				// Between one hour and one day, the hint shows whole hours and the minutes left
				// over.
				double	hour = time/60/60/1000;//小时

				double	min = time/60/1000;
				double	real_min = min - (60*hour);//小时 分钟
				checkTextView.setHint("剩余"+(int)hour+"小时"+(int)real_min+"分钟");
			}else if(time/60.0/1000 - 1 > 0){//分
				// Example: 90000 ms gives min = 1 and second = 90, so real_second = 30 and the
				// hint reads "剩余1分钟30秒".
				double min = time/60/1000;//分钟
				double second = time/1000;
				double real_second = second - (60*min);//分钟 秒钟
				checkTextView.setHint("剩余"+(int)min+"分钟"+(int)real_second+"秒");
			}else if(time/1000.0 - 1 > 0){//秒
				double  second = time/1000;//秒钟
				// Under a minute only seconds remain, so the minutes part is fixed as "00".
				checkTextView.setHint("剩余00分钟"+(int)second+"秒");
			}else{//已过期
				// At 1000 ms or less, the past included, the hint says expired and 1 is returned;
				// on a parse failure the hint is left unchanged and 0 is returned.
				checkTextView.setHint("已过期");
				i = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	
	public static int getShoppingCartCount(final Context context) {
			// Calling run() rather than start() runs the body on the calling thread, so mCount is
			// set before the method returns and the query happens on the caller's thread.
			new Thread(new Runnable() {		
			@Override
			public void run() {
				DebugLog.e("2");
				int count = 0;
				ContentResolver resolver = context.getContentResolver();
				// User and project ids come from the "owner" preferences file, not
				// OApplication.sharedPreferences.
				SharedPreferences sp=context.getSharedPreferences("owner",Context.MODE_PRIVATE);
				String userId = sp.getString("userId", "");
				String projectId = sp.getString("default_project_id", "");
				String selection = null;
				String[] selectionArgs = null;
				// With no stored userId the query has no filter, so goods_count is summed over
				// every cart row.
				if(!PublicFunction.isStringNullOrEmpty(userId)){
					selection = "user_id = ? AND project_id = ?";
					selectionArgs = new String[]{userId, projectId};
				}		
				Cursor cursor = resolver.query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					boolean flag = true;
					while(flag){
						// goods_count is read as a string and parsed, so every row must hold an
						// integer there; a non-numeric value throws NumberFormatException.
						count += Integer.valueOf(cursor.getString(cursor.getColumnIndex("goods_count")));
						flag = cursor.moveToNext();
					}
				}
				cursor.close();
				// The result goes through the static field so the Runnable can hand it back; it
				// keeps its last value between calls.
				mCount = count;
			}
		}).run(); // counted before the count is returned
			DebugLog.e("1");
		return mCount;
	}
	/**
	 * Shared by all callers of getShoppingCartCount and overwritten on each call.
	 */
	private static int mCount=0;
	
	/** 在主线程执行runnable */
	public  static void runOnUiThread(Runnable r){
		// Compares the current thread id with the main thread id that OApplication recorded; on a
		// match the runnable runs at once, otherwise it is posted to OApplication's handler.
		int myTid=android.os.Process.myTid();
		System.out.println("UIUtils:"+myTid);
		//判断当前线程是否在主线程  UI
		if(myTid==OApplication.getMainTid()){
			//主线程 
			r.run();
		}else {
			//子线程
			Handler handler = OApplication.getHandler();
			handler.post(r);
		}
	}
	
	public static String getMainRandomOrder(String userId){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		// Layout: "M", a 12-digit yyMMddHHmmss stamp, the userId, then a random number from 1000
		// to 9999, because Math.random()*9000+1000 lies in [1000, 10000) and the cast truncates.
		return "M" + sdf.format(new Date(System.currentTimeMillis()))+userId+(int)(Math.random() * 9000 + 1000);
	}
	
	public static String getSubRandomOrder(int shopCount, String userId){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		// Same stamp and userId as the main order, prefixed "S" and ending with shopCount instead
		// of a random number, so two calls within one second with equal arguments give the same
		// string.
		return "S" + sdf.format(new Date(System.currentTimeMillis()))+userId+shopCount;
	}
	public static String getRandomOrder(int shopCount, String userId){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		// Same layout as getSubRandomOrder with the prefix "J".
		return "J" + sdf.format(new Date(System.currentTimeMillis()))+userId+shopCount;
	}
	
	public static double round(double v, int scale){
		if(scale<0){
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}else{
			// Built from Double.toString so the decimal text, not the binary value, is rounded:
			// 2.675 with scale 2 becomes 2.68 under HALF_UP.
			BigDecimal b = new BigDecimal(Double.toString(v));
			BigDecimal one = new BigDecimal("1");
			// Dividing by one just applies the scale and rounding mode; a negative scale is
			// rejected above with IllegalArgumentException.
			return b.divide(one,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}
	
	/** 
     * 获取包信息 
     *  
     * @param context 
     * @return 当前应用的包信息 
     */  
    private static PackageInfo getPackageInfo(Context context) {  
        PackageInfo pi = null;  
        try {  
            PackageManager pm = context.getPackageManager();  
            // Looks up this app's own package; any exception is printed and null is returned.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return pi;  
    }  
  
    /** 
     * 获取版本名 
     */  
    public static String getVersionName(Context context) {  
        // Dereferences the PackageInfo directly, so it relies on getPackageInfo finding the
        // package.
        return getPackageInfo(context).versionName;  
    }  
    /** 
     * 获取版本名 
     */  
    public static String getVersionCode(Context context) {  
        return getPackageInfo(context).versionName; 
    }  
    public static Context  getContext(){
    	// Uses the application context held by OApplication, so it is usable outside any Activity.
    	return OApplication.getOApplicationContext();
    }
    
    public static void downFile(String url, Handler mhandler, int CODE) {
        FileOutputStream fileOutputStream = null;
        InputStream is = null;

        // Blocking HTTP GET, so it must run off the main thread; results are reported only through
        // mhandler.
        HttpClient client = new DefaultHttpClient();// 实例化HttpClient
        HttpGet get = new HttpGet(url);// 创建Get对象
        try {
            HttpResponse response = client.execute(get);
            // Any status other than 200 is turned into an IOException, which ends up as the -1
            // failure message.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException(String.valueOf(response.getStatusLine()));
            }
            HttpEntity entity = response.getEntity();
            // The content length can be -1 or 0 when the server does not send it; progress is then
            // skipped but the data is still written.
            long length = entity.getContentLength();// 获得文件的大小
            is = entity.getContent();
            if (is != null) {
                // 创建自定义的目录和文件
                File file = new File(Environment.getExternalStorageDirectory(),
                        "DownLoadUpdateApk");

                // Writes to "DownLoadUpdateApk" in the external storage root, the same file
                // update() later opens, and overwrites any earlier download.
                fileOutputStream = new FileOutputStream(file);
                byte[] b = new byte[1024];// 定义缓冲字节
                int charb = -1;
                int count = 0;
                while ((charb = is.read(b)) != -1) {
                    fileOutputStream.write(b, 0, charb);
                    count += charb;
                    if (length <= 0) {
                        continue;
                    }
                    // One progress message per 1024-byte chunk, with what = 1 and obj the whole
                    // percent: 3072 of 10240 bytes gives 30.
                    float progress = (float) count / length * 100;
                    int i = (int) ((float) count / length * 100);
                    android.util.Log.e("progress", "进度:" + i);
                    Message msg = mhandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = i;
                    mhandler.sendMessage(msg);
                }
            }
            fileOutputStream.flush();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // -1: the download failed, msg.obj tells why
            mhandler.sendMessage(mhandler.obtainMessage(-1, String.valueOf(e)));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载完后自动安装新的Apk文件
     *
     * @param mContext
     */
    public static void update(Context mContext) {
        // Opens the file written by downFile with the package-archive MIME type so the system
        // installer handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DownLoadUpdateApk")), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
	
	/**
     * 获取照片路径
     *
     * @return
     */
    public static String getPictureSDPath() {

        // 安全检查
        File fileTemp = new File(OConstants.PHOTO_DIR);
        if (!fileTemp.exists()) {
            // The photo directory is created if missing, but the file itself is not created; only
            // a path named after the current millisecond is returned.
            fileTemp.mkdirs();
        }
        String targetPath = OConstants.PHOTO_DIR + System.currentTimeMillis() + ".jpg";

        return targetPath;
    }
    
    public static String getResString(int id) {
        // Uses the application context from getContext, so no Activity is needed.
        return getContext().getResources().getString(id);
    }
    
    /**
     * 加密信息
     *
     * @return
     */
    public static String encryptInfo(String info) {
        String encrypted = "";
        try {
            encrypted = DesUtil.encryptDES(info);
            // The DES output is URL-encoded for use in a URL; if encoding throws, the unencoded
            // DES text is returned instead.
            encrypted = URLEncoder.encode(encrypted, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return encrypted;
    }
    
    /**
     * view转bitmap
     * @return
     */
    public static Bitmap convertViewToBitmap(View mView) {
    	// UNSPECIFIED measure specs let the view take its natural size, which layout then applies
    	// so the drawing cache has non-zero bounds.
    	mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
    	// The returned bitmap is the view's own drawing cache, so it is tied to that view rather
    	// than a separate copy.
    	mView.buildDrawingCache();
        return mView.getDrawingCache();
    }
    public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is inflated and measured with 0, 0, which is UNSPECIFIED, so the sum is the
			// rows' natural heights.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows only: 3 rows of 40 px with a 2 px divider give 120 + 2 * 2 =
		// 124.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
    
    public static void showSoftInputFromWindow(Activity mActivity,EditText mEditText) {
    	// Focus is enabled and requested before the window mode is set, so the keyboard has a
    	// focused field to show for.
    	mEditText.setFocusable(true);
    	mEditText.setFocusableInTouchMode(true);
    	mEditText.requestFocus();
    	mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
}
