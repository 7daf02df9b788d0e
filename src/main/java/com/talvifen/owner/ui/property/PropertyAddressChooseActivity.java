/*
 * Shows the addresses from the intent as a single-choice list, marks the one whose building id
 * matches the current id, and returns the tapped address with RESULT_OK. Addresses not yet
 * authenticated get a suffix from resources.
 */
package com.talvifen.owner.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

/** Picks one of the user's addresses ("roadlist"; the current one is "buildid") and returns it as "roadobj". */
public class PropertyAddressChooseActivity extends BaseActivity {
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_address_choose_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.please_road);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		// May be null; the loops below then see an empty list and no rows are shown.
		final ArrayList<RoadAccess> roads = (ArrayList<RoadAccess>) getIntent().getSerializableExtra("roadlist");
		String current = getIntent().getStringExtra("buildid");
		ArrayList<String> names = new ArrayList<String>();
		ListView list = (ListView) findViewById(R.id.listView);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row index equals list index, which the check loop and the click handler rely on to map a
		// position back to its address.
		for (RoadAccess r : roads == null ? new ArrayList<RoadAccess>() : roads) {
			names.add(r.getAddress() + (r.isAuthType() ? "" : getString(R.string.address_not_auth)));
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < names.size(); i++) {
			// In single-choice mode each check clears the previous one, so with several matches
			// the last stays checked. Null building ids never match.
			if (roads.get(i).getBuildingId() != null && roads.get(i).getBuildingId().equals(current)) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen entry itself goes back as roadobj; a back press returns no data.
				setResult(RESULT_OK, new Intent().putExtra("roadobj", roads.get(position)));
				finish();
			}
		});
	}
}
