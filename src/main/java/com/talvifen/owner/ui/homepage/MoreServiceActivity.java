/*
 * Shows, in a grid, the home services stored by the local content provider whose is_default column
 * is "0", and opens a detail screen when one is tapped. Every onResume runs LoadServiceThread,
 * which queries the provider off the main thread and then rebuilds mServices in place before
 * notifying the adapter. The adapter is built once over that same list object, so the list is
 * mutated rather than replaced. Any child screen that returns RESULT_OK also closes this screen.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talvifen.model.Service;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.ServiceAdapter;
import com.talvifen.owner.ui.property.AroundBusinessActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MoreServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Backing list shared by reference with ServiceAdapter and read by position in onItemClick; it
     * is changed only in onPostExecute, on the UI thread.
     */
    private ArrayList<Service> mServices;
    private GridView mGridView;
    private BaseAdapter mAdapter;

    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_service);
        initViews();
    }


    private void initViews() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        if (mTvTitle != null) {
            mTvTitle.setText(getString(R.string.more_service));
        }
        mServices = new ArrayList<Service>();
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        mGridView = (GridView) findViewById(R.id.gridView);
        if (mGridView != null) {
            mAdapter = new ServiceAdapter(mServices, this);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);

        }
    }

    private void refreshData() {
        LoadServiceThread task = new LoadServiceThread();
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes straight into mServices, which matches the grid because the adapter
        // wraps this same list. A tap on a service with a null or empty id does nothing.
        Service service = mServices.get(position);
        if (!PublicFunction.isStringNullOrEmpty(service.getId())) {
            Intent intent = new Intent();
            intent.putExtra("service", service);
            // An isSelf value of 2 opens AroundBusinessActivity with the Service as the "service"
            // extra; any other value opens ServiceDetailActivity, which reads the service id there.
            if(service.getIsSelf() == 2){
                //周边服务
                intent.setClass(MoreServiceActivity.this, AroundBusinessActivity.class);
            } else {
                intent.putExtra("service", service.getId());
                intent.setClass(MoreServiceActivity.this,
                        ServiceDetailActivity.class);
            }
            // onActivityResult ignores the request code, so any child that returns RESULT_OK
            // finishes this activity.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the grid each time the screen comes back
        // to the foreground.
        refreshData();
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The query runs on a background thread, and the Cursor is turned into Service objects on the
     * UI thread, where the adapter reads the list.
     */
    private class LoadServiceThread extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            // The selection "is_default = ? " with argument "0" keeps only rows whose is_default
            // is 0. The null projection returns all columns, and the null sort order leaves the
            // row order to the provider.
            return getContentResolver().query(
                    OProvider.HOME_SERVICE_URI,
                    null,
                    "is_default = ? ",
                    new String[]{"0"}, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // Removing the list from itself empties it, so repeated resumes don't duplicate
            // entries. If the cursor is null, the list stays empty and the grid is still notified.
            mServices.removeAll(mServices);
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop runs
                // zero times.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Service service = new Service();
                    // Only name, code, id and is_default are copied from each row; other Service
                    // fields keep their defaults.
                    service.setName(cursor.getString(cursor
                            .getColumnIndex("service_name")));
                    service.setCode(cursor.getString(cursor
                            .getColumnIndex("service_code")));
                    service.setId(cursor.getString(cursor
                            .getColumnIndex("service_id")));
                    service.setIsDefault(cursor.getInt(cursor
                            .getColumnIndex("is_default")));
                    mServices.add(service);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
