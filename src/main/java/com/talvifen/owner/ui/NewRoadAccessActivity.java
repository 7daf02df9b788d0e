/*
 * Shows a form for creating or editing a road access record and posts it to a server. onCreate
 * reads an optional RoadAccess extra, and init binds the views and, when that extra is present,
 * prefills them. Taps on the project and area rows start picker screens with request codes 0 and
 * 1, and onActivityResult stores their choices in mProjectId, city and province. Submit checks the
 * fields in order, then SubmitBuildingThread sends them in the background and either finishes the
 * screen or shows a failure toast.
 */
package com.talvifen.owner.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.City;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.me.ChooseAreaForRoadAccessActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class NewRoadAccessActivity extends BaseActivity implements View.OnClickListener {

	private EditText mName;
	private EditText mTel;
	private LinearLayout mProjectLayout;
	private LinearLayout mCityLayout;
	private TextView mTvProjectName;
	private TextView mTvTitle;
	private TextView mTvarea;
	private EditText mTvAddress;
	private Button mBtnSubmit;
	/**
	 * A non-null value means edit mode, which changes the prefill, locks the project picker and
	 * selects the update endpoint.
	 */
	private RoadAccess mRoadAccess;
	/**
	 * Comes from the edited record or from the project picker, and is sent on create only when it
	 * is non-empty.
	 */
	private String mProjectId;
	/**
	 * Stays null in create mode until the area picker returns, which the submit check relies on.
	 */
	private City city;
	private City province;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_road_access);
		// With no "RoadAccess" extra this is null, and the screen works in create mode.
		mRoadAccess = (RoadAccess) getIntent().getSerializableExtra("RoadAccess");
		init();
	}

	private void init(){
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.nav_hud_turn_icon));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mTvAddress = (EditText)findViewById(R.id.address);
		mName = (EditText)findViewById(R.id.name);
		mTel = (EditText)findViewById(R.id.tel);
		mTvProjectName = (TextView) findViewById(R.id.projectName);
		mProjectLayout = (LinearLayout) findViewById(R.id.project_layout);
		mProjectLayout.setOnClickListener(this);
		mBtnSubmit = (Button)findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		mCityLayout = (LinearLayout) findViewById(R.id.area_property_layout);
		mCityLayout.setOnClickListener(this);
		mTvarea = (TextView)findViewById(R.id.area);
		if(mRoadAccess != null){
			mTvAddress.setText(mRoadAccess.getAddress());
			mTvProjectName.setText(mRoadAccess.getProjectName());
			mProjectId = mRoadAccess.getProjectId();
			mName.setText(mRoadAccess.getContactName());
			mTel.setText(mRoadAccess.getContactTel());
			// Rebuilds City objects from the record's ids so that validation and submission read
			// the ids the same way as after a picker result; the province gets only its id, not
			// its name.
			city = new City();
			city.setCityId(mRoadAccess.getCityId());
			city.setCityName(mRoadAccess.getCityName());
			province = new City();
			province.setCityId(mRoadAccess.getProvinceId());
			// Only the city name is shown here, whereas a picker result shows the province and the
			// city separated by a space.
			mTvarea.setText(city.getCityName());
			mTvTitle.setText(getString(R.string.update_building));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored, so the previous selection is kept.
		if(resultCode == RESULT_OK){
			// Code 0 matches the project picker started in onClick.
			if(requestCode == 0){
				RoadAccess road = (RoadAccess) data.getSerializableExtra("project");
				if(road != null){
					mProjectId = road.getProjectId();
					mTvProjectName.setText(road.getProjectName());
				}
			}
			// Code 1 matches the area picker; both the province and city extras are read from its
			// result.
			if(requestCode == 1){
				province = (City) data.getSerializableExtra("province");
				city = (City) data.getSerializableExtra("city");
				mTvarea.setText(province.getCityName() + " " + city.getCityName());
			}
		}
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == mProjectLayout){
			// The project can be picked only in create mode; an edited record keeps its project.
			if(mRoadAccess == null){
				Intent i = new Intent(this,CommunityActivity.class);
				i.putExtra("mIsChangeComm", false);
				startActivityForResult(i, 0);
			}
		}else if (v == mCityLayout) {
			Intent i = new Intent(this, ChooseAreaForRoadAccessActivity.class);
			startActivityForResult(i, 1);
		}else if(v == mBtnSubmit){
			// The checks run in order (name, phone, area, address), and the first failing check
			// shows its toast and stops the submit.
			if(PublicFunction.isStringNullOrEmpty(mName.getText().toString())){
				showCustomToast(getString(R.string.road_name_not_null));
			}else if(!PublicFunction.isMobileNO(mTel.getText().toString())){
				showCustomToast(getString(R.string.road_phone_not_null));
			}else if(city == null || "".equals(city.getCityId())){
				showCustomToast(getString(com.baidu.navisdk.R.id.bnav_rg_btn_zoom_in));
			}else if(PublicFunction.isStringNullOrEmpty(mTvAddress.getText().toString())){
				showCustomToast(getString(R.string.detailed_address_not_null));
			}else{
				SubmitBuildingThread task = new SubmitBuildingThread();
				task.execute();
			}
		}
	}
	
	/**
	 * The loading dialog is shown on the UI thread before the request, the request runs on a
	 * background thread, and the outcome is handled back on the UI thread.
	 */
	private class SubmitBuildingThread extends AsyncTask<Void, Void, Integer>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			Map<String, String> valuePair = new HashMap<String, String>();
			// Field values are read when the task runs, not when the button was tapped.
			valuePair.put("address",mTvAddress.getText().toString());
			valuePair.put("contactName",mName.getText().toString());
			valuePair.put("contactTel",mTel.getText().toString());
			valuePair.put("cityId",city.getCityId());
			valuePair.put("provinceId",province.getCityId());
			String url = null;
			if(mRoadAccess == null){
				url = "http://owner-service.example/qpi/rest/crmServiceInfo/uploadCrmBuildLocation";
				// Defaults to an empty string when no userId preference is stored.
				String userid = PublicFunction.getPrefString("userId", "");
				valuePair.put("userId", userid);
				if(!PublicFunction.isStringNullOrEmpty(mProjectId)){
					valuePair.put("projectId", mProjectId);
				}
				Log.i("url:"+url+"?userId="+(String)valuePair.get("userId")+"&projectId="+(String)valuePair.get("projectId")+
						"&address="+(String)valuePair.get("address")+
						"&contactName="+(String)valuePair.get("contactName")+
						"&contactTel="+(String)valuePair.get("contactTel"));
			}else{
				url = "http://owner-service.example/qpi/rest/crmServiceInfo/updateCrmLocation";
				// An update identifies the record by its road id under the key relateId, and sends
				// neither userId nor projectId.
				valuePair.put("relateId", mRoadAccess.getRoadId());
				Log.i("url:"+url+"?relateId="+(String)valuePair.get("relateId")+"&address="+(String)valuePair.get("address"));
			}
		
			// Whatever getResult returns passes through unchanged; on an exception the catch
			// blocks set -1 for I/O errors and 0 for all other failures.
			int result = 0;
			try {
			
				InputStream inputStream = tool.getUrlDataOfPost(url, valuePair, -1);
				result = tool.getResult(inputStream);
				Log.i("result="+result);
			} catch (ClientProtocolException e) {
				result = 0;
				e.printStackTrace();
			} catch (IOException e) {
				// -1 is mapped in onPostExecute to the cannot-connect message instead of the
				// generic failure.
				result = -1;
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result =0;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only 1 counts as success: the caller receives RESULT_OK and the screen closes. Any
			// other value except -1, such as 0, shows the generic failure toast.
			if(result == 1){
				setResult(RESULT_OK);
				finish();
			}else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			}else {
				showCustomToast(getString(R.string.request_fail));
			}
			// The dialog is dismissed in all three branches, but only if it is still showing.
			if(isLoadingDialogShow()){
				dismissLoadingDialog();
			}
		}
	}
}
