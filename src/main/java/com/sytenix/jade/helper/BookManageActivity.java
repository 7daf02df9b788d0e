/*
 * Booking form for an advert passed as the intent extra "adver". initView finds the views and
 * attaches the submit handler. initData fills the title, the advert id and type, and prefills
 * phone and real name from SpConstant. initListener wires the back arrow. On submit the fields are
 * checked in a fixed order, then SytenixHttpHelper.bookManager sends the booking. A reply with
 * code 1 opens BookOrderInfoActivity with the first order, the advert type and the title, and
 * closes this screen.
 */
package com.sytenix.jade.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.utils.SystemBarHelper;
import cellcom.com.cn.sytenix.utils.ToastUtils;
import cellcom.com.cn.sytenix.utils.VerifyUtil;
import cellcom.com.cn.sytenix.widget.Header;

import com.sytenix.jade.Api.BaseCallModel;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.sytenix.jade.Api.ISytenixHttpCallBack;
import com.sytenix.jade.FragmentActivityBase;
import com.sytenix.jade.bean.Advers;
import com.sytenix.jade.widget.QProgressWebView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velmetec.xjwyowner.R;

import java.util.List;

public class BookManageActivity extends FragmentActivityBase {

    EditText mEtName;
    EditText mEtPhoneNumber;
    EditText mEtDizhi;
    Button mBtBook;
    TextView mTvTitle;
    /**
     * Set from the advert in initData; it stays null when there is no intent, which stops
     * submission at the empty-id check.
     */
    String mAdverId;
    /**
     * Passed unchanged to BookOrderInfoActivity as "advertype".
     */
    String advertype;
    private Header header;
    QProgressWebView qprogressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookmanage_new);
        SystemBarHelper.setCustomStatusBar(R.drawable.shape_adver_btn_orange_nomal_bg);
        SystemBarHelper.tintStatusBar(getWindow(), Color.BLACK);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        header.setLeftImageVewRes(R.drawable.main_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookManageActivity.this.finish();
            }
        });
    }

    private void initData() {
        // Without an intent nothing is prefilled and the advert fields stay null.
        if (getIntent() == null) return;
        header.setTitle(getResources().getString(com.baidu.navisdk.R.id.bnav_rg_btn_hud));
        Advers adver = (Advers) getIntent().getSerializableExtra("adver");

        mAdverId = adver.getId();
        advertype = adver.getAdverType();
        mTvTitle.setText(adver.getTitle());
        // Prefilled values can be edited; the submit handler reads whatever is in the fields at
        // click time.
        String phone = SpConstant.getPhone();
        String userName = SpConstant.getRealname();
        mEtPhoneNumber.setText(phone);
        mEtName.setText(userName);
        // A non-empty taskList is shown as HTML at the largest text size; otherwise the web view
        // is left empty.
        if (!TextUtils.isEmpty(adver.getTaskList())) {
            qprogressView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            qprogressView.loadData(adver.getTaskList(), "text/html; charset=UTF-8", null);
        }
    }

    private void initView() {
        header = (Header) findViewById(R.id.header);
        qprogressView = (QProgressWebView) findViewById(R.id.qprogressView);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtName = (EditText) findViewById(R.id.et_xm);
        mEtPhoneNumber = (EditText) findViewById(R.id.et_sjh);
        mEtDizhi = (EditText) findViewById(R.id.et_dizhi);
        mBtBook = (Button) findViewById(R.id.bt_book);
        // Attached before initData runs, but it reads mAdverId only when clicked, by which time
        // initData has filled it.
        mBtBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phoneNumber = mEtPhoneNumber.getText().toString();
                String name = mEtName.getText().toString();
                String address = mEtDizhi.getText().toString();
                // Only the first failing check shows a toast, and submission stops there. Example:
                // an empty phone and an empty name give just "电话号码不能为空". A name that fails
                // RegExpValidator.IsChinese also moves focus to the name field.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show(BookManageActivity.this, "电话号码不能为空");
                } else if (!VerifyUtil.IsHandset(phoneNumber)) {
                    ToastUtils.show(BookManageActivity.this, "手机号码格式错误");
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(BookManageActivity.this, "姓名不能为空");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.show(BookManageActivity.this, "地址不能为空");
                } else if (!RegExpValidator.IsChinese(name)) {
                    ToastUtils.show(BookManageActivity.this, "请输入中文姓名");
                    mEtName.setFocusable(true);
                    mEtName.requestFocus();
                } else if (TextUtils.isEmpty(mAdverId)) {
                    ToastUtils.show(BookManageActivity.this, "广告id不能为空");
                } else {
                    // The booking sends name, phone, advert id and address. onStart and onFailure
                    // do nothing, so a failed request leaves the form unchanged and shows no
                    // message.
                    SytenixHttpHelper.bookManager(BookManageActivity.this, name, phoneNumber, mAdverId, address, new ISytenixHttpCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                Gson gson = new Gson();
                                BaseCallModel<List<AdverOrder>> data = gson.fromJson(response, new TypeToken<BaseCallModel<List<AdverOrder>>>() {
                                }.getType());

                                String code = data.getReturncode();

                                // Only code 1 moves on; other codes and JSON errors leave the form
                                // as filled.
                                switch (code) {
                                    case "1":
                                        List<AdverOrder> orders = data.getBody();
                                        Intent intent = new Intent(BookManageActivity.this, BookOrderInfoActivity.class);
                                        // Only the first order in the body is forwarded; the title
                                        // comes from the text view set in initData.
                                        intent.putExtra("adverOrder", orders.get(0));
                                        intent.putExtra("advertype", advertype);
                                        intent.putExtra("title", mTvTitle.getText().toString());
                                        startActivity(intent);
                                        BookManageActivity.this.finish();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String strMsg) {

                        }
                    });
                }
            }
        });
    }
}
