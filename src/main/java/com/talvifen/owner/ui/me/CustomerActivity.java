/*
 * Loads the customer property types in the background, lists their names, and returns the clicked
 * one as a serialized extra. The names are added in the order of mProperties, so a row position
 * indexes the matching object. On failure a toast is shown and the list stays empty.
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

import com.talvifen.model.CustomerProperty;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.util.List;

/** 客户性质: picks one (owner, family, tenant…) for the certification form; returns it as "property". */
public class CustomerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set only when the load succeeds; until then the list has no rows, so onItemClick never runs
	 * while it is null.
	 */
	private List<CustomerProperty> mProperties;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.acc_customer_property);
		ListView list = (ListView) findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		new AsyncTask<Void, Void, List<CustomerProperty>>() {
			protected List<CustomerProperty> doInBackground(Void... v) {
				try {
					ParseTool tool = new ParseTool();
					return tool.list(tool.getUrlDataOfGet("http://owner-api.example/qpi/rest/crmServiceInfo/getCustomerProperty", false), CustomerProperty.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(List<CustomerProperty> properties) {
				if (properties == null) {
					showCustomToast(R.string.not_connect_to_server);
					return;
				}
				mProperties = properties;
				for (CustomerProperty p : properties) {
					mAdapter.add(p.getPropertyName());
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The picked object itself is returned under "property", and the screen closes with
		// RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtra("property", mProperties.get(position)));
		finish();
	}
}
