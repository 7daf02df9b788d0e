/*
 * Loads the project's goods categories in an AsyncTask and lists their names. The request uses
 * module type 4 when picking for team-buying and 7 otherwise. A tap either returns the category id
 * as the result, or opens HuiminActivity with the id, a flag one above the category's own, and
 * module type 7.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Category;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods categories. From the team-buy list (extra isFromTeamBuying) a tap hands the category back
 * (result categoryId); otherwise a tap opens that category's goods in HuiminActivity.
 */
public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in step with mNames: the adapter shows the names, and onItemClick reads the category at
	 * the same position.
	 */
	private final List<Category> mCategories = new ArrayList<Category>();
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private boolean mFromTeamBuying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		((TextView) findViewById(R.id.tvTitle)).setText("商品分类");
		mFromTeamBuying = getIntent().getBooleanExtra("isFromTeamBuying", false);
		ListView list = (ListView) findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		new LoadTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists are filled together only after a load, so any row that can be tapped has a
		// category at its position.
		Category c = mCategories.get(position);
		if (mFromTeamBuying) {
			setResult(RESULT_OK, new Intent().putExtra("categoryId", c.getCategoryId()));
			finish();
			return;
		}
		Intent intent = new Intent(this, HuiminActivity.class);
		intent.putExtra("category_id", c.getCategoryId());
		int flag = 1; // a missing or non-numeric flag counts as "1"
		try {
			flag = Integer.valueOf(c.getCategoryFlag());
		} catch (NumberFormatException e) {
		}
		// For example, flag "2" is passed on as "3", and a missing or non-numeric flag as "2".
		// Integer.valueOf(null) also throws NumberFormatException.
		intent.putExtra("category_flag", String.valueOf(flag + 1));
		intent.putExtra("moduleType", "7");
		startActivity(intent);
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Category>> {
		@Override
		protected List<Category> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			// The project id comes from preferences, and an empty one is sent as it is.
			String url = "http://mall.example/qpi/rest/goodsModuleInfo/getGoodsCategoryArrayList?projectId="
					+ PublicFunction.getPrefString("default_project_id", "") + "&moduleType=" + (mFromTeamBuying ? "4" : "7");
			try {
				// Any failure returns null, which onPostExecute treats like an empty result.
				return tool.list(tool.getUrlDataOfGet(url, false), Category.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Category> result) {
			// Nothing is added in that case, so the list stays empty.
			if (result == null || result.isEmpty()) {
				showCustomToast(R.string.no_data);
				return;
			}
			mCategories.addAll(result);
			for (Category c : result) {
				mNames.add(c.getCategoryName());
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
