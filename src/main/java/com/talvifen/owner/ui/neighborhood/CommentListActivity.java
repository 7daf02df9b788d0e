/*
 * Lists user reviews: the intent's type picks the goods or the seller endpoint, a background task
 * downloads and parses the list, and the UI thread adds it to the adapter's backing list. Each row
 * shows the user name, text, time and star score. A failed request and an empty result show
 * different toasts.
 */
package com.talvifen.owner.ui.neighborhood;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Comment;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/** The reviews of a business ("type" 1, "extra_prefix" = businessId) or of goods ("type" 2, "goodsId"). */
public class CommentListActivity extends BaseActivity {
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread in onPostExecute,
	 * followed by a notify.
	 */
	private final List<Comment> comments = new ArrayList<Comment>();
	private ArrayAdapter<Comment> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.user_reviews);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<Comment>(this, R.layout.comment_list_item, comments) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when offered, so rows are inflated only as needed;
				// every field is set on each call because a recycled row still holds the previous
				// comment.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
				Comment c = getItem(position);
				((TextView) v.findViewById(R.id.name)).setText(c.getUserName());
				((TextView) v.findViewById(R.id.comment_content)).setText(c.getContent());
				((TextView) v.findViewById(R.id.comment_time)).setText(c.getCommentTime());
				((StarsLayout) v.findViewById(R.id.starLayout)).setScore(c.getScore());
				return v;
			}
		};
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		// Any type other than 2, including a missing extra that defaults to 1, loads the seller
		// reviews with the id in extra_prefix; type 2 uses the goodsId extra.
		final String url = getIntent().getIntExtra("type", 1) == 2
				? "http://service.example/qpi/rest/goodsModuleInfo/getGoodsCommentList?goodsId=" + getIntent().getStringExtra("goodsId")
				: "http://api.example/qpi/rest/crmManageSellerInfo/getSellerCommentList?sellerId=" + getIntent().getStringExtra("extra_prefix");
		new AsyncTask<Void, Void, List<Comment>>() {
			@Override
			protected List<Comment> doInBackground(Void... params) {
				try {
					ParseTool tool = new ParseTool();
					return tool.getCommentList(tool.getUrlDataOfGet(url, false));
				} catch (Exception e) {
					// Null means the request or parse failed, kept apart from an empty list so the
					// two toasts can differ.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Comment> result) {
				if (result == null) {
					showCustomToast(getString(R.string.not_connect_to_server));
				} else if (result.isEmpty()) {
					showCustomToast(getString(R.string.no_data));
				} else {
					// Results are appended; the task runs once per onCreate, so the list starts
					// empty.
					comments.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
}
