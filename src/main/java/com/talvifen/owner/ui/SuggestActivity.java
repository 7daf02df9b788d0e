/*
 * Checks that the suggestion text is not blank, then posts it in an AsyncTask together with the
 * user id, project id and contact, and shows the outcome. A result of 1 closes the screen. An
 * exception maps to -1, shown as no connection, and any other value is shown as a failed
 * submission.
 */
package com.talvifen.owner.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.HashMap;
import java.util.Map;

/** Sends a suggestion (text and an optional contact) to the property company. */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private EditText content, contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.suggest_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		content = (EditText) findViewById(R.id.suggest_content);
		contact = (EditText) findViewById(R.id.suggest_contact);
		findViewById(R.id.suggest_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String text = content.getText().toString().trim();
		// The text is trimmed, so text made only of spaces counts as empty and nothing is sent.
		if (text.isEmpty()) {
			showCustomToast(getString(R.string.suggest_empty));
			return;
		}
		showLoadingDialog(getString(R.string.submitting_request));
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", PublicFunction.getPrefString("userId", ""));
				map.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
				map.put("content", text);
				// The contact is read on the worker thread and may be empty, since it is optional.
				map.put("contact", contact.getText().toString().trim());
				try {
					ParseTool tool = new ParseTool();
					return tool.getResult(tool.getUrlDataOfPost("http://api.example/qpi/rest/crmSuggestInfo/saveSuggest", map, -1));
				} catch (Exception e) {
					// -1 is kept apart from the server's answers, so the toast can tell a failed
					// connection from a refused submission.
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer rs) {
				dismissLoadingDialog();
				if (rs == 1) {
					showCustomToast(getString(R.string.submit_success_text));
					finish();
				} else {
					showCustomToast(getString(rs == -1 ? R.string.not_connect_to_server : R.string.submit_fail));
				}
			}
		}.execute();
	}
}
