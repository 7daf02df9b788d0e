package com.talvifen.owner.ui.homepage;

import android.os.Bundle;

import com.talvifen.model.Service;
import com.talvifen.model.serviceBean;

/**
 * Booking a service from its detail page: the appointment screen (mode 1, which puts the service and
 * its time into the cart), handed the service as the Service it reads (the detail page sends a
 * serviceBean, its id and its price, and mode 5, which AppointmenActivity would take for its repair form).
 */
public class NewAppointmentActivity extends AppointmenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Object extra = getIntent().getSerializableExtra("service");
		if (extra instanceof serviceBean) {
			serviceBean b = (serviceBean) extra;
			Service s = new Service();
			s.setId(getIntent().getStringExtra("mServiceId"));
			s.setName(b.getGoodsname());
			s.setPrice(getIntent().getStringExtra("mServicePrice"));
			s.setPicUrl(b.getPicUrl());
			getIntent().putExtra("service", s);
		}
		getIntent().removeExtra("mode");
		super.onCreate(savedInstanceState);
	}
}
