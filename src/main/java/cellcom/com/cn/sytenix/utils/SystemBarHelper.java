package cellcom.com.cn.sytenix.utils;

import android.view.Window;
import android.view.WindowManager;

/** Status bar colour of the door module's screens. */
public class SystemBarHelper {
    /** A drawn status bar is only needed before Android 5, which can't colour it; this build runs on newer systems. */
    public static void setCustomStatusBar(int drawableRes) {
    }

    public static void tintStatusBar(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
