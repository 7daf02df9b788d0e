/*
 * Shows a property owner's fee summary and monthly bill list for one authorised building address,
 * loading each part over HTTP on worker threads and applying results on the main thread. On
 * create, the user's name and phone are read from the local content provider, then the address
 * list is fetched; the handler's message 1 picks an authorised address, stores its building and
 * project ids, and calls refreshData. refreshData starts two independent loads keyed by
 * buildingId: the balance summary, delivered as message 2, and a PropertyAccountTask that fills
 * the list shared with the adapter, sorted newest month first. The tabs reload that list filtered
 * by bill type, and results from the address, payment and authorisation screens either switch
 * building or close this screen.
 */
package com.talvifen.owner.ui.property;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.PropertyAccount;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 物业月账：显示当前地址的预存费用、未交费用及月账列表
 */
public class PropertyAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private TextView title = null;
    private ImageView btnRight = null;
    private ArrayList<PropertyAccount> list = null;

    private TextView name = null;
    private TextView phone = null;
    private TextView address = null;
    private TextView advanceCost = null;
    private TextView unpaid = null;

    private Button allAccount = null;
    private Button unpaidAccount = null;

    private ListView accountView = null;
    private BaseAdapter propertyAccountAdapter = null;

    private Button payButton = null;

    private ScrollView scroll = null;

    private String telphone = null;
    private String userName = null;

    private String buildingId = null;
    private String projectId = null;

    private LinearLayout selectAddress = null;

    private ArrayList<RoadAccess> roads = null;

    /**
     * Created during construction on the main thread, so its messages run there; worker threads
     * use it to hand results over. Message 1 follows getAddressInfo having filled roads, and
     * message 2 carries a PropertyAccount summary from refreshData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The loop picks among authorised roads: ra ends as the first authorised road
                    // marked default, else the last authorised one. For example, with roads [auth,
                    // unauth, auth+default, auth] it stops at the third; with [auth A, auth B] and
                    // no default, B is used.
                    if (roads != null && roads.size() > 0) {
                        boolean flag = false;
                        RoadAccess ra = null;
                        for (RoadAccess road : roads) {
                            if (road.isAuthType()) {
                                flag = true;
                                ra = road;
                                if (road.isDefault()) {
                                    ra = road;
                                    break;
                                }
                            }
                        }
                        // No authorised road at all prompts the user to authorise one (type 1); a
                        // null or empty list prompts them to add an address (type 2). Either
                        // dialog leads to the auth screen or closes this one.
                        if (!flag) {
                            showDialogMsg(1);
                        } else {
                            name.setText(userName);
                            phone.setText(telphone);
                            address.setText(ra.getAddress());
                            // These ids drive every later request and are passed on to the
                            // payment, history, detail and address screens.
                            buildingId = ra.getBuildingId();
                            projectId = ra.getProjectId();
                            refreshData();
                            dismissLoadingDialog();
                        }
                    } else {
                        showDialogMsg(2);
                    }
                    break;
                case 2:
                    PropertyAccount property = (PropertyAccount) msg.obj;
                    String remainAmount = property.getYuShouBalance();
                    // A null or empty amount is shown as 0 after the same prefix rather than as a
                    // bare prefix.
                    if (PublicFunction.isStringNullOrEmpty(remainAmount)) {
                        advanceCost.setText("\uffe50");
                    } else {
                        advanceCost.setText("\uffe5" + remainAmount);
                    }
                    String unAmount = property.getUnpaidAmount();
                    if (PublicFunction.isStringNullOrEmpty(unAmount)) {
                        unpaid.setText("\uffe50");
                    } else {
                        unpaid.setText("\uffe5" + unAmount);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData ends in getAddressInfo, whose
        // handler writes into the views found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_account_layout);
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tvTitle);
        title.setText(this.getString(R.string.property_account_title));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
        btnRight = (ImageView) findViewById(R.id.imageRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_3_night);

        name = (TextView) this.findViewById(R.id.name);
        phone = (TextView) this.findViewById(R.id.phone);
        address = (TextView) this.findViewById(R.id.address);
        advanceCost = (TextView) this.findViewById(R.id.advance_cost);
        unpaid = (TextView) this.findViewById(R.id.not_pay);

        title = (TextView) this.findViewById(R.id.tvTitle);
        allAccount = (Button) this.findViewById(R.id.all_account);
        allAccount.setOnClickListener(this);
        // The all-bills tab starts selected, so it is made unclickable here to match the state
        // onClick sets when that tab is chosen.
        allAccount.setClickable(false);
        allAccount.setTextColor(getResources().getColor(R.color.white));
        unpaidAccount = (Button) this.findViewById(R.id.unpaid_account);
        unpaidAccount.setOnClickListener(this);
        payButton = (Button) this.findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);

        // This list object is shared with the adapter created below; PropertyAccountTask refills
        // it in place and onItemClick reads from it, so both see the same rows.
        list = new ArrayList<PropertyAccount>();
        scroll = (ScrollView) findViewById(R.id.property_scrollview);
        scroll.smoothScrollTo(0, 0);
        accountView = (ListView) this.findViewById(R.id.account_view);

        selectAddress = (LinearLayout) this.findViewById(R.id.address_select);
        selectAddress.setOnClickListener(this);

        propertyAccountAdapter = new PropertyAccountAdapter(PropertyAccountActivity.this, list);
        accountView.setAdapter(propertyAccountAdapter);

        accountView.setOnItemClickListener(this);
    }

    private void initData() {
        // Only the first row of the user table is read; with no rows or a null cursor, userName
        // and telphone stay null and the address fetch still runs.
        Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                userName = cursor.getString(cursor.getColumnIndex("real_name"));
                telphone = cursor.getString(cursor.getColumnIndex("conPhone"));
            }
            cursor.close();
        }
        getAddressInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    /**
     * Opens the payment history for the current building; buildingId is still null if the address
     * load has not set it yet.
     */
    public void onRightClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, PaymentHistoryActivity.class);
        intent.putExtra("buildid", this.buildingId);
        intent.putExtra("phone", this.telphone);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Type 1 asks for an authorised address, type 2 for any address; other values leave the
     * message empty. Confirm opens the auth screen with request code 4, whose OK result closes
     * this screen in onActivityResult; cancel finishes at once. Touching outside is disabled so
     * the user must pick one.
     */
    private void showDialogMsg(int type) {
        String remind = "";
        if (type == 1) {
            remind = getResources().getString(R.string.set_auth_address);
        } else if (type == 2) {
            remind = getResources().getString(R.string.set_add_address);
        }
        BaseDialog dialog = BaseDialog.getDialog(this, getString(R.string.tips), remind, getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(PropertyAccountActivity.this, AuthRoadAccessActivity.class);
                PropertyAccountActivity.this.startActivityForResult(intent, 4);
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PropertyAccountActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void getAddressInfo() {
        // The loading dialog is shown on the main thread and dismissed either by message 1 once an
        // authorised address is applied, or by the error runnable posted below.
        this.showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ParseTool tool = new ParseTool();
                try {
                    // The user id comes from shared preferences with an empty default, so a
                    // missing id still sends the request, with an empty parameter.
                    String userid = PublicFunction.getPrefString("userId", "");
                    String url = "http://property.example/qpi/rest/crmServiceInfo/getBuildLocation?userId=" + userid;
                    InputStream is = tool.getUrlDataOfGet(url, false);
                    // roads is written on this worker thread and read on the main thread when
                    // message 1 is handled, which is only sent after this assignment.
                    roads = (ArrayList<RoadAccess>) tool.getBuildingList(is);
                    if (is != null) {
                        is.close();
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Log.i("download building list url exception:" + e.getMessage());
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showCustomToast(getString(R.string.select_fail));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Runs two loads side by side for the current buildingId: a thread for the balance summary and
     * a PropertyAccountTask for the bill list with billType '1', the full list. Their results can
     * arrive in either order; each updates separate views.
     */
    private void refreshData() {
        this.showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ParseTool tool = new ParseTool();
                try {
                    // With no building id the summary is skipped quietly, while the task started
                    // below reports no data.
                    if (!PublicFunction.isStringNullOrEmpty(buildingId)) {
                        String url = "http://property.example/qpi/rest/chargeRecordInfo/paymentList?buildingId=" + buildingId;
                        Log.i("download payment list url:" + url);
                        InputStream is = tool.getUrlDataOfGet(url, false);
                        PropertyAccount property = tool.getPropertyAccountFromServer(is);
                        if (is != null) {
                            is.close();
                        }
                        // A null parse result sends no message, so the previous amounts stay on
                        // screen.
                        if (property != null) {
                            Message msg = new Message();
                            msg.obj = property;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        PropertyAccountTask task = new PropertyAccountTask();
        task.execute("1");
    }

    @Override
    public void onBackPressed() {
        // Dismissing first means an open loading dialog does not stay up while the activity
        // closes.
        dismissLoadingDialog();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> viewItem, View view, int position, long itemId) {
        // position indexes the activity's list, the same object the adapter draws from, so the
        // clicked row and its bill agree. The detail screen is keyed by building id and the bill's
        // month string.
        PropertyAccount pa = list.get(position);
        Intent intent = new Intent();
        intent.setClass(this, PropertyAccountDetailActivity.class);
        intent.putExtra("buildingid", buildingId);
        intent.putExtra("date", pa.getPropertyDate());
        startActivity(intent);
    }

    /**
     * 为了提高ListView的效率，需要一个ViewHolder来帮助缓存控件，减少查询次数
     */
    private static class ViewHolder {
        public TextView propertyDate;
        public TextView currentCost;
        public TextView unpaidAmount;
        public TextView unpaidFlag;
        public TextView billStatue;
        public RelativeLayout top;
        public RelativeLayout bottom;
    }

    @Override
    public void onClick(View v) {
        // Choosing a tab swaps backgrounds and text colours, disables the chosen button so it
        // cannot fire again, and reloads with billType '1' for all bills or '0' for unpaid,
        // matching the adapter where type '0' marks an unpaid bill.
        if (allAccount == v) {
            allAccount.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_center);
            unpaidAccount.setBackgroundResource(R.drawable.not_pay_bill);
            allAccount.setTextColor(getResources().getColor(R.color.white));
            unpaidAccount.setTextColor(getResources().getColor(R.color.black));

            allAccount.setClickable(false);
            unpaidAccount.setClickable(true);
            PropertyAccountTask task = new PropertyAccountTask();
            task.execute("1");
        } else if (unpaidAccount == v) {
            unpaidAccount.setBackgroundResource(R.drawable.not_pay_bill_click);
            allAccount.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_left);
            unpaidAccount.setTextColor(getResources().getColor(R.color.white));
            allAccount.setTextColor(getResources().getColor(R.color.black));

            unpaidAccount.setClickable(false);
            allAccount.setClickable(true);
            PropertyAccountTask task = new PropertyAccountTask();
            task.execute("0");
        } else if (payButton == v) {
            Intent intent = new Intent();
            intent.setClass(this, PropertyCostPageActivity.class);

            // The summary is rebuilt from the label text on screen, so the balance and unpaid
            // strings passed on include the prefix, or the '0' fallback set by the handler.
            PropertyAccount pa = new PropertyAccount();
            pa.setBuildingId(this.buildingId);
            pa.setProjectId(projectId);

            pa.setYuShouBalance(PropertyAccountActivity.this.advanceCost.getText().toString());
            pa.setUnpaidAmount(PropertyAccountActivity.this.unpaid.getText().toString());
            pa.setPhone(telphone);
            intent.putExtra("accountobj", pa);

            this.startActivityForResult(intent, 2);
        } else if (selectAddress == v) {
            Intent intent = new Intent();
            // The chooser receives the whole road list and the current building; its OK result
            // with request code 3 is handled in onActivityResult.
            intent.putExtra("roadlist", roads);
            intent.putExtra("buildid", this.buildingId);
            intent.setClass(this, PropertyAddressChooseActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other results are ignored. Request codes 1, 2 and 4 close this
        // screen, and code 3 switches to the picked building.
        if (-1 == resultCode) {
            if (1 == requestCode || 2 == requestCode) {
                this.finish();
            } else if (3 == requestCode) {
                if (data != null) {
                    // A picked road that is not authorised keeps the old building and shows the
                    // authorise prompt instead.
                    RoadAccess road = (RoadAccess) data.getSerializableExtra("roadobj");
                    if (road.isAuthType()) {
                        buildingId = road.getBuildingId();
                        projectId = road.getProjectId();
                        address.setText(road.getAddress());
                        refreshData();
                    } else {
                        showDialogMsg(1);
                    }
                }
            } else if (4 == requestCode) {
                this.finish();
            }
        }
    }

    /**
     * Loads one bill list in the background and returns a status: 1 when rows came back, 2 when
     * there is no building id or the list is empty, 0 when an exception was thrown. onPostExecute
     * maps these to a refill, a clear with a no-data toast, or a failure toast.
     */
    private class PropertyAccountTask extends AsyncTask<String, Void, Integer> {

        /**
         * Set on the background thread and read in onPostExecute only when the status is 1, so it
         * holds at least one row when used.
         */
        public ArrayList<PropertyAccount> propertyList;

        @Override
        protected void onPreExecute() {
            showLoadingDialog(getResources().getString(R.string.service_type_request));
        }

        @Override
        protected Integer doInBackground(String... params) {
            int rs = 0;
            ParseTool tool = new ParseTool();
            try {
                if (PublicFunction.isStringNullOrEmpty(buildingId)) {
                    rs = 2;
                } else {
                    String url = "http://property.example/qpi/rest/chargeRecordInfo/billCateLogList?buildingId=" + buildingId + "&billType=" + params[0];
                    Log.i("download bill cate list url:" + url);
                    InputStream is = tool.getUrlDataOfGet(url, false);
                    propertyList = tool.getBillCateListFromServer(is);
                    if (is != null) {
                        is.close();
                    }
                    if (propertyList != null && propertyList.size() > 0) {
                        rs = 1;
                    } else {
                        rs = 2;
                    }
                }
            } catch (Exception e) {
                Log.i("download bill cate list exception", e.getMessage());
                e.printStackTrace();
            }
            return rs;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Several loads share one loading dialog, so it is dismissed only if it is still
            // showing.
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if ((result).intValue() == 1) {
                if (list == null) {
                    list = new ArrayList<PropertyAccount>();
                } else {
                    // removeAll(list) empties the list in place, keeping the adapter's reference
                    // to the same object valid.
                    list.removeAll(list);
                }
                list.addAll(propertyList);
                // Sorting after the copy puts rows in newest-month-first order before the adapter
                // is told to redraw.
                Collections.sort(list, propertyCompartor);
                propertyAccountAdapter.notifyDataSetChanged();
            } else if ((result).intValue() == 2) {
                if (list != null) {
                    list.removeAll(list);
                    propertyAccountAdapter.notifyDataSetChanged();
                }
                showCustomToast(PropertyAccountActivity.this.getString(R.string.no_data));
            } else {
                showCustomToast(PropertyAccountActivity.this.getString(R.string.select_fail));
            }
        }
    }

    private class PropertyAccountAdapter extends BaseAdapter {
        private Context mContext;
        private List<PropertyAccount> list;

        public PropertyAccountAdapter(Context context, List<PropertyAccount> list) {
            mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Returns the list size, which is 0 for an empty list.
            return (list.size() == 0 ? 0 : list.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bill; onItemClick reads the bill from the list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.property_account_listview_item, null);
                holder.propertyDate = (TextView) convertView.findViewById(R.id.property_date);
                holder.currentCost = (TextView) convertView.findViewById(R.id.current_cost);
                holder.unpaidAmount = (TextView) convertView.findViewById(R.id.unpaid_money);
                holder.unpaidFlag = (TextView) convertView.findViewById(R.id.not_pay_flag);
                holder.top = (RelativeLayout) convertView.findViewById(R.id.line_top);
                holder.bottom = (RelativeLayout) convertView.findViewById(R.id.line_bottom);
                holder.billStatue = (TextView) convertView.findViewById(R.id.bill_statue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PropertyAccount property = list.get(position);
            // The line_top and line_bottom layouts are set by place in the list: a single row
            // hides both, the first row hides top, the last hides bottom, and middle rows show
            // both. For three rows, row 0 shows bottom only, row 1 both, row 2 top only.
            if (list.size() == 1) {
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            } else if (position == list.size() - 1) {
                holder.top.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
            } else if (position > 0 && position < (list.size() - 1)) {
                holder.top.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
            }
            String date = property.getPropertyDate();
            // A value with exactly one '-' is turned around from year-month into month/year, and
            // its first two characters, the month when it has two digits, get the title colour
            // through a span. Any other value, or null, is shown unchanged.
            if (date != null && date.split("-").length == 2) {
                date = date.split("-")[1] + "/" + date.split("-")[0];
                ColorStateList colorState = ColorStateList.valueOf(getResources().getColor(R.color.buying_first_title_color));
                SpannableStringBuilder ssb = new SpannableStringBuilder(date);
                ssb.setSpan(new TextAppearanceSpan(null, 0, -1, colorState, null), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.propertyDate.setText(ssb);
            } else {
                holder.propertyDate.setText(property.getPropertyDate());
            }
            holder.currentCost.setText("\uffe5" + property.getReceivable());
            String type = property.getBillType();
            // Bill type '0' is labelled unpaid and shows the unpaid flag; any other non-empty type
            // is labelled paid and hides it. An empty type leaves whatever a reused row showed
            // before.
            if (!PublicFunction.isStringNullOrEmpty(type)) {
                if ("0".equals(type)) {
                    holder.billStatue.setText(PropertyAccountActivity.this.getResources().getString(R.string.unpaid_money_text));
                    holder.unpaidFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.billStatue.setText(PropertyAccountActivity.this.getResources().getString(R.string.paid_money_text));
                    holder.unpaidFlag.setVisibility(View.INVISIBLE);
                }
            }
            holder.unpaidAmount.setText("\uffe5" + property.getUnpaidAmount());
            return convertView;
        }
    }

    /**
     * Orders bills by year-month, latest first: when the left date is earlier it returns 1, so it
     * sorts after the right one. A new 'yyyy-MM' SimpleDateFormat is made per call, and a value
     * that fails to parse makes the pair compare equal (0).
     */
    Comparator<PropertyAccount> propertyCompartor = new Comparator<PropertyAccount>() {
        @Override
        public int compare(PropertyAccount lhs, PropertyAccount rhs) {
            int i = 0;
            try {
                Date d1 = new SimpleDateFormat("yyyy-MM").parse(lhs.getPropertyDate());
                Date d2 = new SimpleDateFormat("yyyy-MM").parse(rhs.getPropertyDate());
                if (d1.before(d2)) {
                    i = 1;
                } else if (d2.before(d1)) {
                    i = -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return i;
        }
    };
}
