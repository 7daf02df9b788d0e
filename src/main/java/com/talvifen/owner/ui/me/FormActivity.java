package com.talvifen.owner.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.util.Map;

/** A plain screen: activity_list.xml's title bar (返回 and the title), rows added by the subclass, and a POST whose result code comes back on the main thread. */
public abstract class FormActivity extends BaseActivity {
	protected LinearLayout mBody;
	protected TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_activity);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mBody = (LinearLayout) findViewById(R.id.form_body);
		mBody.setPadding(24, 24, 24, 24);
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	protected TextView text(CharSequence s) {
		TextView t = new TextView(this);
		t.setText(s);
		t.setPadding(0, 8, 0, 8);
		mBody.addView(t);
		return t;
	}

	protected EditText input(String hint) {
		EditText e = new EditText(this);
		e.setHint(hint);
		mBody.addView(e);
		return e;
	}

	protected Button button(String label, View.OnClickListener l) {
		Button b = new Button(this);
		b.setText(label);
		b.setOnClickListener(l);
		mBody.addView(b);
		return b;
	}

	/** POSTs the form in the background; done(result code) on the main thread, 0 when it failed. */
	protected void post(final String url, final Map<String, String> form) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... v) {
				try {
					ParseTool tool = new ParseTool();
					return tool.result(tool.getUrlDataOfPost(url, form, -1));
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				done(result);
			}
		}.execute();
	}

	protected void done(int result) {
	}
}
