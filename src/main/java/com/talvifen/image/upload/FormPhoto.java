package com.talvifen.image.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.util.ImageUtil;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.util.List;

/**
 * The photo of a posting form: picked as the repair screens pick theirs (拍照 or 从相册选择, then compressed into the
 * photo folder), shown in the form, and sent with ImageUploader when the form is sent.
 */
public class FormPhoto {
	private static final int TAKE = 0x7e1, CHOOSE = 0x7e2;
	private final Activity mActivity;
	private final ImageView mView;
	private String mCamera, mPath;

	public interface Uploaded {
		/** The uploaded file's id, "" when no photo was chosen, null when the upload failed. */
		void done(String fileId);
	}

	public FormPhoto(Activity activity, View trigger, ImageView view) {
		mActivity = activity;
		mView = view;
		trigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem(mActivity.getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										mCamera = PublicFunction.getPictureSDPath();
										mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
												.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCamera))), TAKE);
									}
								})
						.addSheetItem(mActivity.getString(R.string.choose_image), ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										mActivity.startActivityForResult(new Intent(mActivity, ImageSelectorActivity.class)
												.putExtra("imageCount", 1), CHOOSE);
									}
								}).show();
			}
		});
	}

	/** Takes the camera's or the selector's answer; false for any other request. */
	@SuppressWarnings("unchecked")
	public boolean onActivityResult(int requestCode, Intent data) {
		if (requestCode != TAKE && requestCode != CHOOSE) {
			return false;
		}
		List<String> chosen = requestCode == CHOOSE && data != null ? (List<String>) data.getSerializableExtra("photos") : null;
		String src = requestCode == TAKE ? mCamera : chosen == null || chosen.isEmpty() ? null : chosen.get(0);
		if (src != null && new File(src).exists()) {
			String path = PublicFunction.getPictureSDPath();
			Bitmap b = ImageUtil.compressImageToFile(src, path);
			if (b != null) {
				mPath = path;
				mView.setImageBitmap(b);
			}
		}
		return true;
	}

	/** Uploads the chosen photo (as the repair screens do at submit), then tells on the main thread. */
	public void upload(final Uploaded then) {
		if (mPath == null) {
			then.done("");
			return;
		}
		final String id = PublicFunction.getRandomUUID();
		ImageUploader.getInstance().uploadFile(id, mPath, new File(mPath).getName(), null,
				new ImageUploader.ImageUpLoadingListener() {
					@Override
					public void onUpLoadingStarted(View view) {
					}

					@Override
					public void onUpLoadingFailed(View view) {
						then.done(null);
					}

					@Override
					public void onUpLoadingComplete(View view) {
						then.done(id);
					}

					@Override
					public void onProgressUpdate(View view, long current, long total) {
					}
				});
	}
}
