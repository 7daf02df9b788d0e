/*
 * Shows a list of malls fetched for a search term and lets the user start a new search. onCreate
 * calls init, which first calls getData to build the shared list and adapter and start a
 * background GetMallList query for the launching intent's search_content extra, then connects the
 * views to that adapter. GetMallList refills the one shared list in place on the UI thread and
 * notifies the adapter, so the ListView, row clicks and the dial callback all index the same list.
 * Row clicks open HuiminActivity for the chosen mall, and a phone tap opens the dialer.
 */
package com.talvifen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.fragment.MallAdapter;
import com.talvifen.fragment.MallHttpUtils;
import com.talvifen.fragment.OnTellListener;
import com.talvifen.model.Mall;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MallListActivity extends BaseActivity {
    private TextView tvTilte;
    private EditText mEtSearch;
    private LinearLayout mLlSearch;
    private Context mContext;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    private ArrayList<Mall> list;
    private ListView listview;
    private MallAdapter adapter;
    private MallHttpUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);
        mContext = this;
        init();
    }

    /**
     * Creates the list and adapter that init hands to the ListView, so it must run before
     * setAdapter; the query only starts here, and its results arrive later in onPostExecute.
     */
    private void getData() {

        String name = getIntent().getStringExtra("search_content");
        utils = new MallHttpUtils();
        list = new ArrayList<Mall>();
        adapter = new MallAdapter(this, list);
        new GetMallList().execute(name);

    }

    private void init() {
        getData();
        tvTilte = (TextView) findViewById(R.id.tvTitle);
        tvTilte.setText(getString(R.string.mall_businessman_title));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.rightLayout).setVisibility(View.GONE);
        findViewById(R.id.midLayout).setVisibility(View.GONE);
        mLlSearch = (LinearLayout) findViewById(R.id.ll_search);
        mEtSearch = (EditText) findViewById(R.id.etSearch);
        mEtSearch.setHint("输入商家名称");
        // Clicking either the search field or its container starts a new query with the field's
        // current text (see ClickListener).
        mEtSearch.setOnClickListener(new ClickListener());
        mLlSearch.setOnClickListener(new ClickListener());

        listview = (ListView) findViewById(R.id.mall_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ItemClickListener());
        // The position indexes the shared list; a mall whose phone is null or empty is ignored,
        // otherwise the dialer opens prefilled with the number without placing the call.
        adapter.setListener(new OnTellListener() {
            @Override
            public void onClickTellListener(View view, int postion) {
                String tel = list.get(postion).getPhone();
                if (!PublicFunction.isStringNullOrEmpty(tel)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + tel));
                    mContext.startActivity(intent);
                }

            }
        });
    }

    private class ItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Mall mall = list.get(position);
            jumpSearchActivity(mall);
        }

    }

    /**
     * The seller id goes along with the name, and search_type and moduleType are passed as the
     * fixed strings "1" and "7"; the keyboard is closed before leaving.
     */
    private void jumpSearchActivity(Mall mall) {
        PublicFunction.closeKeyBoard(this, this);
        Intent intent = new Intent(this, HuiminActivity.class);
        intent.putExtra("search_content", mall.getName());
        intent.putExtra("shop_id", mall.getSellerId());
        intent.putExtra("search_type", "1");
        intent.putExtra("moduleType", "7");
        startActivity(intent);

    }

    /**
     * Runs the lookup off the UI thread and applies the results on the UI thread, with the loading
     * dialog shown for the duration.
     */
    private class GetMallList extends AsyncTask<String, Void, ArrayList<Mall>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在查询");
        }

        @Override
        protected ArrayList<Mall> doInBackground(String... strings) {
            // This local list shadows the field; it only holds the fetched results, and the shared
            // list is not touched until onPostExecute.
            ArrayList<Mall> list = utils.getSearchMallList(strings[0]);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Mall> mDataList) {
            super.onPostExecute(mDataList);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            // Cleared before the result is checked, so an empty or null result leaves the list
            // empty instead of still showing the previous search.
            list.clear();
            if (mDataList != null && mDataList.size() > 0) {
                list.addAll(mDataList);
            } else {
                showCustomToast(R.string.no_data);
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Empty input only shows a toast; otherwise each click starts a fresh task, and whichever task
     * finishes last decides what stays on screen.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String search = mEtSearch.getText().toString();
            if (PublicFunction.isStringNullOrEmpty(search)) {
                showCustomToast("请输入商家名称");
            } else {
                new GetMallList().execute(search);
            }
        }
    }


    @Override
    public void onLeftClicked(View view) {
        finish();
    }
}
