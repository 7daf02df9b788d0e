/*
 * Shows the after-sales record for one order item and lets the user open its history, leave a
 * message, change the request or revoke it. onCreate reads the order id and Goods from the
 * launching intent. LoadDetailTask then fetches the record on a worker thread into mAfterSales,
 * and its onPostExecute fills the text views and sets the buttons by state id. Changing the
 * request goes through AfterSalesModifyActivity and ends in a reload when it returns. Revoking
 * runs RevokeTask, which reloads through refreshData when the server accepts. mAfterSales stays
 * null until a load succeeds, so the history, message and shop handlers do nothing before then.
 */
package com.talvifen.owner.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.AfterSales;
import com.talvifen.model.Goods;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.SellerGoodsActivity;
import com.talvifen.util.Log;
import com.talvifen.util.MatchingUtils;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 售后详情界面
 */
public class AfterSalesDetailActivity extends BaseActivity {
	
	/**
	 * Request code for the modify screen; onActivityResult reloads the detail only when the
	 * returning request carries this value.
	 */
	private final int REQ_MODIFY = 0x100;
	private String mOrderId;
	private Goods mGoods;
	/**
	 * Written by LoadDetailTask on a worker thread and read on the main thread by the click
	 * handlers and RevokeTask; null until a load yields a record.
	 */
	private AfterSales mAfterSales;
	
