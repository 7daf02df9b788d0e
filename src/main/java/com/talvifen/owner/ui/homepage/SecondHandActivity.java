/*
 * Lists second-hand listings page by page and lets the user search, filter, open a listing or post
 * one. DownSecondListTask fetches page pageNum filtered by type, and DownSearchListTask fetches
 * page 1 for the search box text. Both parse with ParseTool and merge into list, which
 * SecondShowAdapter shows in the pull-to-refresh list. Pull-down resets pageNum to 1, pull-up
 * advances it, and onPostExecute steps it back when a later page is empty or fails. The filter
 * screen's filterId becomes type and reloads from page 1, and tapping an item opens
 * SecondDetaiActivity with its stId.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.SecondHandBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.adapter.SecondShowAdapter;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 二手交易列表
 */
public class SecondHandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows requested per page, sent as perSize by both tasks.
     */
    private static final int PAGESIZE = 10;
    private String maxPriceSelected;
    private String minPriceSelected;
    private TextView mTvTitle;
    private EditText mSearchWord;
    private ImageView mBroadcast;
    private TextView mSearch;
    private Button mFilter;
    private PullToRefreshListView pullListView = null;
    private ListView listView = null;
    private BaseAdapter listAdapter = null;
    /**
     * Backing data shared with SecondShowAdapter; the tasks clear or append to it on the main
     * thread, then notify the adapter.
     */
    private ArrayList<SecondHandBean> list = null;
    /**
     * 1-based page number for the next list request.
     */
    private int pageNum = 1;
    /**
     * Category id sent as gcId; it starts empty, so the first load sends an empty gcId.
     */
    private String type = "";
    private String statusId;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondhand_show_layout);
        init();
        initData();
    }

    private void init() {
        mSearchWord = (EditText) findViewById(R.id.etSearch);
        mSearch = (TextView) findViewById(R.id.tvSearch);
        mSearch.setOnClickListener(this);
        mFilter = (Button) findViewById(R.id.filter_secondhand);
        mFilter.setOnClickListener(this);
        list = new ArrayList<>();
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.secondhand_show_list));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.textRight).setVisibility(View.GONE);
        findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
        mBroadcast = (ImageView) findViewById(R.id.imageRight);
        mBroadcast.setVisibility(View.VISIBLE);
        mBroadcast.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled);
        mBroadcast.setOnClickListener(this);

        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        listView = pullListView.getRefreshableView();
        listAdapter = new SecondShowAdapter(this, list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        // With NORMAL transcript mode, the list scrolls to show new rows only if its last row was
        // already visible, which suits appended pages.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1, so onPostExecute replaces the list
                // instead of appending.
                pageNum = 1;
                refreshData();
                // Completion is reported right after the task starts, not when data arrives; the
                // task's loading dialog covers the wait.
                pullListView.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is rolled back if this page comes back empty or fails, so the next
                // pull-up asks for it again.
                pageNum += 1;
                refreshData();
                pullListView.onPullUpRefreshComplete();
            }
        });
    }

    private void initData() {
        refreshData();
    }

    @Override
    public void onLeftClicked(View v) {
        finish();
    }

    /**
     * An empty stored userId counts as logged out and sends the user to LoginActivity instead of
     * the posting screen.
     */
    public void onRightClicked(View v) {
        Intent intent = new Intent();
        String userId = PublicFunction.getPrefString("userId", "");
        if(PublicFunction.isStringNullOrEmpty(userId)){
            intent.setClass(SecondHandActivity.this, LoginActivity.class);
        }else {
            intent.setClass(SecondHandActivity.this, PublicSecondHandActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Accepts RESULT_OK or the custom code -100, and only for request code 1, which onClick
        // uses for the filter screen.
        if (resultCode == RESULT_OK || resultCode == -100) {
            if (reqCode == 1) {
                // The returned filterId replaces type, and the page resets so the filtered list
                // replaces the old rows.
                type = data.getStringExtra("filterId");
                pageNum = 1;
                refreshData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshData() {
        // A new task is created each time because an AsyncTask instance can be executed only once.
        DownSecondListTask task = new DownSecondListTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearch) {
            // Search always requests page 1, so setting pageNum to 1 makes its result replace the
            // list. A later pull-up then uses the list request for page 2 with type, not the
            // search text.
            pageNum = 1;
            DownSearchListTask task = new DownSearchListTask();
            task.execute();
        } else if (v == mBroadcast) {
            onRightClicked(v);
        } else if (v == mFilter) {
            Intent intent = new Intent();
            intent.setClass(SecondHandActivity.this, FilterSecondHandActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the adapter's items to be SecondHandBean objects carrying an stId.
        SecondHandBean infor = (SecondHandBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("stId", infor.getStId());
        Log.i("传值进入下一个界面", infor.getStId());
        intent.setClass(SecondHandActivity.this, SecondDetaiActivity.class);
        startActivity(intent);
    }

    // 下载列表
    private class DownSecondListTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Written in doInBackground and read in onPostExecute.
         */
        public ArrayList<SecondHandBean> houseList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.service_type_request));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 1 means rows were parsed, 2 means the parsed list was null or empty, and 0 means any
            // exception.
            int result = 0;

            try {
                ParseTool pt = new ParseTool();
                String projectId = PublicFunction.getPrefString("default_project_id", "");
                // projectId comes from preferences, title and userId are sent empty, and gcId is
                // type unencoded; page 2 sends pageNum=2&perSize=10.
                String url = "http://api.example/qpi/rest/secondhandTradingInfo/tradingList" + "?" +
                        "projectId=" + projectId + "&" + "title=&gcId=" + type + "&" + "userId=&pageNum=" + pageNum + "&perSize=" + PAGESIZE;

                Log.i("url:" + url);
                InputStream is = pt.getUrlDataOfGet(url, false);
                houseList = pt.SecondHandBeansList(is);
                if (houseList != null && houseList.size() > 0) {
                    result = 1;
                } else {
                    result = 2;
                }
                Log.i("download building list size:" + (houseList == null ? 0 : houseList.size()));
            } catch (Exception e) {
                result = 0;
                Log.i("download building list exception:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            // Page 1 replaces the list and later pages append, so after two full pages the list
            // holds 20 rows.
            if (result == 1) {
                if (pageNum == 1) {
                    list.clear();
                }
                list.addAll(houseList);
                listAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                showCustomToast(getResources().getString(R.string.visitor_reason_get_fail));
                // An empty later page keeps the shown rows and undoes the pull-up increment, so
                // the same page is asked for again.
                if (pageNum > 1) pageNum--;
                listAdapter.notifyDataSetChanged();
            } else {
                showCustomToast(R.string.select_fail);
                // On error, page 1 empties the list, while a later page keeps its rows and steps
                // back one page.
                if (pageNum == 1) {
                    list.clear();
                }
                if (pageNum > 1) pageNum--;
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    //模糊查询
    private class DownSearchListTask extends AsyncTask<Void, Void, Integer> {
        private String title;

        public ArrayList<SecondHandBean> goodsList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.service_type_request));
            // The search text is read in onPreExecute because views must be touched on the main
            // thread, not in doInBackground.
            title = mSearchWord.getText().toString();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;

            try {
                ParseTool pt = new ParseTool();
                String projectId = PublicFunction.getPrefString("default_project_id", "");
                String url = "http://api.example/qpi/rest/secondhandTradingInfo/tradingList" + "?" +
                        "projectId=" + projectId + "&" + "title=" + URLEncoder.encode(title, "UTF-8") + "&" + "gcId=&pageNum=" + 1 + "&perSize=" + PAGESIZE;
                Log.i("url:" + url);
                InputStream is = pt.getUrlDataOfGet(url, false);
                goodsList = pt.SecondHandBeansList(is);
                if (goodsList != null && goodsList.size() > 0) {
                    result = 1;
                } else {
                    result = 2;
                }
                Log.i("download building list size:" + (goodsList == null ? 0 : goodsList.size()));
            } catch (Exception e) {
                result = 0;
                Log.i("download building list exception:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result == 1) {
                // pageNum was set to 1 in onClick before this task started, so matches replace the
                // list.
                if (pageNum == 1) {
                    list.clear();
                }
                list.addAll(goodsList);
                listAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                showCustomToast(getResources().getString(R.string.visitor_reason_get_fail));
                // An empty search result or an error clears the list, unlike the list task, which
                // keeps rows on later pages.
                list.clear();
                listAdapter.notifyDataSetChanged();
            } else {
                showCustomToast(R.string.select_fail);
                list.clear();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
