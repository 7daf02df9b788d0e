/*
 * Shows a two-pane merchant browser: a category list on the left and the merchants of the chosen
 * category on the right. The categories are loaded in the background with getMallList using type
 * "1". When that load succeeds it starts a merchant load for the first category using type "2",
 * and an empty result swaps in a placeholder view. Tapping a category reloads the right pane,
 * tapping a merchant opens its shop page, and tapping a phone number opens the dialer. A search
 * box launches a search screen with the typed name.
 */
package com.talvifen.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.activity.MallListActivity;
import com.talvifen.model.Mall;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.DebugLog;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MallBusinessmenFrag extends BaseFrag {
    private MallTypeAdapter fadapter;
    private MallAdapter sadapter;
    private ListView first_list;
    private ListView seconed_list;
    private MallHttpUtils utils;
    private ArrayList<Mall> flist;
    private ArrayList<Mall> slist;
    private LinearLayout list_layer;
    private LinearLayout none_layer;
    private TextView mTvTitle;
    private EditText mEtSearch;
    private LinearLayout mLlSearch;
    /**
     * Kept between calls so the inflated layout is reused when the fragment's view is created
     * again.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mall_page_business, null);
            init(rootView);
        }
        // A view can only have one parent, so the cached root is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void getData() {
        // The lists and adapters are created here, before init attaches them to the list views.
        utils = new MallHttpUtils();
        flist = new ArrayList<Mall>();
        fadapter = new MallTypeAdapter(getActivity(), flist);
        // The task's onPostExecute runs later on the main thread, after init has returned, so
        // list_layer and none_layer are assigned by the time it uses them.
        new GetMallTypeTask().execute();
        slist = new ArrayList<Mall>();
        sadapter = new MallAdapter(getActivity(), slist);
    }

    private void init(View rootView) {
        getData();
        mTvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.mall_businessman_title));

        rootView.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rightLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.midLayout).setVisibility(View.GONE);

        mLlSearch = (LinearLayout) rootView.findViewById(R.id.ll_search);
        mEtSearch = (EditText) rootView.findViewById(R.id.etSearch);
        mEtSearch.setHint("输入商家名称");

        mEtSearch.setOnClickListener(new ClickListener());
        mLlSearch.setOnClickListener(new ClickListener());

        list_layer = (LinearLayout) rootView.findViewById(R.id.ll_list);
        list_layer.setVisibility(View.VISIBLE);
        none_layer = (LinearLayout) rootView.findViewById(R.id.ll_view);
        none_layer.setVisibility(View.INVISIBLE);

        first_list = (ListView) rootView.findViewById(R.id.classify_list);
        seconed_list = (ListView) rootView.findViewById(R.id.classify_item);
        first_list.setAdapter(fadapter);
        first_list.setOnItemClickListener(new ItemClickListener());

        seconed_list.setAdapter(sadapter);
        seconed_list.setOnItemClickListener(new ItemClickListener());

        // The position from the phone tap indexes slist, the list the merchant adapter shows; an
        // empty number opens nothing.
        sadapter.setListener(new OnTellListener() {

            @Override
            public void onClickTellListener(View view, int postion) {
                String tel = slist.get(postion).getPhone();
                if (!PublicFunction.isStringNullOrEmpty(tel)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL with a tel: URI opens the dialer filled with the number without
                    // placing the call.
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            }
        });
    }

    public void onLeftClicked(View v) {
        // Closes the hosting activity.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        if (rootView != null) {
            // Every resume reruns init, which builds new lists and adapters and loads the
            // categories again.
            init(rootView);
        }
        super.onResume();
    }

    private void jumpMallListActivity(String seachStr) {
        PublicFunction.closeKeyBoard(getActivity(), getActivity());
        Intent intent = new Intent(getActivity(), MallListActivity.class);
        intent.putExtra("search_content", seachStr);
        startActivity(intent);
    }

    private void jumpSearchActivity(Mall mall) {
        PublicFunction.closeKeyBoard(getActivity(), getActivity());
        Intent intent = new Intent(getActivity(), HuiminActivity.class);
        intent.putExtra("search_content", mall.getName());
        intent.putExtra("shop_id", mall.getSellerId());
        // The shop page receives the merchant's name, seller id, search type "1" and module type
        // "7".
        intent.putExtra("search_type", "1");
        intent.putExtra("moduleType", "7");
        startActivity(intent);
    }

    private class GetMallTask extends AsyncTask<String, Void, ArrayList<Mall>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在查询");
        }

        @Override
        protected ArrayList<Mall> doInBackground(String... params) {
            // params[0] is the category sort id passed to execute.
            ArrayList<Mall> result = utils.getMallList(params[0], "2");
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Mall> malls) {
            super.onPostExecute(malls);
            // The loading dialog is closed only if it is still showing.
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            // The old merchants are cleared even when the new result is empty, so the right pane
            // never shows another category's merchants.
            slist.clear();
            // When loads overlap, the one that finishes last fills the pane, because each one
            // clears and refills slist.
            if (malls != null && malls.size() > 0) {
                slist.addAll(malls);
            } else {
                showCustomToast(R.string.no_data);
            }
            sadapter.notifyDataSetChanged();
        }
    }

    private class GetMallTypeTask extends
            AsyncTask<Void, Void, ArrayList<Mall>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Mall> doInBackground(Void... params) {
            ArrayList<Mall> result = utils.getMallList("", "1");
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Mall> malls) {
            super.onPostExecute(malls);
            if (malls != null && malls.size() > 0) {
                list_layer.setVisibility(View.VISIBLE);
                none_layer.setVisibility(View.INVISIBLE);
                flist.clear();
                flist.addAll(malls);
                // The merchants of the first category are loaded right away, so the right pane is
                // filled without a tap.
                new GetMallTask().execute(flist.get(0).getSortId());
                fadapter.notifyDataSetChanged();
            } else {
                // With no categories the list panes are hidden and the placeholder view is shown.
                list_layer.setVisibility(View.INVISIBLE);
                none_layer.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // One listener serves both lists, and the list it came from is found by comparing
            // parent to each list.
            if (parent == first_list) {
                new GetMallTask().execute(flist.get(position).getSortId());
                fadapter.setClickid(position);
                // Invalidating the category adapter makes the left list redraw with the new
                // clicked position.
                fadapter.notifyDataSetInvalidated();
            } else if (parent == seconed_list) {
                Mall data = slist.get(position);
                DebugLog.e(data.getName());
                jumpSearchActivity(data);
            }
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String seachStr = mEtSearch.getText().toString().trim();
            if (PublicFunction.isStringNullOrEmpty(seachStr)) {
                showCustomToast("请输入商家名称!");
            } else if (v.equals(mLlSearch)) {
                jumpMallListActivity(seachStr);
            }
        }
    }
}
