package com.talvifen.image.upload;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Uploads photos one task each (FileTool's resumable upload) and reports each task's state on the main thread. */
public class ImageUploader {
	private static ImageUploader sInstance;
	private final List<ImageUploaderTask> mTasks = new ArrayList<ImageUploaderTask>();

	public static synchronized ImageUploader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageUploader();
		}
		return sInstance;
	}

	/** The started tasks, in the order of the calls. */
	public List<ImageUploaderTask> getTasks() {
		return mTasks;
	}

	public void uploadFile(String fileId, String filePath, String fileName, ImageView imageView,
			ImageUpLoadingListener listener) {
		// the report screens pass no view when they upload at submit time
		ImageUploaderTask task = new ImageUploaderTask(imageView == null ? com.talvifen.application.OApplication.context
				: imageView.getContext(), fileId, filePath, fileName,
				imageView, listener);
		mTasks.add(task);
		task.start();
	}

	public interface ImageUpLoadingListener {
		void onUpLoadingStarted(View view);

		void onUpLoadingFailed(View view);

		void onUpLoadingComplete(View view);

		void onProgressUpdate(View view, long current, long total);
	}
}
