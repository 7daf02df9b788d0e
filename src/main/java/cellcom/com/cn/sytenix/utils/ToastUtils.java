/*
 * Shows the given text as a short toast in the given context.
 */
package cellcom.com.cn.sytenix.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
