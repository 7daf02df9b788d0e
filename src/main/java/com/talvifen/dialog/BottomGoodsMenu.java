/*
 * Shows a bottom pop-up panel where the user picks a quantity and a model of one Goods item, then
 * adds it to the cart or buys it. The constructor builds the panel and its window, then initView
 * binds the buttons to this class and initData fills in the picture, name, price, stock and model
 * tags. Quantity clicks keep the count between 1 and the remaining stock. The buy and cart buttons
 * copy the count into chooseGoodsNum and require a non-empty chooseModel before passing the click
 * to the caller's listener, which reads those two public fields. Tapping above the panel or the
 * close icon dismisses it.
 */
package com.talvifen.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.Goods;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.flowtagview.FlowTagLayout;
import com.talvifen.view.flowtagview.OnTagSelectListener;
import com.talvifen.view.flowtagview.TagAdapter;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BottomGoodsMenu implements OnClickListener, OnTouchListener {

    /**
     * Needed as an Activity, not just a Context, because show() looks up the activity's content
     * view to anchor the window.
     */
    private Activity mContext;
    private View mMenuView;
    private Goods mGoods;
    private PopupWindow popupWindow;
    /**
     * Caller's listener; it receives the buy, cart and any unhandled clicks after this class has
     * checked them.
     */
    private OnClickListener clickListener;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    private ImageView closedIv;
    private ImageView goodsPic;
    private TextView goodsName;
    private TextView goodsPrice;
    private TextView retainNumber;
    private TextView mEtNum;
    private Button btnMinus;
    private Button btnAdd;
    private Button confirmBuy;
    private Button addCar;
    private FlowTagLayout goodsStyle;
    /**
     * Starts as the first model from initSizeData; after a tag tap it becomes each selected tag
     * followed by a colon, for example "Red:".
     */
    public String chooseModel = "";
    /**
     * Set from the displayed count only when buy or cart passes its checks, so the caller should
     * read it inside its click callback.
     */
    public int chooseGoodsNum = 1;
    private TagAdapter<String> mSizeTagAdapter;

    // 当传1的时候只显示加入购物车按钮;当传2的时候只显示立即购买
    private int type;

    public BottomGoodsMenu(Activity context, OnClickListener onClickListener, Goods mgoods) {
        super();

        LayoutInflater inflater = LayoutInflater.from(context);
        this.clickListener = onClickListener;
        this.mGoods = mgoods;
        this.mContext = context;
        mMenuView = inflater.inflate(R.layout.bottom_goods_menu_layout, null);
        // Passing true makes the window focusable, so it takes key and touch input while shown.
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.Animations_BottomPush);
        // Alpha 0xcc is 204 of 255, about 80% opaque black behind the panel.
        ColorDrawable dw = new ColorDrawable(Color.argb(0xcc, 0, 0, 0));
        popupWindow.setBackgroundDrawable(dw);
        // Touches on the root view go to onTouch, which closes the panel when the tap lands above
        // the visible content.
        mMenuView.setOnTouchListener(this);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(20))
                .showImageForEmptyUri(R.drawable.zhongjian_goods_comment_normal_display)
                .build();
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    public BottomGoodsMenu(Activity context, OnClickListener onClickListener, Goods mgoods, int type) {
        // The three-argument constructor runs first, so the buttons already exist before their
        // visibility is set here.
        this(context, onClickListener, mgoods);
        this.type = type;
        if (type == 1) {
            confirmBuy.setVisibility(View.GONE);
            addCar.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            confirmBuy.setVisibility(View.VISIBLE);
            addCar.setVisibility(View.GONE);
        } else {
            confirmBuy.setVisibility(View.VISIBLE);
            addCar.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        closedIv = (ImageView) mMenuView.findViewById(R.id.iv_close_pic);
        goodsPic = (ImageView) mMenuView.findViewById(R.id.iv_goods_pic);
        goodsName = (TextView) mMenuView.findViewById(R.id.tv_goods_name);
        goodsPrice = (TextView) mMenuView.findViewById(R.id.tv_good_price);
        retainNumber = (TextView) mMenuView.findViewById(R.id.tv_retain_number);
        mEtNum = (TextView) mMenuView.findViewById(R.id.tv_num);

        btnMinus = (Button) mMenuView.findViewById(R.id.btn_minus);
        btnAdd = (Button) mMenuView.findViewById(R.id.btn_add);
        confirmBuy = (Button) mMenuView.findViewById(R.id.btn_confirm_buy);
        addCar = (Button) mMenuView.findViewById(R.id.btn_add_car);
        goodsStyle = (FlowTagLayout) mMenuView.findViewById(R.id.goods_style_layout);

        // All five clickable views share this class's onClick, which tells them apart by view id.
        btnMinus.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        closedIv.setOnClickListener(this);
        confirmBuy.setOnClickListener(this);
        addCar.setOnClickListener(this);
    }

    private void initData() {
        String urls = mGoods.getPicUrl();
        if (!PublicFunction.isStringNullOrEmpty(urls)) {
            // The picture field is a comma-separated list and only the first entry is shown;
            // "a.jpg,b.jpg" loads only a.jpg, prefixed with the server path.
            String[] strs = urls.split(",");
            if (strs.length > 0) {
                displayImage("http://xjwy.velmetec.com.cn/qpi/" + strs[0], goodsPic);
            }
        }

        goodsName.setText(mGoods.getGoodsName());
        // The sale price is appended after the yuan sign, so 12.5 shows as "¥12.5".
        String price = String.format(Locale.CHINA, "%s%s", "¥", mGoods.getSalePrice() + "");
        goodsPrice.setText(price);
        // The remaining count is kept as a string and shown as it is; the click handlers parse it
        // as an int.
        retainNumber.setText(mGoods.getRemainCount());

        mSizeTagAdapter = new TagAdapter<String>(mContext);
        // single selection mode
        goodsStyle.setTagCheckedMode(1);
        goodsStyle.setAdapter(mSizeTagAdapter);
        goodsStyle.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // The list holds adapter positions, so each one is turned back into its tag
                    // text before it is joined.
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i));
                        sb.append(":");
                    }
                    chooseModel = sb.toString();
                } else {
                    chooseModel = "";
                }
            }
        });
        initSizeData();
    }

    private void initSizeData(){
        List<String> dataSource = new ArrayList<>();
        String standars = mGoods.getModel();
        if (!PublicFunction.isStringNullOrEmpty(standars)) {
            String[] models = standars.split(",");
            // The first model is preselected in chooseModel even though no tag is checked yet, so
            // buying works without a tag tap.
            chooseModel = models[0];
            for (String str : models) {
                dataSource.add(str);
            }
        }
        mSizeTagAdapter.onlyAddAll(dataSource);
    }

    private void displayImage(String url, final ImageView full_image) {
        mImageLoader.displayImage(url, full_image, mOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.i("onLoadingStarted imageUri:" + imageUri);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        System.out.println("下载图片失败");
                        Log.i("onLoadingFailed imageUri:" + imageUri);
                        ((ImageView) view).setImageBitmap(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Log.i("onLoadingComplete imageUri:" + imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    @SuppressWarnings("deprecation")
    public void show() {
        ViewGroup viewGroup = (ViewGroup) mContext.findViewById(android.R.id.content);
        // The first child of the activity's content frame is used as the anchor the window is
        // placed against.
        View rootView = ((ViewGroup) viewGroup).getChildAt(0);
        if (!popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (!popupWindow.isShowing()) {
            // The panel is pinned to the bottom edge, centred horizontally, with no offset.
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_minus:
                // isHasRetainNumber returns true when stock is zero or less and shows its own
                // toast, so the count is only changed while stock remains.
                if (!isHasRetainNumber()) {
                    // Integer.parseInt throws NumberFormatException if the shown count is not a
                    // plain integer.
                    int num = Integer.parseInt(mEtNum.getText().toString().trim());
                    // At a count of 1 a toast says at least one item is needed and the count stays
                    // the same; from 3 it drops to 2.
                    if (num <= 1) {
                        Toast.makeText(mContext, "至少选择一件商品", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        num--;
                    }
                    mEtNum.setText(num + "");
                }
                break;

            case R.id.btn_add:
                if (!isHasRetainNumber()) {
                    int num = Integer.parseInt(mEtNum.getText().toString().trim());
                    int reNum = Integer.parseInt(mGoods.getRemainCount());
                    // With a count of 5 and a stock of 5 a toast says there is no more stock; with
                    // a stock of 6 the count becomes 6.
                    if (num >= reNum) {
                        Toast.makeText(mContext, "已没有更多库存", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        num++;
                    }
                    mEtNum.setText(num + "");
                }
                break;

            case R.id.iv_close_pic:
                popupWindow.dismiss();
                break;

            case R.id.btn_add_car:
            case R.id.btn_confirm_buy:
                // With no stock the panel simply closes and the caller's listener is not called.
                if (isHasRetainNumber()) {
                    popupWindow.dismiss();
                } else {
                    chooseGoodsNum = Integer.parseInt(mEtNum.getText().toString());
                    if (PublicFunction.isStringNullOrEmpty(chooseModel)) {
                        Toast.makeText(mContext, "请选择商品规格!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The caller is notified before the panel closes, while chooseModel and
                        // chooseGoodsNum hold the values just checked.
                        clickListener.onClick(v);
                        popupWindow.dismiss();
                    }
                }
                break;
            default:
                // Clicks from any other view id are passed to the caller's listener unchanged.
                clickListener.onClick(v);
                break;
        }
    }

    private boolean isHasRetainNumber(){
        boolean isNoHasRetain = false;
        // Parses the stock string on every call, so a non-numeric value throws
        // NumberFormatException here too.
        if (Integer.parseInt(mGoods.getRemainCount()) <= 0){
            isNoHasRetain = true;
            Toast.makeText(mContext, "库存不足", Toast.LENGTH_SHORT).show();
        }
        return isNoHasRetain;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The top of the content layout, measured inside the root view, marks where the visible
        // panel begins.
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a finger lifted above the panel closes it; taps on the panel itself do nothing
            // here.
            if (y < height) {
                popupWindow.dismiss();
            }
        }
        // Always returns true, so the root view consumes every touch it receives.
        return true;
    }

}
