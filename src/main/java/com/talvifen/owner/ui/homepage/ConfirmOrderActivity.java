/*
 * Builds the order-confirmation screen for a cart or a single "buy now" item, splits the goods
 * into one card per seller, and submits one sub-order per seller under a shared main order number.
 * onCreate groups goods by seller name and inflates a card for each; the card's pickers then fill
 * per-seller maps (delivery rule, payment mode, coupons, price, shipping), and computePrice and
 * the request-30 branch of onActivityResult redraw the cards and the grand total from those maps.
 * The buy button checks that every seller has a delivery rule and a payment mode, then starts a
 * SubmitOrderThread per seller. Each thread reports through the handler, which counts successes
 * down and then routes to online payment, zero-cost confirmation or the result screen.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.Goods;
import com.talvifen.model.MyCoupon;
import com.talvifen.model.RoadAccess;
import com.talvifen.model.SendTypeRules;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.NewBindingActivity;
import com.talvifen.owner.ui.RoadAccessActivity;
import com.talvifen.owner.ui.property.MaintainSubmitResultActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.talvifen.view.ActionSheetDialog;
import com.talvifen.view.ActionSheetDialog.OnSheetItemClickListener;
import com.talvifen.view.ActionSheetDialog.SheetItemColor;
import com.talvifen.view.OListView;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 完成购物车到商家订单确定联系人地址，选择完送货方式后订单显示在一张界面
 * 
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener {
	private LinearLayout linkLayout;
	private TextView contactNameTv;
	private TextView phoneTv;
	private TextView addressTv;
	private Button buyBtn;
	private String contactName;
	private String contactTel;
	private String address;
	/**
	 * Grand total passed in by the caller; it is shown once at start-up and kept as the total
	 * label's tag, which the fallback branch of the delivery result reads back.
	 */
	private double allAccount;
	/**
	 * Item count passed in by the caller; in detail mode the quantity buttons later overwrite the
	 * label with the single item's number.
	 */
	private int allAmount;
	private TextView totalNumber;
	private TextView totalPrice;
	private String payType;
	private LinearLayout payMode;
	/**
	 * Only read in the fallback total branch of the delivery result; nothing in this class assigns
	 * it after initialisation, so that branch adds zero shipping.
	 */
	private Double sendMoney = 0.0;
	private String cityId;
	private List<Goods> mGoods;
	private String userId;
	private TextView payment;
	private BaseDialog dialog;
	private String ticketstype;
	private int mCouponSize;
	private List<MyCoupon> coupons;
	/**
	 * Sum of the preferential prices of the coupons chosen for mPretentialSellerName; only one
	 * seller's discount is tracked at a time, and every coupon result or quantity change resets it
	 * before rebuilding it.
	 */
	private double mPretentialMoney;
	/**
	 * 0 means online payment and 1 means cash on delivery; the value is stored per seller as a
	 * string in myPaymentModes, and the success handler reads it back to split online orders from
	 * the rest.
	 */
	private int mPayMode;
	private Context mContext;
	private MyCoupon mCoupon;
	private LinearLayout listView;
	private String deliv;
	private List<String> mGoodsIds;
	/**
	 * Goods grouped by seller name, filled in onCreate; the number of keys is the number of cards,
	 * and the buy button compares myDeliv's size against it.
	 */
	private Map<String, List<Goods>> mSellerOrders = new HashMap<String, List<Goods>>();
	/**
	 * Delivery rule chosen per seller name; SubmitOrderThread reads it again for the fee,
	 * description, type and rule id, so a seller must have an entry before submission.
	 */
	private Map<String, SendTypeRules> myDeliv = new HashMap<String, SendTypeRules>();
	private Map<String, String> myRemark = new HashMap<String, String>();
	/**
	 * Goods price per seller name after any coupon discount, held as a string; every total on
	 * screen is summed from these strings, so each seller name in mSellerNames must have an entry.
	 */
	private Map<String, String> myPrice = new HashMap<String, String>();
	/**
	 * Shipping per seller name still owed after part of it has been covered by a coupon surplus;
	 * an entry exists only once a delivery rule has been chosen.
	 */
	private Map<String, String> mySendMoney = new HashMap<String, String>();
	/**
	 * The part of a seller's shipping that a coupon surplus covered; adding it back to mySendMoney
	 * restores the full fee, which every coupon and quantity change does before recomputing.
	 */
	private Map<String, String> myPreSendMoney = new HashMap<String, String>();
	private Map<String, String> mySendType = new HashMap<String, String>(); // 配送方式
	private Map<String, String> myCouponIds = new HashMap<String, String>(); // 优惠卷id
	private Map<String, String> myCouponCodes = new HashMap<String, String>(); // 优惠卷code
	private Map<String, String> myPaymentModes = new HashMap<String, String>(); // 支付方式
	/**
	 * Seller names in the order they first appear in mGoods; it fixes the card order and the order
	 * of the total sums.
	 */
	private ArrayList<String> mSellerNames = new ArrayList<String>();
	/**
	 * Rebuilt on each buy click as distinct seller ids in first-appearance order; sellerNames
	 * below stays index-aligned with it.
	 */
	private ArrayList<String> sellerIds = new ArrayList<String>(); // 购物车中商家id
	private ArrayList<String> sellerNames = new ArrayList<String>(); // 购物车中商家name
	private ArrayList<String> sellds = new ArrayList<String>(); // 当前商家SellId
	private ArrayList<String> cous = new ArrayList<String>(); // 当前商家可使用优惠卷Id
	private Goods aGoods;
	private boolean mIsComeFromDetail;
	/**
	 * Set from the coupon screen's "no coupon" result and cleared when that screen is opened
	 * again; while set, computePrice rewrites the seller's card with the number of coupons still
	 * available.
	 */
	private boolean noCoupon;
	private ArrayList<RoadAccess> roads;
	private List<ServiceOrder> mOrders = new ArrayList<ServiceOrder>();
	/**
	 * Number of sub-orders still waiting for a success message; it is set to the card count before
	 * the threads start, and navigation happens when it falls to zero.
	 */
	private int over = 0;
	/**
	 * Running sequence for sub-order numbers; it is incremented in each SubmitOrderThread
	 * constructor so that sub-orders created from one buy click get distinct numbers.
	 */
	private int num = 0;
	/**
	 * Full goods total of the seller that holds the current coupon; a coupon worth more than this
	 * spills over onto that seller's shipping.
	 */
	private double mSupportGoodsPrice;
	private String mPretentialSellerName; // 当前优惠金额所属商家
	private TextView mTvCount;
	/**
	 * Coupons chosen in the latest coupon result; computePrice only rewrites the discount label
	 * while this list is non-empty.
	 */
	private ArrayList<MyCoupon> mCoupons = new ArrayList<MyCoupon>();
	/**
	 * Coupons currently chosen per seller name; it is passed to the coupon screen and used to
	 * subtract coupons already taken when counting what is still available.
	 */
	private HashMap<String, ArrayList<MyCoupon>> choosedCouponsMap = new HashMap<String, ArrayList<MyCoupon>>();
	/**
	 * Coupons that passed judgeCouponWorks per seller name, filled asynchronously by
	 * LoadCouponsTask; a seller's coupon row does nothing until its entry exists.
	 */
	private Map<String, ArrayList<MyCoupon>> mSellerCoupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_layout);
		// The saved user id feeds both the main and the sub-order number generators.
		userId = PublicFunction.getPrefString("userId", "");
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.confirm_order));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);
		mContext = this;
		buyBtn = (Button) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
		mGoods = new ArrayList<Goods>();
		coupons = new ArrayList<MyCoupon>();
		String types = getIntent().getStringExtra("types");
		// Without the "extra_prefix" extra, mGoods stays empty and no seller cards are built; when
		// the extra is present, "types" must also be present, because it is dereferenced here.
		if (getIntent().getSerializableExtra("extra_prefix") != null) {
			// 从商品详细界面点击立即购买进入确认订单界面
			if (types.equals("detail")) {
				aGoods = (Goods) getIntent().getSerializableExtra("extra_prefix");
				mGoods.add(aGoods);
				mIsComeFromDetail = true;
			} else {// 点击购物车中去结算进入确认订单界面
				mGoods = (ArrayList<Goods>) getIntent().getSerializableExtra("extra_prefix");
			}
		}

		// 订单总价格
		allAccount = getIntent().getDoubleExtra("allAccount", 0.0);
		// 购物车界面中选取商品总数量
		allAmount = getIntent().getIntExtra("allAmount", 0);
		totalPrice = (TextView) findViewById(R.id.total_price);
		totalNumber = (TextView) findViewById(R.id.total_number);
		totalPrice.setText("￥" + PublicFunction.round(allAccount, 2));
		totalPrice.setTag(allAccount);
		totalNumber.setText(allAmount + "件商品");
		// Payment types per seller name from the caller; each card reads its entry, and the
		// payment picker looks for "1" and "2" in it.
		sellerPaymentType = (HashMap<String, String>) getIntent().getSerializableExtra("paymentType");
		// 联系人
		linkLayout = (LinearLayout) findViewById(R.id.link_layout);
		linkLayout.setOnClickListener(this);
		contactNameTv = (TextView) findViewById(R.id.contactName_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		phoneTv = (TextView) findViewById(R.id.telephone_tv);

		// 订单信息
		listView = (LinearLayout) findViewById(R.id.listView);

		// 去重 分类
		mGoodsIds = new ArrayList<String>();
		// Groups goods by seller name: the first item of a seller creates its list and records the
		// name, so mSellerNames keeps first-appearance order. For example, goods from A, B, A give
		// mSellerOrders {A:[1st,3rd], B:[2nd]} and mSellerNames [A, B].
		mSellerOrders.clear();
		mSellerNames.clear();
		for (Goods goods : mGoods) {
			List<Goods> temp;
			if (mSellerOrders.containsKey(goods.getSellerName())) {
				temp = mSellerOrders.get(goods.getSellerName());
				temp.add(goods);
				mSellerOrders.put(goods.getSellerName(), temp);
			} else {
				temp = new ArrayList<Goods>();
				temp.add(goods);
				mSellerOrders.put(goods.getSellerName(), temp);
				mSellerNames.add(goods.getSellerName());
			}
			mGoodsIds.add(goods.getGoodsId());
		}

		// This map must exist before addOrderView, because each card starts a LoadCouponsTask
		// whose result is stored in it.
		mSellerCoupons = new HashMap<String, ArrayList<MyCoupon>>();
		addOrderView();

		// The default address loads asynchronously; until it arrives or the user picks one, cityId
		// stays empty and the delivery picker refuses to open.
		new LoadDefaultBuildingTask().execute();
	}
	private HashMap<String, String> sellerPaymentType; //商家支付方式

	/**
	 * Adds one card per seller in mSellerNames order; other code finds a card by comparing its
	 * seller-name text, not by its index.
	 */
	@SuppressLint("NewApi")
	private void addOrderView() {
		for (String sellerName : mSellerNames) {
			List<Goods> goods = mSellerOrders.get(sellerName);
			listView.addView(getOrderItemView(goods, sellerName));
		}
	}

	/**
	 * Inflates one seller card: goods list, delivery picker, coupon row, quantity buttons in
	 * detail mode, and payment-mode picker. The seller's undiscounted total is stored in myPrice
	 * only when it is absent, and the coupon count is loaded in the background.
	 */
	@SuppressLint("NewApi")
	private View getOrderItemView(final List<Goods> goods, final String sellerName) {
		View view = View.inflate(mContext, R.layout.confirm_order_item, null);
		TextView sellName = (TextView) view.findViewById(R.id.sellName);
		OListView container = ((OListView) view.findViewById(R.id.container));
		LinearLayout paymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);
		TextView view1 = (TextView) view.findViewById(R.id.sendType);
		TextView view2 = (TextView) view.findViewById(R.id.cpValidAmount);
		TextView view3 = (TextView) view.findViewById(R.id.cpValidAmount);

		// 得到商品里面可使用的优惠卷id
		cous.clear();
		for (Goods g : goods) {
			if (PublicFunction.isStringNullOrEmpty(g.getSupportCoupons())) {
				continue;
			}
			String[] goodsCoupons = g.getSupportCoupons().split(",");
			for (int i = 0; i < goodsCoupons.length; i++) {
				if (goodsCoupons[i] != null && !cous.contains(goodsCoupons[i]) && !goodsCoupons[i].equals("")) {
					cous.add(goodsCoupons[i]);
				}
			}
		}

		EditText text1 = (EditText) view.findViewById(R.id.remarks);
		TextView singleNumber = (TextView) view.findViewById(R.id.single_number);
		TextView singlePrice = (TextView) view.findViewById(R.id.single_price);
		container.setDividerHeight(0);
		container.setAdapter(new OListViewAdapter(goods));
		sellds.clear();
		// 点击进入送货方式
		paymentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delivery rules depend on the city, so the picker needs an address first; the
				// result comes back as request 30 with the seller name attached.
				if (PublicFunction.isStringNullOrEmpty(cityId)) {
					showCustomToast("请先选择收货地址");
					return;
				}
				// The seller id is taken from the first item, because every item in this list
				// shares the seller name.
				String sellerId = goods.get(0).getSellerId();
				Intent intent = new Intent();
				intent.setClass(mContext, SendTypeNewActivity.class);
				intent.putExtra("name", sellerName);
				intent.putExtra("sellerId", sellerId);
				intent.putExtra("cityId", cityId);
				startActivityForResult(intent, 30);
			}
		});
		sellName.setText(sellerName);
		// Sums price × number over the seller's goods, rounding to two decimals after each
		// addition; for example, 2 × 3.335 + 1 × 1.2 gives 6.67, then 7.87.
		double sellerGoodsPrice = 0;
		int sellerGoodsNum = 0;
		for (Goods g : goods) {
			int goodsNum = g.getNumber();
			sellerGoodsNum += goodsNum;
			double goodsSinglePrice = g.getSalePrice();
			double goodsTotalPrice = goodsNum * goodsSinglePrice;
			sellerGoodsPrice += goodsTotalPrice;
			sellerGoodsPrice = PublicFunction.round(sellerGoodsPrice, 2);
		}
		singleNumber.setText("共" + sellerGoodsNum + "件商品");
		if (!myPrice.containsKey(sellerName)) {
			myPrice.put(sellerName, String.valueOf(sellerGoodsPrice));
		}
		singlePrice.setText("￥" + sellerGoodsPrice);
		singlePrice.setTag(sellerGoodsPrice);
		// 可用优惠券
		LinearLayout couponsLayout = (LinearLayout) view.findViewById(R.id.coupons_layout);
		TextView cpAmount = (TextView) view.findViewById(R.id.cpAmount);
		// Runs on the thread pool so that each seller's coupon query can proceed in parallel
		// instead of waiting in the default serial queue.
		new LoadCouponsTask(goods, cpAmount, sellerName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 点击“店铺优惠券可使用张数”进入优惠券页面
		couponsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the coupon chooser only when filtered coupons exist for this seller;
				// results 45, 60 and 15 come back under request 45.
				ArrayList<MyCoupon> coupnList = mSellerCoupons.get(sellerName);
				String couponIds = myCouponIds.get(sellerName);
				if (coupnList != null && coupnList.size() > 0) {
					noCoupon = false;
					Intent intent = new Intent(ConfirmOrderActivity.this, GoodsCouponsActivity.class);
					intent.putExtra("sellerCoupons", coupnList);
					intent.putExtra("sellName", sellerName);
					intent.putExtra("goods", (Serializable) goods);
					intent.putExtra("Mode", 0);
					intent.putExtra("couponIds", couponIds);
					intent.putExtra("choosedCouponsMap", choosedCouponsMap);
					startActivityForResult(intent, 45);
				}
			}
		});
		// Quantity controls are shown only for a single "buy now" item; both buttons share one
		// listener that looks at the view id.
		if (mIsComeFromDetail) {
			view.findViewById(R.id.number_layout).setVisibility(View.VISIBLE);
			final TextView num = (TextView) view.findViewById(R.id.tv_num);
			view.findViewById(R.id.btn_minus).setOnClickListener(new ButtonListener(num));
			view.findViewById(R.id.btn_add).setOnClickListener(new ButtonListener(num));
			num.setText(String.valueOf(mGoods.get(0).getNumber()));
		}
		LinearLayout payment_mode_layout = (LinearLayout) view.findViewById(R.id.payment_mode_layout);
		final TextView tv_payment_mode = (TextView) view.findViewById(R.id.tv_payment_mode);
		// The payment types map must hold this seller, otherwise the click below has nothing to
		// test; "1" offers online payment and "2" offers cash on delivery, and both can be offered
		// together.
		final String paymentType = sellerPaymentType.get(sellerName);
		payment_mode_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each option records mode 0 or 1 for this seller and shows its label; if the type
				// string holds neither digit, the click shows nothing.
				if (paymentType.contains("1") && paymentType.contains("2")) {
					new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.online_payment), SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							mPayMode = 0;
							payType = getString(R.string.online_payment);
							tv_payment_mode.setText(payType);
							myPaymentModes.put(sellerName, String.valueOf(mPayMode));
						}
					}).addSheetItem(getString(R.string.cash_on_delivery), SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							mPayMode = 1;
							payType = getString(R.string.cash_on_delivery);
							tv_payment_mode.setText(payType);
							myPaymentModes.put(sellerName, String.valueOf(mPayMode));

						}
					}).show();

				} else if (paymentType.contains("1")) {
					new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.online_payment), SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							mPayMode = 0;
							payType = getString(R.string.online_payment);
							tv_payment_mode.setText(payType);
							myPaymentModes.put(sellerName, String.valueOf(mPayMode));
						}
					}).show();

				} else if (paymentType.contains("2")) {
					new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.cash_on_delivery), SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							mPayMode = 1;
							payType = getString(R.string.cash_on_delivery);
							tv_payment_mode.setText(payType);
							myPaymentModes.put(sellerName, String.valueOf(mPayMode));
						}
					}).show();
				}

			}
		});

		return view;
	}

	@Override
	public void onLeftClicked(View v) {
		// Leaving by the title bar's back button reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the user's address list on every resume on a background pool; the handler then
		// asks the user to add an address when the list is empty.
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				ParseTool tool = new ParseTool();
				try {
					String userid = PublicFunction.getPrefString("userId", "");
					String url = "http://owner-service.example/qpi/rest/crmServiceInfo/crmBuildLocation?userId=" + userid;
					InputStream is = tool.getUrlDataOfGet(url, false);
					roads = (ArrayList<RoadAccess>) tool.getBuildingList(is);
					Message msg = new Message();
					msg.obj = roads;
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.i("download building list url exception:" + e.getMessage());
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Message codes shared by the submission threads and the handler; code 4 carries the
	 * address-list result from onResume.
	 */
	private static final int SUBMIT_ORDER_SUCCESS = 17;
	private static final int NOT_CONNECT_TO_SERVER = 18;
	private static final int UNAVAIABLE_URL = 19;
	private static final int SUBMIT_ORDER_ERROR = 20;
	private static final int NOT_AVALIABLE_NET = 22;
	private static final int SUBMIT_ORDER_ERROR_MSG = 23;
	/**
	 * Runs on the thread that created the activity, so the view and navigation work of every
	 * background result is done here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:

				// A null or empty address list opens the add-address dialog, whose confirm button
				// returns through request 5.
				if (roads == null || roads.size() <= 0) {
					showDialogMsg(2);
				}
				break;

			case SUBMIT_ORDER_SUCCESS:
				dismissLoadingDialog();
				// Each successful sub-order decrements over; failure messages leave it unchanged,
				// so the navigation below runs only once every seller's sub-order has succeeded.
				over--;
				if (over == 0) {
					Intent intent = new Intent();
					List<ServiceOrder> payOnlineOrders = new ArrayList<ServiceOrder>();
					for (ServiceOrder order : mOrders) {

						// Picks the orders whose seller chose online payment (mode 0); for the
						// others the result screen is enough.
						int payMode = Integer.valueOf(myPaymentModes.get(order.getSellerName()));
						if (payMode == 0) {
							payOnlineOrders.add(order);
						}
					}
					if (payOnlineOrders.size() > 0) {
						double total = 0d;
						for (ServiceOrder order : payOnlineOrders) {
							total += order.getMoney();
						}
						// When every online order sums to zero, for example because coupons
						// covered it, the orders are marked paid directly instead of opening the
						// payment screen.
						if (total == 0) {
							new UpdateOrderStateTask(mOrders).execute();
							break;
						}
						
						intent.setClass(ConfirmOrderActivity.this, FastPaymentActivity.class);
						intent.putExtra("come_from", 1);
						intent.putExtra("ComeFromCart", true);
						intent.putExtra("extra_prefix", (Serializable) payOnlineOrders);
					} else {
						intent.setClass(ConfirmOrderActivity.this, MaintainSubmitResultActivity.class);
						intent.putExtra("come_from", 8);
					}
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
				break;

			case SUBMIT_ORDER_ERROR:
				dismissLoadingDialog();
				showCustomToast("提交服务器失败...");
				break;

			case NOT_CONNECT_TO_SERVER:
				dismissLoadingDialog();
				showCustomToast("连接服务器失败...");
				break;

			case UNAVAIABLE_URL:
				dismissLoadingDialog();
				showCustomToast("地址错误...");
				break;

			case NOT_AVALIABLE_NET:
				dismissLoadingDialog();
				showCustomToast("无网络连接，支付失败");
				break;

			case SUBMIT_ORDER_ERROR_MSG:
				dismissLoadingDialog();
				showCustomToast((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Checks in order that each seller has a delivery rule, that each seller has a payment
		// mode, that a contact is set and that the account has a bound phone, then submits.
		if (v == buyBtn) {// 提交订单
			// 商家配送方式是否选择完毕
			if (myDeliv.size() != mSellerOrders.size()) {
				showCustomToast(getString(R.string.peisong_null));
			} else {
				// 商家支付方式是否选择完毕，必须付款项
				if (myPaymentModes.size() != 0) {
					for (String sellerName : mSellerNames) {
						if (!myPaymentModes.containsKey(sellerName)) {
							showCustomToast(sellerName + "尚未选择支付方式");
							return;
						}
						String paymentType = myPaymentModes.get(sellerName);
						if (PublicFunction.isStringNullOrEmpty(paymentType)) {
							showCustomToast(sellerName + "尚未选择支付方式");
							return;
						}
					}
					if (contactName != null && !contactName.equals("")) {
						// 判断是否绑定
						String tel = "";
						// The bound phone is read from the first row of the local user table; when
						// it is empty, the binding screen is opened and submission stops here.
						Cursor cursor1 = this.getContentResolver().query(OProvider.USER_URI, null, null, null, null);
						if (cursor1 != null) {
							if (cursor1.moveToFirst()) {
								tel = cursor1.getString(cursor1.getColumnIndex("conPhone"));
							}
							cursor1.close();
						}
						if (PublicFunction.isStringNullOrEmpty(tel)) {
							Intent intent = new Intent(this, NewBindingActivity.class);
							startActivityForResult(intent, TO_BINDING_REQ);
							return;
						}
						// 提交订单
						Map<String, List<Goods>> sellerOrders = new HashMap<String, List<Goods>>();
						sellerIds.clear();
						sellerNames.clear();
						mOrders.clear();

						// 购物车中商家去重、分类
						for (Goods goods : mGoods) {
							List<Goods> temp;
							if (sellerOrders.containsKey(goods.getSellerId())) {
								temp = sellerOrders.get(goods.getSellerId());
								temp.add(goods);
								sellerOrders.put(goods.getSellerId(), temp);
							} else {
								temp = new ArrayList<Goods>();
								temp.add(goods);
								sellerOrders.put(goods.getSellerId(), temp);
								sellerIds.add(goods.getSellerId());
								sellerNames.add(goods.getSellerName());
							}
						}

						// 步骤1：主订单编号，当前界面中所有订单生成一个主订单编号
						String mOrderNum = PublicFunction.getMainRandomOrder(userId);
						for (String sellerId : sellerIds) {
							String sellerName = null, goodsInfo = null;
							List<Goods> goodsList = sellerOrders.get(sellerId);
							System.out.println("goodsList === " + goodsList);
							// 每件商品价格*数量
							float orderPrice = 0;// 订单总金额
							// Builds entries of the form "id:number:model:price,"; because
							// goodsInfo starts as null, the first concatenation yields the text
							// "null", so two items give "nullg1:2:red:5.0,g2:1:blue:3.0,".
							for (Goods goods : goodsList) {
								String goodsId = goods.getGoodsId();
								int gooodsNum = goods.getNumber();
								double goodsPrice = goods.getSalePrice();
								double singleGoodsPrice = (gooodsNum * goodsPrice);
								orderPrice += singleGoodsPrice;
								String goodsModel = goods.getModel();
								goodsInfo = goodsInfo + goodsId + ":" + gooodsNum + ":" + goodsModel + ":" + goodsPrice + ",";
								sellerName = goods.getSellerName();
							}
							// 去掉开头的"null"和末尾的逗号
							goodsInfo = goodsInfo.substring(4, goodsInfo.length() - 1);

							// 每个商家使用的优惠券编号
							String couponIds = "";
							String couponCodes = "";
							// Coupon ids and codes are looked up by seller name; a seller with no
							// chosen coupon gets null here, and the thread then omits those
							// fields.
							if (!PublicFunction.isStringNullOrEmpty(sellerName)) {
								couponIds = myCouponIds.get(sellerName);
								couponCodes = myCouponCodes.get(sellerName);
							}
							// 商家的备注信息收集
							over = listView.getChildCount();
							// Pairs the i-th card's remark with the i-th name in sellerNames; both
							// follow first-appearance order over mGoods, so they line up as long
							// as each seller name has one seller id.
							for (int i = 0; i < listView.getChildCount(); i++) {
								LinearLayout layout = (LinearLayout) listView.getChildAt(i);
								EditText et = (EditText) layout.findViewById(R.id.remarks);
								myRemark.put(sellerNames.get(i), et.getText().toString());
							}
							// 步骤2：提交子订单
							ThreadManager.getLongPool().execute(
									new SubmitOrderThread(sellerId, couponCodes, couponIds, goodsInfo, myRemark.get(sellerNames.get(sellerIds.indexOf(sellerId))), "" + orderPrice, sellerNames.get(sellerIds.indexOf(sellerId)), goodsList,
											mOrderNum));
							showLoadingDialog("正在提交");
						}
						}else {
							showCustomToast("您尚未选择联系人");
						}
				} else {
					showCustomToast("尚未选择支付方式");
				}
			}
		} else if (v == linkLayout) {// 点击选择收货地址进入
			// Opens the address picker; its result arrives under request 1.
			Intent intent = new Intent(this, RoadAccessActivity.class);
			intent.putExtra("mIsTakePro", true);
			intent.putExtra("isFrom", "ConfirmOrderActivity");
			startActivityForResult(intent, 1);
		}

	}
	private static final int TO_BINDING_REQ = 21;

    /**
     * 筛选出当前可用的优惠券：去掉过期及不满足使用条件的优惠券
     * 
     */
	@SuppressLint("SimpleDateFormat")
	public List<MyCoupon> judgeCouponWorks(List<MyCoupon> result, String sellerName, List<Goods> goods) {
		List<MyCoupon> tempCoupons = new ArrayList<MyCoupon>(result);
		for (MyCoupon myCoupon : result) {
			// 过期优惠券不能使用
			if (PublicFunction.isStringNullOrEmpty(myCoupon.getEndDate())) {
				continue;
			}
			Date date = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = sdf.parse(myCoupon.getEndDate());
				double sellerPrice = 0;
				if (date.getTime() > System.currentTimeMillis()) {
					for (Goods goods2 : goods) {
						if (myCoupon.getSupportGoodsIds().contains(goods2.getGoodsId())) {
							if ("4".equals(myCoupon.getTicketstype())) {
								if (goods2.getNumber() >= Integer.valueOf(myCoupon.getBuyNumber()) + Integer.valueOf(myCoupon.getGivenNumber())) {
									sellerPrice += (goods2.getSalePrice() * (goods2.getNumber() - Integer.valueOf(myCoupon.getGivenNumber())));
								} else {
									tempCoupons.remove(myCoupon);
									sellerPrice += (goods2.getSalePrice() * goods2.getNumber());
								}
							} else {
								sellerPrice += (goods2.getSalePrice() * goods2.getNumber());
							}

						}

					}
					if ("3".equals(myCoupon.getTicketstype()) || "2".equals(myCoupon.getTicketstype()) || "1".equals(myCoupon.getTicketstype())) {
						Double conditionPrice = Double.valueOf("".equals(myCoupon.getConditionsPrice()) ? "0" : myCoupon.getConditionsPrice());
						if (sellerPrice < conditionPrice) {
							tempCoupons.remove(myCoupon);
						}
					}
				} else {
					tempCoupons.remove(myCoupon);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return tempCoupons;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the request code: 1 and 5 are address pickers, 30 is the delivery rule, 45
		// is the coupon chooser and 99 stores a delivery type string.
		if (requestCode == 99) {
			if (resultCode == 99) {
				deliv = data.getStringExtra("type");
			}
		} else if (requestCode == 1) {// 选择送货地址
			if (data != null) {
				if (data.getSerializableExtra("RoadAccess") != null && !data.getSerializableExtra("RoadAccess").equals("")) {
					RoadAccess ra = (RoadAccess) data.getSerializableExtra("RoadAccess");
					if (ra != null) {
						contactName = ra.getContactName();// 联系人
						contactTel = ra.getContactTel();// 联系电话
						address = ra.getFullAddress();// 详细地址
						contactNameTv.setText(contactName);
						phoneTv.setText(contactTel);
						addressTv.setText(address);

						// A change of city invalidates every chosen delivery rule, so all shipping
						// state is cleared and the cards are redrawn before the new cityId is
						// kept.
						if (!PublicFunction.isStringNullOrEmpty(cityId) && !cityId.equals(ra.getCityId())) {
							showCustomToast("收货地址变更，重新选择配送方式");
							clearSendTypeDate();
						}
						cityId = ra.getCityId();
					}
				} else {
					showCustomToast("您尚未选择联系人与地址");
				}
			}
		} else if (requestCode == 30) {
			if (resultCode == 30) {
				SendTypeRules rules = (SendTypeRules) data.getSerializableExtra("rules");
				// Stores the rule, then redraws only the card whose seller-name text matches the
				// returned name.
				myDeliv.put(data.getStringExtra("sellerName"), rules);
				for (int i = 0; i < listView.getChildCount(); i++) {
					LinearLayout layout = (LinearLayout) listView.getChildAt(i);
					TextView tv = (TextView) layout.findViewById(R.id.sendTypeName);
					TextView sellName = (TextView) layout.findViewById(R.id.sellName);
					TextView cpAccount = (TextView) layout.findViewById(R.id.cpAmount);
					if (PublicFunction.isStringNullOrEmpty(sellName.getText().toString())) {
						continue;
					}

					if (rules == null) {
						continue;
					} else if (sellName.getText().toString().equals(data.getStringExtra("sellerName"))) {
						String sellerName = data.getStringExtra("sellerName");
						List<Goods> goodsList = mSellerOrders.get(sellerName);
						// Full shipping fee from the rule and this seller's goods, turned into a
						// string because the maps hold strings.
						String sendPrice = reverseSendMoney(rules, sellerName, goodsList) + "";

						// 计算并显示配送方式名
						tv.setText(rules.getDesc() + " ￥" + sendPrice);
						mySendType.put(sellerName, rules.getDesc());
						TextView textPrice = (TextView) layout.findViewById(R.id.single_price);
						DecimalFormat df = new DecimalFormat("######0.00");
						double itemPrice;
						// When this seller holds the current coupon, a discount larger than the
						// goods total spills onto shipping. For example, supported goods 40,
						// shipping 15 and discount 50: 55 > 50, so the item price is 5, 10 of
						// shipping is covered, and 5 of shipping remains.
						if (mPretentialMoney > 0 && sellerName.equals(mPretentialSellerName)) {
							double price = 0;
							for (Goods goods : mSellerOrders.get(sellerName)) {
								price += goods.getSalePrice() * goods.getNumber();
							}
							Double unSupportGoodsPrice = price - mSupportGoodsPrice;
							if (mSupportGoodsPrice + Double.valueOf(sendPrice) > mPretentialMoney) {
								itemPrice = mSupportGoodsPrice + Double.valueOf(sendPrice) - mPretentialMoney;
							} else {
								itemPrice = 0d + unSupportGoodsPrice;
							}
							double preSendMoney = 0d;
							if (mPretentialMoney > mSupportGoodsPrice) {
								if (Double.valueOf(sendPrice) > mPretentialMoney - mSupportGoodsPrice) {
									preSendMoney = mPretentialMoney - mSupportGoodsPrice;
								} else {
									preSendMoney = Double.valueOf(sendPrice);
								}
							}
							myPreSendMoney.put(sellerName, String.valueOf(preSendMoney));
							sendPrice = String.valueOf((Double.valueOf(sendPrice) - preSendMoney));
							cpAccount.setText("优惠 ¥：" + PublicFunction.round((price - Double.valueOf(myPrice.get(sellerName)) + preSendMoney), 2));
						} else {
							// Without a coupon for this seller, the card shows the discounted
							// goods price plus full shipping.
							itemPrice = Double.parseDouble(myPrice.get(sellerName)) + Double.parseDouble(sendPrice);
						}
						mySendMoney.put(sellerName, sendPrice);
						textPrice.setText("￥" + df.format(itemPrice) + "(含运费￥" + sendPrice + ")");

						// 更新商家订单金额和主订单金额
						if (myPrice.size() > 0) {
							Double pri = 0d;
							Double sen = 0d;
							for (int j = 0; j < mSellerNames.size(); j++) {
								pri += Double.parseDouble(myPrice.get(mSellerNames.get(j)));
								if (mySendMoney.containsKey(mSellerNames.get(j))) {
									sen += Double.parseDouble(mySendMoney.get(mSellerNames.get(j)));
								}
							}
							totalPrice.setText("￥" + PublicFunction.round((pri + sen), 2) + "(含运费￥" + PublicFunction.round(sen, 2) + ")");
						} else {
							double sumPrice = (double) totalPrice.getTag();
							sumPrice += sendMoney;
							sumPrice = PublicFunction.round(sumPrice, 2);
							totalPrice.setText("￥" + sumPrice + "(含运费￥" + sendMoney + ")");
						}
					}
				}
			}
		} else if (requestCode == 45) {
			Log.i("返回值", "request == 45");
			if (resultCode == 45) {
				Log.i("返回值", "resultCode == 45");
				// Result 45 carries several coupons and the discounted goods price; coupon totals
				// are rebuilt from scratch for this seller.
				mPretentialMoney = 0;
				mSupportGoodsPrice = 0;
				mCoupons.clear();
				ArrayList<MyCoupon> tempCouponList = (ArrayList<MyCoupon>) data.getSerializableExtra("coupons");
				double pretentialMoney = data.getDoubleExtra("pretentialMoney", 0);
				mCoupons.addAll(tempCouponList);
				String sellerNames = data.getStringExtra("name");
				mPretentialSellerName = sellerNames;
				myPrice.put(sellerNames, pretentialMoney + "");
				// Adds the covered shipping back first, so that countSendMoeny below works from
				// the full fee instead of an already reduced one.
				if (myPreSendMoney.containsKey(sellerNames)) {
					mySendMoney.put(sellerNames, String.valueOf(Double.valueOf(mySendMoney.get(sellerNames)) + Double.valueOf(myPreSendMoney.get(sellerNames))));
				}
				reverseCoupons(tempCouponList, sellerNames);

				// 优惠券编号
				String cpId = "";
				String cpCode = "";
				// Ids and codes are joined with a trailing comma each, for example "7,9,";
				// mPretentialMoney becomes the sum of the preferential prices.
				for (MyCoupon myCoupon : tempCouponList) {
					cpId += (myCoupon.getCpId() + ",");
					cpCode += (myCoupon.getCpNo() + ",");
					this.ticketstype = myCoupon.getTicketstype();
					mPretentialMoney += Double.valueOf(myCoupon.getPreferentialPrice());
				}

				for (Goods goods : mSellerOrders.get(sellerNames)) {
					mSupportGoodsPrice += (goods.getSalePrice() * goods.getNumber());
				}
				countSendMoeny(sellerNames);
				myCouponIds.put(sellerNames, cpId);
				myCouponCodes.put(sellerNames, cpCode);
				computePrice(sellerNames, ticketstype, false);
			} else if (resultCode == 60) {
				Log.i("返回值", "resultCode == 60");
				mPretentialMoney = 0;
				mSupportGoodsPrice = 0;
				mCoupons.clear();
				mCoupon = (MyCoupon) data.getSerializableExtra("coupon");
				mCoupons.add(mCoupon);
				double preMoney = data.getDoubleExtra("finalMoney", 0);
				String sellerNames = data.getStringExtra("name");
				mPretentialSellerName = sellerNames;
				myPrice.put(sellerNames, String.valueOf(preMoney));
				ArrayList<MyCoupon> tempCouponList = new ArrayList<MyCoupon>();
				tempCouponList.add(mCoupon);
				reverseCoupons(tempCouponList, sellerNames);

				// 优惠券编号
				String cpId = mCoupon.getCpId() + ",";
				String cpCode = mCoupon.getCpNo() + ",";
				myCouponIds.put(sellerNames, cpId);
				myCouponCodes.put(sellerNames, cpCode);

				double tPrice = 0;
				for (Goods goods : mSellerOrders.get(sellerNames)) {
					tPrice += goods.getSalePrice() * goods.getNumber();
				}

				if ("1".equals(mCoupon.getTicketstype())) {
					mSupportGoodsPrice = tPrice;
					mPretentialMoney = Double.valueOf(mCoupon.getPreferentialPrice());
					if (tPrice > mPretentialMoney) {
						preMoney = tPrice - mPretentialMoney;
					} else {
						preMoney = 0d;
					}
					myPrice.put(sellerNames, String.valueOf(preMoney));
					if (myPreSendMoney.containsKey(sellerNames)) {
						mySendMoney.put(sellerNames, String.valueOf(Double.valueOf(mySendMoney.get(sellerNames)) + Double.valueOf(myPreSendMoney.get(sellerNames))));
					}
					countSendMoeny(sellerNames);
				} else {
					// For other coupon types no spill-over is computed: covered shipping is
					// restored in full and the covered part is reset to 0.
					if (myPreSendMoney.containsKey(sellerNames)) {
						mySendMoney.put(sellerNames, String.valueOf(Double.valueOf(mySendMoney.get(sellerNames)) + Double.valueOf(myPreSendMoney.get(sellerNames))));
						myPreSendMoney.put(sellerNames, String.valueOf(0d));
					}
				}
				ticketstype = mCoupon.getTicketstype();
				computePrice(sellerNames, ticketstype, false);
			} else if (resultCode == 15) {
				mCoupons.clear();
				String sellerName = data.getStringExtra("name");
				noCoupon = data.getBooleanExtra("noCoupon", false);
				if (myCouponIds.containsKey(sellerName)) {
					myCouponIds.remove(sellerName);
				}
				if (myCouponCodes.containsKey(sellerName)) {
					myCouponCodes.remove(sellerName);
				}
				ArrayList<MyCoupon> tempCouponList = null;
				reverseCoupons(tempCouponList, sellerName);
				mPretentialMoney = 0;
				mSupportGoodsPrice = 0;
				if (myPreSendMoney.containsKey(sellerName)) {
					mySendMoney.put(sellerName, String.valueOf(Double.valueOf(mySendMoney.get(sellerName)) + Double.valueOf(myPreSendMoney.get(sellerName))));
					myPreSendMoney.put(sellerName, String.valueOf(0d));
				}
				double tPrice = 0;
				for (Goods goods : mSellerOrders.get(sellerName)) {
					tPrice += goods.getSalePrice() * goods.getNumber();
				}
				myPrice.put(sellerName, String.valueOf(tPrice));
				// An empty ticket style keeps computePrice from rewriting the discount label.
				computePrice(sellerName, "", false);
			}
		} else if (requestCode == 5) {
			if (data != null) {
				// The dialog opened by showDialogMsg is dismissed before the returned address is
				// handled; the rest mirrors request 1.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (data.getSerializableExtra("RoadAccess") != null && !data.getSerializableExtra("RoadAccess").equals("")) {
					RoadAccess ra = (RoadAccess) data.getSerializableExtra("RoadAccess");
					if (ra != null) {
						contactName = ra.getContactName();// 联系人
						contactTel = ra.getContactTel();// 联系电话
						address = ra.getFullAddress();// 详细地址
						contactNameTv.setText(contactName);
						phoneTv.setText(contactTel);
						addressTv.setText(address);
						if (!PublicFunction.isStringNullOrEmpty(cityId) && !cityId.equals(ra.getCityId())) {
							showCustomToast("收货地址变更，重新选择配送方式");
							clearSendTypeDate();
						}
						cityId = ra.getCityId();
					}
				} else {
					showCustomToast("您尚未选择联系人与地址");
				}
			}
		}
	}

	/**
	 * Returns the shipping fee for one seller. For rule type "1" it charges the first fee plus one
	 * added fee for each started added-weight step above the first weight: first 1 kg at 10, steps
	 * of 0.5 kg at 2, total 2.2 kg gives rest 1.2, two whole steps plus a remainder, so 3 steps
	 * and a fee of 16. Other types return the flat send money. A number that fails to parse yields
	 * 0, and null inputs return 0.
	 */
	private double reverseSendMoney(SendTypeRules rules, String SellerName, List<Goods> goods) {
		double Fee = 0;
		if (rules == null || PublicFunction.isStringNullOrEmpty(SellerName) || goods == null) {
			return 0d;
		}
		if ("1".equals(rules.getType())) {
			try {
				double firstWeight = Double.valueOf(rules.getFirstWeight());
				double firstFee = Double.valueOf(rules.getFirstFee());
				double addWeight = Double.valueOf(rules.getAddWeight());
				double addFee = Double.valueOf(rules.getAddFee());
				double TotalWeight = 0;
				for (int i = 0; i < goods.size(); i++) {
					// 重量乘以数量
					Goods good = goods.get(i);
					// A missing item weight counts as 0, so such items add nothing to the total
					// weight.
					double weight = Double.valueOf((good.getWeight() == null ? "0" : good.getWeight()));
					int num = good.getNumber();
					double singleWeight = weight * num;
					TotalWeight += singleWeight;
				}
				Fee += firstFee;
				if (TotalWeight > firstWeight) {
					double rest = TotalWeight - firstWeight;
					int feeNum = (int) (rest / addWeight);
					if (rest % addWeight > 0) {
						feeNum = feeNum + 1;
					}
					Fee += feeNum * addFee;
				}
			} catch (Exception e) {

			}

		} else {
			try {
				double sendMoney = Double.valueOf(rules.getSendMoney());
				Fee = sendMoney;
			} catch (Exception e) {
			}
		}
		return Fee;

	}

	/**
	 * A null list clears the seller's chosen coupons; otherwise the list replaces them.
	 */
	private void reverseCoupons(ArrayList<MyCoupon> tempCouponList, String sellerNames) {
		if (tempCouponList == null) {
			choosedCouponsMap.remove(sellerNames);
		} else {
			choosedCouponsMap.put(sellerNames, tempCouponList);
		}

	}

	/**
	 * Moves the coupon surplus (discount minus supported goods total) onto this seller's shipping,
	 * capped at the fee. For example, discount 50, goods 40 and fee 15 store 10 as covered and
	 * leave 5; a fee of 8 is fully covered and leaves 0. Nothing happens before a delivery rule
	 * exists.
	 */
	private void countSendMoeny(String sellerNames) {
		if (mySendMoney.containsKey(sellerNames)) {
			String sendMoney = mySendMoney.get(sellerNames);
			double preSendMoney = 0d;
			if (mPretentialMoney > mSupportGoodsPrice) {
				if (Double.valueOf(sendMoney) > mPretentialMoney - mSupportGoodsPrice) {
					preSendMoney = mPretentialMoney - mSupportGoodsPrice;
				} else {
					preSendMoney = Double.valueOf(sendMoney);
				}
			}
			myPreSendMoney.put(sellerNames, String.valueOf(preSendMoney));
			sendMoney = String.valueOf(Double.valueOf(sendMoney) - preSendMoney);
			mySendMoney.put(sellerNames, sendMoney);
		}
	}

	@SuppressLint("NewApi")
	private void computePrice(String sellerNames, String ticketStyle, boolean flag) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) listView.getChildAt(i);
			TextView tv = (TextView) layout.findViewById(R.id.cpAmount);
			if (mIsComeFromDetail && flag) {
				mCoupons.clear();
				new LoadCouponsTask(mGoods, tv, sellerNames).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			TextView sellName = (TextView) layout.findViewById(R.id.sellName);
			TextView textPrice = (TextView) layout.findViewById(R.id.single_price);
			TextView singleNumber = (TextView) layout.findViewById(R.id.single_number);
			TextView sendType = (TextView) layout.findViewById(R.id.sendTypeName);
			if (PublicFunction.isStringNullOrEmpty(sellName.getText().toString()) || PublicFunction.isStringNullOrEmpty(sellerNames)) {
				continue;
			}

			if (sellName.getText().toString().equals(sellerNames)) {
				double allMoney = 0;
				for (Goods goods : mSellerOrders.get(sellerNames)) {
					allMoney += (goods.getSalePrice() * goods.getNumber());
				}

				if (!PublicFunction.isStringNullOrEmpty(ticketStyle) && mCoupons.size() != 0) {
					if (myPreSendMoney.containsKey(sellerNames)) {
						String preSendMoney = myPreSendMoney.get(sellerNames);
						// The discount shown is the goods total minus the discounted price plus
						// any covered shipping; for example 100 − 80 + 5 shows 25.
						tv.setText("优惠 ¥：" + PublicFunction.round((allMoney - Double.parseDouble(myPrice.get(sellerNames)) + Double.valueOf(preSendMoney)), 2));
					} else {
						tv.setText("优惠 ¥：" + PublicFunction.round((allMoney - Double.parseDouble(myPrice.get(sellerNames))), 2));
					}
				}

				if (mySendMoney.size() > 0 && mySendMoney.containsKey(sellerNames)) {
					if (myPreSendMoney.containsKey(sellerNames)) {
						// The delivery text shows the full fee, covered part included, while the
						// price line below uses only the remaining fee.
						sendType.setText(mySendType.get(sellerNames) + " ￥" + (Double.valueOf(mySendMoney.get(sellerNames)) + Double.valueOf(myPreSendMoney.get(sellerNames))));
					} else {
						sendType.setText(mySendType.get(sellerNames) + " ￥" + mySendMoney.get(sellerNames));
					}
				} else {
					sendType.setText("");
				}
				ArrayList<MyCoupon> list2 = mSellerCoupons.get(sellerNames);
				// Counts this seller's filtered coupons minus those chosen by any seller, matched
				// by coupon id; for example 3 available with 1 chosen elsewhere shows 2.
				if (noCoupon && list2 != null && list2.size() > 0) {
					int size = list2.size();
					if (choosedCouponsMap.size() > 0) {
						// 扣除已被其他商家选用的优惠券
						for (String sellerName : choosedCouponsMap.keySet()) {

							ArrayList<MyCoupon> list = choosedCouponsMap.get(sellerName);
							for (MyCoupon myCoupon : list) {
								for (MyCoupon coupon : list2) {
									if (coupon.getCpId().equals(myCoupon.getCpId())) {
										size--;
									}
								}

							}
						}
						if (size >= 0) {
							tv.setText(size + "张优惠券可用");
						}
					}
				}

				// Once any seller has shipping, the total includes shipping; otherwise it sums
				// goods prices only. Either way every seller in mSellerNames needs a myPrice
				// entry.
				if (mySendMoney.size() > 0) {
					if (mySendMoney.containsKey(sellerNames)) {
						textPrice.setText(" ￥" + PublicFunction.round((Double.valueOf(myPrice.get(sellerNames)) + Double.parseDouble(mySendMoney.get(sellerNames))), 2) + "(含运费￥" + Double.parseDouble(mySendMoney.get(sellerNames)) + ")");
					} else {
						textPrice.setText("￥" + PublicFunction.round((Double.valueOf(myPrice.get(sellerNames))), 2));
					}
					Double pri = 0d, sen = 0d;
					for (int j = 0; j < mSellerNames.size(); j++) {
						pri += Double.parseDouble(myPrice.get(mSellerNames.get(j)));
						if (mySendMoney.containsKey(mSellerNames.get(j))) {
							sen += Double.parseDouble(mySendMoney.get(mSellerNames.get(j)));
						}
					}
					totalPrice.setText(" ￥" + PublicFunction.round((pri + sen), 2) + "(含运费￥" + sen + ")");
				} else {
					textPrice.setText("￥" + PublicFunction.round((Double.valueOf(myPrice.get(sellerNames))), 2));
					Double pri = 0d;
					for (int j = 0; j < mSellerNames.size(); j++) {
						pri += Double.parseDouble(myPrice.get(mSellerNames.get(j)));
					}
					totalPrice.setText(" ￥" + PublicFunction.round((pri), 2) + "");
				}

				// In detail mode there is one item, so the first list row, the total count and the
				// card count are refreshed from its new number.
				if (mIsComeFromDetail) {
					OListView container = (OListView) layout.findViewById(R.id.container);
					TextView count = (TextView) container.getChildAt(0).findViewById(R.id.confirm_goods_account);
					count.setText("x" + mSellerOrders.get(sellerNames).get(0).getNumber());
					totalNumber.setText("" + mSellerOrders.get(sellerNames).get(0).getNumber() + "件商品");
					singleNumber.setText("共" + mSellerOrders.get(sellerNames).get(0).getNumber() + "件商品");
				}
			}

			// Cards of other sellers still showing a count are recounted the same way, so a coupon
			// chosen for one seller no longer appears available to another.
			if (tv.getText().toString().contains("张优惠券可用") && !sellName.getText().toString().trim().equals(sellerNames)) {
				String otherSellerName = sellName.getText().toString().trim();
				ArrayList<MyCoupon> judgedCoupon = mSellerCoupons.get(otherSellerName);
				if (judgedCoupon == null || judgedCoupon.size() == 0) {
					continue;
				}
				int size = judgedCoupon.size();
				if (choosedCouponsMap.size() > 0) {
					for (String sellerName : choosedCouponsMap.keySet()) {
						ArrayList<MyCoupon> list = choosedCouponsMap.get(sellerName);
						for (MyCoupon myCoupon : list) {
							for (MyCoupon coupon : judgedCoupon) {
								if (coupon.getCpId().equals(myCoupon.getCpId())) {
									size--;
								}
							}
						}
					}
					if (size >= 0) {
						tv.setText(size + "张优惠券可用");
					}
				}

			}

		}
	}

	/**
	 * Shows a confirm or cancel dialog: mode 3 opens the address list and closes this screen,
	 * modes 1 and 2 open the picker for request 5, and cancel closes this screen.
	 */
	private void showDialogMsg(final int n) {
		String remind = "";
		if (n == 1) {
			remind = getResources().getString(R.string.property_set_auth_address);
		} else if (n == 2) {
			remind = getResources().getString(R.string.set_add_road_address);
		} else if (n == 3) {
			remind = getResources().getString(R.string.set_default_address);
		}

		dialog = BaseDialog.getDialog(this, getString(R.string.tips), remind, getString(R.string.text_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (n == 3) {
					Intent intent = new Intent(ConfirmOrderActivity.this, RoadAccessActivity.class);
					intent.putExtra("mIsTakePro", false);
					startActivity(intent);
					finish();
				} else if (n == 2 || n == 1) {
					Intent intent = new Intent(ConfirmOrderActivity.this, RoadAccessActivity.class);
					intent.putExtra("mIsTakePro", true);
					startActivityForResult(intent, 5);
				}
			}
		}, getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Lists one seller's goods inside a card, using a holder kept in each row's tag.
	 */
	private class OListViewAdapter extends BaseAdapter {
		private List<Goods> goods;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;

		public OListViewAdapter(List<Goods> goods) {
			this.goods = goods;
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.confirm_goods_item, null);
				holder.confirm_goods_iv = (ImageView) convertView.findViewById(R.id.confirm_goods_iv);
				holder.confirm_goods_name = (TextView) convertView.findViewById(R.id.confirm_goods_name);
				holder.confirm_goods_price = (TextView) convertView.findViewById(R.id.confirm_goods_price);
				holder.confirm_goods_coupon = (LinearLayout) convertView.findViewById(R.id.confirm_goods_coupon);
				holder.confirm_goods_account = (TextView) convertView.findViewById(R.id.confirm_goods_account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Goods g = goods.get(position);
			// The model tag is cleared before a new one is added, since recycled rows would
			// otherwise collect one per bind.
			holder.confirm_goods_coupon.removeAllViews();
			

			LinearLayout modelView = (LinearLayout) View.inflate(mContext, R.layout.support_service, null);
			TextView modelTextView = (TextView) modelView.findViewById(R.id.name);
			modelTextView.setText(g.getModel());
			holder.confirm_goods_coupon.addView(modelView);

			if (g.getPicUrl() != null && !g.getPicUrl().equals("")) {
				String picUrl = "";
				// Only the first entry of a comma-separated picture list is loaded.
				if (g.getPicUrl().contains(",")) {
					picUrl = g.getPicUrl().split(",")[0];
				} else {
					picUrl = g.getPicUrl();
				}
				displayImage("http://owner-service.example/qpi/" + picUrl, holder.confirm_goods_iv);
			} else {
				holder.confirm_goods_iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.normal_display));
			}
			if (g.getGoodsName() != null && !g.getGoodsName().equals("")) {
				holder.confirm_goods_name.setText(g.getGoodsName());
				holder.confirm_goods_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ConfirmOrderActivity.this, GoodsDetailActivity.class);
						intent.putExtra("extra_prefix", g.getGoodsId());
						startActivity(intent);
					}
				});
			}
			holder.confirm_goods_price.setText("￥" + g.getSalePrice());
			holder.confirm_goods_account.setText("x" + g.getNumber());
			return convertView;
		}

		/**
		 * Loads through the shared image loader with caching and rounded corners; a failed load
		 * clears the image.
		 */
		private void displayImage(String url, final ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					((ImageView) view).setImageBitmap(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

		class ViewHolder {
			ImageView confirm_goods_iv;
			TextView confirm_goods_name;
			TextView confirm_goods_price;
			LinearLayout confirm_goods_coupon;
			TextView confirm_goods_account;
		}
	}

	/**
	 * Changes the quantity of the single "buy now" item within 1 to the stock count, then rebuilds
	 * this seller's price, coupon and shipping state and redraws through computePrice with coupons
	 * reloaded.
	 */
	private class ButtonListener implements OnClickListener {
		private TextView num;

		public ButtonListener(TextView num) {
			this.num = num;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			final Goods goods = mGoods.get(0);
			int nNum = goods.getNumber();
			switch (v.getId()) {
			case R.id.btn_minus:
				nNum--;
				break;
			case R.id.btn_add:
				nNum++;
				break;
			}
			if (nNum <= 0) {
				showCustomToast("数量不能小于1");
				return;
			}
			if (!PublicFunction.isStringNullOrEmpty(mGoods.get(0).getStoreRemainCount())) {
				if (nNum > Integer.valueOf(mGoods.get(0).getStoreRemainCount())) {
					showCustomToast("数量不能大于库存数量");
					return;
				}
			}
			num.setText(String.valueOf(nNum));
			mGoods.get(0).setNumber(nNum);
			String sellerName = mGoods.get(0).getSellerName();
			// The new undiscounted price replaces any discounted one, since the coupon state is
			// reset just below.
			myPrice.put(sellerName, "" + mGoods.get(0).getSalePrice() * mGoods.get(0).getNumber());
			mSellerOrders.put(sellerName, mGoods);
			// Covered shipping is restored before the reset so that the fee is not lost when the
			// discount is dropped.
			if (myPreSendMoney.containsKey(sellerName)) {
				if (Double.valueOf(myPreSendMoney.get(sellerName)) != 0) {
					mySendMoney.put(sellerName, String.valueOf(Double.valueOf(PublicFunction.isStringNullOrEmpty(mySendMoney.get(sellerName)) ? "0" : mySendMoney.get(sellerName))
							+ Double.valueOf(PublicFunction.isStringNullOrEmpty(myPreSendMoney.get(sellerName)) ? "0" : myPreSendMoney.get(sellerName))));
					myPreSendMoney.put(sellerName, String.valueOf(0d));
				}
			}
			mPretentialMoney = 0d;
			mSupportGoodsPrice = 0d;

			// The fee is recomputed only if a rule was already chosen, since weight-based fees
			// change with the quantity.
			if (mySendMoney.containsKey(sellerName)) {
				mySendMoney.put(sellerName, reverseSendMoney(myDeliv.get(sellerName), sellerName, mGoods) + "");
			}
			countSendMoeny(sellerName);
			computePrice(sellerName, ticketstype, true);
		}
	}

	// 加载收货地址
	private class LoadDefaultBuildingTask extends AsyncTask<Void, Void, RoadAccess> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RoadAccess doInBackground(Void... params) {
			RoadAccess road = null;
			ParseTool tool = new ParseTool();
			String userid = PublicFunction.getPrefString("userId", "");
			String url = "http://owner-service.example/qpi/rest/crmServiceInfo/crmDefaultLocation?userId=" + userid;
			Log.i("url:" + url);
			InputStream is;
			try {
				is = tool.getUrlDataOfGet(url, false);
				if (is != null) {
					road = tool.getDefaultRoad(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return road;
		}

		@Override
		protected void onPostExecute(RoadAccess result) {
			super.onPostExecute(result);
			// A server result counts only when its address is non-empty; the fallback needs all
			// four saved fields to be non-empty.
			if (result != null && !PublicFunction.isStringNullOrEmpty(result.getAddress())) {
				contactName = result.getContactName();
				contactTel = result.getContactTel();
				address = result.getAddress();
				contactNameTv.setText(result.getContactName());
				phoneTv.setText(result.getContactTel());
				addressTv.setText(result.getFullAddress());
				cityId = result.getCityId();
			} else if (!PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("recent_choose_address", "")) && !PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("recent_choose_contact_phone", ""))
					&& !PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("recent_choose_address_cityId", "")) && !PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("recent_choose_contact_name", ""))) {
				contactName = PublicFunction.getPrefString("recent_choose_contact_name", "");
				contactTel = PublicFunction.getPrefString("recent_choose_contact_phone", "");
				address = PublicFunction.getPrefString("recent_choose_address", "");
				cityId = PublicFunction.getPrefString("recent_choose_address_cityId", "");
				contactNameTv.setText(contactName);
				phoneTv.setText(contactTel);
				addressTv.setText(address);
			}
		}
	}

	// 加载优惠券

	private class LoadCouponsTask extends AsyncTask<Void, Void, List<MyCoupon>> {
		private TextView tv;
		private String sellerName;
		private List<Goods> goods;

		public LoadCouponsTask(List<Goods> goods, TextView tv, String sellerName) {
			this.goods = goods;
			this.sellerName = sellerName;
			this.tv = tv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MyCoupon> doInBackground(Void... arg0) {
			ParseTool tool = new ParseTool();
			InputStream inputStream;
			List<MyCoupon> listTemp = null;
			String goodsIds = "";
			// Goods ids are sent comma-joined with a trailing comma, for example "g1,g2,".
			for (Goods g : goods) {
				goodsIds += g.getGoodsId() + ",";
			}

			try {
				String userId = PublicFunction.getPrefString("userId", "");
				String projectId = PublicFunction.getPrefString("default_project_id", "");
				String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getCouponsInfoForGoods?userId=" + userId + "&projectId=" + projectId + "&" + "goodsId=" + goodsIds;
				System.out.println("url = " + url);
				inputStream = tool.getUrlDataOfGet(url, false);
				Log.i("owner", url);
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
		protected void onPostExecute(List<MyCoupon> result) {
			super.onPostExecute(result);

			// A failed request or an empty result shows 0 available and leaves mSellerCoupons
			// unchanged for that seller.
			if (result != null && result.size() > 0) {

				if (!PublicFunction.isStringNullOrEmpty(sellerName)) {
					ArrayList<MyCoupon> judgedCoupon = (ArrayList<MyCoupon>) judgeCouponWorks(result, sellerName, goods);
					mCouponSize = judgedCoupon.size();
					mSellerCoupons.put(sellerName, judgedCoupon);
					tv.setText(judgedCoupon.size() + "张优惠券可用");
				} else {
					tv.setText("0张优惠券可用");
				}

			} else {
				tv.setText("0张优惠券可用");
			}
		}

	}

	// 提交服务器
	private class SubmitOrderThread implements Runnable {
		private String mSellerId, mCpNo, mCouponsId, mIds, mContent, mPayMoney, mSellerName, sOrderNum, mMainOrderNum;
		private List<Goods> goodsList;
		private double totalMoney;

		/**
		 * Created on the UI thread inside the buy loop, so the sequence number is taken there in
		 * order.
		 */
		public SubmitOrderThread(String sellerId, String cpNo, String couponsId, String goodsIds, String content, String payMoney, String sellerName, List<Goods> goodsList, String mMainOrderNum) {
			mSellerId = sellerId;
			mCpNo = cpNo;
			mCouponsId = couponsId;
			mIds = goodsIds;
			mContent = content;
			mPayMoney = payMoney;
			mSellerName = sellerName;
			this.goodsList = goodsList;
			this.mMainOrderNum = mMainOrderNum;
			// 步骤3：子订单编号，每次生成都需要传递userId和序列号num
			sOrderNum = PublicFunction.getSubRandomOrder(++num, userId);
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			ServiceOrder serviceOrder = new ServiceOrder();
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/uploadOrderDetailForGoodsModel";
			ParseTool tool = new ParseTool();
			Map<String, String> valueMap = new HashMap<String, String>();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			String projectName = PublicFunction.getPrefString("default_project_name", "");
			Cursor cursor = mContext.getContentResolver().query(OProvider.USER_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String userName = cursor.getString(cursor.getColumnIndex("real_name"));
					valueMap.put("userName", userName);
				}
				cursor.close();
			}
			valueMap.put("sOrderNo", sOrderNum);
			valueMap.put("mOrderNo", mMainOrderNum);
			valueMap.put("sellerId", mSellerId);
			valueMap.put("goodsIds", mIds);
			if (mCpNo != null) {
				valueMap.put("cpNo", mCpNo);
			}
			if (mCouponsId != null) {
				valueMap.put("couponsId", mCouponsId);
			}
			// The full delivery fee is sent separately from the amount to pay; their difference,
			// together with the coupon discount, becomes couponsMoney.
			double deliveryMoney = reverseSendMoney(myDeliv.get(mSellerName), mSellerName, goodsList);
			valueMap.put("sendMoney", deliveryMoney + "");
			valueMap.put("deliveryType", myDeliv.get(mSellerName).getDesc());
			DecimalFormat df = new DecimalFormat("######0.00");

			// The amount to pay is the discounted goods price plus the remaining shipping; both
			// entries must exist for this seller.
			double totalMoney = Double.parseDouble(mySendMoney.get(mSellerName)) + Double.parseDouble(myPrice.get(mSellerName));
			Log.i("totalMoney=" + totalMoney);
			valueMap.put("content", mContent);// 备注
			valueMap.put("userId", userId);
			// 通过下拉界面返回收货信息
			// 或者进入界面自动加载最新的收货信息
			valueMap.put("receiveName", contactNameTv.getText().toString());
			valueMap.put("receiveTelphone", phoneTv.getText().toString());
			valueMap.put("address", addressTv.getText().toString());
			String paymentType = myPaymentModes.get(mSellerName);

			valueMap.put("payType",paymentType);
			valueMap.put("payMoney", df.format(totalMoney));
			double OrgMoney = 0d;
			List<Goods> goodss = mSellerOrders.get(mSellerName);
			for (Goods g : goodss) {
				OrgMoney += (g.getSalePrice() * g.getNumber());
			}
			Log.i("OrgMoney=" + OrgMoney);
			// The discount reported is original goods plus full shipping minus the amount to pay;
			// for example 100 + 10 − 85 gives "25.00".
			valueMap.put("couponsMoney", df.format(OrgMoney + deliveryMoney - totalMoney));
			Log.i("couponsMoney=" + df.format(OrgMoney + deliveryMoney - totalMoney));
			valueMap.put("projectId", projectId);
			valueMap.put("projectName", projectName);
			valueMap.put("cityId", cityId);
			// Only weight-based rules (type "1") send a rule id; others send an empty one.
			if ("1".equals(myDeliv.get(mSellerName).getType())) {
				valueMap.put("sendId", myDeliv.get(mSellerName).getRuleId());
			} else {
				valueMap.put("sendId", "");
			}

			// Marks that a specific failure message has already been sent, so the finally block
			// does not send a second one.
			boolean failureSent = false;
			try {
				if (!PublicFunction.isNetworkAvailable(mContext)) {
					msg.what = NOT_AVALIABLE_NET;
					handler.sendMessage(msg);
					failureSent = true;
				} else {
					InputStream inputStream;
					inputStream = tool.getUrlDataOfPost(url, valueMap, -1);
					serviceOrder = tool.getOrderResult(inputStream);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = NOT_CONNECT_TO_SERVER;
				handler.sendMessage(msg);
				failureSent = true;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = SUBMIT_ORDER_ERROR;
				handler.sendMessage(msg);
				failureSent = true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				msg.what = UNAVAIABLE_URL;
				handler.sendMessage(msg);
				failureSent = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				msg.what = SUBMIT_ORDER_ERROR;
				handler.sendMessage(msg);
				failureSent = true;

			} finally {
				if (failureSent) {
					// 具体失败消息已发送
				} else if (serviceOrder == null) {
					handler.sendEmptyMessage(SUBMIT_ORDER_ERROR);
				} else {
					// Result 0 reports the server's message when present, otherwise the generic
					// error; result 1 is success.
					if (serviceOrder.getResult() == 0) {
						if (PublicFunction.isStringNullOrEmpty(serviceOrder.getErrorMsg())) {
							handler.sendEmptyMessage(SUBMIT_ORDER_ERROR);
						} else {
							msg.what = SUBMIT_ORDER_ERROR_MSG;
							msg.obj = serviceOrder.getErrorMsg();
							handler.sendMessage(msg);
						}
					} else if (serviceOrder.getResult() == 1) {
						// 保存最后一次使用的收货信息
						PublicFunction.setPrefString("recent_choose_address", addressTv.getText().toString().trim());
						PublicFunction.setPrefString("recent_choose_contact_name", contactNameTv.getText().toString().trim());
						PublicFunction.setPrefString("recent_choose_contact_phone", phoneTv.getText().toString().trim());
						PublicFunction.setPrefString("recent_choose_address_cityId", cityId);
						// 从购物车中删除已提交的商品
						for (int i = goodsList.size() - 1; i >= -1; i--) {
							if (goodsList.size() > 0) {
								Goods goods = goodsList.get(i);
								String where = "goods_id = ? AND goods_type = ? AND standard_model = ?";
								String[] whereArgs = new String[] { String.valueOf(goods.getGoodsId()), String.valueOf(goods.getGoodsType()), String.valueOf(goods.getModel()) };
								mContext.getContentResolver().delete(OProvider.SHOPPING_CARD_URI, where, whereArgs);
								goodsList.remove(goods);
							} else {
								Intent intent = new Intent("refresh_main_bottom_data");
								mContext.sendBroadcast(intent);
								serviceOrder.setOrderType(7);
								// 订单总价
								serviceOrder.setMoney(totalMoney);
								serviceOrder.setOrderNo(sOrderNum);
								serviceOrder.setSellerName(mSellerName);
								serviceOrder.setmOrderNum(mMainOrderNum);
								mOrders.add(serviceOrder);
								msg.what = SUBMIT_ORDER_SUCCESS;
								handler.sendMessage(msg);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The hardware back key reports RESULT_OK as the title button does, then keeps the default
	 * behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drops every seller's delivery rule and shipping amounts, then redraws each card, so the buy
	 * check fails until rules are chosen again.
	 */
	private void clearSendTypeDate() {
		myDeliv.clear();
		mySendType.clear();
		mySendMoney.clear();
		myPreSendMoney.clear();
		for (Map.Entry<String, List<Goods>> entry : mSellerOrders.entrySet()) {
			computePrice(entry.getKey(), ticketstype, true);
		}
	}

	/**
	 * Marks zero-cost orders as paid, then always opens the result screen, with a toast saying
	 * whether the request succeeded.
	 */
	private class UpdateOrderStateTask extends AsyncTask<Void, Void, Integer> {
		private List<ServiceOrder> mOrders2;

		public UpdateOrderStateTask(List<ServiceOrder> mOrders2) {
			this.mOrders2 = mOrders2;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/payOrderByOrderNo";
			String orderNum = "";
			// With several sub-orders the main number identifies them all; a single order uses its
			// own sub-order number.
			if(mOrders2.size()>1){
				orderNum=mOrders2.get(0).getmOrderNum();
			}else{
				orderNum=mOrders2.get(0).getOrderNo();
			}
			Map<String, String> valuePair = new HashMap<String, String>();
			valuePair.put("orderNo", orderNum);
			Log.i("url:&orderNo=" + valuePair.get("orderNo"));
			int result;
			ParseTool tool = new ParseTool();
			try {
				InputStream inputStream = tool.getUrlDataOfPost(url, valuePair, -1);
				result = tool.getResult(inputStream);
				Log.i("submit result=" + result);
			} catch (ClientProtocolException e) {
				result = 0;
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			String text = getString(R.string.request_fail);
			// Only a result of 1 counts as success; network and parse failures were turned into 0.
			if (result == 1) {
				text = getString(R.string.request_success);
			}
			Intent intent = new Intent();
			intent.setClass(ConfirmOrderActivity.this, MaintainSubmitResultActivity.class);
			intent.putExtra("come_from", 1);
			intent.putExtra("money_extra_prefix", 0);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
			showCustomToast(text);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.request_dealing_with));
		}
	}

}
