/*
 * Collects trimmed feedback text and posts it with the order id from the intent and the stored
 * user id, then reacts to the outcome in done. The order id is read from the intent at tap time.
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/** Feedback on an order ("orderId"). */
public class OrderFeedBackActivity extends FormActivity {
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("订单反馈");
		mContent = input("请输入反馈内容");
		button("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means text of only spaces counts as empty and is refused before any
				// form is built.
				String c = mContent.getText().toString().trim();
				if (c.isEmpty()) {
					showCustomToast("请输入反馈内容");
					return;
				}
				Map<String, String> form = new HashMap<String, String>();
				form.put("orderId", getIntent().getStringExtra("orderId"));
				form.put("userId", PublicFunction.getPrefString("userId", ""));
				form.put("content", c);
				post("http://api.example/qpi/rest/goodsModuleInfo/uploadOrderFeedBack", form);
			}
		});
	}

	@Override
	protected void done(int result) {
		// Only 1 counts as success and closes the screen; any other result shows the failure toast
		// and keeps the typed text for another try.
		showCustomToast(result == 1 ? "反馈成功" : "反馈失败");
		if (result == 1) {
			finish();
		}
	}
}
