/*
 * Shows the after-sale detail for the order id and goods id passed in the intent extras "orderId"
 * and "goodsId". onCreate binds the views and then starts a background fetch on the thread pool. A
 * successful result fills four text fields, stores the after-sale id, and adds one orange TextView
 * for each comma-separated ticket. Tapping the history row opens detailHistory with that id and
 * mode 0. Pressing the left button finishes the activity and sends a "teamtickets" broadcast.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.BackFoundDetail;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class applicatBackfoundActivity extends BaseActivity implements OnClickListener {
	private Context mContext = this;
	private ImageView backIcon;
	private RelativeLayout history_detail;
	private TextView aftersaleState,aftersaleReason,aftersaleMoney,aftersaleTime;
	private String orderId,goodId;
	/**
	 * Stays null until a load succeeds, so tapping the history row before then passes a null id.
	 */
	private String afterSalesId;
	private LinearLayout backTicketsLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicat_backfound);
		init();
		refereshData();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	@SuppressLint("NewApi")
	private void refereshData() {
		BackDetail task = new BackDetail();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void init() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		goodId = intent.getStringExtra("goodsId");
		TextView textTitle = (TextView) findViewById(R.id.tvTitle);
		textTitle.setText(R.string.teambackingapplyrefund);
		View leftLayout = findViewById(R.id.leftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		backIcon = (ImageView) findViewById(R.id.btnLeft);
		history_detail = (RelativeLayout)findViewById(R.id.history_detail);
		history_detail.setOnClickListener(this);
        aftersaleState = (TextView)findViewById(R.id.aftersale_state_detail);
        aftersaleReason = (TextView)findViewById(R.id.aftersale_reason_detail);
        aftersaleMoney = (TextView)findViewById(R.id.aftersale_money_detail);
        aftersaleTime = (TextView)findViewById(R.id.aftersale_time_detail);
    	backTicketsLayout = (LinearLayout)findViewById(R.id.backMoneyTickets);
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
		// finish() does not end this method, so the broadcast is still sent after the activity has
		// been asked to close.
		Intent sendintent = new Intent();
		sendintent.setAction("teamtickets");
        sendBroadcast(sendintent);
	}
	
	private class BackDetail extends AsyncTask<Void, Void, BackFoundDetail> {

		@Override
		protected BackFoundDetail doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			// Every caught exception leaves this as null, and onPostExecute treats null as a
			// failed load.
			BackFoundDetail reso = null;
			String httpUrl = "http://api.example/qpi/rest/goodsModuleInfo/getTbgAfterSaleDetail?orderId="+orderId+"&goodsId="+goodId;
			Log.d("jdoe", httpUrl);
			try {
				InputStream inputStream = tool.getUrlDataOfGet(httpUrl, false);
				reso =tool.getBackFoundDetail(inputStream);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			return reso;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the fetch begins and is dismissed on
			// both the success path and the failure path.
			showLoadingDialog(getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(BackFoundDetail reasons) {
			super.onPostExecute(reasons);
			dismissLoadingDialog();
			// On a failed load the dialog is still dismissed, a message is shown and
			// afterSalesId stays null.
			if(reasons==null){
				Toast.makeText(applicatBackfoundActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			aftersaleState.setText(reasons.getBackState());
			aftersaleReason.setText(reasons.getBackReason());
			aftersaleMoney.setText(reasons.getTotalMoney());
			aftersaleTime.setText(reasons.getSubmitTime());
			afterSalesId = reasons.getBackOrderId();
			// Example: "A1,B2" produces two TextViews, "A1" and "B2", appended to
			// backTicketsLayout. A null value shows a toast instead, and no ticket views are
			// added.
			if(reasons.getAllTicketsNum()!=null){
			String tickets = reasons.getAllTicketsNum();
			String[] number = tickets.split(",");
				for(int i=0;i<number.length;i++){
				TextView tv = new TextView(applicatBackfoundActivity.this);
				tv.setText(number[i]);
			    tv.setTextColor(getResources().getColor(R.color.orange));
			    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			    tv.setPadding(10,5,10,5);
				backTicketsLayout.addView(tv);
			}
			}else{
				Toast.makeText(applicatBackfoundActivity.this, "没有团购券", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.history_detail:
			Intent intent = new Intent();
		    // Mode 0 is passed together with the id. The id may be null if the load failed or has
		    // not finished yet.
		    intent.putExtra("afterSalesId", afterSalesId);
		    intent.putExtra("Mode", 0);
			intent.setClass(mContext, detailHistory.class);
			startActivity(intent);
			break;
		}
	}
	
}
