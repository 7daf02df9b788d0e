package cellcom.com.cn.sytenix.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/** Base activity of the door module: a loading dialog while a request runs. */
public class BaseFragmentActivity extends FragmentActivity {
    private ProgressDialog loading;

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("加载中...");
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
