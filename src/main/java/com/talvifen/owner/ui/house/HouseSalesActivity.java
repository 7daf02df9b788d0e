/*
 * Shows a menu of three entries. The publish entry opens the listing manager; the other two open
 * the same rental-list screen, with a "type" extra that selects what it shows.
 */
package com.talvifen.owner.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

/** "二手房屋交易": flats for rent (RentingHouseActivity type 1), for sale (type 2), and my published listings. */
public class HouseSalesActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_sales_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.house_sales_menu_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.house_rent_layout).setOnClickListener(this);
		findViewById(R.id.house_buy_layout).setOnClickListener(this);
		findViewById(R.id.house_release_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.house_release_layout) {
			startActivity(new Intent(this, HouseSalesPublicActivity.class));
		} else {
			// The rent entry sends type 1; the buy entry, the only other view reaching this
			// branch, sends 2.
			startActivity(new Intent(this, RentingHouseActivity.class).putExtra("type", v.getId() == R.id.house_rent_layout ? 1 : 2));
		}
	}
}
