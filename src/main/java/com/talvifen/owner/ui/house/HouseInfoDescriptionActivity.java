/*
 * Lets the user edit six description texts for a house, prefilled from the launching intent's
 * extras under the keys year, spec, ligh, deco, scho and special. Tapping the button returns all
 * six current texts under the same keys with result code 100 and closes the screen.
 */
package com.talvifen.owner.ui.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

public class HouseInfoDescriptionActivity extends Activity implements View.OnClickListener{
	
	private Context mContext;
	private EditText infoYear,infoSpec,infoLigh,infoDeco,infoScho,infoSpecial;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_info_description);
		initView();
	}
	
	private void initView(){
		mContext = this;
		
		TextView titleText = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		titleText.setText(R.string.info_description);
		
		infoYear = (EditText) findViewById(R.id.desc_info_year);
		infoSpec = (EditText) findViewById(R.id.desc_info_spec);
		infoLigh = (EditText) findViewById(R.id.desc_info_ligh);
		infoDeco = (EditText) findViewById(R.id.desc_info_deco);
		infoScho = (EditText) findViewById(R.id.desc_info_scho);
		infoSpecial = (EditText) findViewById(R.id.desc_info_special);
		
		String descYear,descSpec,descLighting,descDeco,descSchool,descSpecial;
		
		// getExtras() must not be null, so the caller has to pass extras. A key that is absent
		// gives null, which leaves its field empty.
		descYear = getIntent().getExtras().getString("year");
		descSpec = getIntent().getExtras().getString("spec");
		descLighting = getIntent().getExtras().getString("ligh");
		descDeco = getIntent().getExtras().getString("deco");
		descSchool = getIntent().getExtras().getString("scho");
		descSpecial = getIntent().getExtras().getString("special");
		
		infoYear.setText(descYear);
		infoSpec.setText(descSpec);
		infoLigh.setText(descLighting);
		infoDeco.setText(descDeco);
		infoScho.setText(descSchool);
		infoSpecial.setText(descSpecial);
		
		btn = (Button) findViewById(R.id.info_description_btn);
		btn.setOnClickListener(this);
		
	}
	
	/**
	 * Finishing here sets no result, so the caller receives the platform's default cancelled
	 * result and no extras.
	 */
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btn){
			Bundle data = new Bundle();
			data.putString("year", infoYear.getText().toString());
			data.putString("spec", infoSpec.getText().toString());
			data.putString("ligh", infoLigh.getText().toString());
			data.putString("deco", infoDeco.getText().toString());
			data.putString("scho", infoScho.getText().toString());
			data.putString("special", infoSpecial.getText().toString());
			Intent intent = new Intent();
			intent.putExtras(data);
			// The caller has to check for result code 100 rather than RESULT_OK to tell that
			// edited texts came back.
			setResult(100,intent);
			finish();
		}
	}

}
