/*
 * Collects a second-hand post on the shared form screen and sends it in two stages: the photo is
 * uploaded first, and the form goes out through the inherited post only once that upload returns a
 * file id. A category picker returns an id and a name, which fill mGcId and the category row.
 * Picker results pass through FormPhoto before the category check. The inherited done receives the
 * server's result code, or 0 when the upload fails, and only 1 closes the screen.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.image.upload.FormPhoto;
import com.talvifen.owner.ui.me.FormActivity;
import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/** Publish a second-hand post in the current community: title, price, degree, description, contact, category, photo. */
public class PublicSecondHandActivity extends FormActivity {
	/**
	 * Request code for the category picker; onActivityResult checks it only after FormPhoto has
	 * declined the result.
	 */
	private static final int CATEGORY = 1;
	private EditText mTitleEt, mPrice, mDegree, mDesc, mPerson, mPhone;
	private TextView mCategory;
	/**
	 * Stays empty until a category comes back, so a post without one sends gcId as an empty
	 * string.
	 */
	private String mGcId = "";
	private FormPhoto mPhoto;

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
		mCategory = button("分类：请选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PublicSecondHandActivity.this, FilterSecondHandActivity.class), CATEGORY);
			}
		});
		ImageView photo = new ImageView(this);
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The add-photo button gets no listener here; it is handed to FormPhoto together with the
		// preview image.
		mPhoto = new FormPhoto(this, button("添加图片", null), photo);
		// The preview is added after the add-photo button, so it sits below it, at 240 by 180
		// pixels.
		mBody.addView(photo, new LinearLayout.LayoutParams(240, 180));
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
		// The phone number must pass the mobile-number check before anything is uploaded.
		if (!PublicFunction.isMobileNO(mPhone.getText().toString().trim())) {
			showCustomToast("请输入正确的手机号码");
			return;
		}
		final Map<String, String> form = new HashMap<String, String>();
		form.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
		form.put("userId", PublicFunction.getPrefString("userId", ""));
		form.put("title", title);
		form.put("price", price);
		form.put("degree", mDegree.getText().toString());
		form.put("description", mDesc.getText().toString());
		form.put("person", mPerson.getText().toString());
		form.put("phone", mPhone.getText().toString().trim());
		form.put("gcId", mGcId);
		// The form is posted only after the photo upload reports back; a null file id ends as a
		// publish failure and no form is sent.
		mPhoto.upload(new FormPhoto.Uploaded() {
			@Override
			public void done(String fileId) {
				if (fileId == null) {
					PublicSecondHandActivity.this.done(0);
				} else {
					form.put("fileIds", fileId);
					post("http://api.example/qpi/rest/secondhandTradingInfo/publishTrading", form);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FormPhoto gets the first look at every result; only a result it does not claim, for the
		// category request and with RESULT_OK, updates the category.
		if (!mPhoto.onActivityResult(requestCode, data) && requestCode == CATEGORY && resultCode == RESULT_OK) {
			mGcId = data.getStringExtra("filterId");
			mCategory.setText("分类：" + data.getStringExtra("filterName"));
		}
	}

	@Override
	protected void done(int result) {
		// On a failure the screen stays open, so the user can try again.
		showCustomToast(result == 1 ? "发布成功" : "发布失败");
		if (result == 1) {
			finish();
		}
	}
}
