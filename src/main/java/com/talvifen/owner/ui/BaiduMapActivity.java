package com.talvifen.owner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

/**
 * The place on a map (extras "extra_prefix" longitude, "extra_prefix2" latitude, as numbers or as text;
 * optional "name"). The map is a renderer that can't be had: this plain screen shows the name and coordinates.
 */
public class BaiduMapActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_layout);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.map_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		Bundle b = getIntent().getExtras();
		String name = b == null ? null : b.getString("name");
		((TextView) findViewById(R.id.map_name)).setText(name == null ? "" : name);
		((TextView) findViewById(R.id.map_coordinates)).setText(getString(R.string.map_coordinates,
				String.valueOf(b == null ? null : b.get("extra_prefix")), String.valueOf(b == null ? null : b.get("extra_prefix2"))));
	}
}
