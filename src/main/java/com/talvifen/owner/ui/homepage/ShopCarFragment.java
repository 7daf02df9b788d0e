package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import com.talvifen.util.FileTool;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.Goods;
import com.talvifen.model.GoodsCar;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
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

/**
 * The lint suppression covers the two-argument constructor. When the framework recreates the
 * fragment it uses the empty one, and mContext then stays null until init falls back to
 * getActivity().
 */
@SuppressLint("ValidFragment")
public class ShopCarFragment extends BaseFrag implements View.OnClickListener, ExpandableListView.OnChildClickListener,
		AdapterView.OnItemClickListener {

	private ExpandableListView mListView;
	/**
	 * The adapter reads the shared map and mapKey, so rebuilding those two collections and calling
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	private goodsExpendAdapter mAdapter;
	/**
	 * Holds the cart goods of the current default project, filtered out of mGoodsTemp on each
	 * load; the select-all state is derived by comparing its size with mGoodsChoose.
	 */
	private List<Goods> mGoods;
	// 购物车里所有的数据
	private List<Goods> mGoodsTemp;
	// 购物车里选中的数据
	private List<Goods> mGoodsChoose;
	private ImageView mBtnCheckBox;
	private LinearLayout mCheckBoxLayout;
	private TextView mTvRight, mTvTotalNum, mTvTotalPrice, mTvTitle;
	private TextView mTvCheckBox;
	private Button mBtnAccount;
	private LinearLayout mBtnDelete;
	private boolean mIsDelete;
	private final int ORDER_CONFIRM = 0x100;
	// 是否处于选中状态
	private boolean mIsCheck = false;
	// 是否编辑状态，0 为普通状态，1为编辑状态
	private int mMode = 0;
	private View mFooterView;
	/**
	 * Holds the delete confirmation dialog; handler dismisses it once the last delete request has
	 * reported back.
	 */
	private BaseDialog dialog;
	/**
	 * Maps seller name to that seller's goods and is rebuilt from mGoods on every load. Being a
	 * HashMap it has no order, so group positions come from mapKey, not from the map.
	 */
	private Map<String, List<Goods>> map = new HashMap<String, List<Goods>>();
	/**
	 * Lists seller names in order of first appearance in mGoods; group position i is the seller
	 * mapKey.get(i), and every key in map appears here exactly once.
	 */
	private ArrayList<String> mapKey = new ArrayList<String>();
	/**
	 * Lists distinct seller ids, and one LoadTask is started per id to fetch recommendations.
	 */
	private ArrayList<String> selId = new ArrayList<String>();
	/**
	 * Set by calculateTotal from the selected goods and passed to ConfirmOrderActivity together
	 * with allAmount.
	 */
	private double allAccount;
	private int allAmount;
	/**
	 * Container of the recommendation strip, hidden whenever no seller is present.
	 */
	private LinearLayout showLayout;
	/**
	 * Screen width in pixels, used in displayImage to scale recommendation images to full width.
	 */
	private int width;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Image options for the recommendation strip: rounded corners of radius 20, memory and disk
	 * caching, and no placeholder images.
	 */
	private DisplayImageOptions options;
	private ArrayList<GoodsCar> recomedGood = new ArrayList<GoodsCar>();// 推荐商品
	private HorizontalListView horizon;
	/**
	 * gpath and gshuo are parallel lists: index i holds the image address and the caption of the
	 * same recommended goods. ImageAdapter keeps references to these exact list objects, so they
	 * are refilled in place and never replaced.
	 */
	private ArrayList<String> gpath;
	private ArrayList<String> gshuo;
	private ImageAdapter ia;
	/**
	 * Set by the two-argument constructor, or by init when the empty constructor was used.
	 */
	private Context mContext;
	// 待删除的商品数，全部删除完成后刷新
	private int mSize;

	/**
	 * Screen width in pixels; the quantity dialog is made 100 px narrower than this.
	 */
	protected int mWidth;
	// 保存每组的选中状态
	private Map<Integer, Boolean> groupSelected = new HashMap<Integer, Boolean>();
	/**
	 * Cached so that onCreateView inflates and initialises the layout only once per fragment
	 * instance.
	 */
	private View rootView;

	/**
	 * Created without a Looper argument, so it delivers to the thread that constructs the
	 * fragment. what 0 shows a failure toast, and what 1 marks one finished delete request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by SaveShopping_car when a delete is not confirmed with result 1, or when a
			// quantity update returns 0.
			case 0:
				dismissLoadingDialog();
				showCustomToast("\u8d2d\u7269\u8f66\u66f4\u65b0\u5931\u8d25..");
				break;
			case 1:
				// mSize is set to the number of selected goods before the delete requests start,
				// and every delete request sends exactly one what-1 message whatever the server
				// answered. The UI therefore refreshes only after the last one; for example, 3
				// selected goods refresh on the third message.
				mSize--;
				if (mSize == 0) {
					dialog.dismiss();
					// Calling removeAll with the list itself empties the selection.
					mGoodsChoose.removeAll(mGoodsChoose);
					mAdapter.notifyDataSetChanged();
					mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
					// Broadcasts the cart-refresh action so that registered receivers can update
					// their cart figures.
					Intent intent = new Intent("refresh_main_bottom_data");
					mContext.sendBroadcast(intent);
					// Because the selection was just emptied, mGoodsChoose.size() is 0 here, so
					// this branch always runs and unticks the select-all box.
					if (mGoods.size() != mGoodsChoose.size() || mGoodsChoose.size() == 0 || mGoods.size() == 0) {
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
					}
					// Reloads the cart from the server, since the deleted goods were removed from
					// the table and from mGoods only.
					refreshData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used when the framework recreates the fragment; mActivity and mContext are then not
	 * supplied.
	 */
	public ShopCarFragment() {
	}

	@SuppressLint("ValidFragment")
	public ShopCarFragment(Activity activity, Context context) {
		super(activity, context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only the first time; later calls return the same view with its
		// listeners and adapter still attached.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopping_cart, null);
			init(rootView);
		}
		// Remove rootView from its parent container, if its a part of one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view that still has a parent cannot be added to another container, so it is detached
		// before being handed back.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 页面控件初始化
	 * 
	 * @param view
	 *            根View
	 */
	private void init(View view) {
		// These lists must exist before ImageAdapter is constructed below, because the adapter
		// keeps the same instances.
		gpath = new ArrayList<String>();
		gshuo = new ArrayList<String>();
		showLayout = (LinearLayout) view.findViewById(R.id.show_layout);
		// Covers the empty-constructor case, where no context was passed in.
		mContext = mContext == null ? getActivity() : mContext;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		// Keeps the soft keyboard from resizing the cart layout, for example while the quantity
		// dialog is open.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.shopping_cart));
		// The back area is shown only when an Activity was supplied through the constructor.
		if (mActivity != null) {
			view.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.leftLayout).setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.imageRight).setVisibility(View.GONE);
		mTvRight = (TextView) view.findViewById(R.id.textRight);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(R.string.edit);

		mListView = (ExpandableListView) view.findViewById(R.id.listView);
		mGoods = new ArrayList<Goods>();
		mGoodsTemp = new ArrayList<Goods>();
		mGoodsChoose = new ArrayList<Goods>();
		if (mListView != null) {
			mAdapter = new goodsExpendAdapter(map, mContext);
			mListView.setAdapter(mAdapter);
			// The map is still empty at this point, so getCount() is 0 and nothing is expanded;
			// groups are expanded after each load in LoadShopGoodsThread.onPostExecute.
			for (int i = 0; i < mListView.getCount(); i++) {
				mListView.expandGroup(i);
			}
			// 给ExpandableListView添加一个自定义的分割线
			ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.divider_bg));
			mListView.setDivider(divider);
			mListView.setDividerHeight(1);
			// 去掉ExpandableListView自带的下拉指示器
			mListView.setGroupIndicator(null);
			// Child clicks go to onChildClick, which opens the detail screen for the tapped goods.
			mListView.setOnChildClickListener(this);
		}
		mBtnCheckBox = (ImageView) view.findViewById(R.id.total_checkbox);

		mBtnDelete = (LinearLayout) view.findViewById(R.id.deleteBtn);
		mBtnDelete.setOnClickListener(this);

		mBtnAccount = (Button) view.findViewById(R.id.accountBtn);
		mBtnAccount.setOnClickListener(this);

		mTvTotalPrice = (TextView) view.findViewById(R.id.total_price);
		mTvTotalNum = (TextView) view.findViewById(R.id.total_number);
		mTvCheckBox = (TextView) view.findViewById(R.id.total_checkbox_text);

		mFooterView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.shopping_card_list_footer, null, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mCheckBoxLayout = (LinearLayout) view.findViewById(R.id.choose_all_layout);
		// Taps on the select-all area reach onClick, which forwards them to onBtnAllClicked.
		mCheckBoxLayout.setOnClickListener(this);
		// With nothing selected yet, this shows 0.00 and disables the delete button.
		calculateTotal();

		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20)).build();

		DisplayMetrics dm1 = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
		// This is the same screen-width measurement as mWidth, stored separately for sizing
		// recommendation images.
		width = dm1.widthPixels;
		horizon = (HorizontalListView) view.findViewById(R.id.car_horizon);
		ia = new ImageAdapter(mContext, gpath, gshuo);
		horizon.setAdapter(ia);
		// A position in the strip indexes recomedGood, which lines up with gpath because setData
		// fills gpath by walking recomedGood in order.
		horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("extra_prefix", recomedGood.get(position).getGoodsId());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// With no stored account the user is sent to login for a result. Otherwise the cart is
		// reloaded on every resume, including the return from detail or order screens.
		if (PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userAccount", ""))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("logined_or_not", false);
			startActivityForResult(intent, 0);
		} else {
			refreshData();
		}
	}

	@SuppressLint("NewApi")
	private void refreshData() {
		// A new task is created on each call because an AsyncTask can run only once. The thread
		// pool executor lets it run alongside other tasks instead of waiting in the default serial
		// queue.
		LoadShopGoodsThread mShopGoodsThread = new LoadShopGoodsThread();
		mShopGoodsThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onRightClicked(View v) {
		// Mode 0 is normal checkout and mode 1 is editing. In edit mode the account button acts as
		// delete in onClick, and the footer shows the selected count instead of the price.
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
		mListView.setSelection(mGoods.size());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnAccount) {
			// With nothing selected, the button only shows a toast, in both modes.
			if (mGoodsChoose.size() < 1)
				showCustomToast(getString(R.string.please_choose_goods));
			else {
				String userid = PublicFunction.getPrefString("userId", "");
				// The user id is checked here as well; without one the login screen opens and no
				// order or delete is attempted.
				if (PublicFunction.isStringNullOrEmpty(userid)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					if (mMode == 0) {
						// Checkout validation walks the selected goods in order, and the first
						// goods that fails a check shows a toast and aborts before any intent is
						// built.
						ArrayList<String> sellerNames = new ArrayList<String>();
						HashMap<String, ArrayList<Goods>> sellerOrders = new HashMap<String, ArrayList<Goods>>();
						for (Goods goods : mGoodsChoose) {
							// An isPutGoods value of "0" stops checkout with a toast that names
							// the goods.
							if (!PublicFunction.isStringNullOrEmpty(goods.getIsPutGoods())
									&& "0".equals(goods.getIsPutGoods())) {
								showCustomToast(goods.getGoodsName() + "商品已下架");
								return;
							}
							// The remaining stock is parsed as an integer and compared with the
							// cart quantity; for example, stock "2" with quantity 3 stops
							// checkout.
							if (!PublicFunction.isStringNullOrEmpty(goods.getStoreRemainCount())) {
								Integer count = Integer.valueOf(goods.getStoreRemainCount());
								Integer countNumber = goods.getNumber();
								if (count < countNumber) {
									showCustomToast(goods.getGoodsName() + "商品库存不足");
									return;
								}
							}
							// Groups the selected goods by seller name, and sellerNames keeps the
							// order in which each seller is first seen.
							String sellerName = goods.getSellerName();
							if (sellerNames.contains(sellerName)) {
								ArrayList<Goods> tempList = sellerOrders.get(sellerName);
								tempList.add(goods);
								sellerOrders.put(sellerName, tempList);
							} else {
								ArrayList<Goods> temp = new ArrayList<Goods>();
								temp.add(goods);
								sellerNames.add(sellerName);
								sellerOrders.put(sellerName, temp);
							}
						}

						// For each seller, every goods' paymentType string is tested for "1" and
						// "2". A seller passes only if all of its goods contain "1", or all
						// contain "2". For example, goods with "1,2" and "1" give "1"; goods with
						// "1" and "2" abort; any goods with an empty type aborts.
						HashMap<String, String> sellerPaymentType = new HashMap<String, String>();
						for (String sellerName : sellerNames) {
							ArrayList<Goods> list = sellerOrders.get(sellerName);
							ArrayList<Goods> tempListOnLine = new ArrayList<Goods>();
							ArrayList<Goods> tempListOutLine = new ArrayList<Goods>();
							for (Goods goods : list) {
								String paymentType = goods.getPaymentType();
								if (PublicFunction.isStringNullOrEmpty(paymentType)) {
									showCustomToast(R.string.different_payment_type);
									return;
								} else {
									if (paymentType.contains("1")) {
										tempListOnLine.add(goods);
									}
									if (paymentType.contains("2")) {
										tempListOutLine.add(goods);
									}
								}
							}
							if (tempListOnLine.size() == list.size() || tempListOutLine.size() == list.size()) {
								// When both lists are full, the value becomes "1,2": "1" is stored
								// first and ",2" is appended to it below.
								if (tempListOnLine.size() == list.size()) {
									sellerPaymentType.put(sellerName, "1");
								}
								if (tempListOutLine.size() == list.size()) {
									if (sellerPaymentType.containsKey(sellerName)) {
										String payment = sellerPaymentType.get(sellerName);
										StringBuffer sb = new StringBuffer();
										sb.append(payment).append(",").append(2);
										sellerPaymentType.put(sellerName, sb.toString());
									} else {
										sellerPaymentType.put(sellerName, "2");
									}

								}
							} else {
								showCustomToast(R.string.different_payment_type);
								return;
							}
						}

						// Passes the selection list, the totals from the last calculateTotal, the
						// source marker "car" and the seller-to-payment-type map, and starts the
						// activity with request code 1.
						Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
						intent.putExtra("extra_prefix", (Serializable) mGoodsChoose);
						intent.putExtra("allAccount", allAccount);
						intent.putExtra("allAmount", allAmount);
						intent.putExtra("types", "car");
						intent.putExtra("paymentType", sellerPaymentType);
						startActivityForResult(intent, 1);
					} else {
						// Edit mode: after confirmation, each selected goods is sent to the server
						// with count "0", which SaveShopping_car treats as a delete.
						dialog = BaseDialog.getDialog(mContext, getString(R.string.tips),
								getString(R.string.tips_really_delelt));
						dialog.setButton1(getString(R.string.confirm_button_text), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showLoadingDialog("删除中");
								// The countdown is set before any request starts, so a fast reply
								// cannot reach handler while mSize still holds an old value.
								mSize = mGoodsChoose.size();
								for (int i = 0; i < mGoodsChoose.size(); i++) {
									// Each goods is captured as its own final local so that its
									// Runnable deletes that exact goods on the long-running pool.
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
		}
	}

	/**
	 * Runs on a worker thread and posts goodsNum for the given goods and model to the server. A
	 * goodsNum of "0" means delete, and any other value is a quantity update. If userId or
	 * projectId is missing it returns without sending any message.
	 */
	private void SaveShopping_car(String goodsId, String goodsNum, String goodsModel, final Goods goods) {
		String userId = PublicFunction.getPrefString("userId", "");
		String projectId = PublicFunction.getPrefString("default_project_id", "");

		if (PublicFunction.isStringNullOrEmpty(userId) || PublicFunction.isStringNullOrEmpty(projectId)) {

			return;
		}
		// result stays 0 when the request throws, so a failed call is handled below like a refusal
		// from the server.
		int result = 0;
		// The message is obtained up front and is sent only from the finally block, once the
		// outcome is known.
		Message msg = handler.obtainMessage();

		String url = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";
		Map<String, String> values = new HashMap<String, String>();
		values.put("userId", userId);
		values.put("projectId", projectId);
		values.put("goodsId", goodsId);
		values.put("goodsNum", goodsNum);
		values.put("goodsModel", goodsModel);
		ParseTool tool = new ParseTool();
		InputStream input = null;
		try {
			input = tool.getUrlDataOfPost(url, values, -1);
			// A result of 1 is treated as success by the delete branch below.
			result = tool.getResult(input);
			Log.i(url + "?userId=" + values.get("userId") + "&projectId=" + values.get("projectId") + "&goodsId="
					+ values.get("goodsId") + "&goodsNum=" + values.get("goodsNum") + "&goodsModel="
					+ values.get("goodsModel"));
			Log.i("result=" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs after success and after any of the caught exceptions, so the
			// branches below always run.
			FileTool.closeQuietly(input);
			String where;
			String[] whereArgs;
			// Delete path. On result 1 the local row is removed, matched by id and type, plus
			// model when a model was given. The in-memory removal is posted because mGoods is read
			// by the UI thread. In every case a what-1 message follows to advance the countdown.
			if ("0".equals(goodsNum)) {
				if (result == 1) {
					if (PublicFunction.isStringNullOrEmpty(goodsModel)) {
						where = "goods_id = ? AND goods_type = ?";
						whereArgs = new String[] { String.valueOf(goods.getGoodsId()),
								String.valueOf(goods.getGoodsType()) };
					} else {
						where = "goods_id = ? AND goods_type = ? AND standard_model = ?";
						whereArgs = new String[] { String.valueOf(goods.getGoodsId()),
								String.valueOf(goods.getGoodsType()), String.valueOf(goods.getModel()) };
					}

					mContext.getContentResolver().delete(OProvider.SHOPPING_CARD_URI, where, whereArgs);
					// post and sendMessage both go to the same queue in order, so this removal
					// from mGoods runs before the what-1 message that may trigger refreshData.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mGoods.contains(goods)) {
								mGoods.remove(goods);
							}
						}
					});

				} else {
					handler.sendEmptyMessage(0);
				}
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				// Quantity path: only a result of 0 produces the failure message; any other result
				// sends nothing.
				if (result == 0) {
					msg.what = result;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Toggles select-all, empties the selection and, when the new state is checked, refills it
	 * with every goods in mGoods.
	 */
	private void onBtnAllClicked() {
		mIsCheck = !mIsCheck;
		mBtnCheckBox.setSelected(mIsCheck);
		mGoodsChoose.removeAll(mGoodsChoose);

		// groupSelected gets an entry for each group getGroupView has drawn; here keys 0 to size-1
		// are set to the new state so that the group boxes redraw to match.
		if (groupSelected.size() > 0) {
			for (int i = 0; i < groupSelected.size(); i++) {
				groupSelected.put(i, mIsCheck);
			}
		}

		if (mIsCheck) {
			mGoodsChoose.addAll(mGoods);
		}

		mAdapter.notifyDataSetChanged();
		// In normal mode the price and count are recomputed; in edit mode only the selected count
		// is shown.
		if (mMode == 0) {
			calculateTotal();
		} else {
			mTvTotalNum.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Goods goods = (Goods) parent.getAdapter().getItem(position);
		// Goods type 100 is a service and opens the service detail by id; any other type opens
		// goods detail for a result.
		if (goods.getGoodsType() == 100) {
			Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
			intent.putExtra("service", goods.getGoodsId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("extra_prefix", goods.getGoodsId());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Sums quantity times sale price over the selected goods. For example, 2 × 3.5 plus 1 × 10
	 * gives 17.00 for 3 pieces. The results are stored in allAccount and allAmount for checkout.
	 */
	private void calculateTotal() {

		double totalPrice = 0;
		int totalNum = 0;
		for (int i = 0; i < mGoodsChoose.size(); i++) {
			Goods goods = mGoodsChoose.get(i);
			double price = goods.getSalePrice();
			int number = goods.getNumber();
			totalNum += number;
			totalPrice += number * price;
		}
		// The pattern always prints two decimals and at least one integer digit, so an empty
		// selection shows 0.00.
		DecimalFormat df = new DecimalFormat("##0.00");
		allAccount = totalPrice;
		allAmount = totalNum;
		mTvTotalPrice.setText(df.format(totalPrice));
		// Delete is enabled only while the selected quantity is above zero, so an empty selection
		// disables it.
		if (totalNum > 0) {
			mBtnDelete.setEnabled(true);
		} else {
			mBtnDelete.setEnabled(false);
		}
	}

	/** A goods of the cart table's row under the cursor (both carts read their rows so). */
	public static Goods readGoods(Cursor cursor) {
		// Reads only the row under the cursor, by column name, and does not move or close the
		// cursor; the caller owns iteration and closing.
		Goods goods = new Goods();
		goods.setProjectId(cursor.getString(cursor.getColumnIndex("project_id")));
		goods.setGoodsId(cursor.getString(cursor.getColumnIndex("goods_id")));
		goods.setGoodsName(cursor.getString(cursor.getColumnIndex("goods_name")));
		int count = cursor.getInt(cursor.getColumnIndex("goods_count"));
		goods.setNumber(count);
		goods.setSalePrice(cursor.getDouble(cursor.getColumnIndex("goods_price")));
		goods.setPicUrl(cursor.getString(cursor.getColumnIndex("goods_url")));
		goods.setGoodsType(cursor.getInt(cursor.getColumnIndex("goods_type")));
		goods.setTime(cursor.getString(cursor.getColumnIndex("date")));
		goods.setAppointType(cursor.getInt(cursor.getColumnIndex("appoint_type")));
		goods.setSellerId(cursor.getString(cursor.getColumnIndex("seller_id")));
		goods.setSupportCoupons(cursor.getString(cursor.getColumnIndex("support_coupons")));
		goods.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
		goods.setSellerName(cursor.getString(cursor.getColumnIndex("seller_name")));
		goods.setDeliveryType(cursor.getString(cursor.getColumnIndex("delivery_type")));
		goods.setBrand(cursor.getString(cursor.getColumnIndex("sg_brand")));
		goods.setModel(cursor.getString(cursor.getColumnIndex("standard_model")));
		return goods;
	}

	/**
	 * Loads the whole local cart table, ordered by goods_type descending, into mGoodsTemp, then
	 * filters and groups it in the same way as LoadShopGoodsThread. It does not expand groups or
	 * reset groupSelected.
	 */
	private class LoadGoodsThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mGoodsTemp.removeAll(mGoodsTemp);
			Cursor cursor = mContext.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, null, null,
					"goods_type DESC ");
			if (cursor != null) {
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Goods goods = readGoods(cursor);
					mGoodsTemp.add(goods);
					cursor.moveToNext();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			mGoods.clear();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			if (mGoodsTemp != null) {
				for (Goods g : mGoodsTemp) {
					// Only goods whose project id equals the default project are kept; a goods
					// with a null project id never matches.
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
			// The select-all box stays set only when the selection covers every goods and the cart
			// is not empty.
			if (mGoods.size() != mGoodsChoose.size() || mGoodsChoose.size() == 0 || mGoods.size() == 0) {
				mIsCheck = false;
				mBtnCheckBox.setSelected(mIsCheck);
			}

			map.clear();
			mapKey.clear();
			selId.clear();
			// A new seller name adds one key to both map and mapKey, which keeps getGroupCount
			// equal to mapKey.size(). A seller id is recorded once, the first time its name
			// appears.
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
					if (!selId.contains(g.getSellerId()))
						selId.add(g.getSellerId());
				}
			}
			mAdapter.notifyDataSetChanged();

			calculateTotal();
			// Recommendations are cleared before the new LoadTasks start, because each task
			// appends its results to recomedGood.
			recomedGood.clear();
			//从后台获取推荐的数据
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Group and child positions resolve through mapKey to the seller's list, the same way the
		// adapter draws them.
		Goods goods = map.get(mapKey.get(groupPosition)).get(childPosition);
		if (goods.getGoodsType() == 100) {
			Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
			intent.putExtra("service", goods.getGoodsId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("extra_prefix", goods.getGoodsId());
			startActivityForResult(intent, 0);
		}
		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}

	// Provide custom expandable list view adapter.
	// Provide childs for parent.
	private class goodsExpendAdapter extends BaseExpandableListAdapter {

		/**
		 * This field shadows the fragment's mContext; both are given the same value in init.
		 */
		Context mContext;
		/**
		 * This is the fragment's own map object passed in by init, so clearing and refilling it
		 * outside the adapter changes what the adapter shows. mapKey is read directly from the
		 * fragment.
		 */
		private Map<String, List<Goods>> map;
		private ImageLoader mImageLoader;
		private DisplayImageOptions mOptions;

		public goodsExpendAdapter(Map<String, List<Goods>> goodsMap, Context context) {
			mImageLoader = ImageLoader.getInstance();
			map = goodsMap;
			mContext = context;
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		public int getGroupCount() {
			return map.size();// 总共多少组
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The position is resolved through mapKey, so mapKey and map must be rebuilt together
			// before notifyDataSetChanged.
			return map.get(mapKey.get(groupPosition)).size();// 当前指定组里面的子项组的个数
		}

		@Override
		public Object getGroup(int groupPosition) {
			return map.get(mapKey.get(groupPosition));// 获取指定组
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return map.get(mapKey.get(groupPosition)).get(childPosition);// 返回组里面指定的子项组
		}

		@Override
		public long getGroupId(int groupPosition) { // 获取组的id
			// Ids are plain positions and hasStableIds returns false, so the list does not rely on
			// ids staying the same after regrouping.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;// 获取子项组的id,Android传入的是当前点击的childPosition
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		// 填充组对象，并设置每个对象需要显示的信息
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored; the checkbox state
			// is restored from groupSelected each time.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.shopcar_item, null);
			TextView textView = (TextView) itemView.findViewById(R.id.shopcar_item_total_tv);
			textView.setText(mapKey.get(groupPosition));

			final ImageView imageView = (ImageView) itemView.findViewById(R.id.shopcar_item_total_choose);
			LinearLayout checkboxLayout = (LinearLayout) itemView.findViewById(R.id.shopcar_checkboxLayout);
			final ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
			itemView.setClickable(false);

			// The position is copied into a final local so that the click listener below can use
			// it.
			final int pos = groupPosition;
			if (groupSelected.containsKey(pos)) {
				imageView.setSelected(groupSelected.get(pos));
			} else {
				// A group drawn for the first time starts unselected.
				groupSelected.put(pos, false);
			}

			if (isExpanded) {//ture is Expanded or false is not isExpanded
				iv_arrow.setBackgroundResource(R.drawable.icon_arrow_bottom);
			} else {
				iv_arrow.setBackgroundResource(R.drawable.icon_arrow_top);
			}
			// The tag carries the group's checkbox image so that the listener can toggle it.
			checkboxLayout.setTag(imageView);
			// Selecting a group adds each of its goods not already selected, and unselecting
			// removes them; select-all and the footer are then brought in line.
			checkboxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View v = (View) view.getTag();
					v.setSelected(!v.isSelected());
					Log.i("v.isSelected()=" + v.isSelected());
					if (v.isSelected()) {
						((ImageView) v)
								.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_route_desc_bg_below);
						List<Goods> gs = map.get(mapKey.get(pos));
						for (Goods g : gs) {
							if (!mGoodsChoose.contains(g)) {
								mGoodsChoose.add(g);
							}
						}
						// Select-all is set once the selection size equals the cart size; for
						// example, 5 cart goods and 5 selected.
						if (mGoods.size() == mGoodsChoose.size()) {
							mIsCheck = true;
							mBtnCheckBox.setSelected(mIsCheck);
						}
					} else {
						((ImageView) v)
								.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
						List<Goods> gs = map.get(mapKey.get(pos));
						for (Goods g : gs) {
							if (mGoodsChoose.contains(g)) {
								mGoodsChoose.remove(g);
							}
						}
						// Unselecting any group always clears select-all.
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
					}
					// The new state is stored so that the redraw triggered just after keeps it.
					groupSelected.put(pos, v.isSelected());
					mAdapter.notifyDataSetChanged();
					if (mMode == 0) {
						calculateTotal();
					} else {
						mTvTotalNum
								.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
					}

				}
			});

			return itemView;
		}

		// 填充子项组,并设置点击每个元素的时候的跳转事件，由isChildSelectable返回true
		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A holder is built on every call but is replaced by the tagged one whenever a
			// recycled view is passed in.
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
				holder.numLayout = (LinearLayout) convertView.findViewById(R.id.ll_num);
				holder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkboxLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Goods goods = map.get(mapKey.get(groupPosition)).get(childPosition);
			Log.i("goods="+goods+":groupPosition"+groupPosition+"childPosition"+childPosition);
			Log.i("mGoodsChoose.contains(goods)"+mGoodsChoose.contains(goods));
			holder.name.setText(goods.getGoodsName());
			holder.modelName.setText(goods.getModel());
			// The sale price is shown unless it is 0 and a goods price string exists; for example,
			// a sale price of 0 with a goods price of "12" shows 12 after the currency sign.
			if (goods.getSalePrice() == 0 && !PublicFunction.isStringNullOrEmpty(goods.getGoodsPrice())) {
				holder.price.setText("\uffe5" + goods.getGoodsPrice());
			} else {
				holder.price.setText("\uffe5" + goods.getSalePrice());
			}
			holder.mEtNum.setText(goods.getNumber() + "");
			// Encodes the row as group × 1000 + child; for example, group 2, child 5 gives 2005.
			// The listeners decode it with / 1000 and % 1000, which holds while a group has fewer
			// than 1000 children.
			holder.mEtNum.setTag(groupPosition * 1000 + childPosition);
			holder.checkbox.setTag(groupPosition * 1000 + childPosition);
			// The layout's tag is the checkbox, and the checkbox's tag is the encoded index; the
			// click listener follows both.
			holder.checkboxLayout.setTag(holder.checkbox);
			if (mGoodsChoose.contains(goods)) {
				holder.checkbox.setSelected(true);
			} else {
				holder.checkbox.setSelected(false);
			}

			// Services (type 100) show no image and no quantity controls; other goods get a
			// weighted name layout, an image and quantity buttons.
			if (goods.getGoodsType() != 100) {
				holder.imageView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				layoutParams.setMargins(PublicFunction.dip2px(mContext, 10), 0, 0, 0);
				holder.serviceName.setLayoutParams(layoutParams);
				holder.name.setLayoutParams(layoutParams);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (!PublicFunction.isStringNullOrEmpty(goods.getPicUrl())) {
					displayImage("http://shop.example/qpi/" + goods.getPicUrl(), holder.imageView);
				} else {
					// Goods without a picture address show the bundled default image.
					holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.shopping_cart_goods_default));
				}
				holder.numLayout.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.numLayout.setVisibility(View.GONE);
			}
			// Selecting a row adds its goods and marks the group once all of its goods are
			// selected; unselecting removes the goods and clears both the group and select-all.
			holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View v = (View) view.getTag();
					Integer index = (Integer) v.getTag();
					boolean isSelected = v.isSelected();
					v.setSelected(!isSelected);
					Goods goods = map.get(mapKey.get(index / 1000)).get(index % 1000);
					Log.i("childPosition goods:" + index % 1000 + goods.toString());
					if (v.isSelected()) {
						mGoodsChoose.add(goods);
						if (mGoods.size() == mGoodsChoose.size()) {
							mIsCheck = true;
							mBtnCheckBox.setSelected(mIsCheck);
						}

						Log.i("index / 1000=" + index / 1000);
						// 根据是否子项组是否全部被选中，将对应的组设置为选中状态
						if (mGoodsChoose.containsAll(map.get(mapKey.get(index / 1000)))) {
							groupSelected.put(index / 1000, true);
						}

					} else {
						mGoodsChoose.remove(goods);
						mIsCheck = false;
						mBtnCheckBox.setSelected(mIsCheck);
						groupSelected.put(index / 1000, false);
					}

					mAdapter.notifyDataSetChanged();
					if (mMode == 0) {
						calculateTotal();
					} else {
						mTvTotalNum
								.setText(getString(R.string.choosed) + mGoodsChoose.size() + getString(R.string.piece));
					}
				}
			});
			// The count text and both buttons share ButtonListener, which reads the encoded index
			// from the clicked view's tag.
			holder.mEtNum.setOnClickListener(new ButtonListener(holder.mEtNum));
			holder.mEtNum.setTag(groupPosition * 1000 + childPosition);
			holder.btnMinus.setOnClickListener(new ButtonListener(holder.mEtNum));
			holder.btnMinus.setTag(groupPosition * 1000 + childPosition);

			holder.btnAdd.setOnClickListener(new ButtonListener(holder.mEtNum));
			holder.btnAdd.setTag(groupPosition * 1000 + childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true makes children clickable, so onChildClick is called.
			return true;// 控制每个组的子项组是否可点击
		}

		private class ViewHolder {
			private ImageView imageView;
			private TextView name;
			private TextView serviceName;
			private TextView modelName;
			private TextView price;
			private ImageView checkbox;
			private TextView mEtNum;
			private Button btnMinus, btnAdd;
			private TextView time;
			private LinearLayout numLayout;
			private LinearLayout checkboxLayout;
		}

		/**
		 * 异步从网络加载图片并显示
		 *
		 * @param url
		 *            图片地址
		 */
		private void displayImage(String url, ImageView full_image) {
			// On a failed load the view's bitmap is cleared, so a recycled row does not keep a
			// previous image.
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

		/**
		 * Writes the new count to the local row matched by id, type, model and project, then posts
		 * the same count to the server on this background thread; onPostExecute refreshes the
		 * list, the totals and the broadcast.
		 */
		private class JoinToCardThread extends AsyncTask<Void, Void, Void> {

			private int mCount;
			private Goods mGoods;

			public JoinToCardThread(int count, Goods goods) {
				mCount = count;
				mGoods = goods;
			}

			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				String projectid = PublicFunction.getPrefString("default_project_id", "");
				String selection = "goods_id = ? AND goods_type = ? AND standard_model = ? AND project_id = ?";
				String[] selectionArgs = new String[] { String.valueOf(mGoods.getGoodsId()),
						String.valueOf(mGoods.getGoodsType()), String.valueOf(mGoods.getModel()), projectid };
				values.put("goods_count", mCount);
				mContext.getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);

				// A count other than "0" takes the update path of SaveShopping_car, which messages
				// handler only when the result is 0.
				SaveShopping_car(mGoods.getGoodsId(), mCount + "", mGoods.getModel(), mGoods);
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
			}
		}

		private class ButtonListener implements View.OnClickListener {

			private TextView num;

			public ButtonListener(TextView num) {
				this.num = num;
			}

			@SuppressWarnings("unchecked")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Decodes the tag written in getChildView back into the group and child position.
				int position = (Integer) v.getTag();
				final Goods goods = map.get(mapKey.get(position / 1000)).get(position % 1000);
				// The count is changed on the shared Goods object itself, so mGoods and
				// mGoodsChoose already see the new value before the task persists it.
				if (v.getId() == R.id.btn_add) {
					final int nNum = goods.getNumber();
					int aNum = nNum + 1;
					goods.setNumber(aNum);
					int p = mGoodsChoose.indexOf(goods);
					if (p != -1)
						mGoodsChoose.set(p, goods);
					new JoinToCardThread(aNum, goods).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (v.getId() == R.id.btn_minus) {
					final int nNum = goods.getNumber();
					// Decreasing is refused below 1; for example, a count of 1 stays 1 and no task
					// starts.
					if ((nNum - 1) > 0) {
						int aNum = nNum - 1;
						goods.setNumber(aNum);
						int p = mGoodsChoose.indexOf(goods);
						if (p != -1)
							mGoodsChoose.set(p, goods);
						new JoinToCardThread(aNum, goods).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else if (v.getId() == R.id.tv_num) {
					// Tapping the count opens a dialog in which add, minus and typing change goods
					// directly; cancel restores oldNum, and confirm persists the current value.
					LayoutInflater factory = LayoutInflater.from(mContext);
					// 得到自定义对话框
					View view = factory.inflate(R.layout.modify_goods_num, null);
					final EditText edit = (EditText) view.findViewById(R.id.tv_num);
					Button add = (Button) view.findViewById(R.id.btn_add);
					Button minus = (Button) view.findViewById(R.id.btn_minus);
					Button cancel = (Button) view.findViewById(R.id.btn_cancle);
					Button confirm = (Button) view.findViewById(R.id.btn_sure);
					final int oldNum = goods.getNumber();
					edit.setText(goods.getNumber() + "");
					edit.setSelection(edit.length());

					final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					// The dialog width is the screen width minus 100 px; its height wraps the
					// content.
					lp.width = mWidth - 100;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialogWindow.setAttributes(lp);
					dialog.show();
					add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int nNum = goods.getNumber();
							int aNum = nNum + 1;
							edit.setText(aNum + "");
							goods.setNumber(aNum);
						}
					});
					minus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int nNum = goods.getNumber();
							if ((nNum - 1) > 0) {
								int aNum = nNum - 1;
								edit.setText(aNum + "");
								goods.setNumber(aNum);
							}
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Restores the count captured when the dialog opened, undoing any live
							// edits.
							goods.setNumber(oldNum);
							dialog.dismiss();
						}
					});
					confirm.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// Confirm does nothing while the field is empty. Otherwise the watcher
							// has already written the parsed value into goods, and that value is
							// sent to JoinToCardThread.
							if (!PublicFunction.isStringNullOrEmpty(edit.getText().toString())) {
								dialog.dismiss();
								int p = mGoodsChoose.indexOf(goods);
								if (p != -1)
									mGoodsChoose.set(p, goods);
								int pos = mGoods.indexOf(goods);
								if (pos != -1)
									mGoods.set(pos, goods);
								new JoinToCardThread(goods.getNumber(), goods)
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								mAdapter.notifyDataSetChanged();
								calculateTotal();
								Intent intent = new Intent("refresh_main_bottom_data");
								mContext.sendBroadcast(intent);
							}
						}
					});
					edit.addTextChangedListener(new TextWatcher() {
						private boolean mIsChange = false;

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Keeps the cursor at the end of the text after each change.
							edit.setSelection(s.length());
							if (!mIsChange && !PublicFunction.isStringNullOrEmpty(edit.getText().toString())) {
								int num = 1;
								try {
									num = Integer.parseInt(edit.getText().toString());
									if (num < 1)
										num = 1;
									goods.setNumber(num);
								} catch (NumberFormatException e) {
									e.printStackTrace();
									goods.setNumber(num);
								}
								// mIsChange blocks the setText below from running this parsing
								// again when it re-enters afterTextChanged.
								mIsChange = true;
								edit.setText(String.valueOf(num));
								mIsChange = false;
							}
						}
					});

				}
			}
		}
	}

	private class LoadShopGoodsThread extends AsyncTask<Void, Void, List<Goods>> {

		/**
		 * Set only for ClientProtocolException and IOException; URI and XML parsing errors leave
		 * it false, so no failure toast appears for them.
		 */
		private boolean mLoadFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("购物车加载中");
		}

		@Override
		protected List<Goods> doInBackground(Void... params) {
			List<Goods> tempGoods = null;
			String userId = PublicFunction.getPrefString("userId", "");
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/getShoppingsDetail?userId=" + userId;

			// Without a user id nothing is fetched or read, and the task returns null.
			if (!PublicFunction.isStringNullOrEmpty(userId)) {
				ParseTool tool = new ParseTool();

				InputStream inputStream = null;
				try {
					inputStream = tool.getUrlDataOfGet(url, false);
					tempGoods = tool.getShoppingCartList(inputStream);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					mLoadFailed = true;
				} catch (IOException e) {
					e.printStackTrace();
					mLoadFailed = true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only a non-empty server list replaces the user's non-service rows; an empty
					// or failed response leaves the stored rows untouched.
					if (tempGoods != null && tempGoods.size() != 0) {
						String where = "user_id = ? AND goods_type IS NOT ?";
						mContext.getContentResolver().delete(OProvider.SHOPPING_CARD_URI, where,
								new String[] { userId, "100" });
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						for (Goods goods : tempGoods) {
							ContentValues values = new ContentValues();
							String userid = PublicFunction.getPrefString("userId", "");
							values.put("goods_id", goods.getGoodsId());
							values.put("goods_name", goods.getGoodsName());
							values.put("user_id", userid);
							String price = "";
							// Stores the sale price, or the goods price string when the sale price
							// is 0, or an empty string when both are missing.
							if (goods.getSalePrice() == 0) {
								if (goods.getGoodsPrice() == null || "".equals(goods.getGoodsPrice())) {
								} else {
									price = goods.getGoodsPrice();
								}
							} else {
								price = String.valueOf(goods.getSalePrice());
							}
							values.put("goods_price", price);
							String picUrl = goods.getPicUrl();
							// Only the first comma-separated picture address is stored; for
							// example, "a.jpg,b.jpg" stores "a.jpg", and a null address stores "".
							String[] urls = picUrl == null ? null : picUrl
									.split(",");
							values.put("goods_url", urls == null ? "" :
									urls.length > 0 ? urls[0] : "");
							values.put("goods_count", String.valueOf(goods.getNumber()));
							values.put("seller_id", goods.getSellerId());
							values.put("support_coupons", goods.getSupportCoupons());
							values.put("goods_type", goods.getGoodsType());
							values.put("seller_name", goods.getSellerName());
							values.put("standard_model", goods.getModel());
							values.put("sg_brand", goods.getBrand());
							values.put("delivery_type", goods.getDeliveryType());
							values.put("project_id", goods.getProjectId());
							ops.add(ContentProviderOperation.newInsert(OProvider.SHOPPING_CARD_URI).withValues(values)
									.build());
						}
						ContentResolver resolver = mContext.getContentResolver();
						try {
							// The inserts run as one batch sent to the provider authority; an
							// exception is only printed, and the delete above has already run.
							resolver.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", ops);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				// the user's booked services (goods_type 100) are kept in the cart table only
				Cursor cursor = mContext.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null,
						"user_id = ? AND goods_type = ?", new String[] { userId, "100" }, null);
				// Service rows are appended after the server list, or into a new list, so the
				// result is non-null whenever a user id exists.
				tempGoods = tempGoods == null ? new ArrayList<Goods>() : tempGoods;
				// The cursor starts before the first row, so moveToNext visits every row.
				while (cursor != null && cursor.moveToNext()) {
					tempGoods.add(readGoods(cursor));
				}
				if (cursor != null) {
					cursor.close();
				}
			}

			return tempGoods;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(List<Goods> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (mLoadFailed) {
				showCustomToast("\u8d2d\u7269\u8f66\u66f4\u65b0\u5931\u8d25..");
			}
			mGoodsTemp.clear();
			if (null != result && result.size() > 0) {
				mGoodsTemp.addAll(result);
			}
			// mGoods is refilled with only the default project's goods, the same filter
			// LoadGoodsThread applies.
			mGoods.clear();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			if (mGoodsTemp != null) {
				for (Goods g : mGoodsTemp) {
					if (projectId.equals(g.getProjectId())) {
						mGoods.add(g);
					}
				}
			}
			// An empty cart hides edit, delete, checkout and select-all; the encouraging toast
			// appears only when loading did not fail.
			if (mGoods.size() == 0) {
				if (!mLoadFailed) {
					showCustomToast("赶紧添加商品进购物车吧!");
				}
				mTvRight.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
				mBtnAccount.setVisibility(View.GONE);
				mCheckBoxLayout.setVisibility(View.GONE);
			} else {

				// A non-empty cart restores those controls and forces normal mode, whatever mode
				// was active before the reload.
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
			// Cleared because group positions may point to different sellers after regrouping.
			groupSelected.clear();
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
					if (!selId.contains(g.getSellerId()))
						selId.add(g.getSellerId());
				}
			}
			mAdapter.notifyDataSetChanged();
			// 展开所有组
			int groupCount = mAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				mListView.expandGroup(i);
			}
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

	/**
	 * Fetches one seller's goods from the server; onPostExecute keeps at most the first three as
	 * recommendations.
	 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<GoodsCar>> {
		private String sellerId;

		public LoadTask(String sellerId) {
			this.sellerId = sellerId;
		}

		@Override
		protected ArrayList<GoodsCar> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsBySeller?sellerId=" + sellerId;
			InputStream input = null;
			ArrayList<GoodsCar> temp = null;
			try {
				input = tool.getUrlDataOfGet(url, false);
				temp = tool.getGoodsCar(input);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				FileTool.closeQuietly(input);
			}
			// Returns null after any caught exception, and onPostExecute then adds nothing.
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsCar> result) {
			super.onPostExecute(result);
			// Each task shows its own loading dialog in onPreExecute, so the dialog is dismissed
			// only if it is still showing.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result != null && result.size() != 0) {
				// Takes at most three results; for example, 5 results add 3 and 2 results add 2.
				// Tasks run in parallel, so recomedGood grows in completion order.
				int pos = 3;
				if (result.size() <= 3) {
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
			showLoadingDialog(getString(R.string.download_car_request));
		}
	}

	private void setData() {
		// Rebuilds both lists from all of recomedGood each time, so after several sellers' tasks
		// they hold every recommendation collected so far.
		gpath.clear();
		gshuo.clear();
		for (GoodsCar car : recomedGood) {
			gpath.add("http://shop.example/qpi/" + car.getGoodsPic());
			// The caption is the goods name and its price on two lines.
			gshuo.add(car.getGoodsName() + "\n" + car.getGoodsPrice());
		}
		ia.notifyDataSetChanged();
	}

	class ImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> ipath;
		private ArrayList<String> arr;
		private LayoutInflater layoutInflater;

		public ImageAdapter(Context ctx, ArrayList<String> paths, ArrayList<String> texts) {
			context = ctx;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ipath = paths;
			arr = texts;
		}

		@Override
		public int getCount() {
			return ipath.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; click handling maps the position to recomedGood instead
			// of using the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// 每次都重新填充视图，不复用convertView
			if (true) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.pic_text_layout, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Index position reads the matching entries of the two parallel lists.
			displayImage(ipath.get(position), viewHolder.image);
			viewHolder.text.setText(arr.get(position));
			return convertView;
		}
	}

	/**
	 * Holder for ImageAdapter rows: the recommendation image and its caption.
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView text;
	}

	/**
	 * Loads a recommendation image with the fragment's rounded options and, once loaded, sizes the
	 * view to the screen width at the image's aspect ratio.
	 */
	private void displayImage(String url, ImageView full_image) {
		imageLoader.displayImage(url, full_image, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.i("onLoadingStarted imageUri:" + imageUri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageView = ((ImageView) view);
				// The view is null-checked before its bitmap is cleared on failure.
				if (imageView != null) {
					imageView.setImageBitmap(null);
				}
				Log.i("onLoadingFailed imageUri:" + imageUri);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.i("onLoadingComplete imageUri:" + imageUri);
				ImageView imageView = (ImageView) view;
				if (loadedImage != null) {
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();
					// Height equals width × h / w in integer arithmetic; for example, a 1080 px
					// screen and a 400×300 image give 1080×810.
					imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width * h / w));
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
}
