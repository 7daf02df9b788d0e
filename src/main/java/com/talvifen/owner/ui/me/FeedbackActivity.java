/*
 * Requests the reports of the user id stored in preferences in the background and shows them as
 * ready-made text rows in a plain list. The row list backs the adapter, so results are appended
 * and the adapter is then notified. A failed request and an empty answer get different toasts.
 */
package com.talvifen.owner.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/** "我的报事": the matters, repairs, praise and complaints the user reported, newest first, with their state. */
public class FeedbackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest_invest_index_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.my_report_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		final List<String> rows = new ArrayList<String>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				try {
					ParseTool tool = new ParseTool();
					// getFeedBackList turns the response into display strings, so no model objects
					// reach this screen.
					return tool.getFeedBackList(tool.getUrlDataOfGet(
							"http://api.example/qpi/rest/crmFeedBackInfo/feedBackList?userId=" + PublicFunction.getPrefString("userId", ""), false));
				} catch (Exception e) {
					// Any exception returns null, which onPostExecute tells apart from an empty
					// list.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<String> result) {
				if (result == null) {
					showCustomToast(getString(R.string.not_connect_to_server));
				} else if (result.isEmpty()) {
					showCustomToast(getString(R.string.no_data));
				} else {
					rows.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
}
