/*
 * Shows a booking confirmation: it reads an order object and a title from the launching intent,
 * then writes a message, order number, name and phone into the layout's text views. onCreate sets
 * the layout and tints the status bar. It then binds the views, gives the header a back button
 * that closes the screen, and finally fills in the data.
 */
package com.sytenix.jade.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cellcom.com.cn.sytenix.utils.SystemBarHelper;
import cellcom.com.cn.sytenix.widget.Header;

import com.sytenix.jade.FragmentActivityBase;
import com.velmetec.xjwyowner.R;

public class BookOrderInfoActivity extends FragmentActivityBase {
    private Header mHeader;

    TextView mTvContent,mTvOrderNum,mTvName,mTvPhone;
    Button mBtnClose;
    String advertype;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookorderinfo_new);
        SystemBarHelper.setCustomStatusBar(R.drawable.shape_adver_btn_orange_nomal_bg);
        SystemBarHelper.tintStatusBar(getWindow(),Color.BLACK);
        // Views are bound first because the listener and data steps call methods on these fields,
        // which are null until initView runs.
        initView();
        initListener();
        initData();
    }
    private void initListener(){
        mHeader.setLeftImageVewRes(R.drawable.main_nav_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeader.setTitle(getResources().getString(com.baidu.navisdk.R.id.bnav_rg_back));
    }
    private void initData(){
        if (getIntent()!= null) {
            // Null when the launcher put no order under this name; then every field keeps whatever
            // text the layout gives it.
            AdverOrder adverOrder = (AdverOrder) getIntent().getSerializableExtra("adverOrder");
            String title = getIntent().getStringExtra("title");
            advertype = getIntent().getStringExtra("advertype");

            if (adverOrder != null) {
                mTvContent.setText("恭喜,您已成功预约办理" + title + ",24小时内将有电信工作人员与您取得联系,谢谢！");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                // This builder's text is what stays on screen. With a two-character title, the red
                // span covers indices 12 to 14, and the exclusive flags keep text inserted at
                // either edge uncoloured. A null title here would make title.length() throw.
                SpannableStringBuilder ssb = new SpannableStringBuilder("恭喜,您已经成功预约办理" + title + ",24小时内将有电信工作人员与您取得联系,谢谢！");
                //标题紧跟在12个字符的前缀之后,将其标红
                ssb.setSpan(redSpan, 12, 12 + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvContent.setText(ssb);
                mTvOrderNum.setText(adverOrder.getSerialNum());
                mTvName.setText(adverOrder.getName());
                mTvPhone.setText(adverOrder.getPhone());
            }
        }
    }
    private void initView(){
        mHeader = (Header) findViewById(R.id.header);
        mTvContent = (TextView) findViewById(R.id.activity_bookorderinfo_content);
        mTvOrderNum = (TextView) findViewById(R.id.activity_bookorderinfo_orderid);
        mTvName = (TextView) findViewById(R.id.activity_bookorderinfo_name);
        mTvPhone = (TextView) findViewById(R.id.activity_bookorderinfo_phone);
    }
}
