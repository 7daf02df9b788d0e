package cellcom.com.cn.sytenix.utils;

import android.util.Log;

/** The door module's log lines (adverts under their own tag). */
public class SytenixUtil {
    public static void log(String tag, String msg) {
        Log.d("sytenix", tag + ": " + msg);
    }

    public static void logAdv(String tag, String msg) {
        Log.d("sytenix-adv", tag + ": " + msg);
    }
}
