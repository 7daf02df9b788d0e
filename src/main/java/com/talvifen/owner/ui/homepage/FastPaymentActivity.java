package com.talvifen.owner.ui.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.model.PropertyAccount;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

import java.util.List;

/**
 * Online payment of orders (come_from 1 goods orders, 4 an unpaid order, 5 a team-buy order,
 * 2 a property fee). The payment itself is a billing service that can't be had: its stand-in
 * answers unpaid, so the order stays unpaid and the screen says so.
 */
public class FastPaymentActivity extends BaseActivity implements View.OnClickListener {
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_payment);
		((TextView) findViewById(R.id.tvTitle)).setText("在线支付");
		StringBuilder nos = new StringBuilder();
		double money = 0;
		int comeFrom = getIntent().getIntExtra("come_from", 0);
		if (comeFrom == 5) {
			money = getIntent().getFloatExtra("Price", 0f);
			nos.append(getIntent().getStringExtra("orderNum"));
		} else if (comeFrom == 2) {
			PropertyAccount pa = (PropertyAccount) getIntent().getSerializableExtra("extra_prefix");
			money = Double.parseDouble(pa.getAlreadyMoney());
			nos.append(pa.getPaySerNo());
		} else {
			@SuppressWarnings("unchecked")
			List<ServiceOrder> orders = (List<ServiceOrder>) getIntent().getSerializableExtra("extra_prefix");
			for (ServiceOrder o : orders) {
				money += o.getMoney();
				nos.append(nos.length() > 0 ? "\n" : "").append(o.getOrderNo());
			}
		}
		((TextView) findViewById(R.id.pay_order_no)).setText("订单号：" + nos);
		((TextView) findViewById(R.id.pay_money)).setText(String.format("支付金额：￥%.2f", money));
		mState = (TextView) findViewById(R.id.pay_state);
		mState.setText("未支付");
		findViewById(R.id.pay_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// billing stand-in: the payment service can't be had, so every payment answers unpaid
		mState.setText("未支付");
		showCustomToast("支付未完成，订单未支付");
		setResult(RESULT_CANCELED);
	}
}
