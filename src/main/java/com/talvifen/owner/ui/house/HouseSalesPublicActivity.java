/*
 * Shows three fragment pages (long-term lease, short-term lease and sales items) in a ViewPager
 * under a tab strip that is built in code. initTitle and getTitleText add one clickable tab per
 * title and keep each tab's indicator image in indicatorImages, so indicators, titles and
 * mFragments share the same index order 0, 1, 2. Swiping or tapping a tab stores the page in count
 * and shows only that tab's indicator. The right title button opens HouseInfoActivity with a type
 * string picked from count. onActivityResult then sets the user-visible hint on the fragment that
 * matches the returned code.
 */
package com.talvifen.owner.ui.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.HouseLeaseInfo;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

public class HouseSalesPublicActivity extends BaseActivity{
    private Context mContext;
    private LinearLayout mTitleView;
    private List<Fragment> mFragments;
    private List<String> mTitleList;
    private List<ImageView> indicatorImages;
    private HouseLeaseInfo houseLeaseInfo;
    private ViewPager mViewPager;
    private FragmentPagerAdapter adapter;
    /**
     * Index of the selected page, 0 to 2. It starts at 0, which matches the page the pager shows
     * first, and is updated by both the page listener and the tab clicks.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_sales_public);
        initView();
    }

    @Override
    public void onLeftClicked(View v) {
        finish();
    }

    private void initView() {
        mContext = this;
        mTitleList = new ArrayList<>();
        indicatorImages = new ArrayList<>();
        mFragments = new ArrayList<>();
        // Used only in onRightClicked, as a holder for the rent-type string before it is copied
        // into the intent.
        houseLeaseInfo = new HouseLeaseInfo();

        Fragment mLeaseLongFragment = new HouseLongItemFragment();
        Fragment mLeaseShortFragment = new HouseShortItemFragment();
        Fragment mHouseSalesFragment = new HouseSalesPublicItemFragment();

        // The order of these adds fixes the page indices that initTitle's titles and
        // onActivityResult's code mapping both depend on.
        mFragments.add(mLeaseLongFragment);
        mFragments.add(mLeaseShortFragment);
        mFragments.add(mHouseSalesFragment);


        TextView titleText = (TextView) findViewById(R.id.tvTitle);// 标题

        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        View rightLayout = findViewById(R.id.rightLayout);
        rightLayout.setVisibility(View.VISIBLE);

        ImageView mIvRight = (ImageView) findViewById(R.id.imageRight);
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled));

        TextView mTvRight = (TextView) findViewById(R.id.textRight);
        mTvRight.setVisibility(View.GONE);

        mViewPager = (ViewPager)findViewById(R.id.viewpager_public);
        mTitleView = (LinearLayout) findViewById(R.id.house_public_tab);

        // title
        titleText.setText(R.string.house_sale_type_release);

        // ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
        // created.
        mViewPager.setOffscreenPageLimit(0);
        // Must run before the listener below is set, so indicatorImages is filled when
        // onPageSelected reads it.
        initTitle();
        // Returns the same fragment instances held in mFragments rather than new ones, so
        // onActivityResult can reach the live pages by index.
        mViewPager.setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 2 hides the indicators at 0 and 1 and shows the one
                // at 2.
                for(int i = 0 ; i < indicatorImages.size();i++){
                    indicatorImages.get(i).setVisibility(i==position?View.VISIBLE:View.INVISIBLE);
                }
                count = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitle() {
        mTitleList.add(getString(R.string.house_sale_public_long));
        mTitleList.add(getString(R.string.house_sale_public_short));
        mTitleList.add(getString(R.string.house_sale_public_sales));

        for (int i = 0; i < mTitleList.size(); i++) {

            // A divider goes before every tab except the first, so three titles give five
            // children: tab, divider, tab, divider, tab.
            if (i > 0) {
                ImageView dividerImage = new ImageView(mContext);
                dividerImage.setBackgroundResource(R.drawable.title_category_divider_vertical);
                dividerImage.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                mTitleView.addView(dividerImage);
            }
            String title = mTitleList.get(i);

            LinearLayout itemView = getTitleText(title, i);
            mTitleView.addView(itemView);

        }
        mTitleView.setVisibility(View.VISIBLE);
    }
    private LinearLayout getTitleText(String titleName, final int position) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setBackgroundResource(R.drawable.title_category_item_bg_selector);
        // A weight of 1 on each tab splits the strip's free width evenly among the tabs.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        
        // The top image is INVISIBLE, not GONE, so it keeps its space and offsets the bottom
        // indicator, which keeps the title text vertically centred.
        ImageView topImageView = new ImageView(mContext);
        topImageView.setImageResource(R.drawable.viewpager_indicator);
        topImageView.setVisibility(View.INVISIBLE);
        itemView.addView(topImageView);

        TextView titleText = new TextView(mContext);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(titleName);
        titleText.setTextColor(getResources().getColor(R.color.black_light));
        // The unit is raw pixels, so the converted value is applied without further scaling.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                PublicFunction.sp2px(mContext, 17f));//设置字体大小
        itemView.addView(titleText);


        final ImageView indicatorImage = new ImageView(mContext);
        indicatorImage.setImageResource(R.drawable.viewpager_indicator);
        indicatorImage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only the first indicator starts visible, because the pager opens on page 0 and no
        // page-selected callback has run yet to set it.
        indicatorImage.setVisibility(position == 0 ? View.VISIBLE
                : View.INVISIBLE);
        indicatorImages.add(indicatorImage);
        itemView.addView(indicatorImage);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the page changes, this also triggers onPageSelected, which updates the
                // indicators. Setting count here as well covers a tap on the tab that is already
                // selected.
                mViewPager.setCurrentItem(position);
                count = position;
            }
        });
        return itemView;
    }

    public void onRightClicked(View v) {

        Intent intent = new Intent();
        intent.setClass(this, HouseInfoActivity.class);
        // For example, count 1 sends the short-term title string as the "type" extra. Any value
        // other than 0 or 1 falls through to the sales string.
        if (count == 0){
            houseLeaseInfo.setRentType(getString(R.string.house_sale_public_long));
        }else if (count == 1){
            houseLeaseInfo.setRentType(getString(R.string.house_sale_public_short));
        }else {
            houseLeaseInfo.setRentType(getString(R.string.house_sale_public_sales));
        }
        String data = houseLeaseInfo.getRentType();
        intent.putExtra("type",data);
        // Request code 100 is the one onActivityResult checks in its first branch.
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request, result codes 100, 99 and 98 map to pages 0, 1 and 2. Any other code is
        // ignored.
        if (requestCode == 100){
            if (resultCode == 100){
                mFragments.get(0).setUserVisibleHint(true);
            }else if (resultCode == 99){
                mFragments.get(1).setUserVisibleHint(true);
            }else if (resultCode == 98){
                mFragments.get(2).setUserVisibleHint(true);
            }
        }else{
            // For other request codes, the result code itself is used as the page index, so only 0
            // to 2 are accepted. Larger values would fall outside mFragments.
            if (resultCode == 0 || resultCode == 1 || resultCode == 2){
                ((Fragment) mFragments.get(resultCode)).setUserVisibleHint(true);

            }

        }
    }
}
