/*
 * Lets the user pick coupons for one seller's goods in an order and returns the choice, with a
 * computed price, to the calling activity. In Mode 0 the goods, the seller's coupons and the
 * already chosen ids arrive in the intent; any other mode fetches coupons for the goodsIds extra
 * in LoadTask. Selection lives in mapFuli and mapNotFuli, keyed by list position, plus
 * couponsReturn for chosen type-5 coupons and couponReturn for the single other coupon.
 * onItemClick updates that state and the adapter redraws the checkboxes from it. onRightClicked
 * turns it into one of three result codes, pricing mGoods with the computePretentialMoney
 * overloads.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.Goods;
import com.talvifen.model.MyCoupon;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class GoodsCouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private MyAdapter adapter;
	private Context mContext;
	/**
	 * Filled only in Mode 0; the discard dialog and both price computations sum salePrice times
	 * number over these goods.
	 */
	private ArrayList<Goods> mGoods = new ArrayList<Goods>();
	/**
	 * Set only by a successful fetch; doInBackground returns it even after an exception, so a
	 * failed request yields its earlier contents, initially an empty list.
	 */
	private List<MyCoupon> listTemp = new ArrayList<MyCoupon>();
	/**
	 * The adapter keeps this exact list, so the async path fills it in place with clear and addAll
	 * rather than replacing it; Mode 0 assigns it before the adapter is built.
	 */
	private List<MyCoupon> mCoupons = new ArrayList<MyCoupon>();
	/**
	 * Keyed by position in mCoupons, where true means checked; several type-5 coupons can be true
	 * together.
	 */
	private Map<Integer, Boolean> mapFuli = new HashMap<Integer, Boolean>();
	/**
	 * At most one position is true after a click, because checking a non-type-5 coupon clears both
	 * maps first.
	 */
	private Map<Integer, Boolean> mapNotFuli = new HashMap<Integer, Boolean>();
	private ArrayList<MyCoupon> couponsReturn = new ArrayList<MyCoupon>();
	private MyCoupon couponReturn = null;
	
	private String mSellerName;
	private ArrayList<MyCoupon> coupnList;
	/**
	 * Seller name mapped to the coupons already chosen for that seller elsewhere in the order.
	 */
	private HashMap<String, ArrayList<MyCoupon>> choosedCouponsMap;
	/**
	 * Comma-separated coupon ids chosen on an earlier visit, used only for the first-time
	 * preselection.
	 */
	private String mChoosedCouponIds;
	
	private String goodsIds;
	/**
	 * Mode:0：初次填写订单；
	 * Mode:1：修改订单
	 */
	private int Mode = 0;
	
	/**
	 * While true, getView copies coupons flagged isChoose "1" into the selection state; pos counts
	 * getView calls so the copying stops once it reaches the list size.
	 */
	private boolean mIsFirstTime = true;//第一次进入标签，根据情况显示已经选中的优惠券
	private int pos = 0;
	
	/**
	 * Message 1 closes the screen; onPostExecute posts it with a 3000 ms delay when no coupons
	 * came back.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_coupons);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mContext = this;
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.choose_goods_coupon));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.imageRight).setVisibility(View.GONE);
		TextView tvRight = (TextView)findViewById(R.id.textRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("提交");
		
		//获取优惠券信息
		Intent intent = getIntent();
		Mode = intent.getIntExtra("Mode", 2);
		if (Mode == 0) {
			mGoods = (ArrayList<Goods>) intent.getSerializableExtra("goods");
			String goodId = "";
			for (Goods g : mGoods) { 
				goodId = goodId + g.getGoodsId() + ",";
			}
			// Drops the trailing comma, so goods with ids 3 and 7 give "3,7," and then "3,7".
			goodsIds = goodId.substring(0, goodId.length() - 1);
			mSellerName = intent.getStringExtra("sellName");
			coupnList = (ArrayList<MyCoupon>) intent.getSerializableExtra("sellerCoupons");
			
			// Removals go to a copy because the loop below iterates coupnList, and removing from
			// the list being iterated would break the iteration.
			ArrayList<MyCoupon> tempList= new ArrayList<MyCoupon>(coupnList);
			
			choosedCouponsMap = (HashMap<String, ArrayList<MyCoupon>>) intent.getSerializableExtra("choosedCouponsMap");
			//每个商户之间不能共享优惠券，所以每进入一个商户优惠券列表，都要把其它商户的优惠券去掉
			if(choosedCouponsMap.size() > 0){
				Set<String> keySet = choosedCouponsMap.keySet();
				for (String string : keySet) {
					if(mSellerName.equals(string)){
						continue;
					} else {
						ArrayList<MyCoupon> list = choosedCouponsMap.get(string);
						for (MyCoupon myCoupon : list) {
							for (MyCoupon coupon : coupnList) {
								if(coupon.getCpId().equals(myCoupon.getCpId())){
									tempList.remove(coupon);
								}
							}
						}
					}
				}
			}
			coupnList = tempList;
			
			mChoosedCouponIds = intent.getStringExtra("couponIds");
			
			//根据选中的优惠券id集合判断是否默认选中
			if(!PublicFunction.isStringNullOrEmpty(mChoosedCouponIds)){
				for (MyCoupon coupon : coupnList) {
					// Wrapping both sides in commas matches whole ids only: with ids "12,3" and
					// cpId "2", ",12,3," does not contain ",2,".
					if(("," + mChoosedCouponIds + ",").contains("," + coupon.getCpId() + ",")){
						coupon.setIsChoose("1");
					}
				}
			}
			
		} else if(Mode == 1) {
			goodsIds = getIntent().getStringExtra("goodsIds");
		}else{
			goodsIds = getIntent().getStringExtra("goodsIds");
		}
		
		listView = (ListView) findViewById(R.id.coupons_listview);
		
		// Mode 0 shows the passed list at once; otherwise the adapter starts on the empty mCoupons
		// and the task fills it later.
		if (Mode == 0) {
			mCoupons = coupnList;
		}else{
			showLoadingDialog(getString(R.string.loading));
			LoadTask task = new LoadTask();
			task.execute();
		}
		adapter = new MyAdapter(mContext, mCoupons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 异步获取优惠券数据
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<MyCoupon>>{
		
		/**
		 * Builds a GET query from the stored userId and default_project_id preferences, each
		 * defaulting to "", plus goodsIds, and parses the stream with ParseTool; each caught
		 * exception is only printed.
		 */
		@Override
		protected List<MyCoupon> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			try {
					String userId = PublicFunction.getPrefString("userId", "");
					String projectId =  PublicFunction.getPrefString("default_project_id", "");
					String url = "http://owner-portal.example/qpi/rest/goodsModuleInfo/getCouponsInfoForGoods?userId=" + userId + "&"
							+ "projectId=" + projectId + "&goodsId=" + goodsIds;
					InputStream inputStream = tool.getUrlDataOfGet(url, false);
					Log.i("owner ==== ", url);
					listTemp = tool.getGoodsCoupon(inputStream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return listTemp;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<MyCoupon> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			
			// 若果没有优惠券信息就返回到上一页面并提示服务暂时支持优惠券
			if (result.size() != 0) {
				mCoupons.clear();
				mCoupons.addAll(result);
				adapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent();
				intent.putExtra("IsHaveTickets", "该服务没有支持的优惠券");
				setResult(-1, intent);
				Message msg = new Message();
				msg.what = 1;
				mhandler.sendMessageDelayed(msg, 3000);
			}
		}
	}
	
	/**
	 * drawableColors is indexed by coupon type minus one, so type 1 uses index 0 and type 5 index
	 * 4.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<MyCoupon> data;
		//图片第一个为现金券，第二个打折券，第三个满减券，第四个买赠券，第五个福利券
		private int[] drawableColors = {
			R.drawable.mycoupons_xianjinquan_selector, 
			R.drawable.mycoupons_zhekouquan_selector,
			R.drawable.mycoupons_manjianquan_selector, 
			R.drawable.mycoupons_maizengquan_selector,
			R.drawable.mycoupons_fuliquan_selector
		};
		/**
		 * Image options set no placeholder images, cache in memory and on disk, scale exactly and
		 * round corners with radius 20.
		 */
		public MyAdapter(Context context, List data) {
			this.context = context;
			this.data = data;
			DisplayImageOptions.Builder builder = null;
			builder = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY);
			mOptions = builder.displayer(new RoundedBitmapDisplayer(20)).build();
		}
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;
		
		private class Holder {
			private ImageView couponsIcon;
			private TextView couponsTitle;
			private TextView couponsPrice;
			private TextView couponsEndDay;
			private TextView couponsType;
			private ImageView couponsCheckBox;
			private RelativeLayout view;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows are recycled through Holder, so the checkbox state is recomputed from the selection
		 * maps on every call rather than kept in the view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.my_coupons_listview_item, null);
				holder.view = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
				holder.couponsIcon = (ImageView) convertView.findViewById(R.id.coupon_icon);
				holder.couponsTitle = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.couponsPrice = (TextView) convertView.findViewById(R.id.coupon_price);
				holder.couponsPrice.setVisibility(View.INVISIBLE);
				holder.couponsEndDay = (TextView) convertView.findViewById(R.id.coupons_endday);
				holder.couponsType = (TextView) convertView.findViewById(R.id.coupons_type);
				holder.couponsCheckBox = (ImageView) convertView.findViewById(R.id.coupon_checkbox);
				holder.couponsCheckBox.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			//设置单选
			if (!PublicFunction.isStringNullOrEmpty(data.get(position).getTicketstype())) {
				if (data.get(position).getTicketstype().equals("5")) {
					//福利券
					if(mapFuli.containsKey(position) && mapFuli.get(position)){
						if(mapFuli.get(position)){
							holder.couponsCheckBox.setSelected(true);
						}
					} else {
						holder.couponsCheckBox.setSelected(false);
					}
				} else {
					//非福利券
					if(mapNotFuli.containsKey(position) && mapNotFuli.get(position)){
						if(mapNotFuli.get(position)){
							holder.couponsCheckBox.setSelected(true);
						}
					} else{
						holder.couponsCheckBox.setSelected(false);
					}
				}
			}
			
			//判断是否是第一次进入页面有选中的,只在初次进入页面设置选中优惠券
			if (mIsFirstTime && pos < mCoupons.size()) {
				if(!PublicFunction.isStringNullOrEmpty(mChoosedCouponIds)){
					pos ++ ;
					//同一次填写选中的优惠券，传入优惠券选中的某个标志位，来显示，目前是根据isChoose字段
					if ("1".equals(data.get(position).getIsChoose())) {
						holder.couponsCheckBox.setSelected(true);
						if("5".equals(data.get(position).getTicketstype())){
							if(!couponsReturn.contains(data.get(position))){
								couponsReturn.add(data.get(position));
							}
							mapFuli.put(mCoupons.indexOf(data.get(position)), true);
						} else {
							couponReturn = data.get(position);
							mapNotFuli.put(mCoupons.indexOf(data.get(position)), true);
						}
					}
				}
			}else{
				mIsFirstTime = false;
			}
			
			holder.couponsEndDay.setText(data.get(position).getEndDate());
			if (!PublicFunction.isStringNullOrEmpty(data.get(position).getTicketstype())) {
				//优惠券类型（1:现金券 , 2:折扣券  ，3:满减券, 4:买赠券, 5:福利券）
				switch (Integer.valueOf(data.get(position).getTicketstype())) {
				// 现金券
					case 1: // 设置背景并显示一级标题
						holder.view.setBackgroundResource(drawableColors[0]);
						holder.couponsType.setText("现金券");
						holder.couponsTitle.setText("¥" + data.get(position).getPreferentialPrice());
						break;
						
					case 2:
						holder.view.setBackgroundResource(drawableColors[1]);
						holder.couponsType.setText("折扣券");
						String sDiscount = data.get(position).getDiscount();
						// A missing discount counts as 100, and dividing by 10 shows it in tenths:
						// "85" shows 8.5 and a missing value shows 10.0.
						float discount = 100f;
						if(sDiscount != null && !("").equals(sDiscount)){
							discount = Float.valueOf(sDiscount);
						}
						discount = discount / 10f;
						holder.couponsTitle.setText(discount + "折");
						break;
						
					case 3:
						holder.view.setBackgroundResource(drawableColors[2]);
						holder.couponsType.setText("满减券");
						holder.couponsTitle.setText("满" + data.get(position).getConditionsPrice()
								+ "减" + data.get(position).getPreferentialPrice());
						break;
						
					case 4:
						holder.view.setBackgroundResource(drawableColors[3]);
						holder.couponsType.setText("买赠券");
						holder.couponsTitle.setText("买" + data.get(position).getBuyNumber()
								+ "赠" + data.get(position).getGivenNumber());
						break;
						
					case 5:
						holder.view.setBackgroundResource(drawableColors[4]);
						holder.couponsType.setText("福利券");
						holder.couponsTitle.setText("￥" + data.get(position).getPreferentialPrice());
						break;
				}
			}
			return convertView;
		}
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MyCoupon mCoupon = mCoupons.get(position);
		mIsFirstTime = false;
		if(mCoupon.getTicketstype().equals("5")){
			//福利type=5
			if (mapFuli.containsKey(position) && mapFuli.get(position)) {
				mapFuli.put(position, false);
				couponsReturn.remove(mCoupon);
			} else {
				mapFuli.put(position, true);
				couponsReturn.add(mCoupon);
				
				couponReturn = null;
				mapNotFuli.clear();
			}
		}else{
			//非福利
			if (mapNotFuli.containsKey(position) && mapNotFuli.get(position)) {
				mapNotFuli.put(position, false);
				couponReturn = null;
			} else {
				mapFuli.clear();
				couponsReturn.clear();
				mapNotFuli.clear();
				mapNotFuli.put(position, true);
				couponReturn = mCoupon;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * No choice asks for confirmation, then returns code 15 with noCoupon true. Only type-5
	 * choices return code 45 with pretentialMoney. A single other coupon returns code 60 with
	 * finalMoney, and it takes precedence whenever couponReturn is set.
	 */
	public void onRightClicked(View v) {
		final Intent returnIntent = new Intent();
		// returnIntent is final so both dialog listeners can reach it.
		if(couponReturn == null && couponsReturn.size() == 0){
			//说明没有选优惠券
			//弹框，点击确定则优惠券返回为空
			BaseDialog dialog = BaseDialog.getDialog(mContext, "删除", "您确定要放弃选择优惠券？",
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							double orderMoney = 0.0;
							for (Goods goods : mGoods) {
								orderMoney += goods.getSalePrice() * goods.getNumber();
							}
							returnIntent.putExtra("name", mSellerName);
							returnIntent.putExtra("coupons", couponsReturn);
							returnIntent.putExtra("noCoupon", true);
							setResult(15, returnIntent);
							finish();
						}

					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else if(couponReturn == null && couponsReturn.size() != 0){
			//福利券，这里算出的总金额是减去优惠券之后的金额
			double pretentialMoney = computePretentialMoney(couponsReturn);
			returnIntent.putExtra("coupons", couponsReturn);
			returnIntent.putExtra("name", mSellerName);
			returnIntent.putExtra("pretentialMoney", pretentialMoney);
			setResult(45, returnIntent);
			finish();
		}else if(couponReturn != null){
			//非福利券,这里算出的总金额是减去优惠券之后的金额
			double finalMoney = computePretentialMoney(couponReturn);
			returnIntent.putExtra("coupon", couponReturn);
			returnIntent.putExtra("name", mSellerName);
			returnIntent.putExtra("finalMoney", finalMoney);
			setResult(60, returnIntent);
			finish();
		}
	}
	
	/**
	 * 计算出福利券的总减免价格
	 * @param coupons
	 * @return orderMoney-pretentialMoney，减去福利券之后的价格
	 */
	private double computePretentialMoney(ArrayList<MyCoupon> coupons){
		double orderMoney = 0.0, pretentialMoney = 0.0, preMoney;
		for (MyCoupon myCoupon : coupons) {
			pretentialMoney += (Double.valueOf(myCoupon.getPreferentialPrice()));
		}
		for (Goods goods : mGoods) {
			orderMoney += (goods.getSalePrice() * goods.getNumber());
		}
		if(orderMoney > pretentialMoney){
			preMoney = orderMoney - pretentialMoney;
		} else {
			preMoney = 0.0;
		}
		return PublicFunction.round(preMoney, 2);
	}
	
	/**
	 * 选择其它三种类型的优惠券，即单个优惠券，计算出所有商品价的总价，
	 * @param coupon
	 * @return pretentialMoney
	 */
	private double computePretentialMoney(MyCoupon coupon){
		double pretentialMoney = 0.0, unPretentialMoney = 0.0;
		//判断如果是买赠券并且订单中的商品数量大于等于买的数量，则会有赠送的商品则不执行下面的优惠活动。
		boolean tag = true;
		for (Goods goods : mGoods) {
			if(coupon.getSupportGoodsIds().contains(goods.getGoodsId())){
				//当是买赠券，并且订单中的商品数量大于等于买的数量，则不执行优惠活动
				if("4".equals(coupon.getTicketstype())){
					// Buy-gift applies once the quantity covers buy plus given: with buy 2 give 1,
					// 3 units at 10 cost 20. Meeting it sets tag false and skips the other
					// discounts.
					if(goods.getNumber()>=((Integer.valueOf(coupon.getBuyNumber())+Integer.valueOf(coupon.getGivenNumber())))){
						pretentialMoney += goods.getSalePrice()*(goods.getNumber() - Double.valueOf(coupon.getGivenNumber()));
						tag = false;
					}else{
						pretentialMoney += goods.getSalePrice() * goods.getNumber();
					}
				}else{
					pretentialMoney += goods.getSalePrice() * goods.getNumber();
				}
			}else{
				unPretentialMoney += goods.getSalePrice() * goods.getNumber();
			}
		}
		// Applies the type rule only to the supported subtotal; for a buy-gift coupon that never
		// qualified, no branch matches and the subtotal stays unchanged.
		if(tag){
			//优惠券类型（1:现金券 , 2:折扣券  ，3:满减券, 4:买赠券, 5:福利券）
			if("1".equals(coupon.getTicketstype())){
				//现金券，无条件减
				double cashMoney = Double.valueOf(coupon.getPreferentialPrice()).doubleValue();
				if(pretentialMoney > cashMoney){
					pretentialMoney -= cashMoney;
				}else{
					pretentialMoney = 0.0;
				}
			}else if("2".equals(coupon.getTicketstype())){
				//折扣券
				Double discount = Double.valueOf(coupon.getDiscount());
				// A discount of 0 leaves the subtotal unchanged; otherwise it is a percentage, so
				// 85 turns 200 into 170.
				if(discount!=0){
					pretentialMoney *= Double.valueOf(discount / 100);
				}
			}else if("3".equals(coupon.getTicketstype())){
				//满减,无论是否可以减，都必须有优惠
				double preMoney = Double.valueOf(coupon.getPreferentialPrice()).doubleValue();
				// ConditionsPrice is not checked here, so the reduction applies to any subtotal
				// and is floored at zero like the cash coupon.
				if(pretentialMoney > preMoney){
					pretentialMoney -= preMoney;
				}else{
					pretentialMoney = 0.0;
				}
			}
		}
		double totalMoney = pretentialMoney + unPretentialMoney;
		return PublicFunction.round(totalMoney, 2);
	}
}
