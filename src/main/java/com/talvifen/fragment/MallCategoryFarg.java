/*
 * Shows a two-pane category browser: top-level categories on the left and the subcategories of the
 * selected one on the right. onCreateView starts GetDataTask, which fetches all categories through
 * MallHttpUtils off the UI thread. The task then splits them by flag and parent id into list, map
 * and itemList. It signals the handler, which builds both adapters and attaches listeners, or
 * shows the empty-state layout on failure. Clicking a top-level row refills itemList from map in
 * place, and clicking a subcategory opens HuiminActivity one category level deeper.
 */
package com.talvifen.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Category;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MallCategoryFarg extends BaseFrag {
    /**
     * Message codes sent from GetDataTask to handler; the handler acts only on these two values.
     */
    protected static final int INIT_CATEGORY_SUCCESS = 0;
    protected static final int INIT_CATEGORY_ERROR = 1;

    private TextView mTvTitle;// 标题
    private LinearLayout mLlView;// 无记录按钮
    private LinearLayout mLlList;// ListView

    /**
     * Top-level categories that have at least one subcategory; it backs the left adapter, so
     * clicked positions index into it.
     */
    private ArrayList<Category> list = new ArrayList<Category>();
    /**
     * Subcategories of the selected top-level category. The right adapter holds this same list
     * object, so after the adapters exist it is cleared and refilled in place; reassigning it then
     * would leave the adapter showing the old list.
     */
    private ArrayList<Category> itemList = new ArrayList<Category>();

    private View rootView = null;
    private ListView classifyList = null;// 大类ListView
    private ListView classifyItem = null;// 子类ListView

    private CategoryAdapter listAdapter = null;
    private Category2Adapter itemAdapter = null;

    private MallHttpUtils utils;

    /**
     * Each value holds only the children whose parent id equals the key; top-level categories
     * without children get no entry.
     */
    private Map<String, ArrayList<Category>> map = null;// 存放大类和子类的map,key为parent_id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every call, so each view creation fetches again, while the inflated view is kept
        // in rootView and reused.
        getData();// 初始化大类和子类数据
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mall_page_catogry, null);
            init(rootView);
        }
        // A reused rootView may still be attached to an earlier container, and Android rejects
        // adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 初始化大类和子类数据
     */
    private void getData() {
        list.clear();
        itemList.clear();
        map = new HashMap<String, ArrayList<Category>>();
        map.clear();

        utils = new MallHttpUtils();
        // onPostExecute is posted to the UI thread and runs after onCreateView returns, so the
        // views set up by init exist when the handler uses them.
        new GetDataTask().execute();
    }

    private void init(View rootView) {
        mTvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.mall_category_title));
        rootView.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.rightLayout).setVisibility(View.GONE);

        rootView.findViewById(R.id.midLayout).setVisibility(View.GONE);

        // These replace the lists cleared in getData; the pending task fills whatever objects the
        // fields point to when it completes.
        list = new ArrayList<Category>();
        itemList = new ArrayList<Category>();

        mLlView =(LinearLayout)rootView.findViewById(R.id.ll_view);
        mLlList =(LinearLayout)rootView.findViewById(R.id.ll_list);

        classifyList = (ListView)rootView.findViewById(R.id.classify_list);
        classifyItem = (ListView)rootView.findViewById(R.id.classify_item);
    }

    /** 左侧返回按钮点击，关闭当前页面 */
    public void onLeftClicked(View paramView) {
        getActivity().finish();
    }

    /**
     * 分类的点击事件实现类
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long cid) {
            if (parent == classifyList) {
                final Category category = list.get(position);

                // Categories without children never enter list, so a missing map entry means there
                // is nothing to show on the right.
                if (map.get(category.getCategoryId()) == null) {
                    return;
                }

                if (category != null) {
                    final String id = category.getCategoryId();
                    if (!PublicFunction.isStringNullOrEmpty(id)) {
                        ArrayList<Category> it = map.get(id);

                        itemList.clear();// 清除集合数据，重新添加新的数据

                        // 重新添加新的集合数据
                        for (Category cate : it) {
                            itemList.add(cate);
                            System.out.println(cate.getCategoryName() + " : " + cate.getCategoryFlag());
                        }

                        // The right adapter sees the refilled itemList because it shares that
                        // object, so only a redraw is needed.
                        listAdapter.setSelectedid(position);
                        listAdapter.notifyDataSetChanged();
                        itemAdapter.notifyDataSetChanged();// 重新加载子类adapter
                    }
                }
            } else if (parent == classifyItem) {
                final Category category = itemList.get(position);
                final Intent intent = new Intent(getActivity(), HuiminActivity.class);
                intent.putExtra("category_id", category.getCategoryId());
                // A null or non-numeric flag still marks a subcategory (see GetDataTask), so it
                // counts as "1". The next level is passed on, so flag "1" becomes "2".
                int flag = 1;
                try {
                    flag = Integer.valueOf(category.getCategoryFlag());
                } catch (NumberFormatException e) {
                }
                intent.putExtra("category_flag", String.valueOf(flag + 1));
                intent.putExtra("moduleType", "7");
                startActivity(intent);

            }

        }

    }

    /**
     * 获取数据handler
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, where views may be changed. Adapters are built here, once data
        // has arrived, and a new pair replaces the old one after each successful load.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == INIT_CATEGORY_SUCCESS) {
                mLlList.setVisibility(View.VISIBLE);
                mLlView.setVisibility(View.GONE);
                listAdapter = new CategoryAdapter(getActivity(), list);
                classifyList.setAdapter(listAdapter);
                classifyList.setOnItemClickListener(new ItemClickListener());

                itemAdapter = new Category2Adapter(getActivity(), itemList);
                classifyItem.setAdapter(itemAdapter);
                classifyItem.setOnItemClickListener(new ItemClickListener());
            } else if (msg.what == INIT_CATEGORY_ERROR) {
                mLlList.setVisibility(View.GONE);
                mLlView.setVisibility(View.VISIBLE);
            }
        };
    };

    /**
     * onPreExecute shows a loading dialog, doInBackground makes the network call, and
     * onPostExecute, back on the UI thread, closes the dialog and builds the category structures.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Category>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在查询");
        }

        @Override
        protected ArrayList<Category> doInBackground(Void... params) {
            ArrayList<Category> result = utils.getCategory();
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Category> result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            Message msg = Message.obtain();

            // 查询失败
            if (result == null || result.size() <= 0) {
                msg.what = INIT_CATEGORY_ERROR;
                handler.sendMessage(msg);
            } else {
                ArrayList<Category> list1 = new ArrayList<Category>();// 大类集合，flag为0的
                ArrayList<Category> list2 = new ArrayList<Category>();// 小类集合，flag不为0的

                // 先将返回结果中的大类和小类分别添加到list1，list2
                for (Category category : result) {
                    if ("0".equals(category.getCategoryFlag()))
                        list1.add(category);
                    else
                        list2.add(category);
                }

                // 查询成功
                if (list1.size() > 0 || list2.size() > 0) {

                    // 将小类于大类对应存入map中，key为大类的id，和大类的listview对应
                    for (Category cate : list1) {
                        ArrayList<Category> templist = new ArrayList<Category>();
                        for (Category category : list2) {
                            if (!PublicFunction.isStringNullOrEmpty(category.getParentId())) {
                                if (category.getParentId().equals(cate.getCategoryId())) {
                                    templist.add(category);
                                }
                            }
                        }

                        if (templist.size() > 0) {
                            map.put(cate.getCategoryId(), templist);
                            list.add(cate);
                        }
                    }

                    // The first top-level category's children fill the right pane, so it is not
                    // empty on first display.
                    if (list.size() > 0) {
                        Category cate = list.get(0);
                        ArrayList<Category> arr = map.get(cate.getCategoryId());

                        // Reassigned before the handler builds itemAdapter from this field, so the
                        // adapter and later clicks share this object.
                        itemList = new ArrayList<Category>();
                        for (Category category : arr) {
                            itemList.add(category);
                        }

                        msg.what = INIT_CATEGORY_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        // Every top-level category lacked children, so nothing can be shown.
                        msg.what = INIT_CATEGORY_ERROR;
                        handler.sendMessage(msg);
                    }

                } else {
                    msg.what = INIT_CATEGORY_ERROR;
                    handler.sendMessage(msg);
                }

            }
        }

    }
}
