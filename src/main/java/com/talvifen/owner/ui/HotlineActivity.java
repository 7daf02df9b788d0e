/*
 * Shows and dials a customer hotline number. Each onResume re-enables the call button and starts
 * an AsyncTask that, if a default project id is saved, GETs that project's phone number;
 * onPostExecute stores the number and displays it, or shows a toast when none came back. Tapping
 * call disables the button and starts ACTION_CALL with the loaded number, or with the hotline
 * string resource when none has loaded.
 */
package com.talvifen.owner.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 热线电话
 */
public class HotlineActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnMakeCall;
	private TextView title;
	private TextView tv_hotline_number;
	/**
	 * Null until a load returns a non-empty number; a later failed load leaves the previous value
	 * in place.
	 */
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		init();
	}

	private void init() {
		mBtnMakeCall = (Button) findViewById(R.id.make_the_call);
		mBtnMakeCall.setOnClickListener(this);

		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.contact_service_text));

		tv_hotline_number = (TextView) findViewById(R.id.tv_hotline_number);
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnMakeCall) {
			// Disabling blocks repeat taps; onResume enables it again after the dialer closes.
			mBtnMakeCall.setEnabled(false);

			String callNumber = number;
			if (PublicFunction.isStringNullOrEmpty(callNumber)) {
				callNumber = getString(R.string.hotline).trim();
			}
			// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
			// permission.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
			startActivity(i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mBtnMakeCall.setEnabled(true);

		// A new task runs on every resume, so the number is fetched again each time the screen
		// returns.
		LoadHotlineNumberTask mHotlineNumberTask = new LoadHotlineNumberTask();
		mHotlineNumberTask.execute();
	}

	private class LoadHotlineNumberTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
		}

		@Override
		protected String doInBackground(Void... params) {
			String name = null;

			// With no saved project id no request is made and null is returned, which leads to the
			// toast.
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			if (!PublicFunction.isStringNullOrEmpty(projectId)) {
				ParseTool parseTool = new ParseTool();
				String appUrl = "http://owner-api.example/qpi/rest/projectInfo/getProjectTel?" + "projectId=" + projectId;

				try {
					InputStream is = parseTool.getUrlDataOfGet(appUrl, false);
					name = parseTool.getHotlineNumber(is);
					System.out.println("tel ==== " + name);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}

			return name;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null or empty result keeps any earlier number and the current text unchanged.
			if (PublicFunction.isStringNullOrEmpty(result)) {
				showCustomToast("请求不到数据");
			} else {
				number = result;
				tv_hotline_number.setText("客服热线：" + number + "竭诚为您服务");
			}
		}
	}
}
