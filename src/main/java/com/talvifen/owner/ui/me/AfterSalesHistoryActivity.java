/*
 * Fetches the handling records of one after-sales request in the background and adds one text row
 * per record to the form screen. A null list from a failed request brings a toast, while an empty
 * list shows a single placeholder row.
 */
package com.talvifen.owner.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;

import com.talvifen.model.AfterSalesHistory;
import com.talvifen.util.ParseTool;

import java.util.List;

/** The handling record of an after-sales request ("extra_prefix" = afterSalesId): action, time, content. */
public class AfterSalesHistoryActivity extends FormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("协商历史");
		final String id = getIntent().getStringExtra("extra_prefix");
		new AsyncTask<Void, Void, List<AfterSalesHistory>>() {
			@Override
			protected List<AfterSalesHistory> doInBackground(Void... v) {
				try {
					ParseTool tool = new ParseTool();
					return tool.list(tool.getUrlDataOfGet(
							"http://owner-portal.example/qpi/rest/goodsModuleInfo/getTbgAfterSaleDealRecordDetail?afterSalesId="
									+ id, false), AfterSalesHistory.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<AfterSalesHistory> list) {
				if (list == null) {
					showCustomToast("网络请求失败");
				} else if (list.isEmpty()) {
					text("暂无记录");
				} else {
					for (AfterSalesHistory h : list) {
						// Each row shows the action and time on one line, then the content with
						// every "@ebei@" turned into a line break.
						text(h.getOperationName() + "  " + h.getOperationTime() + "\n"
								+ String.valueOf(h.getContent()).replace("@ebei@", "\n"));
					}
				}
			}
		}.execute();
	}
}