	private TextView mTvTitle, mTvState, mTvType, mTvReason, mTvDetails, mTvMoney, mTvShop;
	private Button mBtnModify, mBtnRevoke, mBtnMsg;
	private LinearLayout shop_layout, mBtnLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_sales_detail);
		Intent intent = getIntent();
		// The same two keys are reused when forwarding the order id and goods to the modify
		// screen.
		mOrderId = intent.getStringExtra("extra_prefix");
		mGoods = (Goods)intent.getSerializableExtra("extra_prefix2");
		init();
		// LoadDetailTask.onPostExecute closes this dialog whatever the result.
		showLoadingDialog(getString(R.string.loading));
		refreshData();
	}

	private void init(){
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.route_desc_time));
		(findViewById(R.id.leftLayout)).setVisibility(View.VISIBLE);
		
		mTvState = (TextView)findViewById(R.id.after_sales_state);
		mTvType = (TextView)findViewById(R.id.after_sales_type);
		mTvReason = (TextView)findViewById(R.id.after_sales_reason);
		mTvMoney = (TextView)findViewById(R.id.refund_amount);
		mTvDetails = (TextView)findViewById(R.id.details);
		mTvShop = (TextView)findViewById(R.id.seller_shop);
		mBtnModify = (Button)findViewById(R.id.modify);
		mBtnRevoke = (Button)findViewById(R.id.revoke);
		mBtnMsg = (Button)findViewById(R.id.message);
		mBtnLayout = (LinearLayout)findViewById(R.id.btnLayout);
		shop_layout = (LinearLayout) findViewById(R.id.shop_layout);
		shop_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the seller's goods list only when the record has both a non-empty seller
				// id and a non-empty shop name; concatenating with an empty string turns the goods
				// type into a String extra.
				if(mAfterSales != null && !PublicFunction.isStringNullOrEmpty(mAfterSales.getSellerId())&& !PublicFunction.isStringNullOrEmpty(mAfterSales.getSellerShop())) {
					Intent intent = new Intent(AfterSalesDetailActivity.this, SellerGoodsActivity.class);
					intent.putExtra("sellerId", mAfterSales.getSellerId());
					intent.putExtra("sellerName", mAfterSales.getSellerShop());
					intent.putExtra("moduleType", mGoods.getGoodsType()+"");
					startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	public void onLayoutClicked(View v){
		// Dispatches by view id. The intent variable declared in the detail_layout case stays in
		// scope for the later cases, which assign it before use.
		switch (v.getId()) {
		case R.id.detail_layout:
			// History needs the after-sales id, so a tap before the record loads is ignored; the
			// message case does the same.
			if(mAfterSales == null){
				break;
			}
			Intent intent = new Intent(this, AfterSalesHistoryActivity.class);
			intent.putExtra("extra_prefix", mAfterSales.getAfterSalesId());
			startActivity(intent);
			break;
		case R.id.modify:
			// Forwards the same order id and goods; the result comes back to onActivityResult
			// under REQ_MODIFY.
			intent = new Intent(this, AfterSalesModifyActivity.class);
			intent.putExtra("extra_prefix", mOrderId);
			intent.putExtra("extra_prefix2", mGoods);
			startActivityForResult(intent, REQ_MODIFY);
			break;
		case R.id.revoke:
			// Blocks a second tap while a revoke is pending; RevokeTask.onPostExecute enables the
			// button again on every outcome.
			mBtnRevoke.setEnabled(false);
			showLoadingDialog(getString(R.string.submitting_request));
			RevokeTask task = new RevokeTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//撤销申请
			break;
		case R.id.message:
			if(mAfterSales == null){
				break;
			}
			intent = new Intent(this, LeaveMessageActivity.class);
			intent.putExtra("extra_prefix", mAfterSales.getAfterSalesId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of -100 or RESULT_OK triggers a reload; any other code, such as a cancel,
		// leaves the shown data unchanged.
		if(resultCode==-100||resultCode==RESULT_OK){
			if(requestCode==REQ_MODIFY){
				refreshData();
			}
		}
	}

	@SuppressLint("NewApi") 
	private void refreshData(){
		LoadDetailTask task = new LoadDetailTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class LoadDetailTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool parseTool = new ParseTool();
			String url = (new StringBuilder())
			.append("http://api.example/qpi/rest/goodsModuleInfo/getTbgAfterSaleDetail")
			.append("?orderId=")
			.append(mOrderId)
			.append("&goodsId=")
			.append(mGoods.getGoodsId())
			.toString();
			Log.i("load after sales detail url:"+url);
			int result=0;
			try {
				InputStream inStream = parseTool.getUrlDataOfGet(url, false);
				mAfterSales = parseTool.getAfterSales(inStream);
				result=1;//获取数据成功
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result=0;//网络异常
			} catch (IOException e) {
				e.printStackTrace();
				result=-1;//连接不到服务器
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result=0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result=0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Buttons change only after a successful request; on failure they keep their previous
			// state and a toast is shown.
			if(result==1){
				if(mAfterSales!=null){
					mTvState.setText(MatchingUtils.getAfterSalesStateName(mAfterSales.getAfterSalesStateId()));
					mTvType.setText(mAfterSales.getAfterSalesTypeName());
					mTvReason.setText(mAfterSales.getAfterSalesReason());
					mTvMoney.setText("￥" + mAfterSales.getRefundAmount());
					mTvShop.setText(mAfterSales.getSellerShop());
					mTvDetails.setText(mAfterSales.getDetails());
					// A state id outside 1 to 5 leaves the buttons and the button bar as they
					// were.
					switch (mAfterSales.getAfterSalesStateId()) {
					case 1://可修改、可撤销、可留言
						mBtnModify.setEnabled(true);
						mBtnRevoke.setEnabled(true);
						mBtnMsg.setEnabled(true);
						mBtnLayout.setVisibility(View.VISIBLE);
						break;
					case 2://不可修改、可撤销、可留言
						mBtnModify.setEnabled(false);
						mBtnRevoke.setEnabled(true);
						mBtnMsg.setEnabled(true);
						mBtnLayout.setVisibility(View.VISIBLE);
						break;
					case 3://不可修改、不可撤销、可留言
						mBtnModify.setEnabled(false);
						mBtnRevoke.setEnabled(false);
						mBtnMsg.setEnabled(true);
						mBtnLayout.setVisibility(View.VISIBLE);
						break;
					case 4://不可修改、不可撤销、不可留言
						mBtnModify.setEnabled(false);
						mBtnRevoke.setEnabled(false);
						mBtnMsg.setEnabled(false);
						mBtnLayout.setVisibility(View.GONE);
						break;	
					case 5://不可修改、不可撤销、不可留言
						mBtnModify.setEnabled(false);
						mBtnRevoke.setEnabled(false);
						mBtnMsg.setEnabled(false);
						mBtnLayout.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}else{
					// A successful request that produced no record disables all three actions.
					mBtnModify.setEnabled(false);
					mBtnRevoke.setEnabled(false);
					mBtnMsg.setEnabled(false);
				}
			}else if(result==-1){
				showCustomToast(getString(R.string.not_connect_to_server));
			}else{
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}

	private class RevokeTask extends AsyncTask<Void, Void, Bundle> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the revoke succeeds, this dialog stays open and the follow-up LoadDetailTask
			// dismisses it; each failure path dismisses it directly.
			showLoadingDialog(getString(R.string.submitting_message));
		}

		@Override
		protected Bundle doInBackground(Void... params) {
			String url = (new StringBuilder())
			.append("http://api.example/qpi/rest/goodsModuleInfo/cancelTbgAfterSaleState")
			.toString();
			ParseTool parseTool = new ParseTool();
			Bundle bundle = new Bundle();
			Map<String, String> map_param = new HashMap<String, String>();
			map_param.put("afterSalesId", mAfterSales.getAfterSalesId());
			
			// The id is appended as a query string only in the log line; the request sends it as a
			// POST parameter.
			Log.i("url:"+url+"?afterSalesId="+map_param.get("afterSalesId"));
			int result=0;
			try {
				InputStream inStream = parseTool.getUrlDataOfPost(url, map_param,-1);
				Map<String, String> map_result = parseTool.getResultMap(inStream);
				bundle.putSerializable("extra_prefix", (Serializable) map_result);
				Log.i("submit after sales apply result="+map_result.get("submit_result")+"--msg:"+map_result.get("submit_msg"));
				result=1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result=0;//网络不给力
			} catch (IOException e) {
				e.printStackTrace();
				result=-1;//不能够连上服务器
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result=0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result=0;
			}
			bundle.putInt("extra_prefix2", result);
			return bundle;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Bundle bundle) {
			super.onPostExecute(bundle);
			int result=bundle.getInt("extra_prefix2");
			mBtnRevoke.setEnabled(true);
			if(result==1){
				Map<String, String> map = (Map<String, String>) bundle.get("extra_prefix");
				// The server accepts with submit_result equal to "1". Any other value shows the
				// failure text followed by a comma and submit_msg.
				if("1".equals(map.get("submit_result"))){
					refreshData();
				}else{
					dismissLoadingDialog();
					showCustomToast(getString(R.string.submit_message_fail)+","+ map.get("submit_msg"));
				}
			}else if(result==-1){
				dismissLoadingDialog();
				showCustomToast(getString(R.string.not_connect_to_server));
			}else{
				dismissLoadingDialog();
				showCustomToast(R.string.submit_message_fail);
			}
		}
	}
}
