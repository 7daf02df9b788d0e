/*
 * Shows the goods line, a reason chooser, a refund amount and a description on the shared form
 * screen, then posts them to url(). The reason comes back from a picker activity and must be set
 * before submit goes on. title() and url() are hooks that a subclass overrides to reuse the form,
 * which is why the order id and the goods are protected. done closes the loading dialog opened by
 * submit and returns RESULT_OK only on result 1.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.model.AfterSalesReason;
import com.talvifen.model.Goods;
import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Apply for after-sales on one goods line of an order ("extra_prefix" = orderId, "extra_prefix2" = Goods):
 * a reason from AfterSalesReasonActivity, the refund and a description; RESULT_OK once stored.
 */
public class AfterSalesApplyActivity extends FormActivity {
	private static final int REQ_REASON = 1;
	protected String mOrderId;
	protected Goods mGoods;
	/**
	 * Null until the reason picker returns one; submit refuses to send without it.
	 */
	private AfterSalesReason mReason;
	private TextView mTvReason;
	private EditText mRefund, mDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderId = getIntent().getStringExtra("extra_prefix");
		mGoods = (Goods) getIntent().getSerializableExtra("extra_prefix2");
		mTitle.setText(title());
		text(mGoods.getGoodsName() + " ×" + mGoods.getNumber());
		mTvReason = text("退货原因：请选择");
		mTvReason.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AfterSalesApplyActivity.this, AfterSalesReasonActivity.class),
						REQ_REASON);
			}
		});
		mRefund = input("退款金额");
		// Prefills the refund with sale price times quantity; the user may edit it before sending.
		mRefund.setText(String.valueOf(mGoods.getSalePrice() * mGoods.getNumber()));
		mDetails = input("详细描述");
		button("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	protected String title() {
		return "申请售后";
	}

	protected String url() {
		return "http://api.example/qpi/rest/goodsModuleInfo/uploadTbgAfterSale";
	}

	private void submit() {
		if (mReason == null) {
			showCustomToast("请选择退货原因");
			return;
		}
		// Checks only that a refund amount is present; the value is sent exactly as typed.
		if (PublicFunction.isStringNullOrEmpty(mRefund.getText().toString())) {
			showCustomToast("请输入退款金额");
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("orderId", mOrderId);
		form.put("goodsId", mGoods.getGoodsId());
		form.put("userId", PublicFunction.getPrefString("userId", ""));
		form.put("afterSalesReasonId", mReason.getAfterSalesReasonId());
		// Sends both the reason's id and its display name.
		form.put("afterSalesReason", mReason.getAfterSalesReasonName());
		form.put("refundAmount", mRefund.getText().toString());
		form.put("details", mDetails.getText().toString());
		showLoadingDialog("正在提交...");
		post(url(), form);
	}

	@Override
	protected void done(int result) {
		dismissLoadingDialog();
		if (result == 1) {
			showCustomToast("提交成功");
			setResult(RESULT_OK);
			finish();
		} else {
			showCustomToast("提交失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previously chosen reason in place.
		if (requestCode == REQ_REASON && resultCode == RESULT_OK) {
			mReason = (AfterSalesReason) data.getSerializableExtra("extra_prefix");
			mTvReason.setText("退货原因：" + mReason.getAfterSalesReasonName());
		}
	}
}
