/*
 * Shopping-cart screen: it loads the user's cart from the server, mirrors it into the local
 * shopping-cart table, and shows the current project's items grouped by seller in an expandable
 * list, with a strip of up to three recommended goods per seller. LoadShopGoodsThread rebuilds
 * mGoods, map, mapKey and selId, then starts one LoadTask per seller, and each LoadTask refills
 * recomedGood and the strip through setData. Selection is held in three shared pieces of state:
 * mGoodsChoose holds the items, groupSelected holds the seller headers and mIsCheck holds
 * select-all. Every checkbox handler updates all three and then either recalculates totals or
 * shows the selected count, depending on mMode. Quantity edits go through JoinToCardThread, which
 * writes the local row and posts the new count. Deleting posts a count of zero per selected item,
 * and the handler counts the replies down through mSize before reloading.
 */
package com.talvifen.fragment;

import android.annotation.SuppressLint;
import com.talvifen.util.FileTool;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.activity.MallActivity;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.Goods;
import com.talvifen.model.GoodsCar;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.homepage.ConfirmOrderActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.HorizontalListView;
import com.talvifen.owner.ui.homepage.ServiceDetailActivity;
import com.talvifen.owner.ui.homepage.ShopCarFragment;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class MallCartFrag extends BaseFrag implements OnClickListener, OnChildClickListener, OnItemClickListener {
	private final int ORDER_CONFIRM = 256;
	private Context mContext;
	private TextView mNum;
	private View rootView, mFooterView;
	/**
	 * mGoodsTemp holds every loaded row before project filtering, and mGoods holds only the rows
	 * of the current default project. mGoodsChoose is the user's selection; it is searched with
	 * contains, indexOf and remove, so those lookups depend on how Goods defines equality.
	 */
	private List<Goods> mGoods, mGoodsTemp, mGoodsChoose;
	private goodsExpendAdapter mAdapter;

	private ExpandableListView mListView;

	/**
	 * The number of delete replies still awaited; it is set to the selection size before the
	 * delete tasks start, and the handler decrements it once per reply.
	 */
	private int mSize;
	/**
	 * mIsCheck mirrors the selected state of the select-all image and is reset whenever the
	 * selection no longer covers every shown item.
	 */
	private boolean mIsCheck = false, mIsDelete;
	private TextView mTvTitle, mTvRight;
	/**
	 * 0 is checkout mode, where the total price is shown and the account button checks out; 1 is
	 * edit mode, where the selected count is shown and the same button deletes.
	 */
	private int mMode = 0;
	/**
	 * Maps a seller name to that seller's goods. A HashMap keeps no order, so group positions are
	 * taken from mapKey, and the two must always be rebuilt together.
	 */
	private Map<String, List<Goods>> map = new HashMap<String, List<Goods>>();

	private BaseDialog dialog;
	/**
	 * The index in this list is the expandable-list group position; adapter lookups go
	 * map.get(mapKey.get(groupPosition)).
	 */
	private ArrayList<String> mapKey = new ArrayList<String>();// 键的存储
	/**
	 * Distinct seller ids of the shown groups; one recommendation LoadTask is started per entry.
	 */
	private ArrayList<String> selId = new ArrayList<String>();// 键的存储
	/**
	 * 全选按钮
	 */
	private ImageView mBtnCheckBox;
	/**
	 * 删除按钮
	 */
	private LinearLayout mBtnDelete;

	private LinearLayout mCheckBoxLayout;
	/**
	 * 结算按钮
	 */
	private Button mBtnAccount;

	/**
	 * Shows the selection total formatted by calculateTotal; it is hidden in edit mode.
	 */
	private TextView mTvTotalPrice;

	/**
	 * Shows the total-price label in checkout mode and the selected-item count in edit mode.
	 */
	private TextView mTvTotalNum;

	private TextView mTvCheckBox;
	/**
	 * Screen width in pixels; the quantity dialog is sized to this width minus 100.
	 */
	protected int mWidth;

	private LinearLayout showLayout;

	private LinearLayout llCarNull;
	private RelativeLayout rlCarNotNull;
	/**
	 * gpath (image URLs) and gshuo (name and price joined by a newline) are parallel lists, index
	 * for index, and are shared by reference with ImageAdapter.
	 */
	private ArrayList<String> gpath;
	private ArrayList<String> gshuo;
	private HorizontalListView horizon;
	private ImageAdapter ia;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int width;
	// 推荐好物的数据
	private ArrayList<GoodsCar> recomedGood = new ArrayList<GoodsCar>();

	/**
	 * Group position to header-checkbox state. getGroupView creates missing entries as false, so
	 * keys normally run from 0 up to the number of groups drawn.
	 */
	private Map<Integer, Boolean> groupSelected = new HashMap<Integer, Boolean>();

	// 0：购物车更新失败；1：一件商品删除完成，全部删除完成后刷新列表
	private Handler handler = new Handler() {

		// Messages come from SaveShopping_car on worker threads and are handled on the handler's
		// looper, so all list and view updates happen there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				showCustomToast("购物车更新失败..");
				break;
			case 1:
				if (msg.obj != null) {
					mGoods.remove(msg.obj);
				}
				// Every delete reply counts down, including failures, which arrive with a null
				// obj. Example: three items selected and one server failure; three messages take
				// mSize from 3 to 0, two items are removed, and the reload at the end restores the
				// server's view.
				mSize--;
				if (mSize == 0) {
					dismissLoadingDialog();
					// removeAll on the list itself empties the selection.
					mGoodsChoose.removeAll(mGoodsChoose);
					mAdapter.notifyDataSetChanged();
					mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
					Intent intent = new Intent("refresh_main_bottom_data");
					mContext.sendBroadcast(intent);
					// The selection was just emptied, so this branch always clears the select-all
					// box here.
					if (mGoods.size() != mGoodsChoose.size() || mGoodsChoose.size() == 0 || mGoods.size() == 0) {
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
					}
					// Reloads from the server so the list matches the cart after deletion.
					refreshData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is cached in rootView, so init runs once per fragment instance even
		// when the view is recreated.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.mall_shopping_cart, null);
			init(rootView);

		}
		ViewGroup parent = (ViewGroup) rootView.getParent();

		// A view can have only one parent; detaching it from the previous container avoids an
		// IllegalStateException when the framework adds it again.
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;

	}

	/**
	 * Wiring order matters. The goods lists must exist before the adapter is created, and
	 * mTvTotalPrice and mBtnDelete must be found before calculateTotal runs at the end of the view
	 * lookups.
	 */
	private void init(View view) {
		gpath = new ArrayList<String>();
		gshuo = new ArrayList<String>();
		showLayout = (LinearLayout) view.findViewById(R.id.show_layout);
		// Keeps an already-set context and otherwise uses the hosting activity.
		mContext = mContext == null ? getActivity() : mContext;

		DisplayMetrics dmMetrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmMetrics);

		mWidth = dmMetrics.widthPixels;

		// Stops the soft keyboard from resizing or panning the window while the cart is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);

		mTvTitle.setText(getString(R.string.shopping_cart));

		view.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

		view.findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);

		view.findViewById(R.id.imageRight).setVisibility(View.GONE);

		mTvRight = (TextView) view.findViewById(R.id.textRight);

		mTvRight.setVisibility(View.VISIBLE);

		mTvRight.setText(R.string.edit);

		mTvRight.setOnClickListener(this);
		mListView = (ExpandableListView) view.findViewById(R.id.listView);

		mGoods = new ArrayList<Goods>();

		mGoodsTemp = new ArrayList<Goods>();

		mGoodsChoose = new ArrayList<Goods>();

		if (mListView != null) {

			// The adapter holds the same map instance as the fragment, so later rebuilds of map
			// become visible after notifyDataSetChanged. At this point map is empty, so the expand
			// loop does nothing, and groups are expanded after each load instead.
			mAdapter = new goodsExpendAdapter(map, mContext);
			mListView.setAdapter(mAdapter);
			for (int i = 0; i < mListView.getCount(); i++) {
				mListView.expandGroup(i);
			}
			ColorDrawable sage = new ColorDrawable(this.getResources().getColor(R.color.divider_bg));

			mListView.setDivider(sage);

			mListView.setDividerHeight(1);
			mListView.setGroupIndicator(null);
			mListView.setOnChildClickListener(this);

			// Sizes the list from its children; this is repeated at the end of each server load,
			// once the groups have been filled.
			PublicFunction.setListViewHeightBasedOnChildren(mListView);
		}

		mBtnCheckBox = (ImageView) view.findViewById(R.id.total_checkbox);

		mBtnDelete = (LinearLayout) view.findViewById(R.id.deleteBtn);

		mBtnDelete.setOnClickListener(this);

		mBtnAccount = (Button) view.findViewById(R.id.accountBtn);

		mBtnAccount.setOnClickListener(this);

		mTvTotalPrice = (TextView) view.findViewById(R.id.total_price);

		mTvTotalNum = (TextView) view.findViewById(R.id.total_number);

		mTvCheckBox = (TextView) view.findViewById(R.id.total_checkbox_text);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFooterView = mInflater.inflate(R.layout.shopping_card_list_footer, null, false);

		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mCheckBoxLayout = (LinearLayout) view.findViewById(R.id.choose_all_layout);

		mCheckBoxLayout.setOnClickListener(this);

		// The selection is empty here, so this shows 0.00 and disables the delete button.
		calculateTotal();

		// 商品图片配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(null) // resource
						.showImageForEmptyUri(null) // resource or drawable
						.showImageOnFail(null) // resource or drawable
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20))
						.build();
		// 底部横向滑动的数据处理
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		horizon = (HorizontalListView) view.findViewById(R.id.car_horizon);
		// The adapter keeps references to gpath and gshuo, so setData only needs to refill them
		// and notify.
		ia = new ImageAdapter(mContext, gpath, gshuo);
		horizon.setAdapter(ia);
		// 点击事件处理
		horizon.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);

				// The position indexes recomedGood, which setData keeps in step with gpath and
				// gshuo.
				intent.putExtra("extra_prefix", recomedGood.get(position).getGoodsId());

				startActivity(intent);
			}
		});

		refreshBottomShopCarNumber();

		llCarNull = (LinearLayout) view.findViewById(R.id.ll_car_null);
		rlCarNotNull = (RelativeLayout) view.findViewById(R.id.rl_car_not_null);
		Button bt_gotomallhome = (Button) view.findViewById(R.id.btn_goto_mall_home);
		bt_gotomallhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MallActivity.class);
				startActivity(intent);
			}
		});
	};

	@Override
	public void onResume() {

		super.onResume();

		// An empty userAccount preference means no login, so the login screen is opened for
		// result; otherwise the cart is reloaded on every resume.
		if (PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userAccount", ""))) {

			Intent login = new Intent(getActivity(), LoginActivity.class);

			login.putExtra("logined_or_not", false);

			startActivityForResult(login, 0);

		} else {

			refreshData();

		}
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	public void onLeftClicked(View view) {

		getActivity().finish();

	}

	/**
	 * 
	 * <p>
	 * Description:刷新商品列表普通方法
	 * <p>
	 */
	@SuppressLint("NewApi")
	private void refreshData() {

		// An AsyncTask instance can run only once, so a new one is made per refresh. The
		// thread-pool executor lets it run alongside LoadTask and JoinToCardThread instead of
		// queuing behind them.
		LoadShopGoodsThread loadShopTask = new LoadShopGoodsThread();

		loadShopTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onRightClicked(View view) {
		// Toggles between checkout and edit mode. Entering edit mode hides the price and relabels
		// the account button; leaving it recomputes the totals because the selection may have
		// changed.
		if (mMode == 0) {
			mMode = 1;
			mTvRight.setText(R.string.finish);
			mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
			mTvTotalPrice.setVisibility(View.GONE);
			mBtnAccount.setText(getString(R.string.delete));

		} else {
			mMode = 0;
			mTvRight.setText(R.string.edit);
			mTvTotalNum.setText(getString(R.string.total_price));
			mTvTotalPrice.setVisibility(View.VISIBLE);
			calculateTotal();
			mBtnAccount.setText(getString(com.baidu.navisdk.R.id.bnav_rg_hud_dialog_main));
		}
		// The flat position equals the item count, which scrolls toward the end of the list; the
		// refresh then redraws the rows in the new mode.
		mListView.setSelection(mGoods.size());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		if (v == mBtnAccount) {

			// Neither checkout nor delete proceeds with an empty selection.
			if (mGoodsChoose.size() < 1) {

				showCustomToast(getString(R.string.please_choose_goods));

			} else {

				String userid = PublicFunction.getPrefString("userId", "");
				// A missing userId opens the login screen instead of checking out or deleting.
				if (PublicFunction.isStringNullOrEmpty(userid)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// Checkout runs in two passes. The first pass checks each selected item and
					// groups the items by seller name, keeping first-seen order in sellerNames.
					// The second pass works out one payment code per seller. Any failed check
					// shows a toast and returns before the confirm screen starts.
					if (mMode == 0) {
						ArrayList<String> sellerNames = new ArrayList<String>();
						HashMap<String, ArrayList<Goods>> sellerOders = new HashMap<String, ArrayList<Goods>>();
						for (Goods goods : mGoodsChoose) {
							if (!PublicFunction.isStringNullOrEmpty(goods.getIsPutGoods())) {
								// An isPutGoods value of "0" aborts the whole checkout for that
								// item.
								if ("0".equals(goods.getIsPutGoods())) {
									showCustomToast(goods.getGoodsName()+ "商品已下架");
									return;
								}
							}
							if (!PublicFunction.isStringNullOrEmpty(goods.getStoreRemainCount())) {
								// Stock is parsed with Integer.valueOf, which throws
								// NumberFormatException on non-numeric text. Example: stock "2"
								// with quantity 3 aborts; stock "5" with quantity 3 passes.
								Integer count = Integer.valueOf(goods.getStoreRemainCount());
								Integer countNumber = goods.getNumber();
								if (count < countNumber) {
									showCustomToast(goods.getGoodsName() + "商品库存不足");
									return;
								}
							} 
							if (sellerNames.contains(goods.getSellerName())) {
								ArrayList<Goods> tempList = sellerOders.get(goods.getSellerName());
								tempList.add(goods);
								sellerOders.put(goods.getSellerName(), tempList);
							} else {
								ArrayList<Goods> temp = new ArrayList<Goods>();
								temp.add(goods);
								sellerNames.add(goods.getSellerName());
								sellerOders.put(goods.getSellerName(), temp);
							}
						}
						// Each goods item may carry code "1", code "2" or both. A seller gets a
						// code only if every one of its items carries it. Example: items "1" and
						// "1,2" give the seller "1"; items "1,2" and "1,2" give "1,2"; items "1"
						// and "2" match neither, so the toast is shown. An empty code aborts
						// straight away.
						HashMap<String, String> sellerPaymentType = new HashMap<String, String>();
						for (String sellerName : sellerNames) {
							ArrayList<Goods> list = sellerOders.get(sellerName);
							ArrayList<Goods> tempListOnLine = new ArrayList<Goods>();
							ArrayList<Goods> tempListOutLine = new ArrayList<Goods>();
							for (Goods goods : list) {
								String paymentType = goods.getPaymentType();
								if (PublicFunction.isStringNullOrEmpty(paymentType)) {
									showCustomToast(R.string.different_payment_type);
									return;
								}
								if (paymentType.contains("1")) {
									tempListOnLine.add(goods);
								}
								if (paymentType.contains("2")) {
									tempListOutLine.add(goods);
								}
							}
							// 相同商家的支付方式不同提示报错
							if (tempListOnLine.size() != list.size() && tempListOutLine.size() != list.size()) {
								showCustomToast(R.string.different_payment_type);
								return;
							} else {
								if (tempListOnLine.size() == list.size()) {
									sellerPaymentType.put(sellerName, "1");
								}
								if (tempListOutLine.size() == list.size()) {
									// When both codes are shared by all items, "1" was stored
									// first, and this step appends ",2".
									if (sellerPaymentType.containsKey(sellerName)) {
										String payment = sellerPaymentType
												.get(sellerName);
										StringBuffer sb = new StringBuffer();
										sb.append(payment).append(",2");
										sellerPaymentType.put(sellerName,
												sb.toString());
									} else {
										sellerPaymentType.put(sellerName, "2");
									}
								}
							}

						}
						Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
						// A new ArrayList copy of the selection is passed, so clearing
						// mGoodsChoose right after the start leaves the extra intact. allAccount
						// and allAmount are the values from the last calculateTotal.
						intent.putExtra("extra_prefix", (Serializable) new ArrayList<Goods>(mGoodsChoose));
						intent.putExtra("allAccount", allAccount);
						intent.putExtra("allAmount", allAmount);
						intent.putExtra("types", "car");
						intent.putExtra("paymentType",sellerPaymentType);
						startActivityForResult(intent, 1);
						// After the confirm screen starts, the item selection and every group
						// checkbox are reset for when the user returns.
						if (mGoodsChoose != null) {
							mGoodsChoose.clear();
						}
						 for (int i = 0; i < groupSelected.size(); i++) {
	        				if(groupSelected.get(i)){
	        					groupSelected.put(i, false);
	        				}
	        			}

					} else {

						// Edit mode deletes only after the user confirms in the dialog.
						dialog = BaseDialog.getDialog(mContext, getString(R.string.tips), getString(R.string.tips_really_delelt));

						dialog.setButton1(getString(R.string.confirm_button_text), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								showLoadingDialog("删除中");

								// mSize must be set before any task starts, so that no reply can
								// arrive and count down from a stale value.
								mSize = mGoodsChoose.size();
								 for (int i = 0; i < groupSelected.size(); i++) {
				        				if(groupSelected.get(i)){
				        					groupSelected.put(i, false);
				        				}
				        			}
								// Each selected item is deleted on its own long-pool task by
								// posting a quantity of "0". The final local captures the item for
								// the task, and the handler collects the replies.
								for (int i = 0; i < mGoodsChoose.size(); i++) {
									final Goods goods = mGoodsChoose.get(i);
									ThreadManager.getLongPool().execute(new Runnable() {

										@Override
										public void run() {

											SaveShopping_car(goods.getGoodsId(), "0", goods.getModel(), goods);
										}
									});

								}

							}
						});

						dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}

						});

						dialog.show();

					}
				}

			}

		} else if (v == mCheckBoxLayout) {

			onBtnAllClicked();

		} else if (v == mTvRight) {

			onRightClicked(mTvRight);

		}
	}

	/**
	 * 
	 * <p>
	 * Description:保存数据至购物车
	 * <p>
	 */
	private void SaveShopping_car(String goodsId, String goodsNum, String goodsModel, Goods goodsEntry) {
		// Posts the user, project, goods id, quantity and model to the cart-save endpoint on the
		// calling thread, then updates the local table and the handler according to the result.
		// Nothing is sent and no message is posted when the userId or default_project_id
		// preference is empty.
		String userId = PublicFunction.getPrefString("userId", "");

		String projectId = PublicFunction.getPrefString("default_project_id", "");

		if (!PublicFunction.isStringNullOrEmpty(userId) && !PublicFunction.isStringNullOrEmpty(projectId)) {

			String selection = null;

			String[] selectionArgs = null;

			// Stays 0 when the request or parsing throws, so an exception counts as a failed save
			// below.
			int result = 0;

			ParseTool m = new ParseTool();

			InputStream in = null;

			Message msg = handler.obtainMessage();

			String url = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";

			Map<String, String> values = new HashMap<String, String>();

			values.put("userId", userId);

			values.put("projectId", projectId);

			values.put("goodsId", goodsId);

			values.put("goodsNum", goodsNum);

			values.put("goodsModel", goodsModel);

			try {

				in = m.getUrlDataOfPost(url, values, -1);

				result = m.getResult(in);

				Log.i(url + "?userId=" + values.get("userId") + "&projectId=" + values.get("projectId") + "&goodsId=" + values.get("goodsId") + "&goodsNum=" + values.get("goodsNum") + "&goodsModel=" + values.get("goodsModel"));

				Log.i("result=" + result);

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				// The finally block runs even after an exception, so a reply message is still
				// posted whenever the request was attempted.
				FileTool.closeQuietly(in);

				// A quantity of "0" is the delete path. On result 1, the matching local row is
				// removed, and standard_model is matched only when the model is non-empty; the
				// item is then attached so the handler can drop it from mGoods. A what=1 message
				// is always sent to keep the countdown going.
				if ("0".equals(goodsNum)) {
					if (result == 1) {
						if (PublicFunction.isStringNullOrEmpty(goodsModel)) {
							selection = "goods_id = ? AND goods_type = ?";
							selectionArgs = new String[] { String.valueOf(goodsEntry.getGoodsId()), String.valueOf(goodsEntry.getGoodsType()) };
						} else {
							selection = "goods_id = ? AND goods_type = ? AND standard_model = ?";
							selectionArgs = new String[] { String.valueOf(goodsEntry.getGoodsId()), String.valueOf(goodsEntry.getGoodsType()), String.valueOf(goodsEntry.getModel()) };
						}

						mContext.getContentResolver().delete(OProvider.SHOPPING_CARD_URI, selection, selectionArgs);
						msg.obj = goodsEntry;
					}

					msg.what = 1;

					handler.sendMessage(msg);
				} else {
					// For a quantity update, only a result of 0 is reported, as the failure toast;
					// success posts no message.
					if (result == 0) {
						msg.what = result;

						handler.sendMessage(msg);
					}
				}

			}

		}

	}

	/**
	 * Toggles select-all, then rebuilds the selection from scratch: it is emptied, every recorded
	 * group flag is set to the new state, and all shown items are added back only when the box is
	 * now checked.
	 */
	private void onBtnAllClicked() {

		mIsCheck = !mIsCheck;
		mBtnCheckBox.setSelected(mIsCheck);
		mGoodsChoose.removeAll(mGoodsChoose);
		//选中时goup也是选中
		 if (groupSelected.size()>0) {
			for (int i = 0; i < groupSelected.size(); i++) {
				groupSelected.put(i, mIsCheck);
			}
		}
		if (mIsCheck) {

			mGoodsChoose.addAll(mGoods);

		}

		mAdapter.notifyDataSetChanged();
		
		if (mMode == 0) {
			// Checkout mode shows the money total; edit mode shows the count of selected items.
			calculateTotal();

		} else {
			mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Goods model = (Goods) parent.getAdapter().getItem(position);
		// Goods type 100 opens the service detail screen with a "service" extra; every other type
		// opens the goods detail screen for result.
		if(model.getGoodsType() == 100){
			Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
			intent.putExtra("service", model.getGoodsId());
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);

			intent.putExtra("extra_prefix", model.getGoodsId());

			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Cached results of the last calculateTotal, sent as extras at checkout; nothing else in this
	 * class updates them.
	 */
	private double allAccount;
	private int allAmount;

	/**
	 * Sums salePrice × number and number over the selection only. Example: 2 × 19.9 plus 1 × 5
	 * gives 44.8, shown as "44.80" by the ##0.00 pattern, with 3 items. An empty selection shows
	 * "0.00" and disables delete.
	 */
	private void calculateTotal() {

		double totalPrice = 0;

		int totalNum = 0;

		Goods model;

		double price;

		int number;

		for (int i = 0; i < mGoodsChoose.size(); i++) {
			model = mGoodsChoose.get(i);
			price = model.getSalePrice();

			number = model.getNumber();

			totalNum += number;
			totalPrice += number * price;
		}

		DecimalFormat df = new DecimalFormat("##0.00");
		allAccount = totalPrice;
		allAmount = totalNum;
		mTvTotalPrice.setText(df.format(totalPrice));

		if (totalNum > 0) {

			mBtnDelete.setEnabled(true);

		} else {

			mBtnDelete.setEnabled(false);

		}
	}

	/**
	 * Expandable adapter over the shared map. Group order comes from mapKey, and the item views
	 * read and write the fragment's mGoodsChoose, groupSelected and mIsCheck directly.
	 */
	private class goodsExpendAdapter extends BaseExpandableListAdapter {

		private ImageLoader mImageLoader = ImageLoader.getInstance(); // Get
																		// singleton
																		// instance

		private DisplayImageOptions mOptions;
		private Map<String, List<Goods>> map;

		Context mContext;

		public goodsExpendAdapter(Map<String, List<Goods>> map, Context context) {

			this.map = map;
			mContext = context;

			// 配置imageLoader
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null) // resource or drawable
					.showImageForEmptyUri(null) // resource or drawable
					.showImageOnFail(R.drawable.zhongjian_goods_normal_display) // resource
																				// or
																				// drawable
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20))
					.build();
		}

		@Override
		public int getGroupCount() {
			return map.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Looks the seller name up through mapKey, so a map that is out of step with mapKey
			// would give a null list here.
			return map.get(mapKey.get(groupPosition)).size();

		}

		@Override
		public Object getGroup(int groupPosition) {
			return map.get(mapKey.get(groupPosition));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return map.get(mapKey.get(groupPosition)).get(childPosition);

		}

		/**
		 * Ids are plain positions, and hasStableIds reports false, so the list does not rely on
		 * them surviving data changes.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		/**
		 * Inflates a fresh header on every call instead of reusing convertView. The header shows
		 * the seller name, and its checkbox state comes from groupSelected, which records false
		 * the first time a group is drawn.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.shopcar_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.shopcar_item_total_tv);
			tv.setText(mapKey.get(groupPosition));

			final ImageView shopcarItemTotalChoose = (ImageView) convertView.findViewById(R.id.shopcar_item_total_choose);
			final LinearLayout shopcarCheckLayout = (LinearLayout) convertView.findViewById(R.id.shopcar_checkboxLayout);
			ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			//此处无此需求屏蔽掉
			convertView.setClickable(false);
			final int pos = groupPosition;
			 if (groupSelected.containsKey(pos)) {
				shopcarItemTotalChoose.setSelected(groupSelected.get(pos));
				}else{
					groupSelected.put(pos, false);
				}
			if (isExpanded) {
				iv_arrow.setBackgroundResource(R.drawable.icon_arrow_bottom);
			} else {
				iv_arrow.setBackgroundResource(R.drawable.icon_arrow_top);
			}

			// The layout's tag carries the checkbox image so the click handler can toggle it.
			shopcarCheckLayout.setTag(shopcarItemTotalChoose);
			shopcarCheckLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = (View) v.getTag();
					view.setSelected(!view.isSelected());
					Log.i("v.isSelected()=" + view.isSelected());
					List<Goods> goods = map.get(mapKey.get(pos));
					if (view.isSelected()) {
						((ImageView) view).setBackgroundResource(R.drawable.nsdk_drawable_rg_route_desc_bg_below);
						for (Goods g : goods) {
							if (!mGoodsChoose.contains(g)) {
								mGoodsChoose.add(g);
							}
						}
						if (mGoods.size() == mGoodsChoose.size()) {
							mIsCheck = true;
							mBtnCheckBox.setSelected(mIsCheck);
						}
					} else {
						((ImageView) view).setBackgroundResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
						for (Goods g : goods) {
							if (mGoodsChoose.contains(g)) {
								mGoodsChoose.remove(g);
							}
						}
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
					}
					groupSelected.put(pos, view.isSelected());

					// A refresh redraws the children so their checkboxes match the new selection.
					mAdapter.notifyDataSetChanged();
					if (mMode == 0) {
						calculateTotal();
					} else {
						mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
					}
				}
			});

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder stored as the view's tag. Only a new row
			// looks its views up.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item, null);
				convertView.setBackgroundResource(R.drawable.grid_list_selector);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);

				holder.name = (TextView) convertView.findViewById(R.id.type);

				holder.price = (TextView) convertView.findViewById(R.id.price);

				holder.serviceName = (TextView) convertView.findViewById(R.id.service_name);

				holder.modelName = (TextView) convertView.findViewById(R.id.model_name);

				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);

				holder.mEtNum = (TextView) convertView.findViewById(R.id.tv_num);

				holder.btnMinus = (Button) convertView.findViewById(R.id.btn_minus);

				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);

				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.tv_goods_format = (TextView) convertView.findViewById(R.id.tv_goods_format);

				holder.tv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);

				holder.numLayout = (LinearLayout) convertView.findViewById(R.id.ll_num);

				holder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkboxLayout);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Every bound value is set again below because a reused row still shows the previous
			// item's state.
			Goods model = map.get(mapKey.get(groupPosition)).get(childPosition);
			Log.i("goods="+model+":groupPosition"+groupPosition+"childPosition"+childPosition);
			Log.i("mGoodsChoose.contains(goods)"+mGoodsChoose.contains(model));
			holder.name.setText(model.getGoodsName());

			// 购物车隐藏型号数量，增加显示商品规格
			holder.modelName.setVisibility(View.GONE);

			holder.tv_goods_format.setText(model.getModel());

			holder.tv_goods_number.setVisibility(View.GONE);

			// Items with a sale price of 0 show goodsPrice instead.
			if (model.getSalePrice() == 0) {

				holder.price.setText("￥" + model.getGoodsPrice());

			} else {

				holder.price.setText("￥" + model.getSalePrice());

			}

			holder.mEtNum.setText("" + model.getNumber());

			// Position is encoded as group × 1000 + child, and handlers decode it with /1000 and
			// %1000. Example: group 2, child 5 gives 2005, which decodes back to 2 and 5. This
			// holds only while a group has fewer than 1000 items.
			holder.mEtNum.setTag(groupPosition * 1000 + childPosition);

			holder.checkbox.setTag(groupPosition * 1000 + childPosition);

			holder.checkboxLayout.setTag(holder.checkbox);

			// The checkbox is derived from the selection on every bind, so a reused row never
			// keeps a stale check.
			if (mGoodsChoose.contains(model)) {
				holder.checkbox.setSelected(true);
			} else {
				holder.checkbox.setSelected(false);
			}

			// Goods type 100 rows hide the picture and quantity controls; every other type shows
			// both and uses the margin layout for the name.
			if (model.getGoodsType() != 100) {

				holder.imageView.setVisibility(View.VISIBLE);

				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				layoutParams.setMargins(PublicFunction.dip2px(mContext, 10), 0, 0, 0);

				holder.serviceName.setLayoutParams(layoutParams);

				holder.name.setLayoutParams(layoutParams);

				holder.imageView.setScaleType(ScaleType.CENTER_CROP);

				if (!PublicFunction.isStringNullOrEmpty(model.getPicUrl())) {
					// picUrl is a relative path joined to the server base; rows without one get a
					// bundled default bitmap.
					displayImage("http://shop.example/qpi/" + model.getPicUrl(), holder.imageView);
				} else {

					holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shopping_cart_goods_default));

				}

				holder.numLayout.setVisibility(View.VISIBLE);

			} else {

				holder.imageView.setVisibility(View.GONE);

				holder.numLayout.setVisibility(View.GONE);

			}

			// The tag chain runs from layout to checkbox to encoded position. Selecting adds the
			// item and sets select-all once every shown item is chosen, and it marks the group
			// only when the selection contains all of that group's goods. Deselecting clears both
			// the group and select-all.
			holder.checkboxLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					View view = (View) v.getTag();
					int index = (Integer) view.getTag();

					boolean isSelected = view.isSelected();

					view.setSelected(!isSelected);
					Goods goods = map.get(mapKey.get(index / 1000)).get(index % 1000);
					Log.i("childPosition goods:" + index % 1000 + goods.toString());

					if (view.isSelected()) {

						mGoodsChoose.add(goods);

						if (mGoods.size() == mGoodsChoose.size()) {

							mIsCheck = true;

							mBtnCheckBox.setSelected(mIsCheck);

						}
						Log.i("index / 1000=" + index / 1000);
						if (mGoodsChoose.containsAll(map.get(mapKey.get(index / 1000)))) {
							groupSelected.put((index / 1000), true);
						}

					} else {

						mGoodsChoose.remove(goods);
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
						groupSelected.put((index / 1000), false);
					}

					mAdapter.notifyDataSetChanged();

					if (mMode == 0) {

						calculateTotal();

					} else {

						mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));

					}

				}
			});

			// One listener class serves the quantity text, the minus button and the plus button.
			// It tells them apart by view id and reads the encoded position from the clicked
			// view's own tag, so each of the three gets that tag.
			holder.mEtNum.setOnClickListener(new ButtonListener(holder.mEtNum));

			// -- 设置商品数量与tag与顺序编号
			holder.mEtNum.setTag(groupPosition * 1000 + childPosition);

			holder.btnMinus.setOnClickListener(new ButtonListener(holder.mEtNum));

			// -- 设置商品数量与tag与顺序编号
			holder.btnMinus.setTag(groupPosition * 1000 + childPosition);

			holder.btnAdd.setOnClickListener(new ButtonListener(holder.mEtNum));

			// -- 设置商品数量与tag与顺序编号
			holder.btnAdd.setTag(groupPosition * 1000 + childPosition);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Loads a row picture with mOptions, which falls back to the bundled goods drawable when
		 * loading fails; the listener callbacks do nothing.
		 */
		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		private class ViewHolder {

			private LinearLayout checkboxLayout;

			private TextView serviceName;

			private TextView modelName;

			private TextView price;

			private ImageView checkbox;

			private TextView name;

			private TextView time;

			private TextView mEtNum;

			private Button btnMinus;

			private Button btnAdd;

			private TextView tv_goods_format;

			private TextView tv_goods_number;

			private LinearLayout numLayout;

			private ImageView imageView;
		}

		/**
		 * 购物车数据更新线程：更新本地数量并同步到服务器
		 */
		private class JoinToCardThread extends AsyncTask<Void, Void, Void> {

			/**
			 * Inside this task the name mGoods hides the fragment's list and refers to the single
			 * item being updated.
			 */
			private Goods mGoods;

			private int mCount;

			public JoinToCardThread(int count, Goods goods) {
				mCount = count;
				mGoods = goods;
			}

			/**
			 * First writes the new count to the local row matched by goods id, type, model and
			 * current project. It then posts the same count to the server on this background
			 * thread through SaveShopping_car, which posts a failure message only when the result
			 * is 0.
			 */
			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				String projectid = PublicFunction.getPrefString("default_project_id", "");
				String selection = "goods_id = ? AND goods_type = ? AND standard_model = ? AND project_id = ?";
				String[] selectionArgs = new String[] { String.valueOf(mGoods.getGoodsId()), String.valueOf(mGoods.getGoodsType()), String.valueOf(mGoods.getModel()), projectid };
				values.put("goods_count", mCount);
				mContext.getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);
				SaveShopping_car(mGoods.getGoodsId(),""+mCount,mGoods.getModel(),mGoods);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The dialog opened here is closed in onPostExecute, which also refreshes the
				// list, the totals, the bottom-bar broadcast and the cart badge.
				showLoadingDialog("");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				mAdapter.notifyDataSetChanged();

				dismissLoadingDialog();

				calculateTotal();
				Intent intent = new Intent("refresh_main_bottom_data");
				mContext.sendBroadcast(intent);

				refreshBottomShopCarNumber();
			}
		}

		/**
		 * 购物车商品数量变化的监听器：加减或输入数量时同步界面与数据库
		 */
		private class ButtonListener implements OnClickListener {

			private TextView num;

			public ButtonListener(TextView num) {

				this.num = num;

			}

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Decodes the group × 1000 + child tag set in getChildView.
				int position = (Integer) v.getTag();

				final Goods goods = map.get(mapKey.get(position / 1000)).get(position % 1000);

				// The new count is applied to the in-memory item at once and persisted afterwards
				// by the task; there is no upper limit.
				if (v.getId() == R.id.btn_add) {

					int nNum = goods.getNumber();
					final int aNum = ++nNum;
					goods.setNumber(aNum);
					
					int p = mGoodsChoose.indexOf(goods);
					if (p != -1) {
						mGoodsChoose.set(p, goods);
					}
					JoinToCardThread addGoodsToCardThred = new JoinToCardThread(aNum, goods);

					addGoodsToCardThred.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else if (v.getId() == R.id.btn_minus) {

					int nNum = goods.getNumber();

					// Quantity never drops below 1; at 1, minus does nothing, and removing an item
					// is done in edit mode.
					if (nNum > 1) {

						final int aNum = --nNum;
						goods.setNumber(aNum);

						int p = mGoodsChoose.indexOf(goods);
						if (p != -1) {
							mGoodsChoose.set(p, goods);
						}

						JoinToCardThread addGoodsToCardThred = new JoinToCardThread(aNum, goods);

						addGoodsToCardThred.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}

				} else if (v.getId() == R.id.tv_num) {
					LayoutInflater factory = LayoutInflater.from(mContext);
					// 得到自定义对话框
					View view = factory.inflate(R.layout.modify_goods_num, null);
					final EditText edit = (EditText) view.findViewById(R.id.tv_num);
					Button add = (Button) view.findViewById(R.id.btn_add);
					Button minus = (Button) view.findViewById(R.id.btn_minus);

					Button cancel = (Button) view.findViewById(R.id.btn_cancle);
					Button confirm = (Button) view.findViewById(R.id.btn_sure);

					final int oldNum = goods.getNumber();
					edit.setText("" + goods.getNumber());
					edit.setSelection(edit.length());
					final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);

					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);

					dialog.setContentView(view);

					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();

					dialogWindow.setGravity(Gravity.CENTER);

					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

					// The dialog width is the screen width minus 100 pixels, and its height wraps
					// the content.
					lp.width = mWidth - 100;
					lp.height = LayoutParams.WRAP_CONTENT;

					dialogWindow.setAttributes(lp);
					dialog.show();
					add.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int nNum = goods.getNumber();
							final int aNum = ++nNum;
							edit.setText("" + aNum);
							goods.setNumber(aNum);
						}
					});
					minus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int nNum = goods.getNumber();

							if (nNum > 1) {

								final int aNum = --nNum;
								edit.setText("" + aNum);
								goods.setNumber(aNum);
							}
						}
					});
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							goods.setNumber(oldNum);
							dialog.dismiss();
						}
					});
					confirm.setOnClickListener(new OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// Confirm is ignored while the field is empty; otherwise it dismisses
							// the dialog, starts the save task and refreshes the totals and the
							// bottom bar.
							if (!PublicFunction.isStringNullOrEmpty(edit.getText().toString())) {
								dialog.dismiss();
								int p = mGoodsChoose.indexOf(goods);
								if (p != -1) {
									mGoodsChoose.set(p, goods);
								}

								int pos = mGoods.indexOf(goods);
								if (pos != -1) {
									mGoods.set(pos, goods);
								}

								JoinToCardThread addGoodsToCardThred = new JoinToCardThread(goods.getNumber(), goods);

								addGoodsToCardThred.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

								/**
								 * 刷新列表
								 */
								mAdapter.notifyDataSetChanged();
								calculateTotal();
								// 同步购物车数量
								Intent intent = new Intent("refresh_main_bottom_data");
								mContext.sendBroadcast(intent);

							}

						}
					});

					// 监听EditText的文字改变的事件，当text改变时，根据需要重新设置光标的位置
					edit.addTextChangedListener(new TextWatcher() {

						// Guards against re-entry: the setText below fires afterTextChanged again,
						// and this flag makes that nested call skip the parsing.
						private boolean mIsChange = false;

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

							edit.setSelection(s.length());
							// Parses the typed text and writes the result back. Values below 1
							// become 1, so "0" turns into "1". Text that cannot be parsed, such as
							// a number beyond int range, leaves the item unchanged and puts "1" in
							// the field. An empty field is left alone so the user can clear it and
							// retype.
							if (!mIsChange) {
								if (!PublicFunction.isStringNullOrEmpty(edit.getText().toString())) {

									int num = 1;

									try {

										num = Integer.parseInt(edit.getText().toString());
										if (num < 1) {
											num = 1;
										}
										goods.setNumber(num);

									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									mIsChange = true;

									edit.setText(String.valueOf(num));

									mIsChange = false;

								}
							}

						}

					});

				}

			}

		}
	};

	/**
	 * 商品集合加载线程
	 */
	private class LoadGoodsThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Reads every local cart row, ordered by goods_type descending, into mGoodsTemp on the
			// background thread; onPostExecute then filters and groups the rows the same way the
			// server load does.
			mGoodsTemp.removeAll(mGoodsTemp);
			Cursor c = mContext.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, null, null, "goods_type DESC ");
			if (null != c) {
				Goods goods = null;

				c.moveToFirst();

				// moveToFirst is called unchecked; on an empty cursor isAfterLast is already true,
				// so the loop body never runs.
				while (!c.isAfterLast()) {

					goods = new Goods();
					goods.setProjectId(c.getString(c.getColumnIndex("project_id")));
					goods.setGoodsId(c.getString(c.getColumnIndex("goods_id")));

					goods.setGoodsName(c.getString(c.getColumnIndex("goods_name")));
					int count = c.getInt(c.getColumnIndex("goods_count"));
					goods.setNumber(count);

					goods.setSalePrice(c.getDouble(c.getColumnIndex("goods_price")));

					goods.setPicUrl(c.getString(c.getColumnIndex("goods_url")));

					goods.setGoodsType(c.getInt(c.getColumnIndex("goods_type")));

					goods.setTime(c.getString(c.getColumnIndex("date")));

					goods.setAppointType(c.getInt(c.getColumnIndex("appoint_type")));

					goods.setSellerId(c.getString(c.getColumnIndex("seller_id")));

					goods.setSupportCoupons(c.getString(c.getColumnIndex("support_coupons")));

					goods.setOrderId(c.getString(c.getColumnIndex("order_id")));

					goods.setSellerName(c.getString(c.getColumnIndex("seller_name")));

					goods.setDeliveryType(c.getString(c.getColumnIndex("delivery_type")));

					goods.setBrand(c.getString(c.getColumnIndex("sg_brand")));

					goods.setModel(c.getString(c.getColumnIndex("standard_model")));

					mGoodsTemp.add(goods);

					c.moveToNext();

				}

			}
			if (null != c && !c.isClosed()) {
				c.close();
			}
			return null;
		}

		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Keeps only rows whose project id equals the current default_project_id, then
			// rebuilds the seller groups and starts the recommendation tasks.
			dismissLoadingDialog();
			mGoods.clear();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			if (mGoodsTemp != null) {
				for (Goods g : mGoodsTemp) {
					if (projectId.equals(g.getProjectId())) {
						mGoods.add(g);
					}
				}
			}
			if (mGoods.size() == 0) {
				showCustomToast("赶紧添加商品进购物车吧!");
				mTvRight.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
				mBtnAccount.setVisibility(View.GONE);
				mCheckBoxLayout.setVisibility(View.GONE);
			}
			Log.i("测试数据", "数据多少：" + mGoods.size());

			mAdapter.notifyDataSetChanged();
			if (mGoods.size() != mGoodsChoose.size() || mGoodsChoose.size() == 0 || mGoods.size() == 0) {
				mIsCheck = false;
				mBtnCheckBox.setSelected(mIsCheck);
			}

			map.clear();
			mapKey.clear();
			selId.clear();

			for (Goods g : mGoods) {
				if (map.containsKey(g.getSellerName())) {
					List<Goods> temp = map.get(g.getSellerName());
					temp.add(g);
					map.put(g.getSellerName(), temp);

				} else {
					List<Goods> temp = new ArrayList<Goods>();
					temp.add(g);
					map.put(g.getSellerName(), temp);

					mapKey.add(g.getSellerName());
					if (!selId.contains(g.getSellerId())) {
						selId.add(g.getSellerId());
					}

				}

			}
			mAdapter.notifyDataSetChanged();
			
			calculateTotal();
			
			recomedGood.clear();
			for (String sellerId : selId) {
				new LoadTask(sellerId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			if (selId.size() == 0) {
				showLayout.setVisibility(View.GONE);
			} else {
				showLayout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < mapKey.size(); i++) {
				if (map.containsKey(mapKey.get(i))) {
					Log.i("key=" + mapKey.get(i) + " value=" + map.get(mapKey.get(i)).size());
				}
			}
		}
	}
	
	private class LoadShopGoodsThread extends AsyncTask<Void, Void, List<Goods>> {

		/**
		 * Set when the server fetch or parse threw; onPostExecute then shows a toast and leaves
		 * the current list untouched.
		 */
		private boolean mLoadFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("购物车加载中");
		};
		
		@Override
		protected List<Goods> doInBackground(Void... params) {
			String userId = PublicFunction.getPrefString("userId", "");
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/getShoppingsDetail?userId="+userId;
			List<Goods> tempGoods = null;
			
			// With no userId the task returns null, and because mLoadFailed stays false, the
			// screen shows the empty cart.
			if (PublicFunction.isStringNullOrEmpty(userId)) {

				return null;
			} else {
				
				ParseTool parseTool = new ParseTool();
				
				InputStream inputStream = null;
				
				boolean saveFlag = false;
				
				try {
					
					inputStream = parseTool.getUrlDataOfGet(url, false);
					
					tempGoods = parseTool.getShoppingCartList(inputStream);
					saveFlag=true;
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				} finally {
					
					if (null != inputStream) {
						
						try {
							
							inputStream.close();
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
						}
						
					}
					
					// Only after a successful parse is the local table replaced: this user's rows
					// whose type is not 100 are deleted, and one insert per server item is applied
					// in a single batch.
					if (saveFlag&& null != tempGoods) {

						String selection = "user_id = ? AND goods_type IS NOT ?";
						mContext.getContentResolver().delete(OProvider.SHOPPING_CARD_URI, selection, new String[] { userId, "100" });
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
						for (Goods goods : tempGoods) {

							ContentValues values = new ContentValues();
							String userid = PublicFunction.getPrefString("userId", "");
							values.put("goods_id", goods.getGoodsId());
							values.put("goods_name", goods.getGoodsName());
							values.put("user_id", userid);
							String price = "";
							// A non-zero sale price is stored as text; otherwise goodsPrice is
							// used when non-empty, and "" when not. Example: sale 0 with
							// goodsPrice "12.5" stores "12.5".
							if (goods.getSalePrice() == 0) {

								if (goods.getGoodsPrice() != null && !"".equals(goods.getGoodsPrice())) {

									price = goods.getGoodsPrice();
								}
							} else {

								price = String.valueOf(goods.getSalePrice());
							}
							values.put("goods_price", price);

							String picUrl = goods.getPicUrl();

							// Only the first comma-separated picture is stored. Example:
							// "a.jpg,b.jpg" stores "a.jpg", and a null picUrl stores "".
							String urls[] = picUrl == null ? null : picUrl.split(",");
							String picurl = urls == null ? "" : urls.length > 0 ? urls[0] : "";
							values.put("goods_url", picurl);
							values.put("goods_count", String.valueOf(goods.getNumber()));
							values.put("seller_id", goods.getSellerId());
							values.put("support_coupons", goods
									.getSupportCoupons());
							values.put("goods_type", goods.getGoodsType());
							values.put("seller_name", goods.getSellerName());
							values.put("standard_model", goods.getModel());
							values.put("sg_brand", goods.getBrand());
							values.put("delivery_type", goods.getDeliveryType());
							values.put("project_id", goods.getProjectId());
							operations.add(ContentProviderOperation.newInsert(OProvider.SHOPPING_CARD_URI).withValues(values).build());
						}
						ContentResolver resolver = mContext.getContentResolver();
						try {

							resolver.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", operations);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// the user's booked services (goods_type 100) are kept in the cart table only
				Cursor c = mContext.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null,
						"user_id = ? AND goods_type = ?", new String[] { userId, "100" }, null);
				// Service rows are appended from the local table whatever the server result was;
				// when the server load failed they are still discarded by the early return in
				// onPostExecute.
				mLoadFailed = !saveFlag;
				tempGoods = tempGoods == null ? new ArrayList<Goods>() : tempGoods;
				while (c != null && c.moveToNext()) {
					tempGoods.add(ShopCarFragment.readGoods(c));
				}
				if (c != null) {
					c.close();
				}
				return tempGoods;
			}
		}
		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(List<Goods> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// On failure the old list, groups and selection stay as they were.
			if (mLoadFailed) {
				showCustomToast("购物车加载失败..");
				return;
			}
			mGoodsTemp.clear();
			
			if (result !=null && result.size()>0) {
				
				mGoodsTemp.addAll(result);
			}
			// The shown list is the loaded rows filtered to the current project. An empty result
			// switches to the empty-cart layout and hides the editing controls; otherwise the
			// normal layout comes back and the screen resets to checkout mode.
			mGoods.clear();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			if (mGoodsTemp != null) {
				for (Goods g : mGoodsTemp) {
					if (projectId.equals(g.getProjectId())) {
						mGoods.add(g);
					}
				}
			}
			if (mGoods.size() == 0) {
				showCustomToast("赶紧添加商品进购物车吧!");
				mTvRight.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
				mBtnAccount.setVisibility(View.GONE);
				mCheckBoxLayout.setVisibility(View.GONE);
				llCarNull.setVisibility(View.VISIBLE);
				rlCarNotNull.setVisibility(View.GONE);
			}else {
				llCarNull.setVisibility(View.GONE);
				rlCarNotNull.setVisibility(View.VISIBLE);
				mTvRight.setVisibility(View.VISIBLE);

				mTvRight.setText(R.string.edit);

				mBtnDelete.setVisibility(View.VISIBLE);

				mBtnAccount.setVisibility(View.VISIBLE);

				mCheckBoxLayout.setVisibility(View.VISIBLE);
				mMode = 0;

				mTvRight.setText(R.string.edit);

				mTvTotalNum.setText(getString(R.string.total_price));

				mTvTotalPrice.setVisibility(View.VISIBLE);

				calculateTotal();

				mBtnAccount.setText(getString(com.baidu.navisdk.R.id.bnav_rg_hud_dialog_main));
				
			}
			Log.i("测试数据", "数据多少：" + mGoods.size());

			// Select-all survives a reload only when the selection size equals the shown count and
			// neither is zero. Example: 4 shown and 4 selected keeps it; 4 shown and 3 selected
			// clears it.
			if (mGoods.size() != mGoodsChoose.size() || mGoodsChoose.size() == 0 || mGoods.size() == 0) {
				mIsCheck = false;
				mBtnCheckBox.setSelected(mIsCheck);
			}

			map.clear();
			mapKey.clear();
            selId.clear();

			// Groups follow the first appearance of each seller name in mGoods, and selId takes
			// the seller id of the first item of each new name, without duplicates. Example:
			// sellers A, B, A give mapKey A, B, with two items under A and one under B.
			for (Goods g : mGoods) {
				if (map.containsKey(g.getSellerName())) {
					List<Goods> temp = map.get(g.getSellerName());
					temp.add(g);
					map.put(g.getSellerName(), temp);

				} else {
					List<Goods> temp = new ArrayList<Goods>();
					temp.add(g);
					map.put(g.getSellerName(), temp);

					mapKey.add(g.getSellerName());
                    if (!selId.contains(g.getSellerId())) {
                        selId.add(g.getSellerId());
                    }

				}
			}
			mAdapter.notifyDataSetChanged();
			
	         // Groups must be expanded after every rebuild, because the expansion done in init ran
	         // while the adapter was empty.
	         int groupCount = mAdapter.getGroupCount();
			 for (int i = 0; i < groupCount; i++) {
				 mListView.expandGroup(i);
			 }
			calculateTotal();

            // The strip is cleared once, then each seller's LoadTask appends up to three goods as
            // it finishes, so the strip's order follows task completion.
            recomedGood.clear();

            for (String sellerId : selId) {

                new LoadTask(sellerId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            // The recommendation area is hidden when there are no sellers to query.
            if (selId.size() == 0) {

                showLayout.setVisibility(View.GONE);

            } else {

                showLayout.setVisibility(View.VISIBLE);

            }
            for (int i = 0; i < mapKey.size(); i++) {
				if (map.containsKey(mapKey.get(i))) {
					Log.i("key=" + mapKey.get(i) + " value=" + map.get(mapKey.get(i)).size());
				}
			}
            // The badge and the list height are refreshed last, after the groups are filled and
            // expanded.
            refreshBottomShopCarNumber();
		       // 重新计算列表高度
           PublicFunction.setListViewHeightBasedOnChildren(mListView);

		}
	}

	// 底部横向listview的适配器加载图像
	class ImageAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> arr;
		private LayoutInflater layoutInflater;
		private ArrayList<String> ipath;

		/**
		 * ipath and arr are the fragment's gpath and gshuo lists themselves, not copies, so the
		 * count and rows follow setData.
		 */
		public ImageAdapter(Context context, ArrayList<String> ipath, ArrayList<String> arr2) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ipath = ipath;
			this.arr = arr2;
		}

		@Override
		public int getCount() {
			return ipath.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a data object; click handling on the strip reads
			// recomedGood directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 每次都重新加载条目视图
			if (true) {
				// Every call inflates a new row and holder; convertView is never reused.
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_you_may_like_layout, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.price = (TextView) convertView.findViewById(R.id.tv_like_price);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
				// Only the first comma-separated image is shown. The text is split on the newline
				// into the name and the price, and a missing price line shows the fixed no-price
				// placeholder.
				String[] pa = ipath.get(position).split(",");
				displayImage(pa[0], holder.image);
				holder.text.setText(arr.get(position).split("\n")[0]);
				if (arr.get(position).split("\n").length>1) {
					holder.price.setText(arr.get(position).split("\n")[1]);
				}else {
					holder.price.setText("暂无售价");
				}
			

			return convertView;
		}

		private class ViewHolder {
			private TextView text,price;
			private ImageView image;

		}
	}

	/**
	 * Uses the fragment's options, which have no placeholder images; a failed load clears the
	 * bitmap so the view does not keep an earlier picture.
	 */
	private void displayImage(String url, ImageView full_image) {
		imageLoader.displayImage(url, full_image, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.i("onLoadingStarted imageUri:" + imageUri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageView = (ImageView) view;
				if (null != imageView) {
					imageView.setImageBitmap(null);
				}
				Log.i("onLoadingFailed imageUri:" + imageUri);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.i("onLoadingComplete imageUri:" + imageUri);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Rebuilds both strip lists from the whole of recomedGood on every call. Example: two sellers
	 * returning 3 and 2 goods give 5 entries once both tasks have finished.
	 */
	private void setData() {
		gpath.clear();
		gshuo.clear();

		for (GoodsCar g : recomedGood) {
			gpath.add("http://shop.example/qpi/" + g.getGoodsPic());
			gshuo.add(g.getGoodsName() + "\n" + g.getGoodsPrice());
		}
		ia.notifyDataSetChanged();

	}
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<GoodsCar>> {

        private String sellerId;

        public LoadTask(String sellerId) {

            this.sellerId = sellerId;

        }

        @Override
        protected ArrayList<GoodsCar> doInBackground(Void... params) {
            // Stays null when the request or parse throws one of the caught exceptions, and
            // onPostExecute then adds nothing.
            ArrayList<GoodsCar> temp = null;
            try {
                ParseTool tool = new ParseTool();
                String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsBySeller"
                        + "?sellerId=" + sellerId;
                InputStream input = tool.getUrlDataOfGet(url, false);
                try {
                    temp = tool.getGoodsCar(input);
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return temp;
        }

        @Override
        protected void onPostExecute(ArrayList<GoodsCar> result) {

            super.onPostExecute(result);
            // Each LoadTask shows the loading dialog in onPreExecute and closes it here only if it
            // is still showing.
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result != null && result.size() != 0) {
                // Takes at most the first three results. Example: 5 results add 3; 2 results add
                // 2.
                int pos = 3;
                if (result.size() > 3) {
                    pos = 3;

                } else {
                    pos = result.size();
                }
                for (int i = 0; i < pos; i++) {
                    recomedGood.add(result.get(i));
                }
                setData();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is closed in onPostExecute.
            showLoadingDialog(getString(R.string.download_car_request));
        }

	}

	private void refreshBottomShopCarNumber() {
		// The cart badge is refreshed only when the hosting activity is a MallActivity.
		if (getActivity() instanceof MallActivity) {

			((MallActivity) mContext).setShopCarNumber();
		}
	}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Uses the same type-100 routing as onItemClick and returns false, so the click is not
        // reported as consumed.
        Goods model = map.get(mapKey.get(groupPosition)).get(childPosition);
        
    	if(model.getGoodsType() == 100){
			Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
			intent.putExtra("service", model.getGoodsId());
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);

			intent.putExtra("extra_prefix", model.getGoodsId());

			startActivityForResult(intent, 0);
		}
        return false;
    }
	
}
