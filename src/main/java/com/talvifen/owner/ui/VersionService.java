/*
 * Polls BaseActivity.loading_process once a second on the main thread and reposts one notification
 * showing it as a percentage. When the value reaches 100 or more, the notification is removed and
 * the service stops itself.
 */
package com.talvifen.owner.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velmetec.xjwyowner.R;

/** Shows the progress of an update download that goes on in the background (BaseActivity.loading_process). */
public class VersionService extends Service {
	private static final int ID = 1;
	private final Handler mHandler = new Handler();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Read afresh on each tick from the shared static field, which the download updates
			// outside this class.
			int p = BaseActivity.loading_process;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(ID, new Notification.Builder(VersionService.this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.updating_progress))
					.setContentText(getString(R.string.load_percent) + p + "%").setProgress(100, p, false).build());
			if (p >= 100) {
				nm.cancel(ID);
				stopSelf();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending tick first means a repeated start keeps a single polling loop
		// rather than two.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
		// The service is not recreated if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
