package com.talvifen.owner.ui.me;

/** "服务订单": the same order list, which also holds the repairs and service bookings. */
public class ServiceOrderActivity extends OrderActivity {
	@Override
	protected String title() {
		return "服务订单";
	}
}
