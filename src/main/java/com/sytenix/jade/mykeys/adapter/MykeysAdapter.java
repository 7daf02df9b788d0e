/*
 * Lists the keys and wires each row's open button to the lock SDK, with the adapter itself as the
 * result callback. A click records the start time and asks the lock to open the key's pid. The
 * callback then computes the elapsed time, reports or stores the attempt depending on
 * connectivity, and on success shows the popup helper, which is built once on first use.
 */
package com.sytenix.jade.mykeys.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cellcom.com.cn.sytenix.bean.KeyInfo;
import cellcom.com.cn.sytenix.db.SytenixDbManager;
import cellcom.com.cn.sytenix.utils.TimeUtil;
import cellcom.com.cn.sytenix.utils.ToastUtils;

import com.dh.bluelock.pub.DhLockPub;
import com.sytenix.jade.Api.ApiUtils.OpenDoorShowWhatUtil;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's door keys; "开门" on a row opens that door through the lock. The opening is then reported
 * (dl_dooropennotify, with any kept offline ones through dl_dooropenlist first) or, offline, kept for later;
 * a successful one shows the notice/advert popup.
 */
public class MykeysAdapter extends BaseAdapter implements DhLockPub.ResultCallBack {
    /**
     * Must be an Activity: openCloseDeviceCallBack casts it to one when it builds the popup
     * helper.
     */
    private final Context context;
    private final List<KeyInfo> keys = new ArrayList<KeyInfo>();
    /**
     * Created on the first successful opening and reused for every later one.
     */
    private OpenDoorShowWhatUtil showWhat;
    /**
     * The elapsedRealtime of the last click. It is shared by all rows, so a second click before
     * the first result arrives restarts the timing.
     */
    private long openStart;

    public MykeysAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends instead of replacing, so calling it twice lists the same keys twice.
     */
    public void addAllData(List<KeyInfo> list) {
        keys.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public KeyInfo getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reused rows keep their old views, but the listener below is set again each time, so a
        // button always opens the key now at that position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mykeys_new, parent, false);
        }
        final KeyInfo key = keys.get(position);
        ((TextView) view.findViewById(R.id.tv_key_name)).setText(key.getAreaname() + " " + key.getGatename());
        ((TextView) view.findViewById(R.id.tv_key_room)).setText(key.getRoomnum());
        view.findViewById(R.id.bt_open_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the open call so the callback can measure how long the opening
                // took.
                openStart = SystemClock.elapsedRealtime();
                DhLockPub lock = DhLockPub.getInstance();
                // The lock singleton holds one callback, and setting it on every click makes sure
                // this adapter receives the result.
                lock.setResultCallBack(MykeysAdapter.this);
                lock.oneKeyOpenDevice(key.getPid());
            }
        });
        return view;
    }

    @Override
    public void openCloseDeviceCallBack(int result, int rssi, String pid) {
        // Milliseconds since the click; for example, a click at 5000 ms and a result at 6300 ms
        // gives 1300.
        int time = (int) (SystemClock.elapsedRealtime() - openStart);
        // Result 0 means success and gets an empty message. Any other code goes into the message,
        // so 3 gives "开门失败:3".
        String msg = result == 0 ? "" : "开门失败:" + result;
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net != null && net.isConnected()) {
            // Records kept while offline are sent in one batch before the notice for the current
            // opening.
            String kept = SytenixDbManager.getOpenDoorLogs(context);
            if (kept != null) {
                SytenixHttpHelper.OpenNotifyBatch(context, kept);
            }
            SytenixHttpHelper.OpenNotify(context, pid, result, msg, time, rssi);
        } else {
            // When offline, the record gets the current date-time and waits in the database until
            // a later online opening.
            SytenixDbManager.addOpenDoorLog(context, pid, result, msg, TimeUtil.getNowDateTime(), time, rssi);
        }
        // Failures are reported or kept just like successes, but only a success goes on to show
        // the popup.
        if (result != 0) {
            ToastUtils.show(context, "开门失败");
            return;
        }
        ToastUtils.show(context, "开门成功");
        if (showWhat == null) {
            // This cast fails unless the adapter was built with an Activity context.
            showWhat = new OpenDoorShowWhatUtil((Activity) context);
            showWhat.initAdvertisingConfig();
        }
        showWhat.show();
    }
}
