/*
 * Lets the owner submit a registration phone number for an address that arrives in the intent as
 * "roadAccess". The header shows that address's project name and full address, and a TextWatcher
 * caps the phone field at 11 characters while recording its length in number. The submit button
 * requires a non-empty phone of exactly 11 characters, then runs SubmitRoadTask, which posts
 * addressId and regNumber and parses an integer result. A result of 1 shows a success toast,
 * returns RESULT_OK and closes the screen; anything else shows a failure toast.
 */
package com.talvifen.owner.ui.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 楼宇认证
 */
public class OwnerAuthActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvTitle;
    /**
     * May be null; SubmitRoadTask reads its road id as addressId.
     */
    private RoadAccess mRoadAccess;
    private TextView projectName;
    private TextView addrDetail;
    private EditText phone;
    private Button mBtnSubmit;
    /**
     * Phone text length, refreshed by the watcher after every edit and compared with 11 in
     * onClick.
     */
    private int number;
    private long mRequestTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ownerauth);
        mRoadAccess = (RoadAccess)getIntent().getSerializableExtra("roadAccess");
        init();
    }

    /**
     * A message with what 1 runs the same success path as SubmitRoadTask: toast, RESULT_OK,
     * finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showCustomToast(getString(R.string.submit_success_text));
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 初始化
     */
    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.my_owner_auth));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mBtnSubmit = (Button) findViewById(R.id.submit_btn);
        mBtnSubmit.setOnClickListener(this);

        projectName = (TextView) findViewById(R.id.project_name);
        addrDetail = (TextView) findViewById(R.id.address_detail);
        phone = (EditText) findViewById(R.id.road_phone);

        phone.addTextChangedListener(new TextWatcher() {
            // The same text object later passed to afterTextChanged, kept to check its length
            // there.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                number = s.length();
                selectionStart = phone.getSelectionStart();
                selectionEnd = phone.getSelectionEnd();
                // 超过11位时删除刚输入的字符
                if (temp.length() > 11) {
                    // Removes from one before the selection start through the selection end, e.g.
                    // typing a 12th digit at the end with the cursor at 12 removes index 11 and
                    // brings the length back to 11.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText re-enters this watcher, which then records the shorter length in
                    // number and, at 11 characters, deletes nothing.
                    phone.setText(s);
                    phone.setSelection(tempSelection);
                }
            }
        });

        if (mRoadAccess != null) {
            projectName.setText(mRoadAccess.getProjectName());
            addrDetail.setText(mRoadAccess.getAddress());
        }
    }
    @Override
    public void onClick(View v) {
        // Emptiness is checked first so a blank field gets its own message; otherwise only a
        // length of exactly 11 proceeds.
        if (PublicFunction.isStringNullOrEmpty(phone.getText().toString())) {
            showCustomToast(getResources().getString(R.string.road_phone_not_null));
        } else {
            if (number == 11) {
                // A fresh task per click, since an AsyncTask instance can be executed only once.
                SubmitRoadTask task = new SubmitRoadTask();
                task.execute();
            } else {
                showCustomToast(getResources().getString(R.string.phone_limit));
            }
        }
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    /**
     * @ClassName: SubmitRoadTask
     */
    private class SubmitRoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... param) {
            // 0 stands for failure; onPostExecute treats only 1 as success.
            int res = 0;
            ParseTool tool = new ParseTool();
            try {
                Map<String, String> valuePair = new HashMap<String, String>();
                String url = "http://owner-service.example/qpi/rest/crmServiceInfo/uploadAuthLocation";
                // A null mRoadAccess throws here and lands in the catch below, giving result 0.
                valuePair.put("addressId", mRoadAccess.getRoadId());
                valuePair.put("regNumber", phone.getText().toString());
                Log.i("url:" + url+"?addressId="+valuePair.get("addressId") + "&regNumber=" + valuePair.get("regNumber"));
                mRequestTime = System.currentTimeMillis();
                InputStream is = tool.getUrlDataOfPost(url, valuePair,-1);
                // Elapsed time in whole seconds, truncated by integer division.
                Log.i("response time:"+(System.currentTimeMillis()-mRequestTime)/1000+"s");
                res = tool.getResult(is);
                Log.i("result="+res);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including network or parse errors, becomes the failure result.
                res = 0;
            }

            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.submitting_request));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog opened in onPreExecute is closed before either outcome is shown.
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result == 1) {
                showCustomToast(getString(R.string.submit_success_text));
                setResult(RESULT_OK);
                finish();
            } else {
                showCustomToast(getString(R.string.request_fail));
            }
        }
    }
}
