/*
 * Fills a FormActivity body with tappable category names: "全部" with an empty id first, then the
 * categories fetched in the background. Tapping any entry finishes the screen with that entry's id
 * and name as the result.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talvifen.owner.ui.me.FormActivity;
import com.talvifen.util.ParseTool;

/** Pick a second-hand category; returns its id as "filterId" ("" = all) and its name as "filterName". */
public class FilterSecondHandActivity extends FormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("筛选");
		// Added before the fetch, so the "all" choice is there even when the request fails.
		option("全部", "");
		new AsyncTask<Void, Void, ParseTool.Node>() {
			@Override
			protected ParseTool.Node doInBackground(Void... v) {
				try {
					return ParseTool.read(new ParseTool().getUrlDataOfGet(
							"http://api.example/qpi/rest/secondhandTradingInfo/classifyList", false));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ParseTool.Node root) {
				// A failed request, or a reply without a list, leaves only "全部" on the screen.
				if (root != null && root.child("list") != null) {
					for (ParseTool.Node n : root.child("list").kids) {
						option(n.text("classifyName"), n.text("gcId"));
					}
				}
			}
		}.execute();
	}

	/**
	 * name and id are final, so each listener returns its own entry's pair.
	 */
	private void option(final String name, final String id) {
		text(name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("filterId", id).putExtra("filterName", name));
				finish();
			}
		});
	}
}
