/*
 * Fetches one order by the intent's id on a background task, then adds one text line per field
 * and, when the order lists photos, a button that opens them in the image browser. Any failure in
 * fetching or parsing gives null, which show() turns into a network-error toast.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talvifen.model.OFile;
import com.talvifen.model.ServiceOrder;
import com.talvifen.util.ParseTool;

import java.util.ArrayList;

/** A service or repair order ("extra_prefix" = orderId): state, code, time, address, content and photos. */
public class ServiceOrderDetailActivity extends FormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("订单详情");
		// Captured by the background task, which needs a final variable.
		final String orderId = getIntent().getStringExtra("extra_prefix");
		new AsyncTask<Void, Void, ServiceOrder>() {
			@Override
			protected ServiceOrder doInBackground(Void... v) {
				try {
					ParseTool tool = new ParseTool();
					return tool.getOrderDetail(tool.getUrlDataOfGet(
							"http://api.example/qpi/rest/goodsModuleInfo/getOrderDetail?orderId=" + orderId, false));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ServiceOrder o) {
				show(o);
			}
		}.execute();
	}

	private void show(ServiceOrder o) {
		if (o == null) {
			showCustomToast("网络请求失败");
			return;
		}
		text("订单状态：" + o.getStateText());
		text("订单编号：" + o.getCode());
		text("下单时间：" + o.getCreateDate());
		// A missing appointment date shows an empty value rather than the word null.
		text("预约时间：" + (o.getAppointDate() == null ? "" : o.getAppointDate()));
		text("联系人：" + o.getOwnerName() + "  " + o.getOwnerPhone());
		text("地址：" + o.getOwnerAddr());
		text("内容：" + o.getRemarks());
		final ArrayList<OFile> photos = new ArrayList<OFile>();
		if (o.getFilePath() != null && !o.getFilePath().isEmpty()) {
			// The path field holds a comma-separated list: "a.jpg,b.jpg" yields two entries and a
			// button labelled with (2). An empty field adds no button.
			for (String p : o.getFilePath().split(",")) {
				OFile f = new OFile();
				f.setType(2);
				f.setFilePath(p);
				photos.add(f);
			}
			button("查看图片(" + photos.size() + ")", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The whole list is passed, and the browser opens at index 0, the first photo.
					startActivity(new Intent(ServiceOrderDetailActivity.this, ImageBrowserActivity.class)
							.putExtra("photos", photos).putExtra("position", 0));
				}
			});
		}
	}
}
