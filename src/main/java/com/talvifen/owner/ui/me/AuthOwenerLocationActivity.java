/*
 * Collects what an owner needs to bind an account to a house: a project from CommunityActivity, a
 * property from CustomerActivity, a name, a mobile number, and a building/cell and floor/room
 * picked in a two-pane bottom dialog. Picker results come back through onActivityResult under
 * request codes 0 and 11. The dialog's QueryBuildingInfo tasks fill the shared list (left pane)
 * and itemList (right pane) fields and write the chosen ids back into the activity. Submit checks
 * the fields in a fixed order and then SubmitBuildingThread posts the ids and contact details; the
 * server's result code decides whether the screen moves on or shows a toast.
 */
package com.talvifen.owner.ui.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.CustomerProperty;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.CommunityActivity;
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

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class AuthOwenerLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the project returned by CommunityActivity; every house query and the final
     * submission send it, and the building and floor pickers refuse to open while it or the
     * project label is empty.
     */
    private String mProjectId;
    /**
     * Only read by the project-row click; while it is null, tapping the project row opens the
     * community picker.
     */
    private RoadAccess mRoadAccess;
    private String mAddress;

    private Button mBtnSubmit;
    private TextView mTvProjectName, mTvTitle;

    private LinearLayout mProjectLayout;
    private TextView mTvProperty;
    private LinearLayout mPropertyLayout;
    /**
     * Filled from CustomerActivity's result; submission is blocked while it or its label is empty.
     */
    private String mPropertyId;

    private EditText mName;
    private EditText mTel;
    /**
     * Read from the FIRST_REGISTER intent extra before init(), which uses it to swap the back
     * button for a skip action.
     */
    private boolean mFirstRegister;
    /**
     * These four ids form a chain (building, cell, floor, room). Each level's query sends the ids
     * above it, and mhouseInfoId, the room, is the one the submit check requires.
     */
    private String buildingId;
    private String cellId;
    private String floorId;
    private String mhouseInfoId;

    private TextView mTvBuildingCell;
    private TextView mTvFloorRoom;
    private View layout_building_cell;
    private View layout_floor_room;

    /**
     * Index of the highlighted row in the dialog's left pane. It is reset to 0 when a dialog
     * opens, which matches the automatic choice of the first row once the left list loads.
     */
    private int selectedPosition = 0;
    /**
     * Left-pane data: buildings in the type 0 dialog, floors in type 1. ClassifyListAdapter holds
     * this same list object, so clear/addAll here appear after notifyDataSetChanged.
     */
    private ArrayList<RoadAccess> list = new ArrayList<RoadAccess>();
    /**
     * Right-pane data: cells in the type 0 dialog, rooms in type 1. It is shared by reference with
     * ClassifyItemAdapter.
     */
    private ArrayList<RoadAccess> itemList = new ArrayList<RoadAccess>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authownerlocation);
        // Read before init() so the header can be set up for first registration.
        mFirstRegister = getIntent().getBooleanExtra(
                "FIRST_REGISTER", false);
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.my_user_auth));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        // In first-registration mode the right "skip" label is shown and the back area hidden;
        // both onLeftClicked and onRightClicked simply finish the activity.
        if (mFirstRegister) {
            findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textRight)).setText("跳过");
            findViewById(R.id.leftLayout).setVisibility(View.GONE);
        }
        mName = (EditText) findViewById(R.id.name);
        mTel = (EditText) findViewById(R.id.tel);
        mPropertyLayout = (LinearLayout) findViewById(R.id.customer_property_layout);
        mPropertyLayout.setOnClickListener(this);
        mTvProperty = (TextView) findViewById(R.id.customer_property);
        mTvProjectName = (TextView) findViewById(R.id.projectName);
        mProjectLayout = (LinearLayout) findViewById(R.id.project_layout);
        mProjectLayout.setOnClickListener(this);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        layout_building_cell = findViewById(R.id.layout_building_cell);
        layout_building_cell.setOnClickListener(this);
        layout_floor_room = findViewById(R.id.layout_floor_room);
        layout_floor_room.setOnClickListener(this);
        mTvBuildingCell = (TextView) findViewById(R.id.building_cell);
        mTvFloorRoom = (TextView) findViewById(R.id.floor_room);

        mName = (EditText) findViewById(R.id.name);
        mTel = (EditText) findViewById(R.id.tel);
        mTvProjectName = (TextView) findViewById(R.id.projectName);
        mProjectLayout = (LinearLayout) findViewById(R.id.project_layout);
        mProjectLayout.setOnClickListener(this);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns carry a selection; anything else leaves every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 100 is accepted but changes nothing on this screen.
        if (requestCode == 100) {
            // nothing to update for this request
        } else if (requestCode == 0) {
            RoadAccess road = (RoadAccess) data
                    .getSerializableExtra("project");
            if (road != null) {
                mProjectId = road.getProjectId();
                mTvProjectName.setText(road.getProjectName());
                // A new project invalidates any house chosen under the old one, so all four ids
                // and both house labels are cleared. The user must pick building/cell and
                // floor/room again before submit passes validation.
                buildingId = "";
                cellId = "";
                floorId = "";
                mhouseInfoId = "";
                mTvBuildingCell.setText("");
                mTvFloorRoom.setText("");
            }
        } else if (requestCode == 11) {
            CustomerProperty property = (CustomerProperty) data
                    .getSerializableExtra("property");
            if (property != null) {
                // Request code 11 matches the startActivityForResult call for the property row.
                mPropertyId = property.getPropertyId();
                mTvProperty.setText(property.getPropertyName());
            }
        }
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mProjectLayout) {
            if (mRoadAccess == null) { // no community chosen yet, pick one from the project list
                Intent intent = new Intent(this, CommunityActivity.class);
                intent.putExtra("mIsChangeComm", false);
                startActivityForResult(intent, 0);
            }

        } else if (v == mPropertyLayout) {
            Intent intent = new Intent(this, CustomerActivity.class);
            startActivityForResult(intent, 11);
        } else if (v == mBtnSubmit) {
            // Checks run in this order: project, property, name, mobile number, room. The first
            // failure shows its toast and stops, so only one message appears per tap.
            if (PublicFunction.isStringNullOrEmpty(mProjectId)
                    || PublicFunction.isStringNullOrEmpty(mTvProjectName
                    .getText().toString())) {
                showCustomToast(getString(R.string.project_not_null));
            } else if (PublicFunction.isStringNullOrEmpty(mPropertyId)
                    || PublicFunction.isStringNullOrEmpty(mTvProperty
                    .getText().toString())) {
                showCustomToast(getString(R.string.property_not_null));
            } else if (PublicFunction.isStringNullOrEmpty(mName.getText()
                    .toString())) {
                showCustomToast(getString(R.string.road_name_not_null));
            } else if (!PublicFunction.isMobileNO(mTel.getText().toString())) {
                showCustomToast(getString(R.string.road_phone_not_null));
            } else if (PublicFunction.isStringNullOrEmpty(mhouseInfoId)) {
                showCustomToast(getString(R.string.select_room_info));
            } else {

                // A fresh task is created on each tap because an AsyncTask instance can be
                // executed only once.
                SubmitBuildingThread task = new SubmitBuildingThread();
                task.execute();
            }
        } else if (v == layout_building_cell) {
            if (PublicFunction.isStringNullOrEmpty(mProjectId)
                    || PublicFunction.isStringNullOrEmpty(mTvProjectName
                    .getText().toString())) {
                showCustomToast(getString(R.string.project_not_null));
            } else {
                // Choosing building/cell again clears every id below it and the floor/room label,
                // because a room belongs to one cell. The building/cell label stays until a new
                // cell is tapped in the dialog.
                buildingId = "";
                cellId = "";
                floorId = "";
                mhouseInfoId = "";
                mTvFloorRoom.setText("");
                list.clear();
                itemList.clear();
                selectedPosition = 0;

                // Dialog type 0 lists buildings on the left and cells on the right.
                MyListViewDialog myListViewDialog = new MyListViewDialog(this,
                        R.style.dialogTheme_Holo_Light, 0);
                // The window attributes are set before show() so the dialog spans the full width
                // and sits at the bottom of the screen like a sheet.
                Window win = myListViewDialog.getWindow();
                android.view.WindowManager.LayoutParams lp = win
                        .getAttributes();
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
                win.setAttributes(lp);
                myListViewDialog.setCanceledOnTouchOutside(true);
                myListViewDialog.show();
            }

        } else if (v == layout_floor_room) {
            if (PublicFunction.isStringNullOrEmpty(mProjectId)
                    || PublicFunction.isStringNullOrEmpty(mTvProjectName
                    .getText().toString())) {
                showCustomToast(getString(R.string.project_not_null));
            } else {
                // The gate is the building/cell label text, which the dialog sets in the same step
                // that stores cellId.
                if (PublicFunction.isStringNullOrEmpty(mTvBuildingCell.getText().toString())) {
                    showCustomToast(getString(R.string.select_buildingcell_info));
                } else {
                    // Only floor and room are cleared; building and cell are kept because the
                    // floor and room queries send them.
                    floorId = "";
                    mhouseInfoId = "";
                    list.clear();
                    itemList.clear();
                    selectedPosition = 0;

                    // Dialog type 1 lists floors on the left and rooms on the right.
                    MyListViewDialog myListViewDialog = new MyListViewDialog(
                            this, R.style.dialogTheme_Holo_Light, 1);
                    Window win = myListViewDialog.getWindow();
                    android.view.WindowManager.LayoutParams lp = win
                            .getAttributes();
                    lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
                    win.setAttributes(lp);
                    myListViewDialog.setCanceledOnTouchOutside(true);
                    myListViewDialog.show();
                }

            }

        }
    }

    /**
     * In first-registration mode this is the skip action; it finishes without submitting anything.
     */
    public void onRightClicked(View v) {
        finish();
    }

    /**
     * Posts the collected ids and contact details and returns the integer result that
     * ParseTool.getResult reads from the response.
     */
    private class SubmitBuildingThread extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            ParseTool parseTool = new ParseTool();
            String requstUrl = "http://owner-api.example/qpi/rest/crmServiceInfo/authOwenerLocation";
            Map<String, String> valuePair = new HashMap<String, String>();
            // The user id comes from preferences, defaulting to an empty string, and is sent under
            // the key owenId.
            String userid = PublicFunction.getPrefString("userId", "");
            valuePair.put("owenId", userid);

            valuePair.put("projectId", mProjectId);
            valuePair.put("houseInfoId", mhouseInfoId);
            valuePair.put("propertyId", mPropertyId);
            valuePair.put("regName", mName.getText().toString());
            valuePair.put("regNumber", mTel.getText().toString());

            valuePair.put("source", "3");
            InputStream inputStream;
            // The result starts at 0 and stays 0 on protocol, URI or parse exceptions; only an
            // IOException sets it to -1. Both values fall into the generic failure toast, since
            // only 1 and 2 get their own handling.
            int result = 0;
            try {
                inputStream = parseTool.getUrlDataOfPost(requstUrl, valuePair,
                        -1);
                result = parseTool.getResult(inputStream);
                Log.i("result=" + result);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts; onPostExecute dismisses the dialog
            // again in every branch.
            showLoadingDialog(getString(R.string.submitting_request));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On 1 the H5 page opens with the user id and projectType "1". RESULT_OK is set for
            // the caller and this screen finishes, so back does not return to the filled form.
            if (result == 1) {
                Intent intent = new Intent(AuthOwenerLocationActivity.this,
                        AddAuthRoadAccessActivityH5.class);
                String userId = PublicFunction.getPrefString("userId", "");
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("projectType", "1");
                intent.putExtras(bundle);

                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else if (result == 2) {
                showCustomToast(getString(R.string.house_already_exists));
            } else {
                showCustomToast(getString(R.string.request_fail));
            }
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Two-pane picker that works directly on the outer activity's list, itemList, selectedPosition
     * and id fields instead of keeping its own copies; type picks building/cell (0) or floor/room
     * (1).
     */
    private class MyListViewDialog extends Dialog {
        private Context con;
        private int type = 0;
        private BaseAdapter ClassifyItemAdapter;
        private BaseAdapter ClassifyListAdapter;
        private ListView listviewLeft;
        private ListView listviewRight;

        /**
         * With this constructor type stays 0, the building/cell mode.
         */
        public MyListViewDialog(Context context) {
            super(context);
            con = context;
        }

        public MyListViewDialog(Context context, int theme, int type) {
            super(context, theme);
            con = context;
            this.type = type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // initView runs before initData so both adapters exist before any query's
            // onPostExecute calls notifyDataSetChanged on them.
            setContentView(R.layout.listview_two_layout);
            initView();
            initData();

        }

        private void initView() {
            listviewLeft = (ListView) findViewById(R.id.listviewleft);
            ClassifyListAdapter = new ClassifyListAdapter(con, list);
            listviewLeft.setAdapter(ClassifyListAdapter);

            listviewRight = (ListView) findViewById(R.id.listviewright);
            ClassifyItemAdapter = new ClassifyItemAdapter(con, itemList);
            listviewRight.setAdapter(ClassifyItemAdapter);

            // A left-row tap records the highlight, stores the tapped building or floor id, and
            // queries that row's children for the right pane.
            listviewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    selectedPosition = position;
                    switch (type) {
                        case 0:
                            buildingId = list.get(position).getRoadId();
                            // executeOnExecutor with the thread pool lets this query run alongside
                            // other pending tasks instead of waiting in AsyncTask's serial queue.
                            new QueryBuildingInfo(2).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case 1:
                            floorId = list.get(position).getRoadId();
                            new QueryBuildingInfo(4).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                    // Notified at once so the highlight moves; the right pane keeps its old rows
                    // until the new query returns.
                    ClassifyListAdapter.notifyDataSetChanged();
                    ClassifyItemAdapter.notifyDataSetChanged();
                }
            });

            // A right-row tap completes the choice. The label joins the left and right addresses
            // with no separator, e.g. "Building 3" + "Unit 2" gives "Building 3Unit 2".
            listviewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    switch (type) {
                        case 0:
                            // Picking a cell drops any room chosen earlier, so a room must be
                            // picked again before submit passes.
                            mhouseInfoId = "";
                            cellId = itemList.get(position).getRoadId();
                            mTvBuildingCell.setText(list.get(selectedPosition)
                                    .getAddress() + itemList.get(position).getAddress());
                            break;
                        case 1:
                            mhouseInfoId = itemList.get(position).getRoadId();
                            mTvFloorRoom.setText(list.get(selectedPosition)
                                    .getAddress() + itemList.get(position).getAddress());
                            break;
                    }
                    // Only a right-pane tap closes the dialog; left-pane taps keep it open to
                    // browse.
                    dismiss();
                }
            });
        }

        /**
         * Type 0 starts the building query (1) and type 1 the floor query (3); each then chains to
         * the child query for the first left row. itemList.clear() runs on the UI thread right
         * after execute() and before that task's onPostExecute, so it empties the right pane
         * without wiping the coming results.
         */
        private void initData() {
            switch (type) {
                case 0:
                    new QueryBuildingInfo(1).execute();
                    itemList.clear();
                    break;
                case 1:
                    new QueryBuildingInfo(3).execute();
                    itemList.clear();
                    break;
            }
        }

        /**
         * Right-pane adapter over the shared itemList; getCount swaps a null list for an empty
         * one, so a missing list shows no rows.
         */
        private class ClassifyItemAdapter extends BaseAdapter {

            private Context mContext;
            private ArrayList<RoadAccess> itemList;

            public ClassifyItemAdapter(Context context,
                                       ArrayList<RoadAccess> items) {
                mContext = context;
                itemList = items;
            }

            @Override
            public int getCount() {
                if (itemList == null) {
                    itemList = new ArrayList<RoadAccess>();
                }

                return itemList.size() == 0 ? 0 : itemList.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the RoadAccess; the click handlers index the shared
                // lists themselves.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                // View-holder pattern: a row is inflated once, its TextView cached in the tag, and
                // the view reused when the ListView recycles it.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.classify_item, null);
                    viewHolder.classifyName = (TextView) convertView
                            .findViewById(R.id.tvContent);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                RoadAccess mr = itemList.get(position);
                viewHolder.classifyName.setText(mr.getAddress());

                return convertView;
            }
        }

        /**
         * Left-pane adapter over the shared list; it also reads the outer selectedPosition to mark
         * the current row.
         */
        private class ClassifyListAdapter extends BaseAdapter {
            private Context mContext;
            private ArrayList<RoadAccess> list;

            public ClassifyListAdapter(Context context,
                                       ArrayList<RoadAccess> list) {
                mContext = context;
                this.list = list;
            }

            @Override
            public int getCount() {
                return list.size() == 0 ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewListHolder holder = null;

                if (convertView == null) {
                    holder = new ViewListHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.classify_list_layout, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tv);
                    holder.image = (ImageView) convertView
                            .findViewById(R.id.ivSelected);
                    holder.line = (TextView) convertView
                            .findViewById(R.id.list_line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewListHolder) convertView.getTag();
                }
                RoadAccess mainTain = list.get(position);
                holder.name.setText(mainTain.getAddress());
                // The selected row shows the ivSelected image and hides its divider; every other
                // row does the reverse, so moving selectedPosition and notifying redraws the
                // highlight.
                if (selectedPosition == position) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.image.setVisibility(View.INVISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        }

        private class ViewListHolder {
            public TextView name;
            public ImageView image;
            public TextView line;

        }

        private class ViewHolder {
            public TextView classifyName;
            public ImageView image;
        }

        /**
         * One request per level: type 1 loads buildings, 2 cells, 3 floors, 4 rooms. Each level
         * sends the ids of the levels above it.
         */
        private class QueryBuildingInfo extends
                AsyncTask<Void, Void, List<RoadAccess>> {

            private int type;
            private String parentId;

            private QueryBuildingInfo(int type) {
                super();
                this.type = type;
                // Snapshot of the parent id at creation: floorId for room queries, buildingId
                // otherwise. Only cell and room results compare it with the live field to throw
                // away answers that have gone stale.
                this.parentId = type == 4 ? floorId : buildingId;
            }

            @SuppressLint({"NewApi", "NewApi"})
            @Override
            protected List<RoadAccess> doInBackground(Void... params) {
                List<RoadAccess> roads = null;
                String url = "";
                Map<String, String> valuePair = new HashMap<String, String>();
                ParseTool tool = new ParseTool();

                switch (type) {
                    case 1:
                        url = "http://owner-api.example/qpi/rest/crmServiceInfo/getHouserBuildingByParam";
                        valuePair.put("projectId", mProjectId);
                        valuePair.put("perSize", "1000");
                        break;
                    case 2:
                        url = "http://owner-api.example/qpi/rest/crmServiceInfo/getHouserCellByParam";
                        valuePair.put("projectId", mProjectId);
                        valuePair.put("buildingId", buildingId);
                        valuePair.put("perSize", "1000");
                        break;
                    case 3:
                        url = "http://owner-api.example/qpi/rest/crmServiceInfo/getHouserFloorByParam";
                        valuePair.put("projectId", mProjectId);
                        valuePair.put("buildingId", buildingId);
                        valuePair.put("cellId", cellId);
                        valuePair.put("perSize", "1000");
                        break;
                    case 4:
                        url = "http://owner-api.example/qpi/rest/crmServiceInfo/getHouserRoomByParam";
                        valuePair.put("projectId", mProjectId);
                        valuePair.put("buildingId", buildingId);
                        valuePair.put("cellId", cellId);
                        valuePair.put("floorId", floorId);
                        valuePair.put("perSize", "1000");
                        break;
                }
                try {
                    InputStream inputStream = tool.getUrlDataOfPost(url,
                            valuePair, -1);
                    // The parser matches the level. roads stays null after any exception, and
                    // onPostExecute treats null as a failed request.
                    switch (type) {
                        case 1:
                            roads = tool.getBuildingIdList(inputStream);
                            break;
                        case 2:
                            roads = tool.getCellIdList(inputStream);
                            break;
                        case 3:
                            roads = tool.getFloorIdList(inputStream);
                            break;
                        case 4:
                            roads = tool.getRoomIdList(inputStream);
                            break;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                return roads;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @SuppressLint({"NewApi", "NewApi"})
            @Override
            protected void onPostExecute(List<RoadAccess> result) {
                super.onPostExecute(result);
                // A null result means the request or parse failed. An empty list is not an error;
                // it just leaves that pane empty.
                if (result != null) {
                    switch (type) {
                        case 1:
                            // Left-level results replace list. If any came back, the first row is
                            // chosen implicitly, its id stored and its children queried, matching
                            // selectedPosition 0.
                            list.clear();
                            list.addAll(result);
                            ClassifyListAdapter.notifyDataSetChanged();

                            if (result.size() > 0) {
                                buildingId = list.get(0).getRoadId();
                                new QueryBuildingInfo(2).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        case 2:
                            // Stale-result guard: if building A is tapped and then building B, and
                            // A's cell query finishes last, its parentId A no longer equals
                            // buildingId B, so A's cells are dropped instead of overwriting B's.
                            if (!TextUtils.equals(parentId, buildingId)) {
                                break;
                            }
                            itemList.clear();
                            itemList.addAll(result);
                            ClassifyItemAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            list.clear();
                            list.addAll(result);
                            ClassifyListAdapter.notifyDataSetChanged();

                            if (result.size() > 0) {
                                // Same chaining as buildings: the first floor becomes current and
                                // its rooms load into the right pane.
                                floorId = list.get(0).getRoadId();
                                new QueryBuildingInfo(4).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        case 4:
                            // Same guard for rooms: a reply for a floor the user has since moved
                            // away from is ignored.
                            if (!TextUtils.equals(parentId, floorId)) {
                                break;
                            }
                            itemList.clear();
                            itemList.addAll(result);
                            ClassifyItemAdapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    showCustomToast(getString(R.string.request_fail));
                }
                // Dismisses the activity's loading dialog if one is showing; these query tasks do
                // not show one themselves.
                if (isLoadingDialogShow()) {
                    dismissLoadingDialog();
                }
            }

        }
    }

}
