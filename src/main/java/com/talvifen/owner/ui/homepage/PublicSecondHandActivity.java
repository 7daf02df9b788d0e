package com.talvifen.owner.ui.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvifen.owner.ui.me.FormActivity;
import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/** Publish a second-hand post in the current community: title, price, degree, description, contact. */
public class PublicSecondHandActivity extends FormActivity {
	private EditText mTitleEt, mPrice, mDegree, mDesc, mPerson, mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("发布二手");
		mTitleEt = input("标题");
		mPrice = input("价格");
		mDegree = input("新旧程度");
		mDesc = input("描述");
		mPerson = input("联系人");
		mPhone = input("联系电话");
		button("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		String title = mTitleEt.getText().toString().trim(), price = mPrice.getText().toString().trim();
		if (title.isEmpty() || price.isEmpty()) {
			showCustomToast("请填写标题和价格");
			return;
		}
		if (!PublicFunction.isMobileNO(mPhone.getText().toString().trim())) {
			showCustomToast("请输入正确的手机号码");
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
		form.put("userId", PublicFunction.getPrefString("userId", ""));
		form.put("title", title);
		form.put("price", price);
		form.put("degree", mDegree.getText().toString());
		form.put("description", mDesc.getText().toString());
		form.put("person", mPerson.getText().toString());
		form.put("phone", mPhone.getText().toString().trim());
		post("http://api.example/qpi/rest/secondhandTradingInfo/publishTrading", form);
	}

	@Override
	protected void done(int result) {
		showCustomToast(result == 1 ? "发布成功" : "发布失败");
		if (result == 1) {
			finish();
		}
	}
}
