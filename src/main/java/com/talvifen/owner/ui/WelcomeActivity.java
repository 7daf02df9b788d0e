/*
 * Startup screen that checks the server for a newer app version before routing the user onward.
 * onCreate first makes sure storage write permission is held, requesting it if missing; the check
 * runs once the permission is granted, and the screen closes if it is refused. CheckVersionTask
 * fetches version info in the background, compares it part by part with the installed version, and
 * then either offers an update dialog or schedules DelayRunnable. Accepting starts a download
 * thread that reports progress to handler, which installs at 100. Every other path ends with
 * DelayRunnable opening CommunityActivity or MainActivity after two seconds.
 */
package com.talvifen.owner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.VersionBean;
import com.talvifen.util.DebugLog;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PermissionUtil;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.SpringProgressView;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;

public class WelcomeActivity extends Activity {

	/**
	 * Used only to post the delayed DelayRunnable; download messages go to handler instead.
	 */
	Handler mHandler = new Handler();
	private Context mContext = this;
    private BaseDialog dialog;
	/**
	 * Passed to downFile as its starting value and never changed in this class.
	 */
	private int progressNums=0;
    private SpringProgressView mProgress;
    private AlertDialog mDownDialog;

    /**
     * 下载进度
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries an Integer percentage in obj; what -1 carries a failure message in
            // obj.
            if(msg.what==1){
                int pro=(Integer) msg.obj;
                mProgress.setCurrentCount(pro);
                DebugLog.e("pro=====进度:"+pro);
                // The update step starts when the count reaches 100, the maximum that showDialog
                // sets on the progress bar.
                if(pro==100){
                    //进度条结束时，调用PublicFunction类中的update方法
                    PublicFunction.update(mContext);
                }
            }else if(msg.what==-1){
                //下载失败：提示原因，关闭进度框，继续进入
                mDownDialog.dismiss();
                Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                // After a failed download the app carries on as if no update had been offered.
                mHandler.postDelayed(new DelayRunnable(), 2000);
            }
        };
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if(PermissionUtil.hasStorageWritePermission(this)){
			CheckVersionTask task = new CheckVersionTask();
			task.execute();
		}else{
			PermissionUtil.requestStoragePermission(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		switch (requestCode) {
			// Only request code 20 is acted on; any other code falls to default and does nothing.
			case 20: {
				// An empty result array counts as refusal and closes the screen, the same as a
				// denied permission.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					CheckVersionTask task = new CheckVersionTask();
					task.execute();
				} else {
					finish();
				}
			}
			break;
			default:
				break;
		}
	}

	private class CheckVersionTask extends AsyncTask<Void, Void, VersionBean> {

		@Override
		protected VersionBean doInBackground(Void... arg0) {
			//版本信息网址
			String url = "http://service.example/qpi/rest/versionInfo/getVersionInfo?flag=2&accountType=1";
			DebugLog.e("url == " + url);
			ParseTool tool = new ParseTool();
			// Stays null if the request or the parsing throws, which onPostExecute treats as no
			// version found.
			VersionBean result = null;
			try {
				InputStream inputStream = tool.getUrlDataOfGet(url, false);
				result = tool.getVersionInfo(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final VersionBean result) {
			super.onPostExecute(result);
			String mNowVersion = PublicFunction.getVersionName(WelcomeActivity.this);
			if (result != null&&!"".equals(result.getVersion())) {
				boolean updateFlag = false;
				// Versions split on underscores into three parts: installed "1_2_3" against server
				// "1_3_0" gives 1 equal, then 2 less than 3, so updateFlag becomes true and the
				// third part is never compared.
				final String[] nowVersionStrs = mNowVersion.split("_");
				final String[] versionString = result.getVersion().split("_");
                /**
                 * 当前版本号与返回信息中记录的最新版本比较
				 */
				try {
					// A lower level is compared only when every higher level is equal; a larger
					// server part at any level leaves updateFlag false.
					if(Integer.valueOf(nowVersionStrs[0])-Integer.valueOf(versionString[0])<0){
						updateFlag = true;
					}else if(Integer.valueOf(nowVersionStrs[0])==Integer.valueOf(versionString[0])){
						if(Integer.valueOf(nowVersionStrs[1])-Integer.valueOf(versionString[1])<0){
							updateFlag = true;
						}else if(Integer.valueOf(nowVersionStrs[1])==Integer.valueOf(versionString[1])){
							if(Integer.valueOf(nowVersionStrs[2])-Integer.valueOf(versionString[2])<0){
								updateFlag = true;
							}
						}
					}
				}catch (Exception e){
					Toast.makeText(WelcomeActivity.this, "检测失败", Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new DelayRunnable(), 2000);
					return;
				}
				if(updateFlag){
					// The same dialog is shown whatever value isUpdate has.
					if ("1".equals(result.getIsUpdate())) {
						showDialog(result, mNowVersion);
					} else {
						showDialog(result, mNowVersion);
					}
				}else{
					DebugLog.e("当前版本是最新版本，不需要更新！");
					mHandler.postDelayed(new DelayRunnable(), 2000);
				}
			} else {
				Toast.makeText(WelcomeActivity.this, "无检测到最新版本", Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new DelayRunnable(), 2000);
			}
		}

		/**
		 * 版本判断，弹出版本升级对话框
		 * @param result
		 * @param mNowVersion
		 */
		private void showDialog(final VersionBean result,String mNowVersion){

			String remind = getResources().getString(R.string.update_version)+"   当前版本号："+mNowVersion+"   新版本号："+result.getVersion();
			dialog = BaseDialog.getDialog(WelcomeActivity.this, getString(R.string.tips),
					remind, getString(R.string.update_now), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
							builder.setTitle("软件版本更新");
							//获取布局
							View view = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
                            mProgress= (SpringProgressView) view.findViewById(R.id.progress);
							mProgress.setMaxCount(100f);
							mProgress.setCurrentCount(0);
							builder.setView(view);
							// Not cancelable, so the progress dialog stays up until handler
							// dismisses it on failure or the update step takes over.
							builder.setCancelable(false);
							mDownDialog = builder.show();
							// The download runs off the main thread and reports back only through
							// messages to handler.
							new Thread(){
								@Override
								public void run() {
									String url = "http://service.example:5906/qpi/" + result.getFilePath();
									PublicFunction.downFile(url,handler, progressNums);
								}
							}.start();
							// The prompt is closed after the download has started, leaving only
							// the progress dialog on screen.
							dialog.dismiss();
						}
					}, getString(R.string.update_then), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.dismiss();
							// Choosing later skips the update and moves on after the usual
							// two-second delay.
							mHandler.postDelayed(new DelayRunnable(), 2000);
						}
					});
			// Touches outside the prompt do not close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private class DelayRunnable implements Runnable {

		@Override
		public void run() {
			// A missing or empty default project sends the user to CommunityActivity; any stored
			// value goes straight to MainActivity.
			String defaultProject = PublicFunction.getPrefString("default_project_id", "");
			if (PublicFunction.isStringNullOrEmpty(defaultProject)) {
				Intent intent = new Intent(WelcomeActivity.this, CommunityActivity.class);
				startActivity(intent);
				// finish removes the welcome screen, so pressing back from the next screen does
				// not return to it.
				finish();
			} else {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

}
