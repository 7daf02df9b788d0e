/*
 * Collects a trimmed message, posts it as a form with the after-sales id from the intent and the
 * stored user id, and reacts to the outcome in done. The request id is read from the intent when
 * the button is tapped, not kept in a field.
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/** Leave a message on an after-sales request ("extra_prefix" = afterSalesId); it joins the request's history. */
public class LeaveMessageActivity extends FormActivity {
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("留言");
		mContent = input("请输入留言内容");
		button("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a message of only spaces counts as empty and is refused before
				// any form is built.
				String c = mContent.getText().toString().trim();
				if (c.isEmpty()) {
					showCustomToast("请输入留言内容");
					return;
				}
				Map<String, String> form = new HashMap<String, String>();
				form.put("afterSalesId", getIntent().getStringExtra("extra_prefix"));
				form.put("userId", PublicFunction.getPrefString("userId", ""));
				form.put("content", c);
				post("http://api.example/qpi/rest/goodsModuleInfo/uploadTbgAfterSaleMessage", form);
			}
		});
	}

	@Override
	protected void done(int result) {
		// Only 1 counts as success and closes the screen; any other result shows the failure toast
		// and leaves the typed text in place for another try.
		showCustomToast(result == 1 ? "留言成功" : "留言失败");
		if (result == 1) {
			finish();
		}
	}
}
