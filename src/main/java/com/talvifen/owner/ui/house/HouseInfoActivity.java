/*
 * Builds a house listing from ten text fields, a bundle of description and viewing-time values,
 * and an optional photo, then saves it through one background task. The tab title passed as "type"
 * picks recordType 0, 1 or 2, which also sets priceType and the result code. When a "recordId" is
 * given, the same task first loads that listing and fills the fields and the bundle; on save the
 * id is sent back so the server updates that record. The sub-screens hand their values back as
 * extras, which are merged into the bundle.
 */
package com.talvifen.owner.ui.house;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.image.upload.FormPhoto;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a listing ("type" = the tab title: long rent, short rent or sale), or edits one ("recordId"): the
 * form, the six descriptions (HouseInfoDescriptionActivity, result 100), the viewing time
 * (HouseInfoTimeActivity, result 99) and a photo (FormPhoto). Success returns 100, 99 or 98 for the long, short and sale tab.
 */
public class HouseInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * KEYS and IDS are parallel: KEYS[i] is both the form field and the response field for the
	 * EditText IDS[i], so the two arrays must keep the same order and length.
	 */
	private static final String[] KEYS = {"projectName", "price", "houseSize", "roomTypeName", "floor", "totalFloors",
			"orientationName", "buildingAddress", "linkMan", "linkPhone"};
	private static final int[] IDS = {R.id.info_community, R.id.info_price, R.id.info_area, R.id.info_roomtype,
			R.id.info_floor, R.id.info_allfloor, R.id.info_face, R.id.info_address, R.id.info_linkman, R.id.info_phone};
	/** The description screen's keys and the listing's fields they fill, then the viewing time. */
	private static final String[][] DESC = {{"year", "buildingYears"}, {"spec", "houseDesc"}, {"ligh", "houseLighting"},
			{"deco", "houseDecoration"}, {"scho", "schoolArea"}, {"special", "advantage"}, {"time", "lookTime"}};
	/**
	 * Holds the values returned by the description and time screens under the screen keys, the
	 * left column of DESC. It is sent under the listing field names and refilled from a loaded
	 * listing.
	 */
	private final Bundle desc = new Bundle();
	private int recordType;
	private String recordId;
	private FormPhoto photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_info_layout);
		String type = getIntent().getStringExtra("type");
		// Any type other than the sale or short-rent title, including a missing one, falls back to
		// long rent, 0.
		recordType = getString(R.string.house_sale_public_sales).equals(type) ? 2
				: getString(R.string.house_sale_public_short).equals(type) ? 1 : 0;
		recordId = getIntent().getStringExtra("recordId");
		((TextView) findViewById(R.id.tvTitle)).setText(type);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.info_description_layout).setOnClickListener(this);
		findViewById(R.id.info_time_layout).setOnClickListener(this);
		findViewById(R.id.info_publish_btn).setOnClickListener(this);
		photo = new FormPhoto(this, findViewById(R.id.info_photo_add), (ImageView) findViewById(R.id.info_photo));
		// Edit mode: a task with a null form loads the record instead of saving it.
		if (recordId != null) {
			new Task(null).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_description_layout) {
			Intent i = new Intent(this, HouseInfoDescriptionActivity.class);
			// All seven DESC keys are passed, time included, so the description screen opens with
			// the current values.
			for (String[] d : DESC) {
				i.putExtra(d[0], desc.getString(d[0], ""));
			}
			startActivityForResult(i, 1);
		} else if (v.getId() == R.id.info_time_layout) {
			startActivityForResult(new Intent(this, HouseInfoTimeActivity.class).putExtra("time", desc.getString("time", "")), 2);
		} else {
			final Map<String, String> form = new HashMap<String, String>();
			for (int i = 0; i < KEYS.length; i++) {
				form.put(KEYS[i], ((EditText) findViewById(IDS[i])).getText().toString().trim());
			}
			// Only community, price, area and contact phone are required; the other fields may go
			// out empty.
			if (form.get("projectName").isEmpty() || form.get("price").isEmpty() || form.get("houseSize").isEmpty()
					|| form.get("linkPhone").isEmpty()) {
				showCustomToast(getString(R.string.house_info_required));
				return;
			}
			// Renames each screen key to its listing field; for example, "year" is sent as
			// buildingYears. Entries that were never set are sent as "".
			for (String[] d : DESC) {
				form.put(d[1], desc.getString(d[0], ""));
			}
			// An empty recordId creates a new listing; a loaded id is sent back so the save
			// targets that record.
			form.put("recordId", recordId == null ? "" : recordId);
			form.put("recordType", String.valueOf(recordType));
			// Short rent (1) sends priceType 1; long rent and sale send 2.
			form.put("priceType", recordType == 1 ? "1" : "2");
			form.put("userId", PublicFunction.getPrefString("userId", ""));
			form.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
			// The save starts only after the photo upload returns a file id; a null id ends with a
			// failure toast and no request.
			photo.upload(new FormPhoto.Uploaded() {
				@Override
				public void done(String fileId) {
					if (fileId == null) {
						showCustomToast(getString(R.string.submit_fail));
					} else {
						form.put("fileIds", fileId);
						new Task(form).execute();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo picker is asked first. Otherwise a result coded 100 (descriptions) or 99
		// (time) that carries extras is merged, and a later value overwrites an earlier one under
		// the same key.
		if (!photo.onActivityResult(requestCode, data) && (resultCode == 100 || resultCode == 99) && data != null) {
			desc.putAll(data.getExtras());
			((TextView) findViewById(R.id.info_time_text)).setText(desc.getString("time", ""));
		}
	}

	/** Loads the listing to edit (form null), or sends the form. */
	private class Task extends AsyncTask<Void, Void, ParseTool.Node> {
		private final Map<String, String> form;

		Task(Map<String, String> form) {
			this.form = form;
		}

		@Override
		protected ParseTool.Node doInBackground(Void... params) {
			try {
				ParseTool tool = new ParseTool();
				return ParseTool.read(form == null
						? tool.getUrlDataOfGet("http://api.example/qpi/rest/houseInfo/houseDetail?recordId=" + recordId, false)
						: tool.getUrlDataOfPost("http://api.example/qpi/rest/houseInfo/saveHouseInfo", form, -1));
			} catch (Exception e) {
				// Any exception becomes null, which onPostExecute reports as no connection rather
				// than as a failed submit.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ParseTool.Node rs) {
			// A reply whose result is not 1 is reported as a failed submit, for a load as well as
			// a save.
			if (rs == null || ParseTool.result(rs) != 1) {
				showCustomToast(getString(rs == null ? R.string.not_connect_to_server : R.string.submit_fail));
			} else if (form == null) {
				ParseTool.Node data = rs.child("data");
				for (int i = 0; i < KEYS.length; i++) {
					((EditText) findViewById(IDS[i])).setText(data.text(KEYS[i]));
				}
				for (String[] d : DESC) {
					desc.putString(d[0], data.text(d[1]));
				}
				((TextView) findViewById(R.id.info_time_text)).setText(desc.getString("time", ""));
			} else {
				showCustomToast(getString(R.string.submit_success_text));
				// Turns recordType into the caller's result: long rent 0 gives 100, short rent 1
				// gives 99, sale 2 gives 98.
				setResult(100 - recordType);
				finish();
			}
		}
	}
}
