/*
 * Lists the user's road-address entries, reloads them from the server each time the screen
 * resumes, and offers a footer row that opens a web page for adding a new one. LoadTask fetches
 * and parses the list on a background thread into mRoadAccessTemp. It can drop unauthenticated
 * entries, and it then copies the result on the UI thread into mRoadAccess, which the adapter
 * reads by reference. When the "mIsTakePro" extra is set, tapping an authenticated entry returns
 * it as the activity result. Otherwise, a long press on an unauthenticated entry confirms and runs
 * a BackgroudTask delete, which reloads the list on success. A broadcast with action
 * "finish_auth_road_access" closes the screen.
 */
package com.talvifen.owner.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class AuthRoadAccessActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Operation codes for BackgroudTask: SET_DEFAULT_ROAD_ACCESS posts userId and relateId to the
     * set-default endpoint, and any other value posts relateId alone to the delete endpoint.
     */
    private static final int SET_DEFAULT_ROAD_ACCESS = 1;
    private static final int DELETE_ROAD_ACCESS = 2;
    /**
     * Shared with the adapter by reference and changed only in LoadTask.onPostExecute on the UI
     * thread, so click positions index the rows as displayed.
     */
    private List<RoadAccess> mRoadAccess;
    private List<RoadAccess> mRoadAccessTemp;
    private TextView mTvTitle;
    private BaseAdapter mAdapter;
    private ListView mListView;
    /**
     * Start time of the latest request from either task, used only to log elapsed seconds.
     */
    private long mRequestTime;
    /**
     * Footer row that opens the add-address page; it is removed and re-added on each successful
     * load so it appears once.
     */
    private View mView;

    /**
     * Read from the intent, false by default; when true, a tap returns an authenticated entry and
     * long presses do nothing.
     */
    private boolean mIsTakePro;
    /**
     * When true, LoadTask keeps only authenticated entries.
     */
    private boolean myAuthRoadAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        init();
        mIsTakePro = getIntent().getBooleanExtra("mIsTakePro", false);
        myAuthRoadAddress = getIntent().getBooleanExtra("myAuthRoadAddress", false);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_auth_road_access");
        registerReceiver(receiver, filter);
    }

    /**
     * Closes this screen when the result screen's view button broadcasts
     * "finish_auth_road_access".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_main_layout));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mRoadAccess = new ArrayList<RoadAccess>();
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter is attached only after the first successful load, so until then the list
        // shows neither rows nor the footer.
        mAdapter = new RoadAccessAdapter(this, mRoadAccess);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = factory.inflate(R.layout.list_footer, null, false);
        ((TextView) mView.findViewById(R.id.queryorsubmit)).setText("新增认证路址");
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userId comes from preferences and is empty if never stored; projectType is fixed
                // at "1".
                String userId = PublicFunction.getPrefString("userId", "");
                String projectType = "1";

                String url = "http://owner.example/qpi/page/portal/ownerWeixin/center/auth/addAddress.html";
                // Plain concatenation without encoding: userId "42" gives the query
                // "?userId=42&source=3&projectType=1".
                url = url + "?userId=" + userId + "&source=3&projectType=" + projectType;

                Intent intent = new Intent();
                intent.setClass(AuthRoadAccessActivity.this, WebViewActivity.class);
                intent.putExtra("extra_prefix", url);
                intent.putExtra("isFromeNewAuthAddress", true);

                startActivity(intent);
            }
        });
    }


    /**
     * Reloads on every resume, so entries added on the web page or deleted here show when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoadTask task = new LoadTask();
        task.execute();
    }

    /**
     * Any returning result, whatever its codes, closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


    @Override
    public void onLeftClicked(View view) {
        finish();
    }


    /**
     * Acts only in pick mode and only on authenticated entries, handing the RoadAccess back under
     * extra "RoadAccess" with RESULT_OK.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (mIsTakePro) {
            if (mRoadAccess.get(position).isAuthType()) {
                RoadAccess ra = mRoadAccess.get(position);
                Intent intent = new Intent();
                intent.putExtra("RoadAccess", ra);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    /**
     * Offers deletion only outside pick mode and only for unauthenticated entries. position is
     * final so the dialog callback can pass it to the delete task. Returns false, so the long
     * press is reported as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if (!mIsTakePro) {
            if (!mRoadAccess.get(position).isAuthType()) {
                BaseDialog dialog = BaseDialog.getDialog(this, getString(R.string.tips), getString(R.string.confirm_delete_building),
                        getString(R.string.text_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                BackgroudTask task = new BackgroudTask(position, DELETE_ROAD_ACCESS);
                                task.execute();
                            }
                        },
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        }
        return false;
    }

    /**
     * Binds rows straight from the list it was given, so changes to mRoadAccess appear after
     * notifyDataSetChanged.
     */
    private class RoadAccessAdapter extends BaseAdapter {

        private Context mContext;
        private List<RoadAccess> mDatas;

        public RoadAccessAdapter(Context context, List<RoadAccess> datas) {
            mContext = context;
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.road_choose_item, null);
                holder.project = (TextView) convertView.findViewById(R.id.projectName);
                holder.address = (TextView) convertView.findViewById(R.id.roadAccess);
                holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
                holder.contactTel = (TextView) convertView.findViewById(R.id.contactPhone);
                holder.default_tv = (TextView) convertView.findViewById(R.id.default_tv);
                holder.is_auth = (TextView) convertView.findViewById(R.id.isAuth);
                holder.layoutDesc = convertView.findViewById(R.id.layoutDesc);
                holder.desc = (TextView) convertView.findViewById(R.id.tvdesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden first because a recycled row may still show a reason from an earlier entry.
            holder.layoutDesc.setVisibility(View.GONE);

            // A null or empty project name shows a placeholder label.
            if (PublicFunction.isStringNullOrEmpty(mDatas.get(position).getProjectName())) {
                holder.project.setText("(无项目)");
            } else {
                holder.project.setText(mDatas.get(position).getProjectName());
            }

            holder.address.setText(mDatas.get(position).getAddress());
            holder.contactName.setText(mDatas.get(position).getContactName());
            holder.contactTel.setText(mDatas.get(position).getContactTel());
            holder.default_tv.setVisibility(View.INVISIBLE);
            boolean auth = mDatas.get(position).isAuthType();
            // Chooses the status from three flags. Unauthenticated and neither cancelled nor
            // rejected gives the pending label. Cancelled alone shows the cancel reason, and
            // rejected alone shows the reject reason. Authenticated shows the authenticated label
            // whatever the other flags say.
            if (!auth && !mDatas.get(position).isCancel() && !mDatas.get(position).isReject()) {
                holder.is_auth.setText("(认证中)");
            } else if (!auth && mDatas.get(position).isCancel() && !mDatas.get(position).isReject()) {
                holder.is_auth.setVisibility(View.VISIBLE);
                holder.is_auth.setText("已取消");
                holder.layoutDesc.setVisibility(View.VISIBLE);
                holder.desc.setText("取消原因：" + mDatas.get(position).getCancelDesc());
            } else if (!auth && !mDatas.get(position).isCancel() && mDatas.get(position).isReject()) {
                holder.is_auth.setVisibility(View.VISIBLE);
                holder.is_auth.setText("已拒绝");
                holder.layoutDesc.setVisibility(View.VISIBLE);
                holder.desc.setText("拒绝原因：" + mDatas.get(position).getRejectDesc());
            } else if (auth) {
                holder.is_auth.setVisibility(View.VISIBLE);
                holder.is_auth.setText("(" + getString(R.string.is_authed) + ")");
            }
            return convertView;
        }

    }

    private static class ViewHolder {
        public TextView project;
        public TextView address;
        public TextView default_tv;
        public TextView contactName;
        public TextView contactTel;
        public TextView is_auth;
        public TextView desc;
        public View layoutDesc;
    }

    /**
     * Returns 1 on success, 0 for a null stream, URI error or XML parse error, and -1 for
     * IOException; onPostExecute shows a not-connected toast for -1 and a request-failed toast for
     * 0.
     */
    private class LoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int result;
            ParseTool tool = new ParseTool();
            try {
                InputStream is;
                String userid = PublicFunction.getPrefString("userId", "");
                String url = "http://owner.example/qpi/rest/crmServiceInfo/getBuildLocation?userId=" + userid;
                Log.i("url:" + url);
                mRequestTime = System.currentTimeMillis();
                is = tool.getUrlDataOfGet(url, false);
                // Integer division truncates: 1999 ms logs "1s".
                Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
                // On a null stream, mRoadAccessTemp and the displayed list keep their earlier
                // contents.
                if (is == null){
                    result = 0;
                }else {
                    mRoadAccessTemp = tool.getBuildingList(is);
                    // Filters in place by collecting authenticated entries, then clear and addAll,
                    // so mRoadAccessTemp stays the same list object; 3 entries with 1
                    // authenticated leave 1.
                    if (myAuthRoadAddress) {
                        if (mRoadAccessTemp != null && mRoadAccessTemp.size() != 0) {
                            ArrayList<RoadAccess> temp = new ArrayList<RoadAccess>();
                            for (RoadAccess access : mRoadAccessTemp) {
                                if (access.isAuthType()) {
                                    temp.add(access);
                                }
                            }
                            mRoadAccessTemp.clear();
                            mRoadAccessTemp.addAll(temp);
                        }
                    }
                    result = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                result = 0;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog covers the request and is dismissed in onPostExecute only if
            // still showing.
            showLoadingDialog(getString(R.string.submitting_request));
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result == 1) {
                // Removing before adding keeps a single footer across reloads, and adding it
                // before setAdapter attaches it on the first load.
                mListView.removeFooterView(mView);
                mListView.addFooterView(mView);
                mListView.setAdapter(mAdapter);
                // Clear then copy so the list mirrors the latest response; a null parse result
                // leaves it empty.
                mRoadAccess.clear();

                if (mRoadAccessTemp != null) {
                    mRoadAccess.addAll(mRoadAccessTemp);
                }

                mAdapter.notifyDataSetChanged();
                // Hidden after any successful load, including one with zero entries.
                findViewById(R.id.tip).setVisibility(View.GONE);

            } else if (result == -1) {
                showCustomToast(getString(R.string.not_connect_to_server));
            } else {
                showCustomToast(getString(R.string.request_fail));
            }
        }
    }


    /**
     * Sends a set-default or delete request for the entry at mPosition, reading mRoadAccess at run
     * time on the background thread. A result of 1 starts a fresh LoadTask; anything else shows a
     * toast.
     */
    private class BackgroudTask extends AsyncTask<Void, Void, Integer> {

        private int mPosition;
        private int mType;

        public BackgroudTask(int position, int type) {
            mPosition = position;
            mType = type;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Any exception, including a bad position index, yields 0 and so the failure toast.
            int result = 0;
            ParseTool tool = new ParseTool();
            try {
                String url;
                Map<String, String> valuePair = new HashMap<String, String>();
                if (SET_DEFAULT_ROAD_ACCESS == mType) {
                    String userid = PublicFunction.getPrefString("userId", "");
                    url = "http://owner.example/qpi/rest/crmServiceInfo/setDefaultLocation";
                    valuePair.put("userId", userid);
                    valuePair.put("relateId", mRoadAccess.get(mPosition).getRoadId());
                    Log.i("url:" + url + "?relateId=" + valuePair.get("relateId") + "&userId=" + valuePair.get("userId"));
                } else {
                    url = "http://owner.example/qpi/rest/crmServiceInfo/deleteCrmLocation";
                    valuePair.put("relateId", mRoadAccess.get(mPosition).getRoadId());
                    Log.i("url:" + url + "?relateId=" + valuePair.get("relateId"));
                }
                mRequestTime = System.currentTimeMillis();
                InputStream is = tool.getUrlDataOfPost(url, valuePair, -1);
                Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
                // tool.getResult turns the response into the code that onPostExecute compares with
                // 1.
                result = tool.getResult(is);
                Log.i("result=" + result);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.submitting_request));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            // Only 1 counts as success; reloading drops the deleted entry from the list.
            if (result == 1) {
                LoadTask task = new LoadTask();
                task.execute();
            } else {
                showCustomToast(getString(R.string.request_fail));
            }

        }
    }

}
