/*
 * run() posts started, makes the blocking FileTool call, then posts failed or complete from its
 * boolean result, all delivered through the main looper. Progress comes separately through
 * handleMessage. stop() only sets a volatile flag that each delivery checks; the upload call
 * itself is not interrupted.
 */
package com.talvifen.image.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talvifen.util.FileTool;
import com.talvifen.util.SyncMessageDistribution;

/** One photo upload on its own thread; after stop() it reports nothing more. */
public class ImageUploaderTask implements Runnable, SyncMessageDistribution.OnSyncMessageReceivedListener {
	private final Context mContext;
	private final String mFileId, mFilePath, mFileName;
	private final View mView;
	private final ImageUploader.ImageUpLoadingListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mStopped;

	ImageUploaderTask(Context context, String fileId, String filePath, String fileName, View view,
			ImageUploader.ImageUpLoadingListener listener) {
		mContext = context;
		mFileId = fileId;
		mFilePath = filePath;
		mFileName = fileName;
		mView = view;
		mListener = listener;
	}

	void start() {
		new Thread(this, "upload " + mFileName).start();
	}

	public void stop() {
		mStopped = true;
	}

	@Override
	public void run() {
		post(0);
		boolean ok = new FileTool(mContext, this).uploadFile(mFileId, mFilePath, mFileName);
		// State codes for post: 0 started, 1 failed, 2 complete.
		post(ok ? 2 : 1);
	}

	/** Progress from FileTool (what 1, message = percent). */
	@Override
	public void handleMessage(int what, String message, Object data) {
		if (what == 1 && !mStopped && mListener != null) {
			// Long.parseLong throws on a non-numeric message, and this call goes straight to the
			// listener rather than through mHandler, so it runs on the calling thread.
			mListener.onProgressUpdate(mView, Long.parseLong(message), 100);
		}
	}

	private void post(final int state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, not when it is posted, so a stop() in between
				// still silences it.
				if (mStopped || mListener == null) {
					return;
				}
				if (state == 0) {
					mListener.onUpLoadingStarted(mView);
				} else if (state == 1) {
					mListener.onUpLoadingFailed(mView);
				} else {
					mListener.onUpLoadingComplete(mView);
				}
			}
		});
	}
}
