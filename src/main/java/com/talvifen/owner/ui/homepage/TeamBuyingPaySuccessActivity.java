/*
 * Shows a finished group-buy order: its title and one numbered row per ticket, taken from the
 * GroupBuyOrderBean passed as the "GroupBuyOrder" extra. The bean's ticket field is a JSON string
 * parsed into a list of maps. Two buttons lead to ticket checking and back to the goods list.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.GroupBuyOrderBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.JsonUtil;
import com.velmetec.xjwyowner.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TeamBuyingPaySuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView teamBuyingName;
	private Button BtnCheckCoupon,BtnContinueBuy;

	private LinearLayout mContainer;
	private Context mContext = this;
	private GroupBuyOrderBean order;
	private List<Map<String, String>> teamTicket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.teambuyingpaysuccess);
		init();
	}

	private void init() {

		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.teambuyingpaysuccess));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        teamBuyingName = (TextView) findViewById(R.id.teambuying_name);
        
        BtnCheckCoupon = (Button)findViewById(R.id.btncheckcoupon);
        BtnCheckCoupon.setOnClickListener(this);
        
        BtnContinueBuy = (Button)findViewById(R.id.btncontinuebuy);
        BtnContinueBuy.setOnClickListener(this);
        
		mContainer = (LinearLayout) findViewById(R.id.container_tickets);
		Intent intent = getIntent();
		// The extra must be present, since its title is read on the next line without a null
		// check.
		order = (GroupBuyOrderBean) intent
				.getSerializableExtra("GroupBuyOrder");
		teamBuyingName.setText(order.getGbTitle());
		List<Map<String, String>> allTickets = null;
		try {
			// If the JSON fails to parse, allTickets stays null and no ticket rows are added.
			allTickets = JsonUtil.parseJsonList(order.getGbTickets());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int i = 1;
		
		if (allTickets != null) {
			for (Map<String, String> ticket : allTickets) {

				LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.teambuying_tickets_item_no, null);
				TextView id = (TextView) layout.findViewById(R.id.ticketsId);
				TextView no = (TextView) layout.findViewById(R.id.ticketsNo);
				// Labels are numbered from 1 in list order, so the third ticket shows "团购券3"; the
				// number text comes from the "ticketNo" key.
				id.setText("团购券" + (i++));
				no.setText(ticket.get("ticketNo"));
				mContainer.addView(layout);

			}
		}

	}


	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btncheckcoupon:
			Intent intent = new Intent(TeamBuyingPaySuccessActivity.this,TeamBuyingCheckTicketsActivity.class);
			startActivity(intent);
			
			break;
		// Neither button finishes this screen, so pressing back from the opened screen returns
		// here.
		case R.id.btncontinuebuy:
			startActivity(new Intent(this,TeamBuyingGoodsListActivity.class));
			
			break;
		default:
			break;
		}
	}

}
