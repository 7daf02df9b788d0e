/*
 * Shows the signed-in user's coupons as a paged pull-to-refresh list split into three tabs, and
 * lets the user add a coupon either by scanning a code or by typing one. Each network call runs in
 * its own AsyncTask: LoadingInfoAsync fetches one page for the current type and pageNum,
 * upLoaderAddCouponTask redeems addCode, and ItemTask fetches the categories a tapped coupon
 * supports and shows them in a popup. The activity fields type, pageNum, addCode and addCoupon are
 * shared state that these tasks read from their background threads. Because of that, each field
 * must be set before its task is executed. Results flow back through onPostExecute into mDate, the
 * adapter, toasts, the add-result dialog or the popup.
 */
package com.talvifen.owner.ui.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.model.MyCoupon;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.talvifen.zxing.view.MipcaActivityCapture;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks for two things: the three tab buttons through onClick, and list rows through
 * onItemClick.
 */
public class MyCouponsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button mBtnGood;
    private Button mBtnLimitBuy;
    private Button mBtnTeamBuy;
    private ListView listView;
    private View mRootLayout;
    /**
     * This is the same list instance that MyAdapter holds, so changes made here show up in the
     * list only after adapter.notifyDataSetChanged() is called on the UI thread.
     */
    private List<MyCoupon> mDate = new ArrayList<MyCoupon>();
    /**
     * Set to 1, 2 or 3 by the three tab buttons in onClick, and sent as the type query parameter
     * of the list request.
     */
    private int type = 1; // 商品
    /**
     * Lets onActivityResult tell the scanner's result apart from any other activity result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private BaseAdapter adapter;
    /**
     * Filled by upLoaderAddCouponTask on its background thread. Its onPostExecute and
     * MyAddCouponDialog.initView read it afterwards, so it is only meaningful once that task has
     * finished.
     */
    private MyCoupon addCoupon;
    /**
     * The code to redeem. It must be assigned before upLoaderAddCouponTask runs, because the task
     * reads it both in the request URL and when choosing its result message.
     */
    private String addCode = "";
    /**
     * One-based page index for the list request. Pull-down and tab changes reset it to 1; pull-up
     * increments it; LoadingInfoAsync steps it back when a later page comes back empty.
     */
    private int pageNum = 1;
    private View root;
    private WindowManager wm;
    /**
     * Screen width in pixels, read once in init and used to size the popup to three quarters of
     * it.
     */
    private int width;
    private int height;
    /**
     * One popup built once in init and reused for every row tap; ItemTask fills its three text
     * views before each showing.
     */
    private PopupWindow popup;
    private TextView popSp;
    private TextView popFw;
    private TextView popTg;

    private PullToRefreshListView mPListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoupons);
        // All view lookup, listener wiring and the first page load happen in init, so
        // setContentView must run first.
        init();
    }

    private void init() {
        TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.my_coupon));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.imageRight).setVisibility(View.GONE);
        TextView textRight = (TextView) findViewById(R.id.textRight);
        textRight.setVisibility(View.VISIBLE);
        textRight.setText(R.string.my_coupon_add);

        mBtnGood = (Button) findViewById(R.id.type_goods_btn);
        mBtnGood.setOnClickListener(this);
        // The goods tab starts selected to match the initial type of 1.
        mBtnGood.setSelected(true);
        mBtnLimitBuy = (Button) findViewById(R.id.type_buying_btn);
        mBtnLimitBuy.setOnClickListener(this);
        mBtnTeamBuy = (Button) findViewById(R.id.type_teambuying_btn);
        mBtnTeamBuy.setOnClickListener(this);

        mPListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = mPListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.light_gray));
        // Turns on loading when the list is scrolled to the bottom, which ends in
        // onPullUpToRefresh.
        mPListView.setScrollLoadEnabled(true);

        adapter = new MyAdapter(this, mDate);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        mRootLayout = (View) findViewById(R.id.publish_root_layout);
        // Kept invisible, not gone, until a page with at least one coupon arrives.
        mRootLayout.setVisibility(View.INVISIBLE);

        // First load with type 1 and pageNum 1.
        refreshData();
        mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from the first page, and LoadingInfoAsync then
                // replaces mDate instead of appending to it.
                pageNum = 1;
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page; if it comes back empty, LoadingInfoAsync undoes this
                // increment so the next pull asks for the same page again.
                pageNum++;
                refreshData();
            }
        });

        // The popup content is inflated once here. The lookups below keep references that ItemTask
        // later fills with category text.
        root = this.getLayoutInflater().inflate(R.layout.my_coupon_popup, null);
        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        popup = new PopupWindow(root);
        popSp = (TextView) root.findViewById(R.id.my_coupon_popup_sp);
        popTg = (TextView) root.findViewById(R.id.my_coupon_popup_tg);
        popFw = (TextView) root.findViewById(R.id.my_coupon_popup_fw);
        // Tapping anywhere on the popup content closes it and blanks all three lines, so stale
        // text never appears before ItemTask sets new values.
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                popSp.setText("");
                popTg.setText("");
                popFw.setText("");
            }
        });
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    /**
     * Opens an action sheet whose entries come from R.array.add_coupon_type. Item 1 starts the
     * scanner, and its result arrives in onActivityResult. Item 2 asks for the code in a text
     * dialog. Both paths end by storing addCode and running upLoaderAddCouponTask.
     */
    public void onRightClicked(View view) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.addSheetItems(R.array.add_coupon_type, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 1:
                                Intent intent = new Intent();
                                intent.setClass(MyCouponsActivity.this, MipcaActivityCapture.class);
                                // With CLEAR_TOP, if a scanner activity already sits in the task,
                                // the activities above it are cleared instead of stacking a second
                                // one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                                break;
                            case 2:
                                final EditText inputServer = new EditText(
                                        MyCouponsActivity.this);
                                inputServer.setFocusable(true);
                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                                        MyCouponsActivity.this,
                                        R.style.dialogTheme_Holo_Light);
                                builder.setTitle(
                                        MyCouponsActivity.this.getString(R.string.please_input_code))
                                        .setView(inputServer)
                                        .setNegativeButton(R.string.cancel, null);
                                builder.setPositiveButton(
                                        MyCouponsActivity.this.getString(R.string.text_confirm),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String inputName = inputServer.getText().toString();
                                                // An empty entry only shows a toast, and the add
                                                // task is not started. The AlertDialog still closes,
                                                // as positive buttons dismiss it by default.
                                                if (PublicFunction.isStringNullOrEmpty(inputName)) {
                                                    showCustomToast("优惠券编号不能为空");
                                                } else {
                                                    addCode = inputName;
                                                    // addCode is assigned on the line above before
                                                    // execute, because the task's background thread
                                                    // reads the field.
                                                    new upLoaderAddCouponTask().execute(
                                                            new Void[0]);
                                                }
                                            }
                                        });
                                builder.show();
                                break;
                            default:
                                break;
                        }

                    }
                });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    addCode = data.getStringExtra("result");
                    Log.i("addCode=" + addCode);
                    new upLoaderAddCouponTask().execute(new Void[0]);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tab click restarts at page 1. The type value and the selected state and text
        // colour of the three buttons are set together, so exactly one button appears selected.
        pageNum = 1;
        switch (v.getId()) {
            case R.id.type_goods_btn:
                type = 1;
                mBtnGood.setSelected(true);
                mBtnLimitBuy.setSelected(false);
                mBtnTeamBuy.setSelected(false);
                mBtnGood.setTextColor(getResources().getColor(R.color.white));
                mBtnLimitBuy.setTextColor(getResources().getColor(R.color.black));
                mBtnTeamBuy.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.type_buying_btn:
                type = 2;
                mBtnGood.setSelected(false);
                mBtnLimitBuy.setSelected(true);
                mBtnTeamBuy.setSelected(false);
                mBtnGood.setTextColor(getResources().getColor(R.color.black));
                mBtnLimitBuy.setTextColor(getResources().getColor(R.color.white));
                mBtnTeamBuy.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.type_teambuying_btn:
                type = 3;
                mBtnGood.setSelected(false);
                mBtnLimitBuy.setSelected(false);
                mBtnTeamBuy.setSelected(true);
                mBtnGood.setTextColor(getResources().getColor(R.color.black));
                mBtnLimitBuy.setTextColor(getResources().getColor(R.color.black));
                mBtnTeamBuy.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        // The old tab's rows are cleared and redrawn empty before the reload starts, so they are
        // not shown under the new tab while the request is in flight.
        mDate.clear();
        adapter.notifyDataSetChanged();
        refreshData();
    }

    /**
     * Crops the bitmap to a centred square and draws it onto a new ARGB_8888 bitmap, after first
     * drawing a filled rounded rectangle whose corner radius is half the square's side. Its only
     * caller is displayImage's completion callback.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For a tall or square image, the top width-by-width square is taken. For example, 100x300
        // gives src (0,0,100,100), dst (0,0,100,100) and a radius of 50.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // For a wide image, equal margins are cut from left and right. With 300x100, clip is
            // (300-100)/2 = 100, src is (100,0,200,100) and dst is (0,0,100,100). The division is
            // done in int, so an odd difference such as 301-100 gives 50 and leaves a
            // 101-pixel-wide source that is scaled into 100.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // width and height were both set to the shorter side above, so the output is always
        // square.
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿
        // Fills the canvas with fully transparent black so that areas outside the drawn shapes
        // stay clear.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 圆角矩形
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Each call starts a new LoadingInfoAsync that reads type and pageNum as they stand when its
     * background thread runs.
     */
    private void refreshData() {
        new LoadingInfoAsync().execute(new Void[0]);
    }

    /**
     * Loads one page of up to 10 coupons. It returns null when there is no stream or any listed
     * exception occurs, and otherwise returns the parsed list; onPostExecute tells those cases
     * apart.
     */
    private class LoadingInfoAsync extends AsyncTask<Void, Void, List<MyCoupon>> {

        @Override
        protected List<MyCoupon> doInBackground(Void... params) {
            // The stored userId falls back to an empty string when none is saved, and it is sent
            // unencoded in the query.
            String userId = PublicFunction.getPrefString("userId", "");
            String url = "http://api.example/qpi/rest/goodsModuleInfo/checkCouponsListForUser?type="
                    + type + "&userId=" + userId + "&perSize=" + 10 + "&pageNum=" + pageNum;
            ParseTool tool = new ParseTool();
            List<MyCoupon> tempCoupons = null;
            try {
                InputStream in = tool.getUrlDataOfGet(url, false);
                // A null stream is treated as a connection failure; returning null here makes
                // onPostExecute show the failure toast.
                if (in == null) {
                    return null;// connection error
                } else {
                    tempCoupons = tool.getMyCouponsList(in);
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

            // tempCoupons is assigned only after parsing succeeds, so any caught exception leaves
            // it null.
            return tempCoupons;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MyCoupon> tempCoupons) {

            super.onPostExecute(tempCoupons);
            dismissLoadingDialog();
            // Both completion calls are made because this task cannot tell whether a pull-down, a
            // pull-up or neither started it; each call ends its own indicator.
            mPListView.onPullDownRefreshComplete();
            mPListView.onPullUpRefreshComplete();
            if (tempCoupons != null) {
                // The loop walks backwards so that removing an entry does not shift the positions
                // still to be checked.
                for (int i = tempCoupons.size() - 1; i >= 0; i--) {
                    if (tempCoupons.get(i) == null) {
                        tempCoupons.remove(tempCoupons.get(i));
                    } else if (PublicFunction.isStringNullOrEmpty(tempCoupons.get(i).getMarketName())) {
                        tempCoupons.remove(tempCoupons.get(i));
                    }
                }
            }
            // Emptiness is checked after filtering, so a page whose entries were all dropped
            // counts as empty.
            if (tempCoupons != null && tempCoupons.size() > 0) {
                if (pageNum == 1) {
                    mDate.clear();
                }

                mDate.addAll(tempCoupons);

                if (mDate.size() > 0) {
                    mRootLayout.setVisibility(View.VISIBLE);
                } else {
                    mRootLayout.setVisibility(View.INVISIBLE);
                }

                adapter.notifyDataSetChanged();
            } else {
                // A later page that is empty is taken as having reached the end: the increment is
                // undone and the rows already shown are kept. On page 1 only an actual empty list
                // clears the display; a null result keeps whatever was there.
                if (pageNum > 1) {
                    pageNum--;
                } else if (tempCoupons != null) {
                    mDate.clear();
                    mRootLayout.setVisibility(View.INVISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // In this branch the list is either null or empty, so the failure toast appears
                // only for null. For example, an empty page 1 clears the list silently, while a
                // network error on page 1 keeps the old rows and shows the toast.
                if (tempCoupons == null || tempCoupons.size() != 0) {
                    showCustomToast("网络请求失败");
                }
            }

        }

    }

    /**
     * Renders MyCoupon rows from the shared mDate list, reusing row views through Holder tags.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<MyCoupon> data;
        private DisplayImageOptions mOptions;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        /**
         * Row backgrounds indexed by ticket type minus one: type 1 uses index 0, and so on up to
         * type 5 using index 4.
         */
        private int[] drawableColors = new int[] {
                R.drawable.mycoupons_xianjinquan_selector,
                R.drawable.mycoupons_zhekouquan_selector,
                R.drawable.mycoupons_manjianquan_selector,
                R.drawable.mycoupons_maizengquan_selector,
                R.drawable.mycoupons_fuliquan_selector
        };

        @SuppressWarnings("deprecation")
        public MyAdapter(Context context, List data) {
            this.context = context;
            this.data = data;
            // Images are cached in memory and on disk, scaled to the exact target size and drawn
            // with corners rounded at a radius of 20 pixels. Null placeholders mean nothing is
            // shown while an image loads, when the URI is empty or when loading fails.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null).showImageForEmptyUri(null)
                    .showImageOnFail(null).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(20)).build();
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, null);
                holder.view = (RelativeLayout) convertView
                        .findViewById(R.id.my_coupon_relativelayout);
                holder.couponsIcon = (ImageView) convertView.findViewById(R.id.my_coupon_icon);
                holder.couponsTitle = (TextView) convertView.findViewById(R.id.my_coupon_name);
                holder.couponsPrePrice = (TextView) convertView.findViewById(R.id.coupon_pre_price);
                holder.couponsConPrice = (TextView) convertView.findViewById(R.id.coupon_con_price);
                holder.couponsProperty = (TextView) convertView.findViewById(R.id.coupon_property);
                holder.couponsEndDay = (TextView) convertView.findViewById(R.id.my_coupons_endday);
                holder.couponsType = (TextView) convertView.findViewById(R.id.my_coupons_type);
                holder.couponsShowEndDay = (TextView) convertView
                        .findViewById(R.id.my_coupons_show_endday);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Logs only whether the entry is null, not the market name itself.
            Log.i("data.get(position).getMarketName()=" + (data.get(position) == null));
            holder.couponsTitle.setText(data.get(position).getMarketName());
            if (data.get(position).getEndDate() != null && !data.get(position).getEndDate().equals("")) {
                holder.couponsEndDay.setText(data.get(position).getEndDate());
                holder.couponsShowEndDay.setVisibility(View.VISIBLE);
            } else {
                holder.couponsEndDay.setText("没有有效期");
                holder.couponsShowEndDay.setVisibility(View.GONE);
            }
            // Recycled rows may have this view hidden from an earlier item, so it is made visible
            // again before the checks below decide.
            holder.couponsProperty.setVisibility(View.VISIBLE);
            // When both values are present the line shows "property|module", for example "A|B".
            // When neither is present the line is hidden. When only one is present, that one is
            // shown alone.
            if (!PublicFunction.isStringNullOrEmpty(data.get(position).getProperty())
                    && !PublicFunction.isStringNullOrEmpty(data.get(position).getCpModule())) {
                holder.couponsProperty
                        .setText(data.get(position).getProperty() + "|"
                                + data.get(position).getCpModule());
            } else if (PublicFunction.isStringNullOrEmpty(data.get(position).getProperty())
                    && PublicFunction.isStringNullOrEmpty(data.get(position).getCpModule())) {
                holder.couponsProperty.setVisibility(View.GONE);
            } else if (PublicFunction.isStringNullOrEmpty(data.get(position).getCpModule())) {
                holder.couponsProperty.setText(data.get(position).getProperty());
            } else {
                holder.couponsProperty.setText(data.get(position).getCpModule());
            }

            // Made visible again for the same reason as the property line; the branches below hide
            // it when their type does not use it.
            holder.couponsConPrice.setVisibility(View.VISIBLE);
            if (!PublicFunction.isStringNullOrEmpty(data.get(position).getTicketstype())) {
                // A non-numeric ticketstype makes Integer.valueOf throw NumberFormatException.
                // Types 1 and 5 show a price plus an optional threshold line. Type 2 shows a
                // discount. Type 3 puts threshold and reduction on one line. Type 4 shows buy and
                // give counts.
                switch (Integer.valueOf(data.get(position).getTicketstype())) {
                    case 1:
                        holder.view.setBackgroundResource(drawableColors[0]);
                        holder.couponsType.setText("现金券");
                        holder.couponsPrePrice.setText("￥"
                                + data.get(position).getPreferentialPrice());
                        if (!PublicFunction.isStringNullOrEmpty(data.get(position)
                                .getConditionsPrice())) {
                            holder.couponsConPrice.setText("满"
                                    + data.get(position).getConditionsPrice()
                                    + "可用");
                        } else {
                            holder.couponsConPrice.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        holder.view.setBackgroundResource(drawableColors[1]);
                        holder.couponsType.setText("折扣券");
                        if (!PublicFunction.isStringNullOrEmpty(data.get(position).getDiscount())) {
                            // The discount goes through PublicFunction.round with zero places and
                            // is then divided by 10.0. A rounded value of 85, for example,
                            // displays as 8.5 followed by the discount suffix.
                            double i = (PublicFunction.round(
                                    Double.valueOf(data.get(position).getDiscount()), 0) / 10.0);
                            holder.couponsPrePrice.setText(i + "折");
                        }
                        if (!PublicFunction.isStringNullOrEmpty(data.get(position)
                                .getConditionsPrice())) {
                            holder.couponsConPrice.setText("满"
                                    + data.get(position).getConditionsPrice()
                                    + "可用");
                        } else {
                            holder.couponsConPrice.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        holder.view.setBackgroundResource(drawableColors[2]);
                        holder.couponsType.setText("满减券");
                        // Threshold and reduction share one line here, which is why the separate
                        // threshold line is hidden for this type.
                        holder.couponsPrePrice.setText("满"
                                + data.get(position).getConditionsPrice() + "减"
                                + data.get(position).getPreferentialPrice());
                        holder.couponsConPrice.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.view.setBackgroundResource(drawableColors[3]);
                        holder.couponsType.setText("买赠券");
                        holder.couponsPrePrice.setText("买" + data.get(position).getBuyNumber()
                                + "赠" + data.get(position).getGivenNumber());
                        holder.couponsConPrice.setVisibility(View.GONE);
                        break;
                    case 5:
                        holder.view.setBackgroundResource(drawableColors[4]);
                        holder.couponsType.setText("福利券");
                        holder.couponsPrePrice.setText("￥"
                                + data.get(position).getPreferentialPrice());
                        if (!PublicFunction.isStringNullOrEmpty(data.get(position)
                                .getConditionsPrice())) {
                            holder.couponsConPrice.setText("满"
                                    + data.get(position).getConditionsPrice()
                                    + "可用");
                        } else {
                            holder.couponsConPrice.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
            return convertView;
        }

        /**
         * Loads url into the given ImageView with mOptions and logs each loading stage. When
         * loading completes, the image is replaced by toRoundBitmap's output.
         */
        public void displayImage(String url, ImageView full_image) {
            mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.i("onLoadingStarted imageUri:" + imageUri);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.i("onLoadingFailed imageUri:" + imageUri);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.i("onLoadingComplete imageUri:" + imageUri);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(toRoundBitmap(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Log.i("onLoadingCancelled imageUri:" + imageUri);
                }
            });
        }

        private class Holder {
            private RelativeLayout view;
            private ImageView couponsIcon;
            private TextView couponsTitle;
            private TextView couponsPrePrice;
            private TextView couponsConPrice;
            private TextView couponsProperty;
            private TextView couponsEndDay;
            private TextView couponsType;
            private TextView couponsShowEndDay;
        }
    }

    /**
     * Sends addCode and the user id to the server and returns a status code. -1 means no stream or
     * an IOException. -2 means the response parsed to no coupon. 0 covers success and the other
     * caught exceptions, and in that case addCoupon tells them apart.
     */
    private class upLoaderAddCouponTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            // Cleared first so that a coupon from an earlier run cannot be shown if this run fails
            // before parsing.
            addCoupon = null;
            String userId = PublicFunction.getPrefString("userId", "");
            ParseTool tool = new ParseTool();
            try {
                // Both values are URL-encoded as UTF-8 because addCode may come from free text
                // typed by the user or from scanned text.
                String url = "http://api.example/qpi/rest/goodsModuleInfo/checkCouponsForUser?couponsCode="
                        + URLEncoder.encode(addCode, "UTF-8") + "&userId="
                        + URLEncoder.encode(userId, "UTF-8");
                Log.i("url=" + url);
                InputStream in = tool.getUrlDataOfGet(url, false);
                // A missing stream is reported as -1, the same network-failure code the
                // IOException branch uses.
                if (in == null) {
                    return -1;// connection error
                } else {
                    addCoupon = tool.getMyCoupon(in);

                    // The server returned nothing usable for this code; onPostExecute turns -2
                    // into a not-found-or-used message.
                    if (addCoupon == null) {
                        return -2;// coupon is empty,deleted, or already
                                  // used.
                    }

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Only IOException is mapped to -1. The other exceptions leave result at 0 with
                // addCoupon still null, so onPostExecute shows nothing for them.
                result = -1;
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            switch (result) {
                case -1:
                    showCustomToast("网络请求失败");
                    break;
                case -2:
                    if (addCode.contains("@")) {
                        showCustomToast("礼包不存在或者已被使用");
                    } else {
                        showCustomToast("优惠券不存在或者已被使用");
                    }

                    break;
                default:
                    if (addCoupon != null) {
                        if (addCode.contains("@")) {
                            showCustomToast("礼包兑换成功");
                        } else {
                            // The dialog window is stretched to full width and anchored to the
                            // bottom of the screen. These attributes are set before show so that
                            // they apply to the first layout.
                            MyAddCouponDialog selectDialog = new MyAddCouponDialog(
                                    MyCouponsActivity.this,
                                    R.style.dialogTheme_Holo_Light);
                            Window win = selectDialog.getWindow();
                            WindowManager.LayoutParams lp = win.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            lp.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM; // 设置重力
                            win.setAttributes(lp);// 设置宽高
                            selectDialog.setCanceledOnTouchOutside(true);
                            selectDialog.show();
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Bottom sheet that shows the coupon just redeemed, read from the activity's addCoupon field.
     * Its confirm button closes it and reloads the list.
     */
    private class MyAddCouponDialog extends Dialog {
        private Button comfirm;
        private ImageView coupon_icon;
        private TextView coupon_name;
        private TextView coupon_type;
        private TextView coupon_enddate;
        private TextView coupon_price;

        public MyAddCouponDialog(Context contexts, int theme) {
            super(contexts, theme);
        }

        public MyAddCouponDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.addcoupon_layout);
            initView();
        }

        private void initView() {
            comfirm = (Button) findViewById(R.id.comfirm);
            coupon_icon = (ImageView) findViewById(R.id.coupon_icon);
            coupon_name = (TextView) findViewById(R.id.coupon_name);
            coupon_type = (TextView) findViewById(R.id.coupon_type);
            coupon_enddate = (TextView) findViewById(R.id.coupon_enddate);
            coupon_price = (TextView) findViewById(R.id.coupon_price);

            // Fields are filled only when a coupon is present; otherwise the layout's default
            // texts stay in place.
            if (addCoupon != null) {
                // An empty market name falls back to the coupon number, so the dialog always shows
                // some identifier.
                if (addCoupon.getMarketName() != null &&
                        !addCoupon.getMarketName().equals("")) {
                    coupon_name.setText(addCoupon.getMarketName());
                } else {
                    coupon_name.setText(addCoupon.getCpNo());
                }
                if (addCoupon.getEndDate() != null && !addCoupon.getEndDate().equals("")) {
                    coupon_enddate.setText("有效期：" + addCoupon.getEndDate());
                } else {
                    coupon_enddate.setText("没有有效期");
                }
                // Uses the same type numbering as MyAdapter.getView. Unlike the list, the discount
                // is shown as it was received, without rounding or dividing.
                switch (Integer.valueOf(addCoupon.getTicketstype())) {
                    case 1:
                        coupon_type.setText("现金券");
                        coupon_price.setText("¥" + addCoupon.getPreferentialPrice());
                        break;
                    case 2:
                        coupon_type.setText("折扣券");
                        coupon_price.setText(addCoupon.getDiscount() + "折");
                        break;
                    case 3:
                        coupon_type.setText("满减券");
                        coupon_price.setText("满" + addCoupon.getConditionsPrice() + "减"
                                + addCoupon.getPreferentialPrice());
                        break;
                    case 4:
                        coupon_type.setText("买赠券");
                        coupon_price.setText("买" + addCoupon.getBuyNumber() + "赠"
                                + addCoupon.getGivenNumber());
                        break;
                    case 5:
                        coupon_type.setText("福利券");
                        coupon_price.setText("¥" + addCoupon.getPreferentialPrice());
                        break;
                    default:
                        break;
                }
            }

            // Reloading after dismiss makes the list pick up the coupon just added, using the
            // current type and pageNum.
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    refreshData();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCoupon myCoupon = (MyCoupon) parent.getAdapter().getItem(position);
        String cpNo = myCoupon.getCpNo();
        // Without a coupon number there is nothing to query, so only a toast is shown.
        if (PublicFunction.isStringNullOrEmpty(cpNo)) {
            showCustomToast("您当前优惠券尚无No");
        } else {
            ItemTask task = new ItemTask(cpNo);
            task.execute(new Void[0]);
        }
    }

    /**
     * Fetches the supported categories for one coupon number, passed in through the constructor.
     * Its onPostExecute shows them in the shared popup.
     */
    private class ItemTask extends AsyncTask<Void, Void, MyCoupon> {

        String myCpNo;

        public ItemTask(String cpNo) {
            myCpNo = cpNo;
        }

        @Override
        protected MyCoupon doInBackground(Void... arg0) {
            ParseTool tool = new ParseTool();
            MyCoupon myCou = null;
            try {
                // The coupon number is URL-encoded as UTF-8 before it is placed in the query.
                String url = "http://api.example/qpi/rest/goodsModuleInfo/getCouponsSupport?cpNo="
                        + URLEncoder.encode(myCpNo, "UTF-8");
                InputStream inputStream = tool.getUrlDataOfGet(url, false);
                if (inputStream == null) {
                    // Both a missing stream and any caught exception end with null, which
                    // onPostExecute reports with a single toast.
                    return null;
                } else {
                    myCou = tool.getCouponsSupport(inputStream);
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
            return myCou;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在加载...");
        }

        @Override
        protected void onPostExecute(MyCoupon result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed only if it is still showing.
            if (isLoadingDialogShow())
                dismissLoadingDialog();
            if (result != null) {
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup takes three quarters of the screen width, for example 810 pixels on a
                // 1080-pixel-wide screen. Its height wraps its content.
                popup.setWidth(width * 3 / 4);
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                // A non-null background, together with focusable and outside-touchable, lets the
                // popup close on outside taps and the back key.
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(listView, Gravity.CENTER, 0, 0);
                // The first line shows the goods categories when present. When all three
                // categories are empty, it instead shows the text saying the coupon works without
                // conditions. Otherwise it is hidden.
                if (!PublicFunction.isStringNullOrEmpty(result.getSupportSpCategory())) {
                    popSp.setVisibility(View.VISIBLE);
                    popSp.setText("商品栏目：" + result.getSupportSpCategory());
                } else if (PublicFunction.isStringNullOrEmpty(result.getSupportFwCategory())
                        && PublicFunction.isStringNullOrEmpty(result.getSupportSpCategory())
                        && PublicFunction.isStringNullOrEmpty(result.getSupportTgCategory())) {
                    popSp.setVisibility(View.VISIBLE);
                    popSp.setText("此券支持任意条件使用");
                } else {
                    popSp.setVisibility(View.GONE);
                }
                // The group-buy and service lines are decided on their own, each shown only when
                // its own category is non-empty.
                if (!PublicFunction.isStringNullOrEmpty(result.getSupportTgCategory())) {
                    popTg.setVisibility(View.VISIBLE);
                    popTg.setText("团购栏目：" + result.getSupportTgCategory());
                } else {
                    popTg.setVisibility(View.GONE);
                }
                if (!PublicFunction.isStringNullOrEmpty(result.getSupportFwCategory())) {
                    popFw.setVisibility(View.VISIBLE);
                    popFw.setText("服务栏目：" + result.getSupportFwCategory());
                } else {
                    popFw.setVisibility(View.GONE);
                }
            } else {
                // Reached only when ItemTask returned null, that is, when no stream came back or
                // an exception was caught.
                showCustomToast("接口尚未上传至示例服务器");
            }
        }

    }

}
