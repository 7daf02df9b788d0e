/*
 * Runs the About screen. Its rows open the suggestion, protocol, estate display and property
 * company screens, and tapping the hotline number opens the dialer. The avatar comes from the
 * first user row of the content provider and is shrunk before display. The update row checks
 * storage permission, then runs CheckVersionTask in the background. That task compares the
 * installed version with the server's and may offer a download, which runs on a separate thread
 * and reports through the handler. The dialog fields and mProgress are shared between the dialog
 * code that sets them and the handler that reads them.
 */
package com.talvifen.owner.ui.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.User;
import com.talvifen.model.VersionBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.SuggestActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PermissionUtil;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.SpringProgressView;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle;
	private LinearLayout mProtocol;
	private LinearLayout mSuggest;
	private LinearLayout mCheck;
	private LinearLayout loupanView;
	private LinearLayout propertInfoView;
	private Context mContext = AboutActivity.this;
	private SpringProgressView mProgress;
	/**
	 * Passed to PublicFunction.downFile by both download paths; nothing in this class changes it
	 * from 0.
	 */
	private int progressNums = 0;
	/**
	 * mProdialog and mDownDialog are each set by one of the two download dialogs and read by the
	 * handler, so a failed download closes whichever one is open. dialog holds the update prompt
	 * so that its buttons can dismiss it.
	 */
	private ProgressDialog mProdialog;
	private AlertDialog mDownDialog;
	private BaseDialog dialog;
	private ImageView userHeader;
	private TextView hotlinePhone;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so it runs on
	 * the main looper. Download threads can therefore report through it and still touch views. It
	 * is handed to PublicFunction.downFile.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int pro = (Integer) msg.obj;
				// Messages with what 1 carry an Integer percentage. mProgress must already be
				// assigned; both dialog paths set it before they start their download thread.
				mProgress.setCurrentCount(pro);
				// At 100 the download counts as finished and PublicFunction.update takes over with
				// this activity as context.
				if (pro == 100) {
					PublicFunction.update(mContext);
				}
			} else if (msg.what == -1) {
				// the download failed: close its dialog and say why
				if (mProdialog != null) {
					mProdialog.dismiss();
				}
				if (mDownDialog != null) {
					mDownDialog.dismiss();
				}
				// For what -1, msg.obj is shown through String.valueOf, so a null reason shows the
				// text "null".
				Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.infor_imageview));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mSuggest = (LinearLayout) findViewById(R.id.suggestion_layout);
		mSuggest.setOnClickListener(this);
		mProtocol = (LinearLayout) findViewById(R.id.protocol_layout);
		mProtocol.setOnClickListener(this);
		mCheck = (LinearLayout) findViewById(R.id.update_layout);
		mCheck.setOnClickListener(this);
		loupanView = (LinearLayout) findViewById(R.id.loupan_show_layout);
		loupanView.setOnClickListener(this);
		// 物业公司信息
		propertInfoView = (LinearLayout) findViewById(R.id.propert_company_info_layout);
		propertInfoView.setOnClickListener(this);

		userHeader = (ImageView) findViewById(R.id.user_header_iv);
		hotlinePhone = (TextView) findViewById(R.id.cooper_hotline_phone);
		hotlinePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = hotlinePhone.getText().toString().trim();
				// An empty or blank number is ignored, so nothing is launched.
				if (!PublicFunction.isStringNullOrEmpty(tel)) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intent = (new Intent()).setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tel));
					startActivity(intent);
				}

			}
		});
		setUserHeader();
	}

	private void setUserHeader() {
		String mUserAccount = PublicFunction.getPrefString("userAccount", "");
		String hotlinePhone = PublicFunction.getPrefString("hotline", "");
		// The saved hotline is shown if there is one; otherwise a fixed placeholder number is
		// used.
		if (PublicFunction.isStringNullOrEmpty(hotlinePhone)) {
			this.hotlinePhone.setText("020-00000000");
		} else {
			this.hotlinePhone.setText(hotlinePhone);
		}
		// With no saved account, the provider is not queried and the default icon is shown.
		if (!PublicFunction.isStringNullOrEmpty(mUserAccount)) {
			Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
			if (cursor != null) {
				User mUser = new User();
				// Only the first row is read. With no rows, the icon path stays unset and the
				// default icon is used below.
				if (cursor.moveToFirst()) {
					mUser.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
					mUser.setIconImage(cursor.getString(cursor.getColumnIndex("head_iamge_local_path")));
					mUser.setConPhone(cursor.getString(cursor.getColumnIndex("conPhone")));
					mUser.setUserName(cursor.getString(cursor.getColumnIndex("real_name")));
				}
				cursor.close();
				Bitmap bitmap = null;
				if (!PublicFunction.isStringNullOrEmpty(mUser.getIconImage())) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					// This first pass reads only the image's width and height into o; no pixels
					// are decoded.
					o.inJustDecodeBounds = true;
					try {
						FileInputStream in = new FileInputStream(new File(mUser.getIconImage()));
						BitmapFactory.decodeStream(in, null, o);
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// 每次缩小一倍，直到宽或高的一半小于70像素
					int scale = 1;
					// Example: a 300x200 image. At scale 1, 150 and 100 are both at least 70, so
					// scale becomes 2. Then 75 passes but 50 does not, so the loop stops at 2 and
					// the decode is 150x100. If the size could not be read, it is 0 or negative,
					// the loop never runs and scale stays 1.
					while (o.outWidth / scale / 2 >= 70 && o.outHeight / scale / 2 >= 70) {
						scale *= 2;
					}

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					// inSampleSize makes the decoder keep every scale-th pixel in each direction,
					// so memory drops by scale squared.
					o2.inSampleSize = scale;

					try {
						FileInputStream in2 = new FileInputStream(new File(mUser.getIconImage()));
						bitmap = BitmapFactory.decodeStream(in2, null, o2);
						in2.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A missing or undecodable file leaves bitmap null and falls back to the default
				// icon; a decoded one is cropped to a circle.
				if (bitmap == null) {
					userHeader.setImageResource(R.drawable.me_icon);
				} else {
					userHeader.setImageBitmap(PublicFunction.createCircleImage(bitmap));
				}
			}

		} else {
			userHeader.setImageResource(R.drawable.me_icon);
		}

	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.suggestion_layout) {
			Intent intent = new Intent();
			intent.setClass(this, SuggestActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.protocol_layout) {
			Intent intent = new Intent();
			intent.setClass(this, ProtocolActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.update_layout) {
			// The version check runs only once storage write permission is held. Otherwise
			// permission is requested, and onRequestPermissionsResult starts the check if it is
			// granted.
			if (PermissionUtil.hasStorageWritePermission(this)) {
				CheckVersionTask task = new CheckVersionTask();
				task.execute();
			} else {
				PermissionUtil.requestStoragePermission(this);
			}
		}
		else if (v.getId() == R.id.loupan_show_layout) {
		Intent intent = new Intent();
		intent.setClass(this, LouPanShowActivity.class);
		startActivity(intent);
	} else if(v.getId() == R.id.propert_company_info_layout) {
			Intent intent = new Intent();
			intent.setClass(this, PropertyCompanyInfoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 20: {
				// For request code 20, if the first permission is granted the check starts; if it
				// is denied or the result is empty, the whole screen closes.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					CheckVersionTask task = new CheckVersionTask();
					task.execute();
				} else {
					finish();
				}
				return;
			}
			default:
				break;
		}
	}

	private class CheckVersionTask extends AsyncTask<Void, Void, VersionBean> {

		@Override
		protected VersionBean doInBackground(Void... params) {
			// Any exception while fetching or parsing is printed and swallowed, so the task then
			// returns null.
			String url = "http://app.example/qpi/rest/versionInfo/getVersionInfo?flag=2&accountType=1";
			ParseTool tool = new ParseTool();
			InputStream inputStream = null;
			VersionBean result = null;
			try {
				inputStream = tool.getUrlDataOfGet(url, false);
				result = tool.getVersionInfo(inputStream);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(VersionBean result) {
			super.onPostExecute(result);
			String mNowVersion = PublicFunction.getVersionCode(AboutActivity.this);
			// A null result, which covers network or parse failure, or an empty version string,
			// gets the toast saying no new version was found.
			if (result == null || result.getVersion().equals("")) {
				showCustomToast("无检测到最新版本");
			} else {
				// Versions are split on "_" and compared as integers, field by field, for the
				// first three fields. Example: installed 1_2_3 and server 1_3_0. The first fields
				// are equal and 2 < 3, so update becomes true.
				String[] nowVersionStrs = mNowVersion.split("_");
				String[] versionString = result.getVersion().split("_");
				boolean update = false;
				try {
					if ((Integer.valueOf(nowVersionStrs[0]) - Integer.valueOf(versionString[0])) < 0) {
						update = true;
					} else if (Integer.valueOf(nowVersionStrs[0]).equals(Integer.valueOf(versionString[0]))) {
						if ((Integer.valueOf(nowVersionStrs[1]) - Integer.valueOf(versionString[1])) < 0) {
							update = true;
						} else if (Integer.valueOf(nowVersionStrs[1]).equals(Integer.valueOf(versionString[1]))) {
							if (Integer.valueOf(nowVersionStrs[2]) < Integer.valueOf(versionString[2])) {
								update = true;
							}
						}
					}
				} catch (Exception e) {
					// A field that is not a number, or a missing field reached by the comparison,
					// ends up here. The user sees a check-failed toast and no dialog appears.
					Toast.makeText(AboutActivity.this, "检测失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (update) {
					// Both values of isUpdate lead to the same prompt, which the user can
					// postpone.
					if ("1".equals(result.getIsUpdate())) {
						showDialog(result, mNowVersion);
					} else {
						showDialog(result, mNowVersion);
					}
				} else {
					Toast.makeText(AboutActivity.this, "当前版本是最新版本，不需要更新！", Toast.LENGTH_SHORT).show();
				}
			}
		}

		private void showForceDialog(final VersionBean result) {
			// Builds a progress dialog around the SpringProgressView and stores it in mProdialog
			// so the handler can close it. It starts the download only after mProgress is set.
			mProdialog = new ProgressDialog(mContext);
			mProdialog.setTitle("软件版本更新");
			View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
			mProgress = (SpringProgressView) v.findViewById(R.id.progress);
			mProgress.setMaxCount(100);
			mProgress.setCurrentCount(0);
			mProdialog.setView(v);
			mProdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProdialog.show();
			new Thread() {
				@Override
				public void run() {
					PublicFunction.downFile("http://app.example:5906/qpi/" + result.getFilePath(), handler, progressNums);
				}

			}.start();

		}

		private void showDialog(final VersionBean result, final String mNowVersion) {
			// The prompt shows the installed and server version strings. It cannot be closed by
			// tapping outside, so the user must choose update now or later.
			String remind = getResources().getString(R.string.update_version) + "   当前版本号：" + mNowVersion + "   新版本号：" + result.getVersion();
			dialog = BaseDialog.getDialog(AboutActivity.this, getString(R.string.tips), remind, getString(R.string.update_now), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("软件版本更新");
					View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
					mProgress = (SpringProgressView) v.findViewById(R.id.progress);
					mProgress.setMaxCount(100);
					mProgress.setCurrentCount(0);
					builder.setView(v);
					// The download dialog cannot be cancelled by the user; it goes away only when
					// the handler dismisses it after a failure.
					builder.setCancelable(false);
					mDownDialog = builder.show();
					new Thread() {
						@Override
						public void run() {
							// The download URL is the server base joined to the file path from the
							// version response.
							PublicFunction.downFile("http://app.example:5906/qpi/" + result.getFilePath(), handler, progressNums);
						}

					}.start();
					// The prompt is dismissed after the download dialog is shown and the thread
					// has started.
					dialog.dismiss();
				}
			}, getString(R.string.update_then), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

}
