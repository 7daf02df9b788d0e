/*
 * Fetches the team-buy orders of the user id stored in preferences in the background and turns
 * each order into one text row of a plain list. The row list is shared with the adapter, so
 * onPostExecute only appends rows and then notifies. A failed request and an empty answer get
 * separate toasts, told apart by the task's mFailed flag.
 */
package com.talvifen.owner.ui.homepage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.GroupBuyOrderBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.JsonUtil;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's team-buy tickets: one row an order, with its title and ticket numbers. */
public class TeamBuyingCheckTicketsActivity extends BaseActivity {
	/**
	 * Backs the adapter directly; rows added here appear after notifyDataSetChanged.
	 */
	private final List<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		((TextView) findViewById(R.id.tvTitle)).setText("我的团购券");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(R.id.listView)).setAdapter(mAdapter);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<GroupBuyOrderBean>> {
		/**
		 * Set only when the request throws, so a null result without this flag means the server
		 * returned no orders.
		 */
		private boolean mFailed;

		@Override
		protected List<GroupBuyOrderBean> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getGroupBuyOrderList?userId="
					+ PublicFunction.getPrefString("userId", "");
			try {
				return tool.list(tool.getUrlDataOfGet(url, false), GroupBuyOrderBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<GroupBuyOrderBean> result) {
			if (mFailed) {
				showCustomToast("网络连接失败，请稍后重试");
				return;
			}
			if (result == null || result.isEmpty()) {
				showCustomToast("暂无团购券");
				return;
			}
			for (GroupBuyOrderBean o : result) {
				// Each row is the title followed by one line per ticket; for example, a title with
				// two tickets gives three lines.
				StringBuilder row = new StringBuilder(o.getGbTitle());
				try {
					for (Map<String, String> t : JsonUtil.parseJsonList(o.getGbTickets())) {
						row.append("\n团购券：").append(t.get("ticketNo"));
					}
				} catch (Exception e) {
					// If the ticket list fails to parse, the row keeps only the title and the
					// order still appears.
					e.printStackTrace();
				}
				mRows.add(row.toString());
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
