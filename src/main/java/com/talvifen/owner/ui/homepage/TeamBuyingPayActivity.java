/*
 * Collects a group-buy order from the user (quantity, contact, payment method and coupons), keeps
 * the shown subtotal and payable total in step, then posts the order. init reads the goods name,
 * seller, id and price from the launching Intent, wires the click handlers and starts LoadingTask,
 * which fills the contact fields, creator and USERID from the local user provider. The coupon and
 * contact screens report back through onActivityResult, which updates cutMoney and conposId. Every
 * price change floors the total at zero. On submit, SubmitOrderThread posts the order. A zero
 * total then goes to SubmitTeamBuyingOrderThread to generate tickets and open the success screen;
 * any other total opens the payment screen with the order id and number.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.GroupBuyOrderBean;
import com.talvifen.model.MyCoupon;
import com.talvifen.model.User;
import com.talvifen.model.offerOrderBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.NewBindingActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 提交拼团订单页面
 */
public class TeamBuyingPayActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mUserInfoLayout, mPayMethodLayout, mCouponLayout;
	private TextView mTvPayMethod, mTvContactName, mTvTelephone, mPrice, mTotalPrice, mNum, mSumPrice, mPriceCoupon;
	private Button mBtnSubmit, mBtnAdd, mBtnminus; 
	private String USERID;
	private User mUser;
	/**
	 * Discount from the chosen coupon or coupons, subtracted from the subtotal in every total
	 * calculation and reset to 0 when the user declines coupons.
	 */
	private float cutMoney = 0;
	private String creator, goodsId, goodsPrice, sellerId, goodsName;
	private offerOrderBean result;
	private Context mContext = this;
	/**
	 * Floored at 0; an exact 0 makes a successful submission skip payment and generate tickets
	 * directly.
	 */
	private float totalprice; //提交订单金额
	private static final int REQ_COUPONS = 1;
	private static final int REQ_USERINFO = 2;

	/**
	 * Kept in parallel with the text in mNum, but the order's goodsIds field is built from this
	 * counter, not from the text.
	 */
	private int buyCount = 1;//购物车商品数量
	private int buySendMinCount = 0;
	private int buySendCount = 0;
	
    /**
     * Holds one coupon id, or several joined by commas, and is sent as couponsId; it is empty when
     * no coupon is used.
     */
    private String conposId = "";
    /**
     * Request code for the binding screen, opened when the stored user has no contact phone.
     */
    private static final int TO_BINDING_REQ = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.teambuyingpay);
		init();
	}

	/**
	 * UI控件实例化以及初始化数据源
	 */
	private void init() {
		
		 Intent intent = getIntent();
		 // GoodsPrice must parse as a float, because calSum and the quantity buttons pass it to
		 // parseFloat or valueOf.
		 goodsName = intent.getStringExtra("GoodsName");
		 sellerId = intent.getStringExtra("sellerId");
		 goodsId = intent.getStringExtra("goodsId");//商品id
		 goodsPrice = intent.getStringExtra("GoodsPrice");//商品价格
		 
		 TextView mteamBuyingName = (TextView) findViewById(R.id.teamBuyingName);
		 mteamBuyingName.setText(goodsName);
		 
			TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
			mTvTitle.setText(getString(R.string.teambuyingpay));
			findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
			
			mPrice = (TextView) findViewById(R.id.price);
			// Unit price and subtotal both start as the raw price string, matching a starting
			// quantity of 1.
			mPrice.setText(goodsPrice);
			mNum = (TextView) findViewById(R.id.tv_num);
			mPriceCoupon = (TextView) findViewById(R.id.pricecoupon);
			
			mBtnminus = (Button) findViewById(R.id.btn_minus);
			mBtnminus.setOnClickListener(this);
			
			mBtnAdd = (Button) findViewById(R.id.btn_add);
			mBtnAdd.setOnClickListener(this);
			
			mSumPrice = (TextView) findViewById(R.id.sum);
			mSumPrice.setText(goodsPrice);
			mTotalPrice = (TextView) findViewById(R.id.totalprice);
			
			mCouponLayout = (LinearLayout) findViewById(R.id.coupon);
			mCouponLayout.setOnClickListener(this);
			mUserInfoLayout = (LinearLayout) findViewById(R.id.userinfo);
			mUserInfoLayout.setOnClickListener(this);
			mPayMethodLayout = (LinearLayout) findViewById(R.id.fastpaymethod);
			mPayMethodLayout.setOnClickListener(this);
			mTvPayMethod = (TextView) findViewById(R.id.payment_way);

			mTvContactName = (TextView) findViewById(R.id.contactname);
			mTvTelephone = (TextView) findViewById(R.id.contacttel);

			mBtnSubmit = (Button) findViewById(R.id.btn_submit);
			mBtnSubmit.setOnClickListener(this);


			// LoadingTask fills the contact fields later on a background thread. calSum runs at
			// once and parses mNum's layout text as an integer, so that text must be numeric.
			new LoadingTask().execute();
            calSum();
		}

	// 提交订单
		private offerOrderBean submitService(String creator, String address,
				String linkName, String linkTel, String remarks, String goodsIds,
				String ownerid, String sellerId, String totalMoney,
				String couponsId, String couponsMoney, String payMoney) {
			// Builds the form fields, posts them and parses the reply into an offerOrderBean. If
			// any of the four caught exceptions occurs, null is returned.
			offerOrderBean result = null;
			String url = "http://owner-api.example/qpi/rest/goodsModuleInfo/uploadGoodsOrderForGroupBuy";
			ParseTool tool = new ParseTool();
			InputStream inputStream;
			Map<String, String> valuePair = new HashMap<String, String>();
			valuePair.put("creator", creator);
			valuePair.put("address", address);
			valuePair.put("linkName", linkName);
			valuePair.put("linkTel", linkTel);
			valuePair.put("remarks", remarks);
			// Sent as id:price:count, built from the goodsPrice and buyCount fields rather than
			// from the parameters; for example, goods 12 at 9.90 with buyCount 2 gives
			// "12:9.90:2".
			valuePair.put("goodsIds", goodsIds + ":" + goodsPrice+":"+buyCount);
			valuePair.put("ownerid", ownerid);
			valuePair.put("sellerId", sellerId);
			valuePair.put("couponsId", couponsId);
			valuePair.put("totalMoney", totalMoney);
			valuePair.put("couponsMoney", couponsMoney);
			valuePair.put("payMoney", payMoney);
			// The project id comes from stored preferences and is an empty string when unset.
			valuePair.put("projectId", PublicFunction.getPrefString("default_project_id", ""));

			Log.e("tttttt", "creator=" + creator + "&address=" + address
					+ "&linkName=" + linkName + "&linkTel=" + linkTel
					+ "&remarks=" + remarks + "&goodsIds=" + goodsIds + ":"
					+ goodsPrice + ":" + mNum.getText().toString() + "&ownerid="
					+ ownerid + "&sellerId=" + sellerId +"&couponsId=" + couponsId
					+ "&totalMoney=" + totalMoney + "&couponsMoney=" + couponsMoney
					+ "&payMoney=" + payMoney);
			try {
				inputStream = tool.getUrlDataOfPost(url, valuePair, -1);
				result = tool.getorderBillResult(inputStream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// A null result is what SubmitOrderThread.onPostExecute treats as failure, re-enabling
			// the submit button.
			return result;
		}

		@Override
		public void onLeftClicked(View v) {
			finish();
		}

		public void onRightClicked(View v) {
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			//减少购物车内商品数量
			case R.id.btn_minus:
				// Acts only when the quantity text is all digits and above 1, so this button never
				// takes the shown quantity below 1.
				if(mNum.getText().toString().matches("[0-9]+")){
				if(Integer.parseInt(mNum.getText().toString())>1){
				mNum.setText(""+(Integer.parseInt(mNum.getText().toString())-1));
				// buyCount is decremented on its own, floored at 0.
				if (buyCount <= 0) {
					buyCount = 0;
				}else {
					buyCount--;

				}
				DecimalFormat df = new DecimalFormat("##0.00");
				// For example, price 9.90, buyCount 2 and cutMoney 5 give 14.80. A discount larger
				// than the subtotal gives 0.
				totalprice = Float.valueOf(goodsPrice) * buyCount - cutMoney;
				if(totalprice<0){
					totalprice=0;
				}
				mTotalPrice.setText(df.format(totalprice));
				// calSum then recomputes subtotal and total from the mNum and mPrice text,
				// overwriting the total just shown.
				calSum();
				}
				}

				break;
				//增加购物车内商品数量
			case R.id.btn_add:
				if(mNum.getText().toString().matches("[0-9]+")){
					mNum.setText(""+(Integer.parseInt(mNum.getText().toString())+1));
					buyCount++;
					DecimalFormat df = new DecimalFormat("##0.00");
					totalprice = Float.valueOf(goodsPrice) * buyCount - cutMoney;
					if(totalprice<0){
						totalprice=0;
					}
					mTotalPrice.setText(df.format(totalprice));
					calSum();
				}
			
				break;
				
			// Checks run in this order: payment method chosen (the label still equal to the prompt
			// means none), contact name, phone, then a stored contact phone. The first failing
			// check stops the submission.
			case R.id.btn_submit:
				if (mTvPayMethod.getText().toString().equals(getString(R.string.please_select_pay_mode))) {
					showCustomToast(R.string.please_select_pay_mode);
					break;
				}
				if(PublicFunction.isStringNullOrEmpty(mTvContactName.getText().toString())){
					showCustomToast(R.string.please_input_userinfo);
					break;
				}
				if(PublicFunction.isStringNullOrEmpty(mTvTelephone.getText().toString())){
					showCustomToast(R.string.please_input_usernum);
					break;
				}
				String tel = "";
				// The phone is taken from the first row of the local user provider. If it is
				// absent, the binding screen opens instead of submitting.
				Cursor mPhoneCursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
				if(mPhoneCursor != null&&mPhoneCursor.moveToFirst()) {
					tel = mPhoneCursor.getString(mPhoneCursor.getColumnIndex("conPhone"));
				}
				if(mPhoneCursor != null) {
					mPhoneCursor.close();
				}
				if(PublicFunction.isStringNullOrEmpty(tel)){
					Intent intent = new Intent(TeamBuyingPayActivity.this,NewBindingActivity.class);
					startActivityForResult(intent, TO_BINDING_REQ);
					break;
				}
				// Disabled to block duplicate submissions; SubmitOrderThread re-enables it only
				// when the submission fails.
				mBtnSubmit.setEnabled(false);
				SubmitOrderThread mSubmitOrderThread = new SubmitOrderThread();
				mSubmitOrderThread.execute();
				

				break;
			case R.id.coupon:
				Intent intent = new Intent(TeamBuyingPayActivity.this, GoodsCouponsActivity.class);
			    intent.putExtra("goodsIds",goodsId);//商品id
			    intent.putExtra("Mode",2);//优惠券来源
				startActivityForResult(intent, REQ_COUPONS);
				break;
			case R.id.userinfo:
				Intent mIntent = new Intent(TeamBuyingPayActivity.this, ContactActivity.class);
				mIntent.putExtra("contactName",mTvContactName.getText().toString());
				mIntent.putExtra("telephone",mTvTelephone.getText().toString());
				startActivityForResult(mIntent,REQ_USERINFO);
				break;
			case R.id.fastpaymethod:
				PublicFunction.closeKeyBoard(TeamBuyingPayActivity.this, TeamBuyingPayActivity.this);
				// The sheet offers a single item, online payment. Its label replaces the prompt
				// text that the submit check looks for.
				new ActionSheetDialog(TeamBuyingPayActivity.this)
						.builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(getString(R.string.online_payment),
								ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										mTvPayMethod
												.setText(getString(R.string.online_payment));
									}
								}).show();

				break;

			default:
				break;
			}
		}
		
		//调整价格
		private void calSum() {
			// subtotal = quantity text × unit price text, and total = subtotal − cutMoney floored
			// at 0. For example, "3" × "9.90" shows 29.70, and with a 5 discount the total is
			// 24.70. Non-numeric text throws NumberFormatException.
			DecimalFormat df = new DecimalFormat("##0.00");
			float sum = Integer.parseInt(mNum.getText().toString())
					* Float.parseFloat(mPrice.getText().toString());
			mSumPrice.setText(df.format(sum));
			totalprice = sum - cutMoney;
			if(totalprice<0){
				totalprice=0;
			}
			mTotalPrice.setText(df.format(totalprice));

		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// RESULT_OK carries the coupon notice and contact data. Coupon selections come back as
			// result codes 60, 15 and 45, which are checked separately from requestCode below.
			if(RESULT_OK==resultCode){
				String name,telephone;
				switch(requestCode){
				case REQ_COUPONS:
					// The coupon screen may return this marker when the goods supports no coupon;
					// only a toast is shown.
					if("该服务没有支持的优惠券".equals(data.getStringExtra("IsHaveTickets"))){
					     Toast.makeText(this, "该物品没有支持的优惠券", Toast.LENGTH_SHORT).show();
					}
					break;
				case REQ_USERINFO:
					 // The contact screen's name and telephone extras replace the displayed
					 // contact.
					 name = data.getStringExtra("name");
					 telephone= data.getStringExtra("telephone");
					mTvContactName.setText(name);
					mTvTelephone.setText(telephone);
					break;
				default:
					break;
				}
			} 
			//选择优惠券界面返回的数据
			if(resultCode == 60){
					// For a single coupon, only ticket type "1" applies its preferential price.
					// Other types leave cutMoney and conposId unchanged but still redisplay the
					// current total.
					MyCoupon myCoupon = (MyCoupon) data.getSerializableExtra("coupon");
					if(myCoupon.getTicketstype().equals("1")){
					cutMoney = Float.valueOf(myCoupon.getPreferentialPrice());
					mPriceCoupon.setText("优惠：" + cutMoney + "元");
					totalprice = Float.valueOf(goodsPrice)*buyCount - cutMoney;
					if (totalprice < 0 ) {
						totalprice = 0;
					}
					conposId = myCoupon.getCpId();
					}
				DecimalFormat df = new DecimalFormat("##0.00");
	    		mTotalPrice.setText(df.format(totalprice));
			}
			//选择优惠券界面点击不使用优惠券
			if(resultCode == 15){
				// Clears the coupon display; calSum afterwards recomputes the total with zero
				// discount.
				mPriceCoupon.setText("0.00");
				mTotalPrice.setText(mSumPrice.getText().toString());
				// nothing of the given-up coupon stays in the order
				cutMoney = 0;
				conposId = "";
				calSum();

			}
			//选择优惠券界面返回的数据
			if(resultCode == 45){
				// For several coupons, the discounts are summed and the ids joined with commas,
				// with the trailing comma cut. For example, ids a and b worth 3 and 2 give
				// cutMoney 5 and conposId "a,b".
				ArrayList<MyCoupon> myCoupon = (ArrayList<MyCoupon>) data.getSerializableExtra("coupons");
				//更改选中优惠券ID
				String tempConposId = "";
				cutMoney = 0;
				for (MyCoupon conpon : myCoupon) {
					cutMoney += Float.valueOf(conpon.getPreferentialPrice());
					tempConposId += (conpon.getCpId() + ",");
				}
				mPriceCoupon.setText("优惠：" + cutMoney + "元");
				totalprice = Float.valueOf(goodsPrice)*buyCount - cutMoney;
				if (totalprice < 0 ) {
					totalprice = 0;
				}
				DecimalFormat df = new DecimalFormat("##0.00");
	    		mTotalPrice.setText(df.format(totalprice));
	    		conposId = tempConposId.substring(0,tempConposId.length()-1);//调整去掉最后的","
			}
		}
		
		//获取用户信息
		private class LoadingTask extends AsyncTask<Void, Void, Integer> {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread and reads the first row of the user provider. mUser is
				// created whenever the cursor is non-null, so an empty table yields a User with
				// unset fields.
				Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
				if (cursor != null) {
					mUser = new User();
					if(cursor.moveToFirst()) {
						mUser.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
						mUser.setIconImage(cursor.getString(cursor.getColumnIndex("head_iamge_local_path")));
						mUser.setConPhone(cursor.getString(cursor.getColumnIndex("conPhone")));
						mUser.setUserName(cursor.getString(cursor.getColumnIndex("real_name")));
						mUser.setUserid(cursor.getString(cursor.getColumnIndex("user_id")));
					}
				}
				if(cursor!=null) {
					cursor.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(mUser!=null){
					// Shows the real name, or the account name when the real name is empty.
					mTvContactName.setText(PublicFunction.isStringNullOrEmpty(mUser.getUserName())?mUser.getUserAccount():mUser.getUserName());
					mTvTelephone.setText(mUser.getConPhone());
					// creator and USERID are set only here; a submission sends whatever they hold
					// at that moment.
					creator = mUser.getUserName();
					USERID = mUser.getUserid();
				}
			}
		}

	//提交拼团订单线程
		private class SubmitOrderThread extends AsyncTask<Void, Void, offerOrderBean> {
			@Override
			protected offerOrderBean doInBackground(Void... arg0) {
				// The address is fixed to "1" and remarks are empty. totalMoney is the subtotal
				// text, couponsMoney is cutMoney and payMoney is totalprice.
				result = submitService(creator, "1", mTvContactName.getText().toString(),
						mTvTelephone.getText().toString(), "", goodsId, USERID, sellerId,
						mSumPrice.getText().toString(),conposId, String.valueOf(cutMoney),
						totalprice + "");
				Log.e("result：", String.valueOf(result));
				return result;
			}

			@Override
			protected void onPostExecute(offerOrderBean result) {
				super.onPostExecute(result);
				if (result == null) {
					mBtnSubmit.setEnabled(true);
					Toast.makeText(mContext, "提交失败！请稍后再试！", Toast.LENGTH_SHORT).show();
					return;
				}
				// "0" reports failure and re-enables the button; "1" continues the order.
				String isOk = result.getIsSuccess();
				if(isOk.equals("0")){
					mBtnSubmit.setEnabled(true);
					Toast.makeText(mContext, "提交失败！请稍后再试！", Toast.LENGTH_SHORT).show();
				}else if (isOk.equals("1")) {
				// A fully discounted order needs no payment, so tickets are generated at once.
				// Otherwise FastPaymentActivity receives the amount and order with come_from 5,
				// and this screen closes.
				if (totalprice == 0) {
					SubmitTeamBuyingOrderThread mSubmitTeamBuyingOrderThread = new SubmitTeamBuyingOrderThread(result.getOrderId());
					mSubmitTeamBuyingOrderThread.execute();
				}else {
					Log.e("orderId", result.getOrderId() + result.getOrderNum());
					Intent intent = new Intent();
					intent.setClass(TeamBuyingPayActivity.this, FastPaymentActivity.class);
					intent.putExtra("come_from", 5);
					intent.putExtra("Price", totalprice);
					intent.putExtra("orderId", result.getOrderId());
					intent.putExtra("orderNum", result.getOrderNum());
					startActivity(intent);
					finish();
				}

			}
		}
		}

		 /**
		  * Posts the order id to generate group-buy tickets, showing a loading dialog for the
		  * duration of the request.
		  */
		 private class SubmitTeamBuyingOrderThread extends
		 AsyncTask<String, Void, List<GroupBuyOrderBean>> {

		private String orderID;
		public SubmitTeamBuyingOrderThread(String orderID) {
			this.orderID = orderID;
			}
		 @Override
		 protected List<GroupBuyOrderBean> doInBackground(String... params) {
		 // Stays null if the request or parsing throws one of the caught exceptions.
		 List<GroupBuyOrderBean> result = null;
		 String url = "http://owner-api.example/qpi/rest/goodsModuleInfo/generateTicketsForGroupBuy";

		 Map<String, String> valuePair = new HashMap<String, String>();
		 ParseTool tool = new ParseTool();
		 valuePair.put("orderId", orderID);
			try {
				InputStream in  =tool.getUrlDataOfPost(url, valuePair, -1);
				result = tool.submitTickets(in);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
				return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.request_dealing_with));
		}

		 @Override
		protected void onPostExecute(List<GroupBuyOrderBean> result) {
				super.onPostExecute(result);
			dismissLoadingDialog();
			Intent intent = new Intent();
			Log.e("resultSize:", (result != null ? result.size() : 0)+"");
			GroupBuyOrderBean GroupBuyOrder = null;
			// Only the first returned bean is passed to the success screen. A null or empty list
			// shows the failure toast and keeps this screen open.
			if (result != null && result.size() > 0) {
				GroupBuyOrder = result.get(0);
			}
			if (GroupBuyOrder != null) {
				intent.setClass(TeamBuyingPayActivity.this,
						TeamBuyingPaySuccessActivity.class);
				intent.putExtra("GroupBuyOrder", GroupBuyOrder);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(mContext, "提交失败！请稍后再试！", Toast.LENGTH_SHORT).show();
			}

	}
		}
}
