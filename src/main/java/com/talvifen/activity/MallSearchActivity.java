/*
 * Shows the user's recent mall searches as tappable tags and lets them search or clear that
 * history. onCreate sets up the views first, then initData attaches the tag adapter and starts
 * GetCurrentSearchContentTask, which requests the history for the stored userId and
 * default_project_id. On success, models holds the records and initSizeData copies their search
 * texts into dataSource for the tags, so tag positions match model positions. Tapping a tag or the
 * search button opens HuiminActivity with that text. The clear layout runs
 * DelCurrentSearchContentTask, which empties the tags only when the server result is 1.
 */
package com.talvifen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.RecentSearchModel;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.DebugLog;
import com.talvifen.util.JsonUtil;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.flowtagview.FlowTagLayout;
import com.talvifen.view.flowtagview.OnTagClickListener;
import com.talvifen.view.flowtagview.TagAdapter;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MallSearchActivity extends BaseActivity {

    private TextView tipSearch;
    private EditText etSearch;
    private LinearLayout clearLayout;
    private FlowTagLayout recentSearchLayout;
    private TagAdapter<String> mRecentSearchTagAdapter;
    /**
     * Search texts shown as tags, in the same order as models; it is built only after a successful
     * history load.
     */
    private ArrayList<String> dataSource;
    /**
     * Records from the server; tag click positions index into this list, so it must stay in step
     * with what the tag adapter shows.
     */
    private ArrayList<RecentSearchModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // The keyboard is raised for the search field as soon as the screen opens.
        PublicFunction.showSoftInputFromWindow(this, etSearch);
        recentSearchLayout = (FlowTagLayout) findViewById(R.id.ft_recent_search__layout);
        clearLayout = (LinearLayout) findViewById(R.id.ll_clear_layout);
        clearLayout.setOnClickListener(new BtnClickListen());
        findViewById(R.id.btnLeft).setOnClickListener(new BtnClickListen());
        findViewById(R.id.tvSearch).setOnClickListener(new BtnClickListen());
        tipSearch = (TextView) findViewById(R.id.tv_tip_search);
    }

    private void initData() {
        mRecentSearchTagAdapter = new TagAdapter<>(this);
        recentSearchLayout.setTagCheckedMode(0);
        recentSearchLayout.setAdapter(mRecentSearchTagAdapter);
        recentSearchLayout.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                DebugLog.e("position == " + position);
                // The position comes from the tag adapter, which initSizeData fills from models in
                // order, so it maps straight to the matching record.
                jump2SearchActivity(models.get(position).getSearchContent());
            }
        });
        new GetCurrentSearchContentTask().execute();

    }

    /**
     * Rebuilds dataSource from models; the clear control is visible only when at least one text
     * exists, e.g. two records give two tags and a visible clear layout.
     */
    private void initSizeData() {
        dataSource = new ArrayList<>();
        for (RecentSearchModel model : models) {
            dataSource.add(model.getSearchContent());
        }
        mRecentSearchTagAdapter.onlyAddAll(dataSource);
        if (dataSource.size() == 0) {
            clearLayout.setVisibility(View.GONE);
        } else {
            clearLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The text is not checked here, so an empty search from the button is forwarded as is;
     * category extras are sent as empty strings with moduleType "7".
     */
    private void jump2SearchActivity(String seachStr) {
        PublicFunction.closeKeyBoard(this, this);
        Intent intent = new Intent(this, HuiminActivity.class);
        intent.putExtra("moduleType", "7");
        intent.putExtra("category_id", "");
        intent.putExtra("category_flag", "");
        intent.putExtra("search_content", seachStr);
        startActivity(intent);
    }

    // 获取最近搜索记录
    private class GetCurrentSearchContentTask extends AsyncTask<Void, Void, ArrayList<RecentSearchModel>> {

        @Override
        protected ArrayList<RecentSearchModel> doInBackground(Void... voids) {
            String path = "http://mall.example/qpi/rest/goodsModuleInfo/getCurrentSearchContent";
            // Both ids are read from preferences and default to empty strings when unset;
            // searchType is fixed at 1 in the query.
            String userId = PublicFunction.getPrefString("userId", "");
            String projectId = PublicFunction.getPrefString("default_project_id", "");
            path = path + "?userId=" + userId + "&projectId=" + projectId + "&searchType=" + 1;
            ArrayList<RecentSearchModel> mData = null;
            String jsonData = "";
            ParseTool parseTool = new ParseTool();
            // Any failure in the request or parsing is printed and leaves mData null, which
            // onPostExecute treats the same as an empty history.
            try {
                jsonData = parseTool.getStringDataOfGet(path, false);
                mData = JsonUtil.parseRecentSearch(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mData;
        }

        @Override
        protected void onPostExecute(ArrayList<RecentSearchModel> mDataList) {
            super.onPostExecute(mDataList);
            // In this branch models and dataSource stay unset; the clear control is hidden and a
            // toast and tip explain that there is no history.
            if (mDataList == null || mDataList.size() == 0) {
                showCustomToast("最近没有搜索信息");
                clearLayout.setVisibility(View.GONE);
                tipSearch.setText("暂无最近搜索信息!");
            } else {
                // Must be assigned before initSizeData runs, because that method reads models.
                models = mDataList;
                initSizeData();
            }
        }
    }

    private class BtnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // One listener class serves three views and branches on the view id; any other id does
            // nothing.
            switch (view.getId()) {
                case R.id.ll_clear_layout:
                    DebugLog.e("ll_clear_layout");
                    new DelCurrentSearchContentTask().execute();
                    break;
                case R.id.btnLeft:
                    PublicFunction.closeKeyBoard(MallSearchActivity.this, MallSearchActivity.this);
                    finish();
                    break;
                case R.id.tvSearch:
                    DebugLog.e("tvSearch");
                    // Input is trimmed before it is forwarded.
                    jump2SearchActivity(etSearch.getText().toString().trim());
                    break;
            }
        }
    }

    /**
     * 清楚最近搜索数据
     */
    private class DelCurrentSearchContentTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            String path = "http://mall.example/qpi/rest/goodsModuleInfo/delCurrentSearchContent";
            String userId = PublicFunction.getPrefString("userId", "");
            String projectId = PublicFunction.getPrefString("default_project_id", "");
            // Same user and project parameters as the fetch, but without searchType.
            path = path + "?userId=" + userId + "&projectId=" + projectId;
            // Stays 0 when the request or parse throws, so failures fall through to the error
            // toast.
            int result = 0;
            ParseTool parseTool = new ParseTool();
            String jsonData = "";
            try {
                jsonData = parseTool.getStringDataOfGet(path, false);
                result = JsonUtil.pareResult(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a result of exactly 1 counts as success; the tag view is then reset from the
            // emptied list and the clear control is hidden.
            if (result == 1) {
                dataSource.clear();
                mRecentSearchTagAdapter.clearAndAddAll(dataSource);
                clearLayout.setVisibility(View.GONE);
            } else {
                showCustomToast("清除数据失败!");
            }

        }
    }

}
