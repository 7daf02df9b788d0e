/*
 * Shows the confirmation screen that follows a repair submission, a payment or an order
 * submission. onCreate reads three extras from the launching Intent: the source code "come_from",
 * the paid amount and a PropertyAccount. init uses the source code to choose the message and
 * button labels. onClick branches on the same codes to choose which screen the look button opens.
 * The look button, the return button and the back key all set RESULT_OK and finish this screen.
 */
package com.talvifen.owner.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvifen.model.PropertyAccount;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.FeedbackActivity;
import com.talvifen.owner.ui.me.OrderActivity;
import com.talvifen.owner.ui.me.ServiceOrderActivity;
import com.velmetec.xjwyowner.R;

public class MaintainSubmitResultActivity extends BaseActivity implements
		View.OnClickListener {

	private Button lookButton;
	private Button returnButton;
	private TextView title;
	private TextView showMsg;
	private TextView showContent;
	/**
	 * Source code shared by init and onClick: 3 is a repair submission, 1, 4, 6 and 7 are payments
	 * that lead to order lists, 2 is a payment that leads to the history, and 8 is an order
	 * submission; any other value keeps the layout's default texts, and the look button then only
	 * finishes.
	 */
	private int comeFrom;
	/**
	 * Paid amount, shown after the currency sign; the float's string form is used, so 120.5 shows
	 * as "￥120.5".
	 */
	private float mMoney;
	/**
	 * Read only when comeFrom is 2, to pass the building id and phone on to the payment history;
	 * for other codes it may be absent.
	 */
	private PropertyAccount pac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_content_submit_result);
		Intent intent = getIntent();
		// A missing extra defaults to 3, which selects the repair-submission texts.
		comeFrom = intent.getIntExtra("come_from", 3);
		mMoney = intent.getFloatExtra("money_extra_prefix", 0);
		pac = (PropertyAccount) intent.getSerializableExtra("extra_prefix");
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.maintain_content_success_title));
		// The left header area is hidden, so the buttons and the back key are the only ways to
		// leave this screen.
		findViewById(R.id.leftLayout).setVisibility(View.INVISIBLE);
		lookButton = (Button) findViewById(R.id.look_order);
		returnButton = (Button) findViewById(R.id.return_first);
		lookButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		showMsg = (TextView) findViewById(R.id.show_msg);
		showContent = (TextView) findViewById(R.id.show_content);
		// 根据来源页面设置提示文字和按钮文字
		if (3 == comeFrom) {
			showMsg.setText(getResources().getString(
					R.string.maintain_content_sub_success));
			showContent.setText(getResources().getString(
					R.string.maintain_content_describe));
			lookButton.setText(getResources().getString(
					R.string.lookrepair_button_text));
			returnButton.setText(getResources().getString(
					R.string.returnfirst_button_text));
		} else if (1 == comeFrom
				|| 4 == comeFrom) {
			showMsg.setText(getResources().getString(R.string.pay_success));
			// Without a "money_extra_prefix" extra the amount is 0, which shows as "￥0.0".
			showContent.setText(getResources().getString(
					R.string.pay_successfully)
					+ "￥" + mMoney);
			lookButton.setText(getResources().getString(
					R.string.lookorder_button_text));
			returnButton.setText(getResources().getString(
					R.string.returnfirst_button_text));
		} else if (2 == comeFrom) {
			showMsg.setText(getResources().getString(R.string.pay_success));
			showContent.setText(getResources().getString(
					R.string.pay_successfully)
					+ "￥" + mMoney);
			lookButton.setText(getResources().getString(
					R.string.lookhistory_button_text));
			returnButton.setText(getResources().getString(
					R.string.returnfirst_button_text));
		} else if (6 == comeFrom || 7 == comeFrom) {
			showMsg.setText(getResources().getString(R.string.pay_success));
			showContent.setText(getResources().getString(
					R.string.pay_successfully)
					+ "￥" + mMoney);
			lookButton.setText(getResources().getString(
					R.string.lookorder_button_text));
			returnButton.setText(getResources().getString(
					R.string.returnfirst_button_text));
		} else if (8 == comeFrom) {
			showMsg.setText(getResources().getString(
					R.string.commit_order_success));
			showContent.setText(getResources().getString(
					R.string.commit_order_success_tip));
			lookButton.setText(getResources().getString(
					R.string.lookorder_button_text));
			returnButton.setText(getResources().getString(
					R.string.returnfirst_button_text));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled, not auto-repeats from holding the key; the caller
		// receives RESULT_OK just as it does for the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == lookButton) {
			Intent intent = new Intent();
			if (3 == comeFrom) {
				intent.setClass(this, FeedbackActivity.class);
				startActivity(intent);
			} else if (1 == comeFrom
					|| 4 == comeFrom) {
				intent.setClass(this, OrderActivity.class);
				intent.putExtra("pay_successed", true);
				startActivity(intent);
			} else if (2 == comeFrom) {
				intent.setClass(this, PaymentHistoryActivity.class);
				// pac must be non-null for code 2; the "buildid" and "phone" keys match what
				// PaymentHistoryActivity.onCreate reads.
				intent.putExtra("buildid", pac.getBuildingId());
				intent.putExtra("phone", pac.getPhone());
				startActivity(intent);
			} else if (6 == comeFrom || 7 == comeFrom) {
				intent.setClass(this, ServiceOrderActivity.class);
				startActivity(intent);
			} else if (8 == comeFrom) {
				intent.setClass(this, OrderActivity.class);
				startActivity(intent);
			}
			// This screen finishes after starting the next one, so it does not stay in the back
			// stack; it also finishes when no code matched.
			setResult(RESULT_OK);
			finish();
		} else if (v == returnButton) {
			setResult(RESULT_OK);
			// The "pay_successed" broadcast is sent only here, not by the look button or the back
			// key.
			sendBroadcast(new Intent("pay_successed"));
			finish();
		}
	}

}
