/*
 * Lets the user pick an area at two levels from a single list. The first load uses an empty parent
 * id; picking an entry stores it as the province and reloads the list with that entry's children.
 * The second pick returns both City objects and closes the screen. mAreas and the adapter are
 * refilled together in the same order, so a clicked position indexes the matching City.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.City;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/** 选择地区: a province, then one of its cities; returns both (City) as "province" and "city". */
public class ChooseAreaForRoadAccessActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final List<City> mAreas = new ArrayList<City>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Null while the list shows the top level; the first click sets it, and after that a click
	 * finishes the screen.
	 */
	private City mProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.acc_choose_area);
		ListView list = (ListView) findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		load("");
	}

	private void load(final String parentId) {
		new AsyncTask<Void, Void, List<City>>() {
			protected void onPreExecute() {
				showLoadingDialog(getString(R.string.loading));
			}

			protected List<City> doInBackground(Void... v) {
				try {
					ParseTool tool = new ParseTool();
					return tool.list(tool.getUrlDataOfGet("http://owner-service.example/qpi/rest/crmServiceInfo/getAreaList?parentId=" + parentId, false), City.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(List<City> areas) {
				dismissLoadingDialog();
				// On failure the previous list stays on screen and mAreas is left as it was, so
				// positions still match.
				if (areas == null) {
					showCustomToast(R.string.not_connect_to_server);
					return;
				}
				// Both lists are cleared and refilled from the same answer to keep their positions
				// aligned.
				mAreas.clear();
				mAreas.addAll(areas);
				mAdapter.clear();
				for (City c : areas) {
					mAdapter.add(c.getCityName());
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City area = mAreas.get(position);
		if (mProvince == null) {
			mProvince = area;
			load(area.getCityId());
		} else {
			setResult(RESULT_OK, new Intent().putExtra("province", mProvince).putExtra("city", area));
			finish();
		}
	}
}
